/*
 * Creates servlet instances by class name from the system class path and keeps each one in a table
 * under that name until it is removed.
 */
package com.fenrelia.Servers;

import java.util.Hashtable;

public class ServletLdr extends ClassLoader 
{
	private Hashtable htLoadedServlets;

	public ServletLdr()
	{
		htLoadedServlets = new Hashtable();
	}

	public Object LoadServlet(String sServletName)
	{
		Object objInstance=null;
		
		try
		{
			// Servlet class is looked up on the classpath
			Class clsValue = findSystemClass(sServletName);
			// A missing class, an abstract class or an inaccessible constructor returns null and
			// leaves the table unchanged.
			objInstance = clsValue.newInstance();
			// Loading the same name again replaces the earlier instance.
			htLoadedServlets.put( sServletName, objInstance);
		} catch (ClassNotFoundException cnfe) 
			{ 
				objInstance = null;
        } catch (InstantiationException ie) 
			{
				objInstance = null; 
        } catch (IllegalAccessException iae) 
			{
				objInstance = null; 
        } 
		
		return objInstance;
	}
		
	public Object GetServletInstance(String sServletName)
	{
		// Returns null for names never loaded or already removed.
		return htLoadedServlets.get( sServletName);
	}

	public void RemoveServletInstance(String sServletName)
	{
		htLoadedServlets.remove( sServletName);
		// Garbage collection is requested after the entry is dropped.
		Runtime.getRuntime().gc();
		System.gc();
	}


	protected Class loadClass(String sClassName, boolean bFlag) 
		throws ClassNotFoundException 
	{
		System.out.println("Class "+sClassName+". Flag:"+bFlag);
		return null;
	}
}
