package com.fenrelia.servlets;

import com.fenrelia.Servers.HttpServletConfig;
import com.fenrelia.Servers.JTNServerMonitor;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;

public class ServerInfo extends clientServlet
{
    JTNServerMonitor monitor;

    JadSum serverInfo;

    public void init(ServletConfig config) throws ServletException 
    {
        super.init(config);
        monitor = ((HttpServletConfig)config).getMonitor();

        // The proxy summary is taken once at init, and every reply shows that snapshot.
        serverInfo = new JadSum();
        serverInfo = monitor.getProxySum(serverInfo);
    }
 
    protected String reply(HttpServletRequest request)
    {
      String sVersion = serverInfo.get_Proxy_Version();

      // Keeps the text before the first comma, e.g. "2.1,x" gives "2.1". With no comma, i is -1
      // and the whole string is kept.
      int i = sVersion.indexOf(",");
      if (i >= 0) sVersion = sVersion.substring(0,i);

      return new String("server version="+sVersion+":");
    }
}
