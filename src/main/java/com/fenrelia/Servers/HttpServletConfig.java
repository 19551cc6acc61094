/*
 * Supplies a servlet with its configuration, built for one servlet alias from the server's servlet
 * properties. The constructor wraps the connection in a new servlet context, copies the server's
 * monitor, security info and encoding, and collects the init parameters. getHTTPSum copies the
 * port, log and disk settings from that context, plus the encoding, into a JadSum that the caller
 * passes in.
 */
package com.fenrelia.Servers;

import com.fenrelia.servlets.JadSum;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;

public class HttpServletConfig implements ServletConfig {

    HttpServletContext Context;
    JTNHandleConnection ConfigConnection;
    private Properties ServletsProfile;
    private Hashtable InitParameters;
    JTNServerMonitor monitor;
    public String sEncoding;
    ServerSecurityInfo serverSecInfo = null;

    public HttpServletConfig(JTNHandleConnection Connection, JTNHttp server, String sServletAlias) {
        Context = new HttpServletContext(Connection);
        ConfigConnection = Connection;
        this.ServletsProfile = server.ServletsProfile;
        this.monitor = server.monitor;
        this.serverSecInfo = server.serverSecInfo;
        this.sEncoding = server.sEncoding;
        this.InitParameters = new Hashtable();
        String sName;
        String sValue;
        // at most 20 init arguments are read per servlet
        for (int i = 1; i < 21; i++) {
            // Each property alias.initArgsN holds a parameter name, and the value is read from
            // alias.<name>. For example, with alias demo, demo.initArgs1=mode and demo.mode= fast
            // give mode -> fast after trimming. Missing numbers in the range are skipped, so the
            // numbering may have gaps.
            sName = this.ServletsProfile.getProperty(sServletAlias + ".initArgs" + String.valueOf(i));
            if (sName != null) {
                sName = sName.trim();
                sValue = this.ServletsProfile.getProperty(sServletAlias + "." + sName);
                sValue = sValue.trim();
                this.InitParameters.put(sName, sValue);
            }
        }
    }

    public JTNServerMonitor getMonitor() {
        return this.monitor;
    }

    public ServerSecurityInfo getserverSecInfo() {
        return this.serverSecInfo;
    }

    public boolean getProxyStatus() {
        // The server is reached through the monitor copied in the constructor, so that monitor
        // must be non-null when this is called.
        return this.monitor.server.getProxyStat();
    }

    public ServletContext getServletContext() {
        return Context;
    }

    public String getInitParameter(String name) {
        return (String) InitParameters.get( name );

    }

    public Enumeration getInitParameterNames() {
        return InitParameters.keys();
    }

    public String getServletName() {
        return null;
    }

    public String getAttributeNames() {
        return null;
    }

    public JadSum getHTTPSum(JadSum obj) {

        // Fills the given object in place and returns that same instance.
        obj.set_HTTP_Non_Secure_Port(Context.getHTTPPort());
        obj.set_HTTP_SSL_Port(Context.getHTTPSSLPort());
        obj.set_HTTP_User_Cer_SSL_Port(Context.getHTTPSSLCPort());
        obj.set_HTTP_Log_Size(Context.getLogSize());
        obj.set_Disk_Space_Limit(Context.getDiskSpaceLimit());
        obj.set_Encoding(this.sEncoding);

        return obj;
    }
}
