package com.fenrelia.servlets;

import iaik.asn1.ASN1;
import iaik.asn1.CodingException;
import iaik.asn1.ObjectID;
import iaik.asn1.SEQUENCE;
import iaik.asn1.structures.Name;
import iaik.pkcs.PKCS7CertList;
import iaik.pkcs.PKCSException;
import iaik.pkcs.PKCSParsingException;
import iaik.pkcs.pkcs10.CertificateRequest;
import iaik.utils.Base64Exception;
import iaik.utils.Util;
import iaik.x509.PublicKeyInfo;
import iaik.x509.V3Extension;
import iaik.x509.X509Certificate;
import iaik.x509.extensions.BasicConstraints;
import iaik.x509.extensions.netscape.NetscapeCertType;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.PublicKey;
import java.security.Security;
import java.util.Date;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class UserCrtReq extends HttpServlet
{      
	static final String MSG_ERROR_WRONG_ID = "Session ID doesn't include user name.";
	static final String MSG_ERROR_WRONG_SRV_CERT = 
						"Unable to decode the root certificate for client certificates generation." ;
	static final String MSG_ERROR_PUB_KEY_DECODE = "Unable to decode the user public key.";
	static final String MSG_ERROR_CSR_DECODE = "Unable to decode the certificate request.";
	static final String MSG_ERROR_PUBKEY = 
							"Unable to extract the client public key from the certificate request.";
	static final String MSG_ERROR_SUBJECT = 
							"Unable to extract the client subject from the certificate request.";
	static final String MSG_ERROR_PKCS7_ENC = "Unable to encode the certificates chain.";

	static final boolean CERT_TYPE_CA = false;
	static final boolean CERT_TYPE_SRV = true;

	static final int ACTION_USER_CERT_REQ = 1;
	static final int ACTION_USER_CERT_GENERATE = 2;

	static boolean bWin95 = false;
      /**
       * init() is called when Servlet is first created.
       * The OS is checked here and the IAIK provider is registered.
       */
    public void init(ServletConfig config) throws ServletException 
	{
		super.init(config);

		String sName = System.getProperty("os.name");
		String sVersion = System.getProperty("os.version");
		if (sName.indexOf("95") >= 0 ||
			(sName.indexOf("NT") >= 0 && sVersion.indexOf("5.0") >= 0) )
			bWin95 = true;

// An optional Crypto Provider may be registered first
				try {
					Class provider = Class.forName("iaik.security.provider.IAIK");
					Provider iaik = (Provider)provider.newInstance();
					Security.addProvider(iaik);
				}
				catch(Exception e) {}
	}


	private void CleanUp(PrintWriter out)
	{
		if(out != null)
		{
			out.flush();
			if (bWin95)
			 try {Thread.sleep(20); } catch(Exception e) {}
			out.close();
			out = null;
		}
	}
	/**
	 * doPost (HTTP POST) just calls doGet (HTTP GET).
	 */
    public void doPost (HttpServletRequest req, HttpServletResponse res)
      throws ServletException, IOException
	{
		 doGet (req, res);
	}


      /**
       * Respond to an HTTP GET request from a browser, i.e., a request for an HTML Form
	   * or/and a result for the computation requested via the HMTL Form POSTed 
       * @param req   Servlet's request object
       * @param res   Servlet's responce object
       *
       */
    public void doGet (HttpServletRequest req, HttpServletResponse res)
      throws ServletException, IOException
    {
		String actName = null;
		String IDstring = null;
		String sTailFileName = null;
		boolean bNetscape = false;
		int nAction;

		res.setContentType ("text/html");
		PrintWriter out = res.getWriter ();
	try
	{
	    // Any access to getParameterValues method may raise an exception;
	    //if an exception is caught below, errorProcessing is called

		// get values from the HTML
		actName = (req.getParameterValues("txtAction"))[0];	
		// get session ID
		IDstring = (req.getParameterValues("hdnID"))[0];	
		if ((req.getParameterValues("txtBrowser"))[0].equalsIgnoreCase("Netscape"))
			bNetscape = true;

		//  check for an empty or unknown session ID
		if(IDstring.equals("") || !UserPassServlet.HSignedIn.containsKey(IDstring))
		{
		  errorProcessing(out, IDstring, "Unable to get session ID.");
		  CleanUp(out);
		  return;
		}

		nAction = Integer.parseInt(actName);
		switch(nAction)
		{
			case ACTION_USER_CERT_REQ:		// user certificate request
					if (BuildReqForm(IDstring, out, bNetscape) == true)
					{
					  if (bNetscape)
						sTailFileName = "UserCrtReqNetsc.htmc";
					  else
						sTailFileName = "UserCrtReqMSIE.htmc";
					}
					else
						sTailFileName = null;
					break;
			case ACTION_USER_CERT_GENERATE:	// generate user certificate
					if (GenUsrCert(IDstring, out, req, bNetscape) == true)
					{
					  if (bNetscape)
						sTailFileName = "InstClnCertNetsc.htmc";
					  else
						sTailFileName = "InstClnCertMSIE.htmc";
					}
					else
						sTailFileName = null;
					break;
			default:
					break;
		}

        
		if (sTailFileName != null)
		{
		 	String sFileName = "htmc" +  File.separator + sTailFileName;
			SendHtmlFile sndFile = new SendHtmlFile(out, sFileName);
			StringBuffer sbErrorMsg = new StringBuffer("");
			if(!sndFile.Send(sbErrorMsg))
			{
				errorEnd(out, IDstring, sbErrorMsg.toString());
			}

		}
	}
	catch (Exception e)
	{
	  errorProcessing(out, IDstring, "");
	}

	CleanUp(out);
  }

private void errorMessage( PrintWriter out, String sMessage)
{
	String file = "htmc" +  File.separator + "UserCrtError.htmc";
	if(sMessage == null)
		sMessage = "Undefined Certificate Manager error occurred.";
	else if(sMessage.equals(""))
		sMessage = "Undefined Certificate Manager error occurred.";
	out.println("alert( \"" + sMessage + "\");");
	try
	{
		SendHtmlFile sndFile = new SendHtmlFile(out, file);
		StringBuffer sbErrorMsg = new StringBuffer("");
		if(!sndFile.Send(sbErrorMsg))
		{
			System.out.println(sbErrorMsg.toString());
		}
	}
	catch (Exception e) 
	{
	  e.printStackTrace ();
	}
}

private void errorProcessing(
		PrintWriter out,
		String curIDTime,
		String sMessage)
{
	out.println("<html> <head><title>Client SSL Configuration Error </title>");
	out.println("<script language=\"Javascript\"> ");
	errorMessage(out, sMessage);
}

private void errorEnd(
		PrintWriter out,
		String curIDTime,
		String sMessage)
{
	errorMessage(out, sMessage);
}

/**
 * Escape a value for use inside a quoted JavaScript string literal
 */
private static String jsString(String s)
{
	String sIn = String.valueOf(s);
	StringBuffer sb = new StringBuffer(sIn.length());
	for (int i = 0; i < sIn.length(); i++)
	{
		char c = sIn.charAt(i);
		if (c < 0x20 || c == 0x2028 || c == 0x2029 || "\"'\\<>&/".indexOf(c) >= 0)
		{
			String sHex = Integer.toHexString(c);
			sb.append("\\u");
			for (int j = sHex.length(); j < 4; j++)
				sb.append('0');
			sb.append(sHex);
		}
		else
			sb.append(c);
	}
	return sb.toString();
}

/**
 * Build HTML form with the parameters for the user certificate request
 */
private boolean BuildReqForm(
					 String IDstring, 
					 PrintWriter out,
					 boolean bNetscape)
{
	boolean bOk = true;
	Name ServerSubject = null;
	CCACertUtil ccaUtil = null;
	X509Certificate CCACert = null;
	Date dStartDate=null, dEndDate= null;
	String	sSub_CommonName=null, sSub_Org=null,
		sSub_Locality=null, sSub_State=null, sSub_Country=null;
	StringBuffer sbErrorMsg = new StringBuffer();
	String sErrorMessage = null;

	sSub_CommonName = CertManager.getUserName(IDstring);

	if(sSub_CommonName == null)
	{
		bOk = false;
		sErrorMessage = MSG_ERROR_WRONG_ID;
	}

	//  Get CCA certificate parameters
	if(bOk == true)
	{
		ccaUtil = new CCACertUtil(2);
		String sCCAStatus = ccaUtil.getStatus();
		if(sCCAStatus != null && sCCAStatus.equals("3"))
			CCACert = ccaUtil.getCert();
		else
		{
			bOk = false;
			sErrorMessage =  CertManager.MSG_CCA_CERT_ERROR;
		}
	}

	if(bOk == true)
	{
		try
		{
			dStartDate = CCACert.getNotBefore();
			dEndDate = CCACert.getNotAfter();
			ServerSubject = (Name)CCACert.getSubjectDN();
			sSub_Org = ServerSubject.getRDN (ObjectID.organization);
			sSub_Locality = ServerSubject.getRDN (ObjectID.locality);
			sSub_State = ServerSubject.getRDN (ObjectID.stateOrProvince);
			sSub_Country = ServerSubject.getRDN (ObjectID.country);
		}
		catch (Exception e)
		{
			bOk = false;
			sErrorMessage =  MSG_ERROR_WRONG_SRV_CERT;
		}
	}

	if(bOk == true)
	{
		out.println("<HTML>");
		out.println("<HEAD>");
		out.println("<TITLE>User Certificate</TITLE>");

		//Java script with the current session id
		out.println("<SCRIPT language=\"Javascript\">");
		out.println("var sID = \"" + jsString(IDstring) + "\";");
		out.println("var sSub_CommonName =\"" + jsString(sSub_CommonName) + "\";");
		out.println("var sSub_Org =\"" + sSub_Org + "\";");
		out.println("var sSub_Locality =\"" + sSub_Locality + "\";");
		out.println("var sSub_State =\"" + sSub_State + "\";");
		out.println("var sSub_Country =\"" + sSub_Country + "\";");
		out.println("var dStartDate =\"" + dStartDate.toString() + "\";");
		out.println("var dEndDate =\"" + dEndDate.toString() + "\";");
	}

	//  If error occured, report the error to the client
	if(!bOk)
	{
		sErrorMessage = sErrorMessage.replace('\\','/');
		errorProcessing(out, IDstring, sErrorMessage);
	}

	return bOk;
}			


/**
 * Generate the client certificate for the user of the session.
 * Depending on the browser the public key is taken either from the Netscape
 * public key and challenge or from the MSIE PKCS#10 request.
 */
private boolean GenUsrCert(
					String IDstring, 
					PrintWriter out,
					HttpServletRequest req,
					boolean bNetscape)
{
	boolean bOk = true;
	StringBuffer sbErrorMsg = new StringBuffer();
	String sErrorMessage = null;
	Name CCASubject = null, ClientSubject=null;
	CCACertUtil ccaUtil= null;
	X509Certificate CCACert = null, x509ClnCert = null;
	PrivateKey CCAPrivateKey = null;
	PublicKey ClientPublicKey = null;
	Date dStartDate=null, dEndDate= null;
	String sTmp = null;
	String sUserName = null;
	String sFileName = null;
	V3Extension [] extensions = new V3Extension[2];
	PKCS7CertList pkcs7 = null;
	String sPkcs7 = null;

	sUserName = CertManager.getUserName(IDstring);
	if(sUserName == null)
	{
		bOk = false;
		sErrorMessage = MSG_ERROR_WRONG_ID;
	}

	if (bOk == true)
	{
		ccaUtil = new CCACertUtil(2);
		CCACert = ccaUtil.getCert();
		CCAPrivateKey = CreateCert.loadKey("certscl" +  File.separator + ccaUtil.getPrKeyFileName(), 
			ccaUtil.getPassPhrase(), sbErrorMsg);
		if(CCAPrivateKey == null)
		{
			bOk = false;
			sErrorMessage =  sbErrorMsg.toString();
		}
	}

	if(bOk == true)
	{
		dStartDate = CCACert.getNotBefore();
		dEndDate = CCACert.getNotAfter();
		CCASubject = (Name)CCACert.getSubjectDN();
		if (bNetscape)
		{
			//  get netscape server certificate parameters for client certificates generation
			ccaUtil = new CCACertUtil(1);
			X509Certificate x509SrvCert = ccaUtil.getCert();
			Name ServerSubject = (Name)x509SrvCert.getSubjectDN();

			ClientSubject = new Name();
			sTmp = ServerSubject.getRDN (ObjectID.organization);
			ClientSubject.addRDN(ObjectID.organization, sTmp);
			sTmp = ServerSubject.getRDN (ObjectID.locality);
			ClientSubject.addRDN(ObjectID.locality, sTmp);
			sTmp = ServerSubject.getRDN (ObjectID.stateOrProvince);
			ClientSubject.addRDN(ObjectID.stateOrProvince, sTmp);
			sTmp = ServerSubject.getRDN (ObjectID.country);
			ClientSubject.addRDN(ObjectID.country, sTmp);			sTmp = (req.getParameterValues("textOrganizationUnit"))[0];
			ClientSubject.addRDN(ObjectID.organizationalUnit, sTmp);
			ClientSubject.addRDN(ObjectID.commonName, sUserName);
		}
	}


	if (bOk == true)
	{
		if(bNetscape)
		{
			sTmp = (req.getParameterValues("cbKeySize"))[0];
			ClientPublicKey = getClientPublicKey(sTmp, sbErrorMsg);
		}
		else
		{
			sTmp = (req.getParameterValues("txtRequest"))[0];
			ClientPublicKey = getClientPublicKeyFromCSR(sTmp, sbErrorMsg);
			ClientSubject = getClientSubjectFromCSR(sTmp, sbErrorMsg);
			if(ClientSubject != null && 
				!sUserName.equals(ClientSubject.getRDN(ObjectID.commonName)))
			{
				ClientSubject = null;
				sbErrorMsg.append(MSG_ERROR_SUBJECT);
			}
		}
		if(ClientPublicKey == null || ClientSubject == null)
		{
			bOk = false;
			sErrorMessage =  sbErrorMsg.toString();
		}
	}

	if (bOk == true)
	{
		// Generate end user certificate
		extensions[0] = new NetscapeCertType(NetscapeCertType.SSL_CLIENT | NetscapeCertType.S_MIME);
		extensions[1] = new BasicConstraints();

		CreateCert crtCert = new CreateCert();
		x509ClnCert = crtCert.createCert("RSA", 
										ClientSubject, 
										ClientPublicKey, 
										CCASubject, 
										CCAPrivateKey, 
										dStartDate, 
										dEndDate,
										extensions);
		if(x509ClnCert == null)
		{
			bOk = false;
			sErrorMessage =  crtCert.getErrorMsg();
		}
		else
		{
			bOk = crtCert.saveCert(x509ClnCert, 
				"certscl" +  File.separator + sUserName + ".cid");
			if(!bOk)
				sErrorMessage =  crtCert.getErrorMsg();
		}
	}

	if (bOk == true)
	{
		int nCertsNumber = 2;
		X509Certificate [] certsList = new X509Certificate [nCertsNumber];
		certsList[0] = x509ClnCert;
		certsList[1] = CCACert;

		pkcs7 = new PKCS7CertList();
		pkcs7.setCertificateList(certsList);

		// write the PKCS7 container with the client certificates certificate to a file
		sFileName = "certscl" +  File.separator + sUserName + ".p7c";
		FileOutputStream fos = null;
		try
		{
			fos = new FileOutputStream(sFileName);
			pkcs7.writeTo(fos);
			fos.close();
			fos = null;
		}
		catch (IOException ioe)
		{
			bOk = false;
			sErrorMessage = "Unable to write into file " + sFileName;
		}
		finally
		{
			if (fos != null)
				try { fos.close(); } catch (IOException e) {}
		}
	}

	//  encode pkcs7 command for Microsoft IE
	if(bOk == true && !bNetscape)
	{
		byte [] abTmp = (byte []) null;
		try
		{
			abTmp = Util.Base64Encode (pkcs7.toByteArray ());
		}
		catch(PKCSException pe)
		{
			bOk = false;
			sErrorMessage = MSG_ERROR_PKCS7_ENC;
		}
		try
		{
			sPkcs7 = new String(abTmp, "UTF8");
		}
		catch(UnsupportedEncodingException ee)
		{
			sPkcs7 = new String(abTmp);
		}
	}


	if(bOk == true)
	{
		sTmp = File.separator + sFileName;
		sTmp = sTmp.replace('\\','/');
		out.println("<HTML>");
		out.println("<HEAD>");
		out.println("<TITLE>Install User Certificate</TITLE>");
		
		if(bNetscape)
		{
			out.println("<SCRIPT language=\"Javascript\">");
			out.println("var sCertFile = \"" + jsString(sTmp) + "\";");
		}
		else
		{
			out.println("<SCRIPT LANGUAGE=\"VBScript\">");
			out.println("Dim certchain");
			// Split the base64 encoded pkcs7 at CR LF into the
			// multiple VBScript string lines to be sent to the client
			byte [] abNewLine = {(byte)0x0D, (byte)0x0A};
			String sNewLine = new String(abNewLine);
			int nBegin = 0, nEnd = 0;
			int nPkcs7Len = sPkcs7.length();
			out.print("certchain =");
			while(nBegin < nPkcs7Len)
			{
				nEnd = sPkcs7.indexOf(sNewLine, nBegin);
				if(nEnd != -1)
				{
					out.println("\"" + sPkcs7.substring(nBegin, nEnd) + "\" & _");
					nBegin = nEnd + 2;
				}
				else
					break;
			}
			if(nBegin < nPkcs7Len)
			{
				out.println("\"" + sPkcs7.substring(nBegin) + "\"");
			}
		}

	}

	//  If error occured, report the error to the client
	if(!bOk)
	{
		sErrorMessage = sErrorMessage.replace('\\','/');
		errorProcessing(out, IDstring, sErrorMessage);
	}
	else
		CertManager.setWaitForCertFlag(sUserName, false);

	return bOk;
}			


/**
 * Decode the Netscape ASN.1 formatted public key and challenge into the 
 * Public Key (Java key object format)
 * Return the decoded public key object and the error string to the user
 */
private PublicKey getClientPublicKey(
					String sAsnPubKey,
					StringBuffer sbErrorMsg)
{
	boolean bOk = true;

	PublicKey pubKey = null;
	byte [] absAsnPubKey = null;
	
	//  extract client's public key from the request
	try
	{
		absAsnPubKey = Util.Base64Decode(sAsnPubKey.getBytes());
	}
	catch (Base64Exception b64e)
	{
		bOk = false;
		sbErrorMsg.append(MSG_ERROR_PUB_KEY_DECODE);
	}

	if(bOk)
	{
		try
		{
			ASN1 asn1 = new ASN1 (absAsnPubKey);
				
			SEQUENCE PublicKeyAndChallenge = (SEQUENCE) asn1.getComponentAt (0);
			SEQUENCE segPubKeyInfo = (SEQUENCE) PublicKeyAndChallenge.getComponentAt(0);

			pubKey = PublicKeyInfo.getPublicKey(segPubKeyInfo);
		}
		catch (CodingException ce)
		{
				sbErrorMsg.append(MSG_ERROR_PUB_KEY_DECODE);
		}	
		catch (InvalidKeyException ike)
		{
				sbErrorMsg.append(MSG_ERROR_PUB_KEY_DECODE);
		}	
		catch (Exception e)
		{
				sbErrorMsg.append(MSG_ERROR_PUB_KEY_DECODE);
		}
   }

    return pubKey;
}


/**
 * Extract Public Key (Java key object format) from the 
 * PKCS#10 formatted Certification Signing Request (CSR)
 * Return the decoded public key object and the error string to the user
 */
private PublicKey getClientPublicKeyFromCSR(
					String sCSR,
					StringBuffer sbErrorMsg)
{
	boolean bOk = true;
	
	CertificateRequest crRequest = null;
	PublicKey pubKey = null;
	byte [] abCSR = null;
	
	//  extract signing request from the HTML request
	try
	{
		abCSR = Util.Base64Decode(sCSR.getBytes());
	}
	catch (Base64Exception b64e)
	{
		bOk = false;
		sbErrorMsg.append(MSG_ERROR_CSR_DECODE);
	}

	if(bOk)
	{
		try
		{
			crRequest = new CertificateRequest(abCSR);
			pubKey = crRequest.getPublicKey();
			if(pubKey == null)
			{
				bOk = false;
				sbErrorMsg.append(MSG_ERROR_PUBKEY);
			}
		}
		catch (PKCSParsingException pe)
		{
				bOk = false;
				sbErrorMsg.append(MSG_ERROR_CSR_DECODE);
		}
   }

    return pubKey;
}

/**
 * Extract certificate subject (Java name object format) from the 
 * PKCS#10 formatted Certification Signing Request (CSR)
 * Return the decoded subject and the error string to the user
 */
private Name getClientSubjectFromCSR(
					String sCSR,
					StringBuffer sbErrorMsg)
{
	boolean bOk = true;
	
	CertificateRequest crRequest = null;
	Name ClientSubject = null;
	byte [] abCSR = null;
	
	//  extract signing request from the HTML request
	try
	{
		abCSR = Util.Base64Decode(sCSR.getBytes());
	}
	catch (Base64Exception b64e)
	{
		bOk = false;
		sbErrorMsg.append(MSG_ERROR_CSR_DECODE);
	}

	if(bOk)
	{
		try
		{
			crRequest = new CertificateRequest(abCSR);
			ClientSubject = crRequest.getSubject();
			if(ClientSubject == null)
			{
				bOk = false;
				sbErrorMsg.append(MSG_ERROR_SUBJECT);
			}
		}
		catch (PKCSParsingException pe)
		{
				bOk = false;
				sbErrorMsg.append(MSG_ERROR_CSR_DECODE);
		}
   }

   return ClientSubject;
}
}
