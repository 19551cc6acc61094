package com.fenrelia.Servers;

/********************************/
/**
 * This class is used to describe a SWA session. It exposes these fields of the
 * underlying host connection:
 *<pre>
	csocket
	destinationSocket
	sType
	sUser
	sSystem
	sClientID
	sSessionName
	sThreadName
	sSSLconn
 *</pre>
 */
public class SessionDescription
{
	protected HostConnection connection;
	
	/**
	* SessionDescription constructor comment.
	*/
	public SessionDescription(HostConnection connection) 
	{
		super();
		this.connection = connection;
	}

	/********************************/
	/**
	 * This method returns the user of the session, used from the browser
	 * @return java.lang.String The user name
	 */
	public String getUser() 
	{
		return connection.sUser;
	}
	
	/********************************/
	/**
	 * This method returns the connection type
	 * @return java.String
	 */
	public String getConnectionType()
	{
		return connection.sType;
	}
	
	/********************************/
	/**
	 * This method returns the system name.
	 * @return java.String
	 */
	public String getSystem()
	{
		return connection.sSystem;
	}
	
	/********************************/
	/**
	 * This method returns the client id inside the session vector
	 * @return java.String
	 */
	public String getClientID()
	{
		return connection.sClientID;
	}
	
	/********************************/
	/**
	 * This method returns the name of the session. The names of the sessions 
	 * are used in the screen of sessions
	 * For example: "VT100 to AS400"
	 * @return String
	 */
	public String getSessionName()
	{
		return connection.sSessionName;
	}
	
	/********************************/
	/**
	 * This method sets the name of the sesion
	 * @param sName SessionName (For example: "VT100 a AS400")
	 */
	public void setSessionName(String sName)
	{
		connection.sSessionName = sName.toString();
	}
	
	/********************************/
	/**
	 * This method returns the client ip
	 * @return String IP address
	 */
	public String getClientIP()
	{
		try{
			return connection.csocket.getInetAddress().getHostAddress();
		}catch(Exception e)
		{
			System.out.println(e.toString());
		}
		return "";
	}

	/********************************/
	/**
	 * This method returns the client port
	 * @return int Socket'port number
	 */
	public int getClientPort()
	{
		try{
			return connection.csocket.getPort();
		}catch(Exception e)
		{
			System.out.println(e.toString());
		}
		return -1;
	}

	/********************************/
	/**
	 * This method returns the host IP
	 * @return String
	 */
	public String getHostIP()
	{
		try{
			return connection.destinationSocket.getInetAddress().getHostAddress();
		}catch(Exception e)
		{
			System.out.println(e.toString());
		}
		return "";
	}

	/********************************/
	/**
	 * This method returns the host port
	 * @return int Socket'port number
	 */
	public int getHostPort()
	{
		try{
			return connection.destinationSocket.getPort();
		}catch(Exception e)
		{
			System.out.println(e.toString());
		}
		return -1;
	}

	/********************************/
	/**
	 * This method return the thread handling the session
	 * @return String The session   thread name
	 */
	public String getSessionThreadName()
	{
		return connection.sThreadName;
	}
	
	/********************************/
	/**
	 * This method gets the SSL status
	 * @return SSL status
	 */
	public String getSSLStatus()
	{
		return connection.sSSLconn;
	}
}
