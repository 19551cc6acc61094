package com.fenrelia.servlets;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Proxy;
import java.util.Hashtable;

import javax.servlet.ServletConfig;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

// Until the HTTP layer's test driver is in the build: a POST of form fields to a servlet, in process.
class ServletCall {

	static HttpServlet init(HttpServlet servlet) throws Exception {
		servlet.init((ServletConfig) Proxy.newProxyInstance(ServletCall.class.getClassLoader(),
				new Class[] { ServletConfig.class }, (p, m, a) -> null));
		return servlet;
	}

	// fields: name, value, name, value, ...; returns the page
	static String post(HttpServlet servlet, String... fields) throws Exception {
		Hashtable<String, String[]> params = new Hashtable<>();
		for (int i = 0; i < fields.length; i += 2)
			params.put(fields[i], new String[] { fields[i + 1] });
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		HttpServletRequest req = (HttpServletRequest) Proxy.newProxyInstance(ServletCall.class.getClassLoader(),
				new Class[] { HttpServletRequest.class }, (p, m, a) -> {
					switch (m.getName()) {
					case "getMethod": return "POST";
					case "getParameterValues": return params.get(a[0]);
					default: return null;
					}
				});
		HttpServletResponse res = (HttpServletResponse) Proxy.newProxyInstance(ServletCall.class.getClassLoader(),
				new Class[] { HttpServletResponse.class }, (p, m, a) -> m.getName().equals("getWriter") ? pw : null);
		servlet.service(req, res);
		pw.flush();
		return sw.toString();
	}
}
