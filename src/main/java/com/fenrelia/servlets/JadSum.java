/*
 * Holds proxy and HTTP server settings as package-visible fields, with one setter and one getter
 * for each field. Numbers start at 0, Proxy_Version starts at "0", and the other strings start
 * empty. Only set_Encoding changes its input before storing it.
 */
package com.fenrelia.servlets;

import com.fenrelia.utils.StringUtils;

/**
 * <H2>Class Proxy Info</H2>
 * <FONT color=green face="Comic sans MS, helvetica,geneva, courier" size = 4>
 * <P>Main proxy service information.
 *
 */


public class JadSum
{
	/**
	 * Proxy settings are stored exactly as given; no range is checked.
	 */
	int 	Proxy_Non_Secure_Port	=	0;
	int 	Proxy_SSL_Port			= 	0;
	int 	Proxy_Keep_Alive		=	0;
	int 	Proxy_Client_Timeout	=	0;
	int 	Proxy_Reconnect_Time	=	0;
	int 	ProxyLogFileSize		=	0;
	/**
	 * The version is kept as text, not as a number.
	 */
	String	Proxy_Version			=	"0";

	/**
	 * HTTP port and log settings are stored exactly as given, with no checks.
	 */
	int 	HTTP_Non_Secure_Port	=	0;
	int 	HTTP_SSL_Port			= 	0;
    int     HTTP_User_Cer_SSL_Port 	= 	0;
    int     HTTP_LogFileSize		=	0;
    int     iDiskSpaceLimit			=	0;
    /**
     * set_Encoding stores the value that StringUtils.getEncodingList() holds for the given name,
     * not the name itself, so get_Encoding returns that looked-up value.
     */
    String	sEncoding				=	"";
    String	platform				=	"";

	/**
	 * Plain text that set_activeCert stores and get_activeCert returns unchanged.
	 */
	String	activeCert				=	"";

    /**setter*/
	public void set_Proxy_Non_Secure_Port(int in){Proxy_Non_Secure_Port = in;}
	/**setter*/
	public void set_Proxy_SSL_Port(int in){Proxy_SSL_Port = in;}
	/**setter*/
	public void set_Proxy_Keep_Alive(int in){Proxy_Keep_Alive = in;}
	/**setter*/
	public void set_Proxy_Client_Timeout(int in){Proxy_Client_Timeout = in;}
	/**setter*/
	public void set_Proxy_Reconnect_Time(int in){Proxy_Reconnect_Time = in;}
	/**setter*/
	public void set_Proxy_Log_Size(int in){ProxyLogFileSize = in;}
	/**setter*/
	public void set_Proxy_Version(String in){Proxy_Version = in;}
	/**setter*/
	public void set_activeCert(String in){activeCert = in;}


    /**setter*/
	public void set_HTTP_Non_Secure_Port(int in){HTTP_Non_Secure_Port = in;}
	/**setter*/
	public void set_HTTP_SSL_Port(int in){HTTP_SSL_Port = in;}
	/**setter*/
	public void set_HTTP_User_Cer_SSL_Port(int in){HTTP_User_Cer_SSL_Port = in;}
	/**setter*/
	public void set_HTTP_Log_Size(int in){HTTP_LogFileSize = in;}
	/**setter*/
	public void set_Encoding(String sEncoding){this.sEncoding = StringUtils.getEncodingList().getProperty(sEncoding);}
	/**setter*/
	public void set_Disk_Space_Limit(int in){iDiskSpaceLimit = in;}
	/**setter*/
	public void set_platform(String in){platform = in;}

	/**getter*/
	public String get_activeCert(){return activeCert;}

    /**getter*/
	public int get_Proxy_Non_Secure_Port(){return Proxy_Non_Secure_Port;}
	/**getter*/
	public int get_Proxy_SSL_Port(){return Proxy_SSL_Port;}
	/**getter*/
	public int get_Proxy_Keep_Alive(){return Proxy_Keep_Alive;}
	/**getter*/
	public int get_Proxy_Client_Timeout(){return Proxy_Client_Timeout;}
	/**getter*/
	public int get_Proxy_Reconnect_Time(){return Proxy_Reconnect_Time;}
	/**getter*/
	public int get_Proxy_Log_Size(){return ProxyLogFileSize;}
	/**getter*/
	public String get_Proxy_Version(){return Proxy_Version;}


	/**getter*/
	public int get_HTTP_Non_Secure_Port(){return HTTP_Non_Secure_Port;}
	/**getter*/
	public int get_HTTP_SSL_Port(){return HTTP_SSL_Port;}
	/**getter*/
	public int get_HTTP_User_Cer_SSL_Port(){return HTTP_User_Cer_SSL_Port;}
	/**getter*/
	public int get_HTTP_Log_Size(){return HTTP_LogFileSize;}
	/**getter*/
	public String get_Encoding(){return sEncoding;}
	/**getter*/
	public int get_Disk_Space_Limit(){return iDiskSpaceLimit;}
	/**getter*/
	public String get_platform(){return platform;}

}
