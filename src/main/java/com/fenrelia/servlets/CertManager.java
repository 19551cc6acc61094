/*
 * Manages certificate repositories on disk. Each repository is a subfolder of the certs directory
 * that holds keys, certificates or a CSR, plus a certs.jtn properties file that records its
 * status. doGet dispatches on the numeric txtAction parameter. Most branches write the head of an
 * HTML page with JavaScript variables and return the name of an .htmc template, which doGet then
 * streams through SendHtmlFile to finish the page. A repository is active when its files have been
 * copied into the top-level certs directory, and that copy of certs.jtn is read to find which one
 * is active. init must run first, because it sets the static bWin95 and sSSLAlgorithm flags that
 * later requests read.
 */
package com.fenrelia.servlets;

import com.fenrelia.Servers.Pcfg;
import com.fenrelia.fileutils.FileUtils;
import com.fenrelia.servlets.jtnconfigdata.MainFunctions;

import iaik.x509.X509Certificate;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.security.Provider;
import java.security.Security;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * One servlet instance serves all requests. Besides the files under the working directory, the
 * only values shared between requests are the two non-final static fields that init sets.
 */
public class CertManager extends HttpServlet
{
	// Messages.
	final static String MSG_SESS_ID_ERROR = "Unable to get session ID.";
	/**
	 * These message parts are joined with paths and a closing quote, e.g. MSG_ERROR_DIR + "certs"
	 * + "'." gives "Unable to create directory 'certs'."
	 */
	final static String MSG_ERROR_DIR = "Unable to create directory '";
	final static String MSG_ERROR_DUP_REPOSITORY = "' certificate folder is already exists.";
	final static String MSG_ERROR_WRITE_FILE = "Unable to write into file '";
	final static String MSG_ERROR_READ_FILE = "Unable to read file '";
	final static String MSG_ERROR_DELETE_CERT = "Unable to delete certificate '";
	final static String MSG_CERTS_JTN_CORRUPTED = "' file is corrupted.";
	final static String MSG_CERT_DECODE_ERROR = "Unable to decode the certificate.";
	final static String MSG_CERT_MNGR_GENERAL = "Undefined Certificate Manager error occurred.";
	final static String MSG_PSW_ENCODE_ERROR = "Unable to encode password.";
	final static String MSG_CCA_CERT_ERROR = "Unable to get the root certificate for client certificates generation.";
	final static String MSG_CCA_CERT_GENERATION_ERROR = "Unable to generate the root certificate for client certificates generation.";
	final static String MSG_CCA_SRV_CERT_ERROR = "Unable to get the server SSL certificate.You must install it before you will be able to work with the client certificates.";

	
	// properties file with the certificate settings of a repository.
	static final String CERTS_CFG_FILE = "certs.jtn";
	// directory where the repositories are located. 
	public static final String CERTS_DIR_NAME = "certs";
	public static final String CERTS_USERS_DIR_NAME = "certscl";
	public static final String CERTS_USERS_CACERT_NAME = "CCA";
	// backup copy of the certificates directory.
	final static String CERTS_BACKUP_DIR_NAME = "certs.bak";
	// File parameters.
	final static String CERTS_CA_CERT_PRM = "CA.Cert";
	/**
	 * Keys inside certs.jtn. The values are file names relative to the repository folder, not full
	 * paths, e.g. "site1-ca.der".
	 */
	final static String CERTS_CA_PRIVATE_KEY_PRM = "CA.PrKey";
	final static String CERTS_CA_PASSPHRASE_PRM = "CA.Passphrase";
	final static String CERTS_CLN_CA_CERT_PRM = "CCA.Cert";
	final static String CERTS_CLN_CA_PRIVATE_KEY_PRM = "CCA.PrKey";
	final static String CERTS_CLN_CA_PASSPHRASE_PRM = "CCA.Passphrase";
	final static String CERTS_SRV_CERT_PRM = "Srv.Cert";
	final static String CERTS_SRV_PRIVATE_KEY_PRM = "Srv.PrKey";
	final static String CERTS_SRV_PASSPHRASE_PRM = "Srv.Passphrase";
	final static String CERTS_STATUS_PRM = "Status";
	// Status
	final static String STS_NOT_DEFINED = "0";
	/**
	 * Values stored under the Status key. CreateCSR writes CSR_GENERATED, and CreateSelfSignedCert
	 * and PasteCert write CERT_INSTALLED.
	 */
	final static String STS_KEY_GENERATED = "1";
	final static String STS_CSR_GENERATED = "2";
	final static String STS_CERT_INSTALLED = "3";
	// Status shown in the repositories table.
	final static String STS_NOT_USABLE = "0";
	final static String STS_USABLE = "1";
	final static String STS_CRT_REQUEST = "2";
	final static String STS_ACTIVE = "3";
	//Repository Types
	final static String REP_TYPE_SELF_SIGN = "0";
	final static String REP_TYPE_SELF_CSR = "1";
	
	// Supported actions.
	final static int ACTION_INIT = 0;
	final static int ACTION_ADD = 1;
	final static int ACTION_CHANGE = 2;
	final static int ACTION_REMOVE = 3;
	final static int ACTION_TBL_RELOAD = 4;
	final static int ACTION_ADD_REPOSITORY = 5;
	final static int ACTION_CREATE_SELF_SIGNED = 6;
	final static int ACTION_CREATE_CSR = 7;
	final static int ACTION_SET_ACTIVE = 8;
	final static int ACTION_PASTE_CERT = 9;
	final static int ACTION_FINISH = 10;
	final static int ACTION_USR_SSL_WIZARD = 11;
	final static int ACTION_USR_SSL_WIZARD_CA = 12;
	final static int ACTION_SERVER_USER_SELECTION = 13;
	/**
	 * Set by init and read by CleanUp to add a short pause before the writer is closed.
	 */
	static boolean bWin95 = false;
    /**
     * Stays null until init runs. It becomes "RSA" when the iaik RC4 class can be loaded and "DSA"
     * otherwise, and it is passed to every key generator and chooses the new-repository template.
     */
    static String sSSLAlgorithm = null;
	
	// initialisation.
	public void init( ServletConfig config) throws ServletException
	{
		// Must run first so the container's config is stored and getServletConfig works.
		super.init( config);
		// For example, os.name "Windows 95" matches on "95", and "Windows NT" matches only
		// together with os.version "5.0".
		String sName = System.getProperty( "os.name");
		String sVersion = System.getProperty( "os.version");
		if ((sName.indexOf( "95") >= 0) || ((sName.indexOf( "NT") >= 0) && (sVersion.indexOf( "5.0") >= 0)))
		{
			bWin95 = true;
		}
		Class provider;
		Provider iaik;
	  try
	  {
			// The provider is loaded by reflection and any failure is swallowed, so the servlet
			// still starts without it. Security.addProvider appends the provider at the lowest
			// preference.
			provider = Class.forName("iaik.security.provider.IAIK");
			iaik = (Provider) provider.newInstance();
			Security.addProvider(iaik);
	  }
	  catch (Exception excep)
	  {
	  }
	
      try{
          // Only tests whether the class is present. Loading it succeeds or throws; the reference
          // itself is discarded on the next line.
          Class clTmp = Class.forName("iaik.security.cipher.RC4");
          if (clTmp!=null)clTmp = null;
          sSSLAlgorithm="RSA";
      }catch(Exception ex){
         sSSLAlgorithm="DSA";
	  }
	}
	
	/**
	 * Flushes before the optional pause so the data is handed off before close. Setting out to
	 * null clears only the local parameter, and a null writer is ignored.
	 */
	private void CleanUp( PrintWriter out)
	{
	  if( out!=null)
	  {
	    out.flush();
	    if( bWin95)
	    {
	      try
	      {
	        Thread.sleep( 20);
	      }
	      catch( Exception eSleep)
	      {
	      }
	    }
	    out.close(); out=null;
	  }
	}
	
	// Work with POST method for this servlet like with GET method.
	public void doPost( HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException
	{
		// Both methods read the same parameters, so forms may use either method.
		doGet( req, res);
	}

	/**
	 * Every request must carry txtAction and hdnID. getParameterValues returns null for an absent
	 * parameter, and the resulting exception lands in the catch below. Each case either writes the
	 * start of a page and sets sTailFileName, or writes a complete page or error itself and leaves
	 * it null, so doGet never sends a second template after an error.
	 */
	public void doGet( javax.servlet.http.HttpServletRequest req, javax.servlet.http.HttpServletResponse res) throws ServletException, IOException
	{
		String actName = null;		
		String IDstring = null;
		String sTailFileName = null;
		String sRepName = null;
		
		boolean bOk = true;

		res.setContentType( "text/html");
		PrintWriter out = res.getWriter();

		try
		{
			// The [0] index means only the first value of a repeated parameter is used.
			actName = req.getParameterValues("txtAction")[0];
			String sIDraw = req.getParameterValues("hdnID")[0];
			// The escaped ID is embedded in JavaScript string literals below. The raw value is
			// kept only to extract the user name.
			IDstring = ProfileConfServlet.jsEscape( sIDraw);
			if (IDstring.equals(""))
			{
				errorProcessing( out, IDstring, MSG_SESS_ID_ERROR);
				CleanUp( out);
				return;
			}
			// A non-numeric action throws NumberFormatException, which the catch turns into the
			// general error page.
			switch (Integer.parseInt(actName))
			{	
        case ACTION_USR_SSL_WIZARD:
					{
						// getUserName returns the text before the first '|', or null when there is
						// none.
						sTailFileName = startUsrSSLWizard( out, IDstring, getUserName( sIDraw));
					}
					break;
        case ACTION_USR_SSL_WIZARD_CA:
					{
						sTailFileName = InstallCACert( req, out, IDstring);
					}
					break;				
				// Declares nID, the same variable that errorProcessing writes before this same
				// template.
				case ACTION_FINISH:
					{
						sTailFileName = "SERVERS_CONF.htmc";
						out.println("<html> <head><title>Servers Configuration</title><script language=\"Javascript\"> ");
						out.println("var nID = \"" + IDstring + "\";");
					}
					break;				
				case ACTION_INIT:
					{					
						// BuildCertsTable returns false only after it has already written an error
						// page.
						if (BuildCertsTable(IDstring, out))
						{
							sTailFileName = "Repositories.htmc";
						}
						else
						{
							sTailFileName = null;
						}
					}
					break;				
				case ACTION_ADD:
					{
						out.println("<HTML>");
						out.println("<HEAD>");
						out.println("<TITLE>New Repository</TITLE>");
						out.println("<SCRIPT language=\"Javascript\">");
						out.println("var sID = \"" + IDstring + "\";");
					    // Picks the template that matches the key algorithm chosen in init.
					    if( sSSLAlgorithm.equalsIgnoreCase("RSA")){
                            sTailFileName = "NewRepository.htmc";
                        }else{
                            sTailFileName = "NewRepositoryDSA.htmc";
                        }						

					}
					break;				
					
				case ACTION_CHANGE:
					{
						sRepName = req.getParameterValues("txtCurRepository")[0];
						// Validates the name before it is used in any path. On failure the generic
						// error is written and break leaves sTailFileName null.
						if (!isRepositoryName( sRepName))
						{
							errorProcessing( out, IDstring, "");
							break;
						}
						ChangeRepository( IDstring, out, sRepName);
					}
					break;				
					
				case ACTION_REMOVE:
					{
						String sNameForRemove;
						
						sNameForRemove = req.getParameterValues("txtCurRepository")[0];
						if (!isRepositoryName( sNameForRemove))
						{
							errorProcessing( out, IDstring, "");
							break;
						}
						
						// The && means the table is rebuilt only after a successful removal. On
						// failure RemoveRepository has already written the error page.
						bOk = RemoveRepository( IDstring, out, sNameForRemove);

						bOk = bOk && BuildCertsTable(IDstring, out);
						if (bOk)
						{
							sTailFileName = "Repositories.htmc";
						}
						else
						{
							sTailFileName = null;
						}
					}
					break;				
					

				case ACTION_TBL_RELOAD:
				  {
					  TableReload( req, out);
				  }
				  break;
					
				case ACTION_ADD_REPOSITORY:
					{
						sRepName = req.getParameterValues("textName")[0];
						if (!isRepositoryName( sRepName))
						{
							errorProcessing( out, IDstring, "");
							break;
						}
						// Only checks for a duplicate here; the directory itself is created later
						// by CreateSelfSignedCert or CreateCSR.
						String sDirName = CERTS_DIR_NAME + File.separator + sRepName;
						File fDir = new File (sDirName);

						if (fDir.isDirectory())
						{
							errorProcessing( out, IDstring, "'" + ProfileConfServlet.jsEscape( sRepName) + MSG_ERROR_DUP_REPOSITORY);
							break;
						}

						String sRepType = req.getParameterValues( "hdnRepType")[0];
						out.println("<HTML>");
						out.println("<HEAD>");
						// "0" selects the self-signed form. Any other value, including "1",
						// selects the CSR form.
						if (sRepType.equals( REP_TYPE_SELF_SIGN))
						{
							sTailFileName = "NewHomeCertificate.htmc";
							out.println("<TITLE>Home Certificate</TITLE>");
						}
						else
						{
							sTailFileName = "NewCSR.htmc";
							out.println("<TITLE>New CSR</TITLE>");
						}
						
						out.println("<SCRIPT language=\"Javascript\">");
						out.println("var sID = \"" + IDstring + "\";");
						out.println( "var sRepName = \"" + ProfileConfServlet.jsEscape( sRepName) + "\";");
					}
					break;				
					
				case ACTION_CREATE_SELF_SIGNED:
					{
						sRepName = req.getParameterValues("textName")[0];
						if (!isRepositoryName( sRepName))
						{
							errorProcessing( out, IDstring, "");
							break;
						}
						sTailFileName = CreateSelfSignedCert( req, IDstring, out, sRepName);
					}
					break;				

				case ACTION_CREATE_CSR:
					{
						sRepName = req.getParameterValues("textName")[0];
						if (!isRepositoryName( sRepName))
						{
							errorProcessing( out, IDstring, "");
							break;
						}
						sTailFileName = CreateCSR( req, IDstring, out, sRepName);
					}
					break;				
					
				case ACTION_SET_ACTIVE:
					{
						sRepName = req.getParameterValues("textName")[0];
						if (!isRepositoryName( sRepName))
						{
							errorProcessing( out, IDstring, "");
							break;
						}
						// SetActive reports no errors. The rebuilt table then shows which
						// repository GetActiveRepositoryName now finds.
						SetActive( sRepName);

						if (BuildCertsTable(IDstring, out))
						{
							sTailFileName = "Repositories.htmc";
						}
						else
						{
							sTailFileName = null;
						}
					}
					break;				
					
				case ACTION_PASTE_CERT:
					{
						sRepName = req.getParameterValues("textName")[0];
						if (!isRepositoryName( sRepName))
						{
							errorProcessing( out, IDstring, "");
							break;
						}
						sTailFileName = PasteCert( req, IDstring, out, sRepName);
					}
					break;				
					
				case ACTION_SERVER_USER_SELECTION:
					{
						out.println("<HTML>");
						out.println("<HEAD>");
						out.println("<TITLE>Cert Type Selection</TITLE>");
						out.println("<SCRIPT language=\"Javascript\">");
						out.println("var sID = \"" + IDstring + "\";");
                        sTailFileName = "SrvClnSel.htmc";						
					}
					break;				
					
			}
			// Template paths are relative to the working directory, e.g. htmc/Repositories.htmc.
			// The page head is already written at this point, so a failure goes through errorEnd,
			// which adds no second head.
			if (sTailFileName != null)
			{
				String sFileName = "htmc" + File.separator + sTailFileName;
				SendHtmlFile sndFile = new SendHtmlFile (out, sFileName);
				StringBuffer sbErrorMsg = new StringBuffer( "");
				if (!sndFile.Send( sbErrorMsg))
				{
					errorEnd( out, IDstring, sbErrorMsg.toString());
				}
			}
		}
		catch (Exception e)
		{
			// The response may already hold part of a page, and the general message is appended
			// after it.
			errorProcessing(out,IDstring,"");
		}
		// The early return above calls CleanUp itself, so each path through doGet closes the
		// writer once.
		CleanUp( out);
	}
	
	// a repository is a single folder directly inside the certificates directory.
	private static boolean isRepositoryName( String sName)
	{
		// Accepts only a bare name with no directory part. "site1" passes; "../x" fails because
		// getName returns "x"; "." and ".." are rejected explicitly because getName returns them
		// unchanged.
		return sName != null && sName.length() > 0 && !sName.equals( ".") && !sName.equals( "..")
			&& new File( sName).getName().equals( sName);
	}

	/**
	 * Expects an open script block. A null or empty message becomes the general message, and
	 * backslashes become slashes so that a Windows path such as certs\site1 does not turn into
	 * JavaScript escapes. A template failure is logged to stdout, not shown to the client.
	 */
	private void errorMessage( PrintWriter out, String sMessage)
	{
		String file = "htmc" + File.separator + "SERVERS_CONF.htmc";
		if (sMessage == null)
		{
			sMessage = MSG_CERT_MNGR_GENERAL;
		}
		else if (sMessage.equals(""))
		{
			sMessage = MSG_CERT_MNGR_GENERAL;
		}
		else
		{
			sMessage = sMessage.replace( '\\', '/');
		}

		out.println( "alert( \"" + sMessage + "\");");
		try
		{
			SendHtmlFile sndFile = new SendHtmlFile (out, file);
			StringBuffer sbErrorMsg = new StringBuffer( "");
			if (!sndFile.Send( sbErrorMsg))
			{
				System.out.println( sbErrorMsg.toString());
			}
		}
		catch( Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Opens the html, head and script elements before the alert. It is used when nothing has been
	 * written yet.
	 */
	private void errorProcessing( PrintWriter out, String curIDTime, String sMessage)
	{
		out.println("<html> <head><title>SSL Configuration Error </title>");
		out.println("<script language=\"Javascript\"> ");
		out.println("var nID  =\"" + curIDTime + "\";" );
		errorMessage( out, sMessage);
	}
	
	/**
	 * Used when a page head is already open, so only the alert and the closing template are added.
	 */
	private void errorEnd( PrintWriter out, String curIDTime, String sMessage)
	{
		errorMessage( out, sMessage);
	}
	
	/**
	 * Creates the certs directory if needed, then writes one pair of entries per readable
	 * repository, e.g. aRepositories['0:name']='site1'; aRepositories['0:status']=3;. Entries
	 * follow Hashtable enumeration order, which is not sorted.
	 */
	private boolean BuildCertsTable(String IDstring, PrintWriter out)
	{
		Hashtable hRepositories = new Hashtable ();
		String sActiveRepository = null;
		
		if( FileUtils.CreateDirectory( CERTS_DIR_NAME)==false)
		{
			errorProcessing( out, IDstring, MSG_ERROR_DIR + CERTS_DIR_NAME + "\'.");
			return false;
		}
		
		// Read from certs/certs.jtn. It is null when no repository has been activated.
		sActiveRepository = GetActiveRepositoryName();
		
		BuildRepositoriesList (hRepositories);

		out.println("<HTML>");
		out.println("<HEAD>");
		out.println("<TITLE>Certificate Repositories</TITLE>");
		out.println("<SCRIPT language=\"Javascript\">");
		out.println("// Variables");
		out.println("var aRepositories = new Array ();");

		Enumeration eKeys = hRepositories.keys();
		String sTmp1,sTmp2;

		int i=0;
		while (eKeys.hasMoreElements())
		{
			sTmp1 = "aRepositories ['"+String.valueOf(i) + ":";
			
			String sName = (String)eKeys.nextElement();
			sTmp2 = sTmp1 + "name']='"+ ProfileConfServlet.jsEscape( sName)+"';";
			out.println(sTmp2);
			String sStatus;
			sTmp2 = sTmp1 + "status']=";
			sStatus = (String) hRepositories.get(sName);
			
			// Statuses 0 and 1 both show as not usable. Status 3 is split into active or usable by
			// an exact name comparison with the active repository.
			if ((sStatus.equals( STS_NOT_DEFINED)) || (sStatus.equals( STS_KEY_GENERATED)))
			{
				sTmp2 = sTmp2.concat(STS_NOT_USABLE);
			}
			else if (sStatus.equals( STS_CSR_GENERATED))
			{
				sTmp2 = sTmp2.concat(STS_CRT_REQUEST);
			}
			else if (sStatus.equals( STS_CERT_INSTALLED))
			{
				if ((sActiveRepository != null) && (sActiveRepository.equals( sName)))
				{
					sTmp2 = sTmp2.concat(STS_ACTIVE);
				}
				else
				{
					sTmp2 = sTmp2.concat(STS_USABLE);
				}
			}
			
			sTmp2 = sTmp2.concat(";");
			
			out.println(sTmp2);
			
			i++;
		}
		// The keys are strings such as '0:name', which do not change a JavaScript array's length,
		// so the count is assigned explicitly.
		out.println("aRepositories.length="+String.valueOf(i)+";");
		out.println("var nCurrRepository=0;");
		out.println("var sID = \"" + IDstring + "\";");
		
		return true;
	}
	
	private void TableReload(HttpServletRequest req, PrintWriter out)
	{
	}
	
	/**
	 * SetActive copies the active repository's certs.jtn into the top-level directory, so its
	 * Srv.PrKey value names the active repository. For example, "site1-srv.key" has its suffix
	 * found case-insensitively and becomes "site1". It returns null when the file cannot be read
	 * or the key is missing.
	 */
	private String GetActiveRepositoryName()
	{
		Properties pCertsJtn = new Properties ();
		String sActiveRepositoryName = null;
		
		try
		{
			FileInputStream fileInputStream = new FileInputStream( CERTS_DIR_NAME + File.separator + CERTS_CFG_FILE);
			try
			{
				pCertsJtn.load( fileInputStream);
			}
			finally
			{
				fileInputStream.close();
			}
		}
		catch( FileNotFoundException e1)
		{
			pCertsJtn = null;
		}
		catch( IOException eIO)
		{
			pCertsJtn = null;
		}

		if( pCertsJtn != null)
		{
			sActiveRepositoryName = pCertsJtn.getProperty( CERTS_SRV_PRIVATE_KEY_PRM);
			if( sActiveRepositoryName != null)
			{
				int nTmp = sActiveRepositoryName.toLowerCase().lastIndexOf( "-srv.key");
				sActiveRepositoryName = sActiveRepositoryName.substring(0, nTmp);
			}
		}
		return sActiveRepositoryName;
	}

	/**
	 * Reads certs/<name>/certs.jtn and returns its Status value. It returns null when the file
	 * cannot be read or has no Status key, and in both cases appends a message to sbErrorMessage,
	 * which callers may reuse across calls.
	 */
	public static String GetStatus( String sRepName, StringBuffer sbErrorMessage)
	{
		boolean bOk = true;
		String sStatus = null;
		Properties pCertsJtn = new Properties ();
		String sCertsJtn = CERTS_DIR_NAME + File.separator + sRepName + File.separator + CERTS_CFG_FILE;
		
		try
		{
			FileInputStream fis = new FileInputStream( sCertsJtn);
			try
			{
				pCertsJtn.load( fis);
			}
			finally
			{
				fis.close();
			}
		}
		catch( FileNotFoundException e1)
		{
			bOk = false;
		}
		catch( IOException eIO)
		{
			bOk = false;
		}
		
		if( bOk)
		{
			sStatus = pCertsJtn.getProperty( CERTS_STATUS_PRM);
			if( sStatus == null)
			{
				bOk = false;
				sbErrorMessage.append( "The \'" + sCertsJtn + MSG_CERTS_JTN_CORRUPTED);
			}
		}
		else
		{
			sbErrorMessage.append( MSG_ERROR_READ_FILE + sCertsJtn + "\'.");
		}
		
		return sStatus;
	}

	/**
	 * Reads certs/<name>/<name>-srv.csr into memory in 700-byte chunks. It decodes the bytes as
	 * ISO-8859-1, one char per byte, and falls back to the platform charset only if that decoding
	 * throws. On a read failure it returns null and appends the message.
	 */
	private String GetCSR( String sRepName, StringBuffer sbErrorMessage)
	{
		String sCSR = null;
		boolean bOk = true;
		String sCSRFileName = CERTS_DIR_NAME + File.separator + sRepName + File.separator + sRepName + "-srv.csr";
		ByteArrayOutputStream bos = new ByteArrayOutputStream( 700);
		byte abBuffer[] = new byte[700];

		try
		{
			FileInputStream fis = new FileInputStream( sCSRFileName);
			int nLen;
			while( (nLen = fis.read( abBuffer)) != -1)
			{
				bos.write( abBuffer, 0, nLen);
			}
			fis.close();
		}
		catch( FileNotFoundException e1)
		{
			bOk = false;
		}
		catch( IOException eIO)
		{
			bOk = false;
		}

		if( bOk)
		{
			try
			{
				sCSR = bos.toString("8859_1");
			}
			catch( Exception e)
			{
				sCSR = bos.toString();
			}
		}
		else
		{
			sbErrorMessage.append( MSG_ERROR_READ_FILE + sCSRFileName + "\'.");
		}
		
		return sCSR;
	}


	/**
	 * BuildCertsTable creates the certs directory before calling this, so list has a directory to
	 * read. Entries whose status cannot be read are left out, and their messages collect in a
	 * buffer that is discarded.
	 */
	private void BuildRepositoriesList (Hashtable hRepositories)
	{
		String sStatus = null;
		File fCertsDir = new File (CERTS_DIR_NAME);
		DirectoriesNamesFilter nfFilter = new DirectoriesNamesFilter();
		StringBuffer sbErrorMessage = new StringBuffer();
		
		String[] asNames = fCertsDir.list( nfFilter);

		for (int i = 0; i < asNames.length; i ++)
		{
			sStatus = GetStatus (asNames[i], sbErrorMessage);
			if (sStatus != null)
			{
				hRepositories.put (asNames[i], sStatus);
			}
		}
	}
	
	/**
	 * Copies the repository into certs.bak/<name> before anything is deleted. If the repository is
	 * the active one, the top-level certs files are removed too. A name with no such directory
	 * returns true without writing anything. On false, an error page has already been written.
	 */
	private boolean RemoveRepository( String IDstring, PrintWriter out, String sNameForRemove)
	{
		String sActiveRepository = null;
		
		boolean bOk = true;
		File fRepository = new File (CERTS_DIR_NAME + File.separator + sNameForRemove);

		if( fRepository.exists() && fRepository.isDirectory())
		{
			// create the backup directory.
			bOk = FileUtils.CreateDirectory( CERTS_BACKUP_DIR_NAME);
			bOk = bOk && FileUtils.CreateDirectory( CERTS_BACKUP_DIR_NAME + File.separator + sNameForRemove);
			if( !bOk)
			{
				errorProcessing( out, IDstring, MSG_ERROR_DIR + CERTS_BACKUP_DIR_NAME + File.separator + sNameForRemove + "\'.");
				return bOk;
			}

			// copy files into the backup directory.
			FileUtils.CopyFiles( CERTS_DIR_NAME + File.separator + sNameForRemove, CERTS_BACKUP_DIR_NAME + File.separator + sNameForRemove);

			// Compared without regard to case. A null active name never matches, so only the
			// repository folder is removed.
			sActiveRepository = GetActiveRepositoryName();

			StringBuffer sbErrMsg = new StringBuffer( "");

			//if active repository was deleted.
			if( sNameForRemove.equalsIgnoreCase( sActiveRepository))
			{
				// remove all files in the certificates directory.
				bOk = bOk && FileUtils.RemoveFiles( CERTS_DIR_NAME, false, sbErrMsg);
			}
			// remove repository directory.
			bOk = bOk && FileUtils.RemoveDirectory( CERTS_DIR_NAME + File.separator + sNameForRemove, sbErrMsg);
			if( !bOk)
			{
				errorProcessing( out, IDstring, sbErrMsg.toString());
			}
		}
		return bOk;
	}

	/**
	 * Runs its steps in order, each only if the previous one succeeded: create the folder, read
	 * the form, build and save the CA key and certificate, build the server certificate signed by
	 * that CA, encrypt the passphrase, and write certs.jtn with status 3. One passphrase protects
	 * both keys. It returns CertCreatedNotif.htmc on success; on failure it writes the error page
	 * itself and returns null.
	 */
	private String CreateSelfSignedCert( HttpServletRequest req, String IDstring, PrintWriter out, String sRepName)
	{
		// variables.
		boolean bOk = true;
		String sErrorMessage = null;
		String sDirName = null;
		String sTailFileName = null;
		String sTmp = null;
		
		// signature parameters.
		int		nKeyLen = 0;
		String	sServerName = null;
		String	sCountry = null;
		String	sState = null;
		String	sLocality = null;
		String	sOrganization = null;
		String	sOrganizationalUnit = null;
		String	sCACommonName = null;
		String	sPassPhrase = null;
		String	sEncPassPhrase = null;
		
		String  sBeginDay = null;
		String  sBeginMonth = null;
		String  sBeginYear = null;
		String  sUntilDay = null;
		String  sUntilMonth = null;
		String  sUntilYear = null;
		
		GenCACert genCACert = null;
		GenSrvCert genSrvCert = null;

		// create the repository directory.
		sDirName = CERTS_DIR_NAME + File.separator + sRepName;
		bOk = FileUtils.CreateDirectory( sDirName);
		if( !bOk)
		{
			sErrorMessage = MSG_ERROR_DIR + sDirName + "\'.";
			sErrorMessage = sErrorMessage.replace( '\\', '/');
		}

		// parse parameters.
		if( bOk)
		{
				// A missing field or non-numeric number here throws, and the exception propagates
				// to doGet's catch.
				nKeyLen = Integer.parseInt( req.getParameterValues("cbKeySize")[0]);
				sPassPhrase = req.getParameterValues("pswPassword")[0];
				sCACommonName = req.getParameterValues("textCACommonName")[0];
				sServerName = req.getParameterValues("textServerName")[0];
				sOrganization = req.getParameterValues("textOrganizationName")[0];
				sOrganizationalUnit = req.getParameterValues("textOrganizationUnit")[0];
				sLocality = req.getParameterValues("textLocality")[0];
				sState = req.getParameterValues("textState")[0];
				sCountry = req.getParameterValues("cbCountry")[0];
		
				sBeginDay = req.getParameterValues("cbDayBefore")[0];
				sBeginMonth = req.getParameterValues("cbMonthBefore")[0];
				sBeginYear = req.getParameterValues("cbYearBefore")[0];
				sUntilDay = req.getParameterValues("cbDayAfter")[0];
				sUntilMonth = req.getParameterValues("cbMonthAfter")[0];
				sUntilYear = req.getParameterValues("cbYearAfter")[0];
		}
		
		// Root certificate generation and save.
		if( bOk)
		{
			  genCACert = new GenCACert( nKeyLen, sSSLAlgorithm, sPassPhrase,
								sCACommonName, sCountry, sState, sLocality, sOrganization, sOrganizationalUnit, 
								Integer.parseInt(sBeginDay), Integer.parseInt(sBeginMonth),
								Integer.parseInt(sBeginYear),Integer.parseInt(sUntilDay),
								Integer.parseInt( sUntilMonth), Integer.parseInt(sUntilYear));
								
				bOk = genCACert.genCert();

				// For example, repository site1 gives certs/site1/site1-ca.key and
				// certs/site1/site1-ca.der.
				sTmp = CERTS_DIR_NAME + File.separator + sRepName + File.separator + sRepName;
				bOk = bOk && genCACert.savePrivateKey( sTmp + "-ca.key");
				bOk = bOk && genCACert.saveCert( sTmp + "-ca.der");
				if( !bOk)
				{
					sErrorMessage = genCACert.getErrorMsg();
				}
		}

		// Server certificate generation and save.
		if( bOk)
		{
				genSrvCert = new GenSrvCert( nKeyLen, sSSLAlgorithm, sPassPhrase,sServerName, sCountry, sState, sLocality,
								sOrganization, sOrganizationalUnit, Integer.parseInt(sBeginDay),
								Integer.parseInt(sBeginMonth),Integer.parseInt(sBeginYear),
								Integer.parseInt(sUntilDay),Integer.parseInt(sUntilMonth),
								Integer.parseInt( sUntilYear));
								
				sTmp = CERTS_DIR_NAME + File.separator + sRepName + File.separator + sRepName;
				// The server step reads the CA certificate and key back from the files just saved,
				// so the CA step must write them first.
				bOk = genSrvCert.getCAParameters( sTmp + "-ca.der", sTmp + "-ca.key");
				bOk = bOk && genSrvCert.genCert();
				bOk = bOk && genSrvCert.savePrivateKey( sTmp + "-srv.key");
				bOk = bOk && genSrvCert.saveCert( sTmp + "-srv.der");
				if( !bOk)
				{
					sErrorMessage = genSrvCert.getErrorMsg();
				}
		}
		
		// encode the repository password.
		if (bOk)
		{
			StringBuffer sbErrorMsg = new StringBuffer();
			// Returns null on failure, with any detail in the buffer, giving a message such as
			// "Unable to encode password. (detail)".
			sEncPassPhrase = Pcfg.EncryptPassword( sPassPhrase, sbErrorMsg);
			if (sEncPassPhrase == null)
			{
				bOk = false;
				sErrorMessage = MSG_PSW_ENCODE_ERROR;
				if( sbErrorMsg.toString().length() != 0)
				{
					sErrorMessage = sErrorMessage.concat( " (" + sbErrorMsg.toString() + ")");
				}
			}
		}
		
		// save the repository configuration.
		if( bOk)
		{
			Properties pCertsJtn = new Properties ();
			// Status 3 makes the repository show as usable in the table. The same encrypted
			// passphrase is stored for both keys.
			pCertsJtn.put( CERTS_CA_CERT_PRM, sRepName+"-ca.der");
			pCertsJtn.put( CERTS_CA_PRIVATE_KEY_PRM, sRepName+"-ca.key");
			pCertsJtn.put( CERTS_CA_PASSPHRASE_PRM, sEncPassPhrase);
			pCertsJtn.put( CERTS_SRV_CERT_PRM, sRepName+"-srv.der");
			pCertsJtn.put( CERTS_SRV_PRIVATE_KEY_PRM, sRepName+"-srv.key");
			pCertsJtn.put( CERTS_SRV_PASSPHRASE_PRM, sEncPassPhrase);
			pCertsJtn.put( CERTS_STATUS_PRM, STS_CERT_INSTALLED);
			sTmp = CERTS_DIR_NAME + File.separator + sRepName + File.separator + CERTS_CFG_FILE;
			
			FileOutputStream fos = null;
			try
			{
				 fos = new FileOutputStream( sTmp);
				try
				{
					pCertsJtn.store( fos, "");
				}
				catch( Exception e)
				{
					bOk = false;
					sErrorMessage = MSG_ERROR_WRITE_FILE + sTmp + "\'.";
					sErrorMessage = sErrorMessage.replace( '\\', '/');
				}
			}
			catch( IOException ioe)
			{
				bOk = false;
				sErrorMessage = MSG_ERROR_WRITE_FILE + sTmp + "\'.";
				sErrorMessage = sErrorMessage.replace( '\\', '/');
			}
			finally
			{
				if( fos != null)
				{
					try
					{
						fos.close();
					}
					catch( Exception e)
					{
					}
					fos = null;
				}
			}
		}
		
		// send results /errors to client's browser.
		if( !bOk)
		{
			StringBuffer sbErrMessage = new StringBuffer ("");
			// Deletes the whole repository folder, including any files that earlier steps wrote
			// successfully.
			FileUtils.RemoveDirectory( sDirName, sbErrMessage);
			System.out.println( sErrorMessage);
			errorProcessing( out, IDstring, sErrorMessage);
		}
		else
		{
			out.println("<HTML>");
			out.println("<HEAD>");
			out.println("<TITLE>Cert Created</TITLE>");
			out.println("<SCRIPT language=\"Javascript\">");
			out.println("var sID = \"" + IDstring + "\";");
			out.println("var sRepositoryName = \"" + ProfileConfServlet.jsEscape( sRepName) + "\";");
			sTailFileName = "CertCreatedNotif.htmc";
		}
		return sTailFileName;
	}
		
	/**
	 * Activation means copying the repository's files into the top-level certs directory, which is
	 * where GetActiveRepositoryName and getActiveCACertName read from. The removal must come
	 * before the copy, or it would delete the new files. Errors from both calls are ignored.
	 */
	private void SetActive(String sRepName)
	{
		String sDirName = CERTS_DIR_NAME + File.separator + sRepName;
		StringBuffer sbErrMsg = new StringBuffer ("");

		// remove all files in the certificates directory.
		FileUtils.RemoveFiles( CERTS_DIR_NAME, false, sbErrMsg);
		// copy all files from repository directory.
		FileUtils.CopyFiles( sDirName, CERTS_DIR_NAME);
	}
	
	/**
	 * Follows the same step order as CreateSelfSignedCert, but generates only the server key and a
	 * CSR. Its certs.jtn holds just Srv.PrKey, Srv.Passphrase and status 2, so PasteCert can later
	 * add the signed certificate.
	 */
	private String CreateCSR(HttpServletRequest req, String IDstring, PrintWriter out, String sRepName)
	{
		// variables.
		boolean bOk = true;
		String sErrorMessage = null;
		String sDirName = null;
		String sTailFileName = null;
		String sTmp = null;
		
		
		GenCSR genCSR = null;

		// signature parameters.
		int		nKeyLen = 0;
		String	sServerName = null;
		String	sCountry = null;
		String	sState = null;
		String	sLocality = null;
		String	sOrganization = null;
		String	sOrganizationalUnit = null;
		String	sPassPhrase = null;
		String	sEncPassPhrase = null;
		String	sEmail = null;
		String	sChallengePassword = null;

		// create the repository directory.
		sDirName = CERTS_DIR_NAME + File.separator + sRepName;
		bOk = FileUtils.CreateDirectory( sDirName);
		if( !bOk)
		{
			sErrorMessage = MSG_ERROR_DIR + sDirName + "\'.";
			sErrorMessage = sErrorMessage.replace( '\\', '/');
		}

		// parse parameters.
		if( bOk)
		{
				nKeyLen = Integer.parseInt( req.getParameterValues("cbKeySize")[0]);
				sPassPhrase = req.getParameterValues("pswPassword")[0];
				sServerName = req.getParameterValues("textServerName")[0];
				sOrganization = req.getParameterValues("textOrganizationName")[0];
				sOrganizationalUnit = req.getParameterValues("textOrganizationUnit")[0];
				sLocality = req.getParameterValues("textLocality")[0];
				sState = req.getParameterValues("textState")[0];
				sCountry = req.getParameterValues("cbCountry")[0];
				sEmail = req.getParameterValues("textEmail")[0];
				sChallengePassword = req.getParameterValues("pswChallengePassword")[0];
		}

		// Certificate signing request creation and save.
		if( bOk)
		{
		  // GenCSR takes the algorithm first and the key length second, the reverse of GenCACert's
		  // order.
		  genCSR = new GenCSR( sSSLAlgorithm, nKeyLen, sPassPhrase,
								sServerName, sCountry, sState, sLocality, sOrganization, sOrganizationalUnit,
								sEmail, sChallengePassword);

		bOk = genCSR.generate();

		sTmp = CERTS_DIR_NAME + File.separator + sRepName + File.separator + sRepName;
		bOk = bOk && genCSR.savePrivateKey( sTmp + "-srv.key");
		bOk = bOk && genCSR.saveCSR( sTmp + "-srv.csr");
		if( !bOk)
		{
			sErrorMessage = genCSR.getErrorMsg();
		}
		}

		// encode the repository password.
		if( bOk)
		{
			StringBuffer sbErrorMsg = new StringBuffer();
			sEncPassPhrase = Pcfg.EncryptPassword( sPassPhrase, sbErrorMsg);
			if (sEncPassPhrase == null)
			{
				bOk = false;
				sErrorMessage = MSG_PSW_ENCODE_ERROR;
				if( sbErrorMsg.toString().length() != 0)
				{
					sErrorMessage = sErrorMessage.concat( " (" + sbErrorMsg.toString() + ")");
				}
			}
		}

		// save the repository configuration.
		if( bOk)
		{
			Properties pCertsJtn = new Properties ();
			pCertsJtn.put( CERTS_SRV_PRIVATE_KEY_PRM, sRepName+"-srv.key");
			pCertsJtn.put( CERTS_SRV_PASSPHRASE_PRM, sEncPassPhrase);
			pCertsJtn.put( CERTS_STATUS_PRM, STS_CSR_GENERATED);
			sTmp = CERTS_DIR_NAME + File.separator + sRepName + File.separator + CERTS_CFG_FILE;
			try
			{
				FileOutputStream fos = new FileOutputStream( sTmp);
				try
				{
					pCertsJtn.store( fos, "");
				}
				catch( Exception e)
				{
				}
				fos.close();
			}
			catch( IOException ioe)
			{
				bOk = false;
				sErrorMessage = MSG_ERROR_WRITE_FILE + sTmp + "\'.";
				sErrorMessage = sErrorMessage.replace( '\\', '/');
			}
		}

		// send results /errors to client's browser.
		if( !bOk)
		{
			StringBuffer sbErrMessage = new StringBuffer ("");
			FileUtils.RemoveDirectory( sDirName, sbErrMessage);
			System.out.println( sErrorMessage);
			errorProcessing( out, IDstring, sErrorMessage);
		}
		else
		{
			// get CSR.
			String sCSR = genCSR.getCSR();
			sTailFileName = "CSRCreatedNotif.htmc";
			out.println("<HTML>");
			out.println("<HEAD>");
			out.println("<TITLE>CSR Created</TITLE>");
			out.println("<SCRIPT language=\"Javascript\">");
			out.println("var sID = \"" + IDstring + "\";");
			out.println("var sRepositoryName = \"" + ProfileConfServlet.jsEscape( sRepName) + "\";");

			// prepare the CSR for client's script(JavaScript).
			byte[] abNewLine = {(byte)13, (byte)10};
			String sNewLine = new String( abNewLine);
			int nBegin = 0;
			int nEnd = 0;
			int nCSRLen = sCSR.length();
			out.println("var sCSR =");
			while( nBegin < nCSRLen)
			{
					nEnd = sCSR.indexOf( sNewLine, nBegin);
					if( nEnd == -1)
					{
						break;
					}
					out.println("\"" + sCSR.substring( nBegin, nEnd) + "\\n\"+");
					nBegin = nEnd+2;
			}
			if( nBegin < nCSRLen)
			{
					out.println("\"" + sCSR.substring( nBegin) + "\";");
			}
		}

		return sTailFileName;
	}
	

	/**
	 * Chooses the view from the stored status. Status 3 shows the certificate details, and status
	 * 2 shows the CSR through ChangeCSR.htmc. Any other status writes nothing. Pages are sent from
	 * here, so doGet's sTailFileName stays null for this action.
	 */
	private void ChangeRepository(String IDstring, PrintWriter out, String sRepName)
	{
		// variables.
		boolean bOk = true;
		boolean bAskToSetActive = false;
		String sErrorMessage = null;
		
		StringBuffer sbErrorMessage = new StringBuffer ();
		String sStatus = GetStatus( sRepName, sbErrorMessage);
		if( sStatus == null)
		{
			bOk = false;
			sErrorMessage = sbErrorMessage.toString();
		}
		
		if( bOk)
		{
			if( sStatus.equals( CertManager.STS_CERT_INSTALLED))
			{
				// get name of active repository
				String sActiveRep = GetActiveRepositoryName();
				// A null active name never equals sRepName, so the page then offers to activate
				// the repository.
				bAskToSetActive = !(sRepName.equals( sActiveRep));
				bOk = ShowCertParams( IDstring, out, sRepName, bAskToSetActive, sbErrorMessage);
				if( !bOk)
				{
					sErrorMessage = sbErrorMessage.toString();
				}
			}
			else if( sStatus.equals( CertManager.STS_CSR_GENERATED))
			{
				String sCSR = GetCSR( sRepName, sbErrorMessage);
				if( sCSR == null)
				{
					bOk = false;
					sErrorMessage = sbErrorMessage.toString();
				}
				else
				{
					out.println("<HTML>");
					out.println("<HEAD>");
					out.println("<TITLE>CSR Folder</TITLE>");
					out.println("<SCRIPT language=\"Javascript\">");
					out.println("var sID = \"" + IDstring + "\";");
					out.println( "var sRepositoryName = \"" + ProfileConfServlet.jsEscape( sRepName) + "\";");
					byte[] abNewLine = {(byte)13, (byte)10};
					String sNewLine = new String( abNewLine);
					int nBegin = 0;
					int nEnd = 0;
					int nCSRLen = sCSR.length();
					out.println("var sCSR =");
					while( nBegin < nCSRLen)
					{
						nEnd = sCSR.indexOf( sNewLine, nBegin);
						if( nEnd == -1)
						{
							break;
						}
						out.println("\"" + sCSR.substring( nBegin, nEnd) + "\\n\"+");
						nBegin = nEnd+2;
					}
					if( nBegin < nCSRLen)
					{
						out.println("\"" + sCSR.substring( nBegin) + "\";");
					}
					String sFileName = "htmc" + File.separator + "ChangeCSR.htmc";
					SendHtmlFile sndFile = new SendHtmlFile( out, sFileName);
					bOk = sndFile.Send( sbErrorMessage);
					if( !bOk)
					{
						sErrorMessage = sbErrorMessage.toString();
					}
				}
			}
		}
		
		// send results /errors to client's browser.
		if( !bOk)
			{
			errorProcessing( out, IDstring, sErrorMessage);
		}
	}
	
	/**
	 * Reads <name>-srv.der through ShowCert and writes its fields as JavaScript variables, then
	 * streams ShowCert.htmc. It next adds either SetActiveReq.htmc or an inline OK button, and
	 * finally the closing form markup. It returns false with the message appended to
	 * sbErrorMessage if any step fails.
	 */
	private boolean ShowCertParams(String IDstring, PrintWriter out, String sRepName, boolean bAskToSetActive, StringBuffer sbErrorMessage)
	{
		// variables.
		boolean bOk = true;

		ShowCert showCert = new ShowCert( CERTS_DIR_NAME + File.separator + sRepName + File.separator + 
											  sRepName + "-srv.der");
		bOk = showCert.ReadCert();
		
		if( !bOk)
		{
			sbErrorMessage.append( showCert.getErrorMessage());
		}
		else
		{
			
			out.println("<HTML>");
			out.println("<HEAD>");
			out.println("<TITLE>View Certificate</TITLE>");
			out.println("<SCRIPT language=\"Javascript\">");
			out.println("var sID = \"" + IDstring + "\";");
			out.println( "var sRepositoryName = \"" + ProfileConfServlet.jsEscape( sRepName) + "\";");
			out.println ("var nVer =\"" + showCert.nVer + "\";");
			out.println ("var sIs_CommonName =\"" + showCert.sIs_CommonName + "\";");
			out.println ("var sIs_Org =\"" + showCert.sIs_Org + "\";");
			out.println ("var sIs_Unit =\"" + showCert.sIs_Unit + "\";");
			out.println ("var sIs_Locality =\"" + showCert.sIs_Locality + "\";");
			out.println ("var sIs_State =\"" + showCert.sIs_State + "\";");
			out.println ("var sIs_Country =\"" + showCert.sIs_Country + "\";");
			out.println ("var sSub_CommonName =\"" + showCert.sSub_CommonName + "\";");
			out.println ("var sSub_Org =\"" + showCert.sSub_Org + "\";");
			out.println ("var sSub_Unit =\"" + showCert.sSub_Unit + "\";");
			out.println ("var sSub_Locality =\"" + showCert.sSub_Locality + "\";");
			out.println ("var sSub_State =\"" + showCert.sSub_State + "\";");
			out.println ("var sSub_Country =\"" + showCert.sSub_Country + "\";");
			out.println ("var dStartDate =\"" + showCert.dStartDate.toString() + "\";");
			out.println ("var dEndDate =\"" + showCert.dEndDate.toString() + "\";");
			out.println ("var sSub_PubKeyAlgorithm =\"" + showCert.sSub_PubKeyAlgorithm + "\";");
			out.println ("var sIs_Signature =\"" + showCert.sIs_Signature + "\";");
			String sFileName = "htmc" + File.separator + "ShowCert.htmc";
			SendHtmlFile sndFile = new SendHtmlFile( out, sFileName);
			bOk = sndFile.Send( sbErrorMessage);
		}
		
		if( bOk)
		{
			if( bAskToSetActive)
			{
				String sFileName = "htmc" + File.separator + "SetActiveReq.htmc";
				SendHtmlFile sndFile = new SendHtmlFile( out, sFileName);
				bOk = sndFile.Send( sbErrorMessage);
			}
			else
			{
				// The repository is already active, so a plain OK button replaces the activation
				// prompt.
				out.println("<table border=\"0\" width=\"50%\" align=center>");
				out.println("    <tr>");
				out.println("        <td align=middle valign=center width=\"50%\">");
				out.println("            <input type=\"button\" value=\"  OK  \" name=\"btSubmit\" onClick=\"CheckParam(this.form, false)\"");
				out.println("style=\"BACKGROUND-IMAGE:url(/images/IMG.gif); background-color: rgb(225,215,239); font-family: Courier\">");
				out.println("    </tr>");
				out.println("</table>");
			}
		}
		
		if( bOk)
		{
			// These hidden fields carry the names that doGet reads on the next request.
			out.println("<!--Hidden controls-->");
			out.println("<input type=\"hidden\" name=\"txtAction\">");
			out.println("<input TYPE=\"hidden\" NAME=\"hdnID\">");
			out.println("<input TYPE=\"hidden\" NAME=\"textName\">");
			out.println("</form>");
			out.println("</font>");
			out.println("</body>");
			out.println("</HTML>");
		}
		return bOk;
	}
	
	/**
	 * Parses the pasted certificate, writes its DER encoding to <name>-srv.der, then updates the
	 * existing certs.jtn with Srv.Cert and status 3. certs.jtn must already exist, as written by
	 * CreateCSR. It returns CertCreatedNotif.htmc on success; otherwise it writes the error page
	 * and returns null.
	 */
	private String PasteCert(HttpServletRequest req, String IDstring, PrintWriter out, String sRepName)
	{
		// variables.
		boolean bOk = true;
		String sTailFileName = null;
		String sErrorMsg = null;
		String sExcepMsg = null;
		String sCert = req.getParameterValues("textareaCertificate")[0];
		String sCertsJtn = null;
		byte[] abCert = null;
		X509Certificate certCAAnswer = null;
		Properties pCertsJtn = new Properties ();
		
		// Verify the certificate.
		try
		{
			// "8859_1" is Java's alias for ISO-8859-1, which maps chars 0 to 255 one to one onto
			// bytes.
			abCert = sCert.getBytes("8859_1");
		}
		catch( UnsupportedEncodingException uee)
		{
			abCert = sCert.getBytes();
		}
		
		try
		{
			certCAAnswer = new X509Certificate(abCert);
			// Re-encoding means the file always holds DER, whatever form of input the constructor
			// accepted.
			abCert = certCAAnswer.getEncoded();
		}
		catch(Exception e)
		{
			bOk = false;
			sExcepMsg = e.getMessage();
			sErrorMsg = MSG_CERT_DECODE_ERROR;
			if( sExcepMsg != null)
			{
				sErrorMsg += "(" + sExcepMsg + ")";
			}
		}

		// save certificate.
		if( bOk)
		{
			String sCertFileName = CERTS_DIR_NAME + File.separator + sRepName + File.separator + 
											  sRepName + "-srv.der"; 
			try
			{
				FileOutputStream fos = new FileOutputStream( sCertFileName);
				fos.write( abCert);
				fos.close();
			}
			catch( Exception e)
			{
				bOk = false;
				sErrorMsg = MSG_ERROR_WRITE_FILE + sCertFileName + "\'.";
				sErrorMsg = sErrorMsg.replace( '\\', '/');
			}
		}

		// save configuration.
		if( bOk)
		{
			sCertsJtn = CERTS_DIR_NAME + File.separator + sRepName + File.separator + CERTS_CFG_FILE; 
			try
			{
				// If the file is missing, the certificate stays written but the configuration is
				// not updated.
				FileInputStream fis = new FileInputStream( sCertsJtn);
				try
				{
					pCertsJtn.load( fis);
				}
				finally
				{
					fis.close();
				}
			}
			catch( FileNotFoundException e1)
			{
				bOk = false;
			}
			catch( IOException eIO)
			{
				bOk = false;
			}
			if( !bOk)
			{
				sErrorMsg = MSG_ERROR_READ_FILE + sCertsJtn + "\'.";
				sErrorMsg = sErrorMsg.replace( '\\', '/');
			}
		}

		if( bOk)
		{
			pCertsJtn.put( CERTS_SRV_CERT_PRM, sRepName+"-srv.der");
			pCertsJtn.put( CERTS_STATUS_PRM, STS_CERT_INSTALLED);
			try
			{
				FileOutputStream fos = new FileOutputStream( sCertsJtn);
				try
				{
					pCertsJtn.store( fos, "");
				}
				catch( Exception e)
				{
					bOk = false;
					sErrorMsg = MSG_ERROR_WRITE_FILE + sCertsJtn + "\'.";
					sErrorMsg = sErrorMsg.replace( '\\', '/');
				}
				fos.close();
			}
			catch( IOException ioe)
			{
				bOk = false;
				sErrorMsg = MSG_ERROR_WRITE_FILE + sCertsJtn + "\'.";
				sErrorMsg = sErrorMsg.replace( '\\', '/');
			}
		}
		
		// send results /errors to client's browser.
		if( bOk)
		{
			out.println("<HTML>");
			out.println("<HEAD>");
			out.println("<TITLE>Cert Created</TITLE>");
			out.println("<SCRIPT language=\"Javascript\">");
			out.println("var sID = \"" + IDstring + "\";");
			out.println("var sRepositoryName = \"" + ProfileConfServlet.jsEscape( sRepName) + "\";");
			sTailFileName = "CertCreatedNotif.htmc";
		}
		else
		{
			errorProcessing( out, IDstring, sErrorMsg);
		}
		
		return sTailFileName;
	}
	
	/**
	 * Reads CA.Cert from the top-level certs.jtn, which belongs to the active repository. It
	 * returns null when that file cannot be read or has no CA.Cert, as with a repository made
	 * through the CSR path.
	 */
	private String getActiveCACertName()
	{
		boolean bOk = true;
		String sCACertName = null;
		FileInputStream fis = null;
		Properties pCertsJtn = new Properties ();
		String sCertsJtn = CERTS_DIR_NAME + File.separator + CERTS_CFG_FILE;
		
		try
		{
			fis = new FileInputStream( sCertsJtn);
			pCertsJtn.load( fis);
		}
		catch( Exception e)
		{
			bOk = false;
		}
		finally
		{
			if( fis != null)
			{
				try
				{
					fis.close();
				}
				catch( Exception e)
				{
				}
				fis = null;
			}
		}
		
		if( bOk)
		{
			sCACertName = pCertsJtn.getProperty( CertManager.CERTS_CA_CERT_PRM);
		}
		
		return sCACertName;
	}

	/**
	 * Points the page at the active CA certificate under the /certs/ web path. When no CA
	 * certificate is found, it writes a complete error page itself and returns null.
	 */
	private String InstallCACert(HttpServletRequest req, PrintWriter out, String IDstring)
	{
		String sTailFileName = null;
		String sCACert = null;
		String sClnCert = null;
		try
		{
			// The parameter is optional, and any failure reading it falls back to "false".
			sClnCert = req.getParameterValues( "bClnCert")[0];
		}
		catch( Exception e)
		{
			sClnCert = "false";
		}
		
		sCACert = getActiveCACertName();

		if( sCACert != null)
		{
			out.println("<HTML>");
			out.println("<META HTTP-EQUIV=\"pragma\" CONTENT=\"no-cache\">");
			out.println("<HEAD>");
			out.println("<TITLE>User SSL Configuration Wizard</TITLE>");
			out.println("<SCRIPT language=\"Javascript\">");
			out.println("var sCertFile = \"" + "/certs/" + sCACert + "\";");
			out.println("var sID = \"" + IDstring + "\";");
			// Boolean.valueOf is true only for "true" in any case, e.g. "TRUE" gives true and
			// "yes" gives false.
			out.println("var bClnCert =" + String.valueOf( Boolean.valueOf( sClnCert).booleanValue()) + ";");
			sTailFileName = "InstRootCert.htmc";
		}
		else
		{
			out.println("<html> <head><title>Client SSL Configuration Error </title>");
			out.println("<script language=\"Javascript\"> ");
			out.println("alert( \"" + "Unable to get the Northwind Web server SSL root certificate.Contact your System Administrator.\");");
			String file = "htmc" + File.separator + "UserCrtError.htmc";
			try
			{
				SendHtmlFile sndFile = new SendHtmlFile (out, file);
				StringBuffer sbErrorMsg = new StringBuffer( "");
				if (!sndFile.Send( sbErrorMsg))
				{
					System.out.println( sbErrorMsg.toString());
				}
			}
			catch( Exception e)
			{
				e.printStackTrace();
			}
		}
		
		return sTailFileName;
	}

	/**
	 * Gets the connection type and wait flag for the user, then fills in the wizard variables.
	 * Type 0 selects UserCrtWiz1NS, type 1 UserCrtWiz1S and type 2 UserCrtWiz1CS. Any other type
	 * returns null after writing only the page head.
	 */
	private String startUsrSSLWizard( PrintWriter out, String IDstring, String sUserName)
	{
		String sTailFileName = null;
		boolean bWait4Cert = false; 
		int nConnType = 0; 
		StringBuffer sbConnType = new StringBuffer();
		StringBuffer sbWaitForCert = new StringBuffer();
		boolean bCACert = false;
		boolean bClnCert = false;
		boolean bToDo = false;
		
		CheckConnection.getRequirments( sUserName, sbConnType, sbWaitForCert);
		// If the buffer does not hold a number, parseInt throws and doGet's catch writes the
		// general error.
		nConnType = Integer.parseInt( sbConnType.toString());
		bWait4Cert = Boolean.valueOf( sbWaitForCert.toString()).booleanValue();
		if( getActiveCACertName() != null)
		{
			bCACert = true;
		}
		// For example, type 2 with wait flag "true" gives true, while type 1 always gives false.
		bClnCert = ((1 != nConnType) && bWait4Cert)?true:false;
	    bToDo = bCACert || bClnCert;

		{
			// This head is written for every connection type. The type checks only decide which
			// variables follow and which template is sent.
			out.println("<HTML>");
			out.println("<META HTTP-EQUIV=\"pragma\" CONTENT=\"no-cache\">");
			out.println("<HEAD>");
			out.println("<TITLE>User SSL Configuration Wizard</TITLE>");
			out.println("<SCRIPT language=\"Javascript\">");
			out.println("var sID = \"" + IDstring + "\";");
			if( nConnType == 0)
			{
				out.println("var bToDo =" + String.valueOf( bToDo) + ";");
				out.println("var bCACert =" + String.valueOf( bCACert) + ";");
				out.println("var bClnCert =" + String.valueOf( bClnCert) + ";");
				sTailFileName = "UserCrtWiz1NS.htmc";
			}
		}

		if( 1 == nConnType)
		{
			out.println("var bCACert =" + String.valueOf( bCACert) + ";");
			sTailFileName = "UserCrtWiz1S.htmc";
		}
		if( 2 == nConnType)
		{
			out.println("var bToDo =" + String.valueOf( bToDo) + ";");
			out.println("var bCACert =" + String.valueOf( bCACert) + ";");
			out.println("var bClnCert =" + String.valueOf( bClnCert) + ";");
			sTailFileName = "UserCrtWiz1CS.htmc";
		}

		return sTailFileName;
	}
	
	/**
	 * For example, "user1|abc" gives "user1". Only the first '|' counts, and an ID without one
	 * gives null.
	 */
	public static String getUserName( String sIDstring)
	{
		int i = sIDstring.indexOf('|');
		if( i < 0)return null;
		return sIDstring.substring( 0, i);
	}
	
	/**
	 * Sets WaitForCert to "1" or "0" in Users/<name>.jtn, using the path that
	 * MainFunctions.FindFile returns. If the file cannot be loaded nothing is written, so a
	 * missing file is not created. Write errors are ignored.
	 */
	static void setWaitForCertFlag( String sUserName, boolean bVal)
	{
		Properties pUser = null;
		FileInputStream fis = null;
		FileOutputStream fos = null;
		String sFileName = MainFunctions.FindFile("Users" + File.separator + sUserName + ".jtn");
		String sVal = null;

		if (bVal)
		{
			sVal = "1";
		}
		else
		{
			sVal = "0";
		}
		
		
		try
		{
			fis = new FileInputStream( sFileName);
			pUser = new Properties();
			pUser.load( fis);
		}
		catch( Exception e)
		{
			pUser = null;
		}
		finally
		{
			if( fis != null)
			{
				try
				{
					fis.close();
				}
				catch( IOException eIO)
				{
				}
				fis = null;
			}
		}
		
		if( pUser != null)
		{
			// store rewrites the whole file, so the other keys are kept, but the original comments
			// and key order are not.
			pUser.put( "WaitForCert", sVal);
			try
			{
				fos = new FileOutputStream( sFileName);
				try
				{
					pUser.store( fos, "");
				}
				catch( Exception e)
				{
				}
			}
			catch( Exception e)
			{
				pUser = null;
			}
			finally
			{
				if( fos != null)
				{
					try
					{
						fos.close();
					}
					catch( IOException eIO)
					{
					}
					fos = null;
				}
			}
		}
	}

}
