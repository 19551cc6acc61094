package com.fenrelia.servlets;

import javax.servlet.http.HttpServletRequest;

/**
<H2>Servlet returning the client IP address</H2>
*/
public class MyIP extends clientServlet
{
	 /**
    * @param request	Supplied request
    * @return         	user IP
	 */
	protected String reply(HttpServletRequest request)
	{
		return new String( new StringBuffer(String.valueOf(request.getRemoteAddr())).append(":").toString() );
	}
}
