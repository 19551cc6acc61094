/*
 * Keeps one SNameTable per name, matching names case-insensitively by upper-casing them, and also
 * a set of session names. GetTable creates a table and a named event on the first request and
 * waits on that event when it already exists. ReturnTable sets the event, so the two calls bracket
 * each use of a table.
 */
package com.fenrelia.Servers;

import java.util.Hashtable;

import walldata.Util.Event;

public class SNameRepository {
	
	private static Hashtable htRepository = new Hashtable();
	private static Hashtable htEvents = new Hashtable();
	private static Hashtable htSessionName = new Hashtable();
	/**
	 * The class lock is held during the wait; ReturnTable does not take that lock, so it can still
	 * set the event.
	 */
	public static synchronized SNameTable GetTable(String sName){
		SNameTable snTmp =null;
		 String sTableName = sName.toUpperCase();
		 Event evTmp = Event.open(sTableName);
		 if (evTmp!= null){
			 evTmp.waitForSingleObject();
		 }
		 
		 snTmp = (SNameTable) htRepository.get(sTableName);
		 if (snTmp == null){
			 // Create new
			 snTmp = new SNameTable(sTableName);
			 htRepository.put(sTableName, snTmp);
			 evTmp = new Event(false, false, sTableName);
			 htEvents.put(sTableName, evTmp);
		 }
	 
		return snTmp; 
	}
	public static void ReturnTable(String sName){
		Event evTmp = Event.open(sName.toUpperCase());
		if (evTmp!= null){
			evTmp.set();
		}
	}
	public static void PutSessionName(String sSessionName){
		htSessionName.put(sSessionName.toUpperCase(), new String("true"));
	}
	/**
	 * Returns "true" for a stored name and null for an unknown one; "false" comes only from an
	 * exception, such as a null argument failing toUpperCase.
	 */
	public static String GetSessionName(String sSessionName){
		try{
			return (String) htSessionName.get(sSessionName.toUpperCase());
		} catch( Exception e ) {
			return new String("false");
		}
	}
	public static void RemoveSessionName(String sSessionName){
		htSessionName.remove(sSessionName.toUpperCase());
	}
}
