package com.fenrelia.blog;

import java.util.Observable;

/**
This class is the Logging Observable.
It acts as an autonomous repository of the messages that are to be logged.
The classes and objects that wish to subscribe to the logging service,
can get the messages from this class by implementing a corresponding Observer.
*/
public class LogObservable extends Observable
{
	/**
	The default (no-arguments) constructor.
	*/
	public LogObservable()
	{
		super();
	}
	
	
	/**
	The method for notifying a change in the logging information.
	@param pObject - the MessageInfo object that is to be propagated to subscribed observers 
	*/
	public void notifyChanges(Object pObject)
	{
		// notifyObservers does nothing unless the changed flag is set, and it clears the flag
		// again, so both calls are needed for every message.
		setChanged();//	informative method for other classes that
		notifyObservers(pObject);		//	the object is changed
	}
}
