/*
 * Loads certificate settings from a certs.jtn properties file and reads the named X.509
 * certificate on demand. The constructor picks the directory by type and reads Status and the
 * certificate file name. For the client CA type it also reads the private key file and the
 * passphrase, which it decrypts through Pcfg. getCert later uses the stored status, directory and
 * file name. Any failure leaves the affected fields null instead of throwing.
 */
package com.fenrelia.servlets;

import com.fenrelia.Servers.Pcfg;
import com.fenrelia.fileutils.FileUtils;

import iaik.x509.X509Certificate;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Properties;

public class CCACertUtil
{
	/**
	 * Only SRV_CERT is tested; any other type value, not just CLCA_CERT, takes the client CA path.
	 */
	static final int SRV_CERT			= 1;
	static final int CLCA_CERT			= 2;

	private int nCertType;
	
	private String	sStatus,
	                sSCertFileName,
	                sSPrivateKeyFileName,
	                sSPKPassPhrase,
	                sErrorMsg,
	                sCertDirName;

	
	public CCACertUtil(int nType)
	{
		Properties				pCertsJtn;
		String					sCertsJtn;			// file name of certs.jtn
	    FileInputStream			fis;
	    boolean					bOk;

		bOk			= true;
		pCertsJtn		= new Properties ();
		nCertType		= nType;			// SRV_CERT, CLCA_CERT
		sStatus			= sSCertFileName = sSPrivateKeyFileName = sSPKPassPhrase = sErrorMsg = null;

		sCertsJtn		= null;
		fis				= null;
		
		if (SRV_CERT == nType)
		{
			 sCertDirName = "certs";
		 }
		else
		{
			 // The client CA directory is passed to FileUtils.CreateDirectory before reading; the
			 // server directory is not.
			 sCertDirName = "certscl";
			 FileUtils.CreateDirectory (sCertDirName);
		 }
		// For example, SRV_CERT on a system with "/" as separator yields "certs/certs.jtn".
		sCertsJtn		= new StringBuffer(sCertDirName).append(File.separator).append("certs.jtn").toString();
		try
		{
			fis =  new FileInputStream (sCertsJtn);
			pCertsJtn.load (fis);
			fis.close ();
		} 
		catch (FileNotFoundException e1)
		{
			bOk = false;
		}
		catch (IOException eIO)
		{
			bOk = false;
		}
		finally
		{
			if (fis != null)
			{
				try { fis.close(); } catch (IOException ignore) { }
			}
			fis = null;
		}			    
		if (!bOk)
		{
			// On a read failure every property field stays null, so getStatus, getPrKeyFileName,
			// getPassPhrase and getCert all return null.
			sErrorMsg = new StringBuffer("Unable to read file '").append(sCertsJtn).append("'.").toString();
		}
		
		if (bOk)
		{
			sStatus = pCertsJtn.getProperty ("Status");
			if (SRV_CERT == nType)
			{
				sSCertFileName = pCertsJtn.getProperty ("Srv.Cert");
			} 
			else
			{
				sSCertFileName = pCertsJtn.getProperty ("CA.Cert");
				sSPrivateKeyFileName = pCertsJtn.getProperty ("CA.PrKey");
				sSPKPassPhrase = pCertsJtn.getProperty ("CA.Passphrase");
			} 
			// Only the client CA path reads a passphrase, so for SRV_CERT this block never runs.
			if (sSPKPassPhrase != null)
			{
				StringBuffer sbErrorMsg = new StringBuffer ();
				sSPKPassPhrase = Pcfg.DecryptPassword (sSPKPassPhrase, sbErrorMsg);
				if (null == sSPKPassPhrase)
				{
					// Clearing the status when decryption fails makes getCert refuse to load the
					// certificate.
					sStatus = null;
					sErrorMsg = "Unable to encode password.";
					if (0 != sbErrorMsg.toString().length())
					{
						sErrorMsg = sErrorMsg.concat(new StringBuffer (" (").append(sbErrorMsg.toString()).append(")").toString());
					}
				}
			}
		}
	}
	
    public String getStatus()
    {
    	return sStatus;
    }

    public String getPrKeyFileName()
	{
		return sSPrivateKeyFileName;
	}

    public String getPassPhrase()
	{
		return sSPKPassPhrase;
	}


	public X509Certificate getCert ()
	{
		X509Certificate			x509Cert;
		boolean					bOk;
		FileInputStream			fis;
		String					sFileName;
		
		x509Cert			= null;
		bOk				= true;
		fis					= null;
		sFileName			= null;

		if(sStatus != null)
		{
			// The certificate is loaded only when Status equals "3", compared without case, and a
			// certificate file name is set.
			if(!(sStatus.equalsIgnoreCase ("3")))
			{
			 bOk = false;
			}
			
		} 
		else
		{
			bOk = false;
		}

		if(sSCertFileName == null)
		{
		 	bOk = false;
		}
 		if (bOk)
	    {
	    	// The file name is relative to the type's directory; for example, CA.Cert=ca.cer gives
	    	// "certscl/ca.cer".
	    	sFileName = new StringBuffer(sCertDirName).append(File.separator).append(sSCertFileName).toString();

	    	
	    	try
			{
	    		fis =  new FileInputStream (sFileName);
				x509Cert = new X509Certificate (fis);
				fis.close ();
			}
	    	catch(Exception e)
			{
				// Any error opening or parsing the file leaves x509Cert null, and that null is
				// what the method returns.
				bOk = false;
			}
	    	finally
	        {
	    		if(fis != null)
	        	{
	    			try {fis.close(); } catch(IOException e){}
	        	}
	    		fis = null;
	        }
	    }
		return x509Cert;
	}
}
