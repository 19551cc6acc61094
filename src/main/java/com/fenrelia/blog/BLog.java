package com.fenrelia.blog;

import java.util.Observer;

/**
The class BLog, is a simple implementation of the Observer pattern,
which sole purpose is to help other classes to report their messages
in a common destination, Observers. The actual Observable class is
the LogObservable
*/
public class BLog 
{
	/** The logging observable */
	protected LogObservable loModel;
	
	/** whether to append the file and class names to the messages or not */
	protected boolean blFullInfo;	
	
	
	/**
	Class constructor.
	@param blFullInfo - whether to append the file and class names to the messages
	*/
	public BLog(boolean blFullInfo)
	{
		// Every instance has its own observable, so observers connected to one BLog never receive
		// another BLog's messages.
		this.blFullInfo = blFullInfo;
		loModel = new LogObservable();
	}
	
	
	/**
	The method used (protected) by other "messaging" methods
	@param psString - the message to be logged
	@param psFile - the file that has logged the message
	@param psClass - the class that has logged the message
	@param piType - the type of the message
	*/
	protected void add(String psString, String psFile, String psClass, int piType)
	{
		try
		{
			MessageInfo loInfo;
			// With full info the text becomes, for example, "Saved <Store.java, Store>"; without
			// it only "Saved" is sent.
			if(blFullInfo)//	if the full information is required to be reported 
			{//	add the information of the calling file/class
				loInfo = new MessageInfo(
					psString
					+" <" + psFile + ", " + psClass
					+ ">", piType);
			}
			else//	just the message
			{
				loInfo = new MessageInfo(psString, piType);
			}
			// Observers run synchronously on the caller's thread inside this try, so an exception
			// thrown by any of them is printed here and never reaches the caller.
			loModel.notifyChanges(loInfo);//	and notify the change
		}
		catch(Exception e)
		{
			System.out.println(e);
		}
	}
	
	
	/**
	The message logging method
	@param psFile - the file that has logged the message
	@param psClass - the class that has logged the message
	@param psText - the message to be logged
	*/
	public void messageB(String psFile, String psClass, String psText)
	{
		// Null text is dropped without output. The type passed is 1, which MessageInfo treats as
		// ERROR.
		if(psText != null)
			add(psText, psFile, psClass, 1);//	call the common method
	}
	
	/**
	The message logging method
	@param psFile - the file that has logged the message
	@param psClass - the class that has logged the message
	@param psText - the message to be logged
	@param piParam1 - parameter 1 for user message formatting to include to output
	@param piParam2 - parameter 2 for user message formatting to include to output
	*/
	public void messageB(String psFile, String psClass, String psText, int piParam1, int piParam2)
	{
		// If the format lacks a placeholder, formatB returns "" and an empty message is still sent
		// to the observers.
		if(psText != null)
			add(formatB(psText, piParam1, piParam2), psFile, psClass, 1);
	}
	
	/**
	The message logging method
	@param psFile - the file that has logged the message
	@param psClass - the class that has logged the message
	@param psText - the message to be logged
	@param psParam1 - parameter 1 for user message formatting to include to output
	@param piParam2 - parameter 2 for user message formatting to include to output
	*/
	public void messageB(String psFile, String psClass, String psText, String psParam1, int piParam2)
	{
		if(psText != null)
			add(formatB(psText, psParam1, piParam2), psFile, psClass, 1);
	}
	
	/**
	The message logging method
	@param psFile - the file that has logged the message
	@param psClass - the class that has logged the message
	@param psText - the message to be logged
	@param piParam1 - parameter 1 for user message formatting to include to output
	*/
	public void messageB(String psFile, String psClass, String psText, int piParam1)
	{
		if(psText != null)
			add(formatB(psText, piParam1), psFile, psClass, 1);
	}
	
	/**
	The message logging method
	@param psFile - the file that has logged the message
	@param psClass - the class that has logged the message
	@param psText - the message to be logged
	@param psParam1 - parameter 1 for user message formatting to include to output
	*/
	public void messageB(String psFile, String psClass, String psText, String psParam1)
	{
		if(psText != null)
			add(formatB(psText, psParam1), psFile, psClass, 1);
	}
	
	/**
	The message logging method
	@param psFile - the file that has logged the message
	@param psClass - the class that has logged the message
	@param psText - the message to be logged
	@param psParam1 - parameter 1 for user message formatting to include to output
	@param piParam2 - parameter 2 for user message formatting to include to output
	@param piParam3 - parameter 3 for user message formatting to include to output
	*/
	public void messageB(String psFile, String psClass, String psText, String psParam1, int piParam2, int piParam3)
	{
		if(psText != null)
			add(formatB(psText, psParam1, piParam2, piParam3), psFile, psClass, 1);
	}
	
	/**
	The method for attaching/registering an observer to the observable
	@param observer - the observer
	*/
	public void connectObserver(Observer observer)
	{
		loModel.addObserver(observer);
	}
	
	
	/**
	The method for detaching/unregistering an observer from the observable
	@param observer - the observer
	*/
	public void disconnectObserver(Observer observer)
	{
		loModel.deleteObserver(observer);
	}
	
	
	/**
	The method for formating incoming parameters into
	the parametric string ("%d", "%d")
	@param psToken - the format string
	@param piParam1 - the first parameter
	@param piParam2 - the second parameter
	@return String - the string created according to psToken, or "" if the placeholders are missing
	*/
	public String formatB(String psToken, int piParam1, int piParam2) 
	{
		String lsOutput = new String();//	the output string
		
		try
		{//	just operations here
			//	adds the first part from start to the first %d
			int liStart=0, liEnd=0;
			// Example: "%d of %d" with 3 and 5 gives "3 of 5". A missing placeholder makes indexOf
			// return -1, so substring throws and the catch returns "".
			liEnd = psToken.indexOf("%d", liStart);
			lsOutput += psToken.substring(liStart, liEnd);
			lsOutput += piParam1;//	add first parameter
			// Skip the two characters of the placeholder so the next search starts after it.
			liStart = liEnd += 2;//	move the start and end pointers
			liEnd = psToken.indexOf("%d", liStart);
			lsOutput += psToken.substring(liStart, liEnd);
			lsOutput += piParam2;
			// The tail after the last placeholder is copied as is, including any further "%d".
			lsOutput += psToken.substring(liEnd+2);
			return lsOutput;//	return it
		}
		catch(StringIndexOutOfBoundsException e)
		{
			System.out.println(e);
			return "";
		}
	}
	
	
	/**
	The method for formating incoming parameters into
	the parametric string ("%s", "%d")
	@param psToken - the format string
	@param psParam1 - the first parameter
	@param piParam2 - the second parameter
	@return String - the string created according to psToken, or "" if the placeholders are missing
	*/
	public String formatB(String psToken, String psParam1, int piParam2) 
	{
		String lsOutput = new String();//the output string
		
		try
		{//	just operations here
			//	adds the first part from start to the first %s
			int liStart=0, liEnd=0;
			// The %s must come before the %d; a %d that stands before the %s is copied as plain
			// text.
			liEnd = psToken.indexOf("%s", liStart);
			lsOutput += psToken.substring(liStart, liEnd);
			// A null parameter is appended as the text "null".
			lsOutput += psParam1;//	add first parameter
			liStart = liEnd += 2;//	move the start and end pointers
			liEnd = psToken.indexOf("%d", liStart);
			lsOutput += psToken.substring(liStart, liEnd);
			lsOutput += piParam2;
			lsOutput += psToken.substring(liEnd+2);
			return lsOutput;//	return it
		}
		catch(StringIndexOutOfBoundsException e)
		{
			System.out.println(e);
			return "";
		}
	}
	
	
	/**
	The method for formating an incoming parameter into
	the parametric string ("%d")
	@param psToken - the format string
	@param piParam1 - the parameter
	@return String - the string created according to psToken, or "" if the placeholder is missing
	*/
	public String formatB(String psToken, int piParam1) 
	{
		String lsOutput = new String();//	the output string
		
		try
		{//	just operations here
			//	adds the first part from start to the first %d
			int liStart=0, liEnd=0;
			// Example: "Count: %d" with 7 gives "Count: 7"; without a "%d" the result is "".
			liEnd = psToken.indexOf("%d", liStart);
			lsOutput += psToken.substring(liStart, liEnd);
			lsOutput += piParam1;//	add first parameter
			lsOutput += psToken.substring(liEnd+2);
			return lsOutput;//	return it
		}
		catch(StringIndexOutOfBoundsException e)
		{
			System.out.println(e);
			return "";
		}
	}
	
	
	/**
	The method for formating an incoming parameter into
	the parametric string ("%s")
	@param psToken - the format string
	@param psParam1 - the parameter
	@return String - the string created according to psToken, or "" if the placeholder is missing
	*/
	public String formatB(String psToken, String psParam1) 
	{
		String lsOutput = new String();//	the output string
		
		try
		{//	just operations here
			//	adds the first part from start to the first %s
			int liStart=0, liEnd=0;
			// Example: "File %s" with "a.txt" gives "File a.txt"; without a "%s" the result is "".
			liEnd = psToken.indexOf("%s", liStart);
			lsOutput += psToken.substring(liStart, liEnd);
			lsOutput += psParam1;//	add first parameter
			lsOutput += psToken.substring(liEnd+2);
			return lsOutput;//	return it
		}
		catch(StringIndexOutOfBoundsException e)
		{
			System.out.println(e);
			return "";
		}
	}
	
	
	/**
	The method for formating incoming parameters into
	the parametric string ("%s", "%d", "%d")
	@param psToken - the format string
	@param psParam1 - the first parameter
	@param piParam2 - the second parameter
	@param piParam3 - the third parameter
	@return String - the string created according to psToken, or "" if the placeholders are missing
	*/
	public String formatB(String psToken, String psParam1, int piParam2, int piParam3) 
	{
		String lsOutput = new String();//	the output string
		
		try
		{//	just operations here
			//	adds the first part from start to the first %s
			int liStart=0, liEnd=0;
			// Example: "%s: %d/%d" with "disk", 2 and 9 gives "disk: 2/9". Placeholders must
			// appear in this order.
			liEnd = psToken.indexOf("%s", liStart);
			lsOutput += psToken.substring(liStart, liEnd);
			lsOutput += psParam1;//	add first parameter
			liStart = liEnd += 2;//	move the start and end pointers
			liEnd = psToken.indexOf("%d", liStart);
			lsOutput += psToken.substring(liStart, liEnd);
			lsOutput += piParam2;
			liStart = liEnd += 2;//	move the start and end pointers
			liEnd = psToken.indexOf("%d", liStart);
			lsOutput += psToken.substring(liStart, liEnd);
			lsOutput += piParam3;
			lsOutput += psToken.substring(liEnd+2);
			return lsOutput;//	return it
		}
		catch(StringIndexOutOfBoundsException e)
		{
			System.out.println(e);
			return "";
		}
	}
}
