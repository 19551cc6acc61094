/*
 * Answers a help request by logging the caller's IP address with the server monitor and returning
 * "IP:".
 */
package com.fenrelia.servlets;

import com.fenrelia.Servers.HttpServletConfig;
import com.fenrelia.Servers.JTNServerMonitor;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;

public class helpRequest extends clientServlet
{
	JTNServerMonitor monitor;

	public void init(ServletConfig config) throws ServletException	{
       		super.init(config);
		// The cast requires the container to pass an HttpServletConfig; any other type throws
		// ClassCastException.
		monitor = ((HttpServletConfig)config).getMonitor();
	}

	protected String reply(HttpServletRequest request) {

		String sUserIP = new String(request.getRemoteAddr());
		monitor.logHelpRequest( sUserIP );
		return  sUserIP + ":";
	}


}
