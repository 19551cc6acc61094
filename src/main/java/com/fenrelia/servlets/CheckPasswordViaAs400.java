/*
 * Checks a user name and password against a host by running a sign-on exchange through
 * SignOnServer, with log messages printed to standard output by an observer. getHostUsers runs the
 * sign-on conversation, the attribute exchange and the password check in that order, then calls
 * end. It returns true only if each step succeeded, and error text collects in the caller's
 * StringBuffer.
 */
package com.fenrelia.servlets;

import com.fenrelia.JSS.SignOnServer;
import com.fenrelia.blog.BLog;
import com.fenrelia.blog.MessageInfo;
import com.fenrelia.jtn5250.jtnlocales.JTNLocales;

import java.util.Observable;
import java.util.Observer;

public class CheckPasswordViaAs400
{
	SignOnServer ssServer;
	TmpObserver obsTmp = new TmpObserver();
	BLog bLog = new BLog(false);				
	
	//-----------------------------------------------------------------------------------------------------------------------------------------
	protected boolean getHostUsers(String sProxyIP, String sproxy_Port, String sProxyUser, String sHostName, String sHostIP, String sHostUser, String sHostPass, StringBuffer sbErrorMessage)
	{
		bLog.connectObserver (obsTmp);
		boolean bRC = true;
		
		JTNLocales jtnlocale = new JTNLocales();		
		// The port string must parse as an int; the cast to short wraps values above 32767, so
		// 40000 becomes -25536.
		ssServer = new SignOnServer	(bLog,sProxyIP,(short)Integer.parseInt(sproxy_Port), sProxyUser, sHostName, sHostIP, sHostUser, sHostPass, jtnlocale, false, false);
 		//=================================================================
		bRC = bRC && ssServer.setSignOnConversation(sbErrorMessage);		
		if (!bRC){
			ssServer.end(sbErrorMessage);
			return bRC;
		}		
		// Each && skips the later steps once one returns false, but end still runs afterwards.
		bRC = bRC && ssServer.exchangeAttributes(sbErrorMessage);
		bRC = bRC && ssServer.checkUserPass(sHostUser, sHostPass, sbErrorMessage);
		ssServer.end(sbErrorMessage);
		//=================================================================			
		return bRC;
	}
	//-----------------------------------------------------------------------------------------------------------------------------------------
	class TmpObserver implements Observer
	{
		public TmpObserver() {}

		public void update(Observable o, Object arg)
		{
			// Each log message must be a MessageInfo; it is printed on a new line.
			MessageInfo mes=(MessageInfo)arg;
		    System.out.print("\n" + mes.getText());
		}
	}	
}
