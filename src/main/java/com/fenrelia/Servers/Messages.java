/*
 * Holds the fixed English text fragments for server error, connection and trace messages, kept as
 * public static final strings so callers can concatenate them or use them as patterns. Leading and
 * trailing spaces are part of each fragment and let pieces join without extra separators. For
 * example, CONN_REJECT + THE + ERR_THE_MAX + ERR_SESS + ERR_EXCEEDED reads "Connection rejected
 * because the maximum number of sessions was exceeded."
 */
package com.fenrelia.Servers;

public class Messages {
	
	//Common error string
	public static final String ERR_SERVER_ERR    = "Server error: ";
	public static final String ERR_PRE         	 = "Error: ";
	/**
	 * Wrapping a thread identifier between THREAD_PRE and THREAD_SUF gives, for thread 7, "
	 * (Thread: 7)".
	 */
	public static final String THREAD_PRE      	 = " (Thread: ";
	public static final String THREAD_SUF      	 = ")";
	
	//Punctuation and common
	public static final String LEFT_BRACKET      = "(";
	public static final String CHR_BLANK         = " ";
	/**
	 * The {n} markers follow java.text.MessageFormat pattern syntax, where n is the index of the
	 * argument that replaces the marker.
	 */
	public static final String PLACEHOLDER_IP_PORT   = "{0}:{1}";
	public static final String PLACEHOLDER_HOST = " Host {0}";
	
	//Connection and Session error
	public static final String CONN_REJECT       = "Connection rejected because ";
	public static final String THE         	     = "the ";
	public static final String ERR_CONN_RMTCMD   = " Cannot connect RMTCMD ";
	public static final String ERR_NOT_LIC       = " is not licensed.";
	public static final String ERR_NOT_FOUND  	 = " not found.";
	public static final String ERR_NO_ROUT 	     = " there is no route to ";
	public static final String ERR_CONN_TO 	     = " Connection to ";
	public static final String ERR_REFUSED       = " was refused.";
	public static final String ERR_REFUSED_THE   = " refused the connection.";
	/**
	 * This pattern uses indices 2 and 3, so an argument array passed to MessageFormat must hold at
	 * least four entries. It already ends with its own thread suffix and does not need THREAD_PRE
	 * or THREAD_SUF.
	 */
	public static final String ERR_REQUEST       = " Connection request from station {2} is rejected. (Thread: {3}.)";
	public static final String ERR_AN		     = "an ";
	public static final String ERR_IO		     = "I/O ";
	public static final String ERR_GENERAL       = "error occurred while establishing a connection with ";
	public static final String ERR_ESTABLISH     = "during establishing connection to ";
	public static final String ERR_WRONG_IP 	 = "Host IP address or Port number is invalid.";
	public static final String ERR_TIMOUTED 	 = "Connection timeouted";
	public static final String ERR_SECONDS 	 	 = " seconds";
	public static final String ERR_EXCEPTION 	 = "Exception occurred during ";
	public static final String ERR_THE_MAX	 	 = "maximum number of ";
	public static final String ERR_SESS          = "sessions";
	public static final String ERR_USERS         = " users";
	public static final String ERR_EXCEEDED      = " was exceeded.";
	public static final String ERR_NO_MORE       = "no more sessions available for ";
	public static final String ERR_THIS          = "this";
	public static final String ERR_OTHER_USER    = " applet holds active sessions for other user.";
	public static final String ERR_READING       = "reading data from ";
	public static final String ERR_SENDING       = "sending data to ";
	public static final String ERR_STATION       = "station ";
	public static final String ERR_HOST          = "host ";
	public static final String ERR_CLOSED        = " is closed.";
	public static final String ERR_ADMIN_CLOSED  = "Session closed by administrator";
	/**
	 * Opens a double quote that ERR_IS closes, so ERR_DEVICE + name + ERR_IS + status yields:
	 * device "name" status is status.
	 */
	public static final String ERR_DEVICE        = "device \"";
	public static final String ERR_IS            = "\" status is ";
		
    // String constants
    public static final String SRHW_DIRECTION = "-SrHw";
    
    public static final String MSG_MAC_CLOSE         = "Close signal accepted from MAC client";
    /**
     * Opens a parenthesis that MSG_TO_HOST closes. MSG_IP and MSG_PORT fill the gap, giving
     * "...station (IP = a, Port = b) to reconnect host ".
     */
    public static final String MSG_RECONNECT         = "Reconnect request received from station (";
    public static final String MSG_IP            = "IP = ";
    public static final String MSG_PORT          = ", Port = ";
    public static final String MSG_TO_HOST       = ") to reconnect host ";
    
	/**
	 * Each of these labels starts with a newline, so appending several of them puts each field on
	 * its own line.
	 */
	public static final String MSG_SESS_NAME         = "\nSessionName: ";
	public static final String MSG_SYS_NAME          = "\nSystem: ";
	public static final String MSG_USER_NAME         = "\nUser: ";
	public static final String MSG_TYPE              = "\nType: ";
	public static final String MSG_CLIENT_ID         = "\nClientID: ";
	public static final String MSG_THREAD            = "\nThread: ";
    
	public static final String MSG_NEW_LINE          = "\n";
	public static final String MSG_CR                = "\r";
	
	public static final String MSG_RECEIVED          = "received";
	public static final String MSG_SENT              = "sent";
	public static final String MSG_BYTES             = " bytes ";
	public static final String MSG_ON_SESSION        = " on session ";

	public static final String MSG_TRACE_FAILED      = "Failed to create TN trace file ";
	public static final String MSG_TRACE_FILE        = "TN trace file ";
	public static final String MSG_TRACE_CREATED     = " created";
	/**
	 * "UTF8" is an alias for UTF-8 that the Java charset lookup accepts.
	 */
	public static final String CHARSET_UTF8= "UTF8";
	public static final String DIR_TRACES = "Traces";
}
