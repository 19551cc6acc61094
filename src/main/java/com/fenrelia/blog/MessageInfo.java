package com.fenrelia.blog;

/**
The MessageInfo class is used as the output info container
between LogObservable and its Observers.
*/
public class MessageInfo
{
	/** error message type */
	public static final int ERROR = 1;
	
	/** informative message type */
	public static final int INFO = 2;
	
	/** storage for the string information */
	protected String sText;
	
	/** storage for the type of the string information */
	protected int iType;
	
	/**
	Constructor to create an info instance from the client.
	@param psText - the string 
	@param piType - the type of the informative message
	*/
	public MessageInfo(String psText, int piType)
	{
		// Null text becomes "", so getText never returns null.
		if(psText!= null)//	if the messaging is initialized
		{
			this.sText = psText;//	keep the text
		}
		else
		{
			sText = "";
		}
		//	just for precaution, check the type of the messages
		if(piType!=ERROR && piType!=INFO)
		{	//	it must be the ERROR type
			// Any type other than ERROR or INFO, for example 0 or 3, is stored as ERROR, so
			// getType returns only 1 or 2.
			this.iType = ERROR;
		}
		else
		{
			this.iType = piType;
		}
	}
	
	
	/**
	The method for getting access to information text.
	@return String - the information string.
	*/
	public String getText()
	{
		return sText;
	}
	
	
	/**
	The method for getting access to information type.
	@return int - the information type.
	*/
	public int getType()
	{
		return iType;
	}
}
