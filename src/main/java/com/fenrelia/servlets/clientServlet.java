/*
 * Serves each GET or POST by obtaining a PersistentData entry that holds a JTNServersData loaded
 * from "Servers.Jtn", writing the text returned by reply, and then discarding the entry.
 * Subclasses supply the response body by overriding reply. Load or reply failures set status 500
 * and end the request.
 */
package com.fenrelia.servlets;

import com.fenrelia.servlets.jtnconfigdata.JTNServersData;
import com.fenrelia.servlets.jtnconfigdata.PersistentData;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Hashtable;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class clientServlet extends HttpServlet
{

	/**
	 * A Hashtable, whose methods are synchronized, because one servlet instance serves requests on
	 * many threads.
	 */
	private Hashtable HCurrentObjects;

	public void init(ServletConfig config) throws ServletException	{
       		super.init(config);

		HCurrentObjects = new Hashtable();
	}
	
	private void CleanUp(PrintWriter out) {
		if (out != null)  {
			out.flush();
			out.close();
			out = null;
		}
	}

	public void doPost(HttpServletRequest req, HttpServletResponse res)
		throws ServletException, IOException {
		doGet(req, res);
	}

	private PersistentData InitHCurrentObjects(JTNServersData ServersData, String IDstring) {

		// The new entry is stamped with the current time.
		long lTimeOfLastReceive = System.currentTimeMillis();
		PersistentData PersData = new PersistentData(ServersData, lTimeOfLastReceive);

		HCurrentObjects.put(IDstring, PersData);	
		return PersData;
	}

	
	public void doGet(HttpServletRequest request, HttpServletResponse response)
		 throws ServletException, IOException
	{
		// Every request uses the same key, so all requests share one map entry.
		String IDstring = "";
	
		response.setContentType("text/html");
		PrintWriter out = response.getWriter();

		PersistentData PersData;

		try {
			PersData = (PersistentData) HCurrentObjects.get(IDstring);
			
			JTNServersData ServersData = null;
			if (PersData == null) {
				ServersData = new JTNServersData("Servers.Jtn");

				// A result of 2 from initialize() is treated as a load failure, and the request
				// ends with a server error status and no output.
				int nRes = ServersData.initialize(); // read Jtn Parameters
				if(nRes == 2) {
					response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
					errorProcessing(out, "");
					return;
				}
				PersData =InitHCurrentObjects(ServersData,IDstring);
			} else {
				// An existing entry is reused and its timestamp refreshed.
				ServersData = (JTNServersData) PersData.getObject();
				PersData.setNewTime();
				HCurrentObjects.put(IDstring,PersData);
			}
		} catch (Exception e) {
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			errorProcessing(out, "");
			return;
		}
	
		
		try {
			out.println(reply(request));
			// Removed after a successful reply, so the next request reloads Servers.Jtn; after a
			// failed reply the entry stays and is reused.
			HCurrentObjects.remove(IDstring);
		} catch (Exception e) {
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			errorProcessing(out, "");
			return;
		} 

		CleanUp(out);
		return;
	}


	private void errorProcessing(PrintWriter out, String sMessage) {
	}

	/**
	 * Empty body by default; subclasses override this.
	 */
	protected String reply(HttpServletRequest request) {return "";};

}
