/*
 * Runs a browser-driven update of the installed server across many requests: each POST (GET is
 * passed straight through) carries an action code and an ID, and the code matches them against a
 * step number kept in static fields to pick the page to send next. The steps are: enter an update
 * source, list versions from a remote list file or upload a zip or license file through a
 * hand-parsed multipart body, download the chosen zip into the updates folder, check its
 * version.txt against the build read from applet_ver.js, optionally zip the current install into a
 * backup folder, extract the update, then confirm and run a restart. A static busy flag makes a
 * request that arrives while another is inside a step get the in-progress page instead. Pages are
 * template files copied line by line through ReadHtmlFile, usually after a script header that sets
 * nID and other variables. Instance fields such as updateAddres, updateFileName and fileVerData
 * carry results from one request to the next.
 */
package com.fenrelia.servlets;

import com.fenrelia.JRC.RCServer;
import com.fenrelia.Servers.HttpServletConfig;
import com.fenrelia.Servers.JTNHttp;
import com.fenrelia.Servers.JTNServerMonitor;
import com.fenrelia.Servers.JTNproxy;
import com.fenrelia.Servers.RunServers;
import com.fenrelia.blog.MessageInfo;
import com.fenrelia.fileutils.FileUtils;
import com.fenrelia.servlets.jtnconfigdata.JTNSystemData;
import com.fenrelia.servlets.jtnconfigdata.PersistentDataHost;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Observable;
import java.util.Observer;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ServerUpdateServlet extends HttpServlet{

	/**
	 * Step numbers for globActName. Client pages send them back as decimal text in txtAction, and
	 * doPost compares them with Integer.toString, so "4" starts an update with backup, "7" one
	 * without, "6" a restart and "0" a return to the first page; "-1" is handled separately as a
	 * step back.
	 */
	private static final int LOAD_URL_PAGE			= 0;
	private static final int LOAD_VERSIONS_PAGE		= 1;
	private static final int LOAD_UPDATE_FILE		= 2;
	private static final int CONFIRM_UPDATE_FILE	= 3;
	private static final int UPDATE_SERVER_FILES	= 4;
	private static final int CONFIRM_RESTART		= 5;
	private static final int RESTART_SERVER			= 6;
	private static final int UPDATE_NO_BACKUP		= 7;
	private static final int LOAD_LICENSE_FILE		= 8;
	/**
	 * Buffer size for every file, zip and download copy loop.
	 */
	private static final int DATA_BLOCK_SIZE		= 1024;
	/**
	 * Upper bound for one getTextLine call; a longer multipart line is returned in pieces of at
	 * most this many bytes.
	 */
	private static final int DATA_LINE_SIZE			= 256;


	/**
	 * Splits fields of a version-list line and also splits the ID string, whose first token is
	 * used as the proxy user.
	 */
	private static final String STR_TOKENDELIM			= "|";
	/**
	 * The MSG_ codes other than the general one are script names: errorEnd and errorMessage turn
	 * them into a /js/<code>.js script tag, and the empty reset code suppresses the tag.
	 */
	private static final String MSG_ERROR				= "erroralert";
	private static final String MSG_ERR_CONNECT			= "errconnect";
	private static final String MSG_ERROR_LIMIT_TIME	= "errortime";
	private static final String MSG_ERROR_FILE			= "systemserr";
	private static final String MSG_RESET				= "";
	private static final String MSG_SAVED				= "savedalert";
	private static final String MSG_ERROR_GENERAL		= "HTML file not found on server";

	/**
	 * Templates under htmc, joined with the platform separator so ReadHtmlFile resolves them
	 * relative to the working directory.
	 */
	private static final String GET_URL_PAGE			= new StringBuffer("htmc").append(File.separator).append("serverupdate1.htmc").toString();
	private static final String GET_Update_PAGE			= new StringBuffer("htmc").append(File.separator).append("serverupdate2.htmc").toString();
	private static final String Update_Process_PAGE		= new StringBuffer("htmc").append(File.separator).append("serverupdate3.htmc").toString();
	private static final String Restart_Process_PAGE	= new StringBuffer("htmc").append(File.separator).append("serverupdate4.htmc").toString();


	/**
	 * Static result pages under html, sent whole by dspUpdate without a script header.
	 */
	private static final String Update_Process_FAIL			= new StringBuffer("html").append(File.separator).append("updatefail.html").toString();
	private static final String Update_Process_INCOMPATIBLE	= new StringBuffer("html").append(File.separator).append("incompatible.html").toString();
	private static final String Update_Process_IN_PROG		= new StringBuffer("html").append(File.separator).append("BOSImage.htm").toString();
	private static final String Update_Process_OK			= new StringBuffer("html").append(File.separator).append("updateok.html").toString();

	/**
	 * The list file is fetched from the base URL, version.txt is read from inside a downloaded or
	 * uploaded zip, and the last two are the fixed names an uploaded file is stored under in the
	 * updates folder.
	 */
	private static final String VERSION_FILE				= "jadvantage_versions.txt";
	private static final String VERSION_FILE_IN_ZIP			= "version.txt";
	private static final String TEMP_ZIP_FILE				= "temp.zip";
	private static final String LIC_FILE					= "bnwlic.txt";

	/**
	 * Resolves to "./" (or ".\" on Windows), so every folder below is relative to the process
	 * working directory.
	 */
	private static final String JADVANTAGE_DIR			= new StringBuffer(".").append(File.separator).toString();
	/**
	 * These folder names are also matched as substrings when building the backup list, so any path
	 * containing one of them is left out of the backup.
	 */
	private static final String BACKUP_F				  = "backup";
	private static final String UPDATES_F				  = "updates";
	private static final String JRE_F					    = "jre";
	private static final String HELP_F					  = "help";
	private static final String PLUGINS_F				  = "plugins";
	private static final String OLDLOGS_F				  = "oldlogs";
	private static final String BACKUP_FOLDER			= new StringBuffer(JADVANTAGE_DIR).append(BACKUP_F).toString();
	private static final String UPDATES_FOLDER			= new StringBuffer(JADVANTAGE_DIR).append(UPDATES_F).toString();

	/**
	 * setServerVersion scans this file for the first line containing BUILD_TXT.
	 */
	static final String BUILD_FILE					= "./applet_ver.js";
	static final String BUILD_TXT					= "build=";

	private static final String JADVANTAGE_WINDOWS_UPDATE_BAT	= "update.bat";
	private static final String COPY_FILES_COMMAND_2000			= "\nxcopy .\\updates .\\ /E /I /H /R /Y";
	private static final String COPY_FILES_COMMAND_NT			= "\nxcopy .\\updates .\\ /E /I /H /R";
	private static final String REMOVE_UPDATES_COMMAND			= "\nrmdir /S /Q .\\updates";

	/**
	 * When the entered update address contains this text after its first character, the version
	 * step sends sEGGPage and returns to the first step instead of fetching a list.
	 */
	private static final String sEGG	= "whyme?";
	private static final String sEGGPage	= "<html><head><title>Why Me</title></head><body><table border=\"0\" cellpadding=\"0\" cellspacing=\"0\" style=\"border-collapse: collapse\" width=\"100%\" height=\"100%\"><tr><td width=\"100%\" align=\"center\" height=\"100%\"><img border=\"0\" src=\"/images/god.jpg\" align=\"center\" width=\"504\" height=\"614\"></td></tr></table></body></html>";


	//Servlets Vars
	private boolean b_fileFromWeb		= false;
	/**
	 * Filled by bCreateFileList and emptied by backupOldFiles after the backup zip is written;
	 * entries are relative paths beginning with JADVANTAGE_DIR.
	 */
	private Vector files 				= new Vector(2500, 10);
	/**
	 * Base address read from the multipart locationName field; the version step appends "/" if
	 * missing so file names can be concatenated onto it.
	 */
	private String updateAddres 		= null;
	/**
	 * Name of the file in the updates folder that later steps read: TEMP_ZIP_FILE or LIC_FILE for
	 * uploads, or a name built from verID for downloads.
	 */
	private String updateFileName		= null;
  	/**
  	 * Keyed by the request ID string; the error helpers remove an entry when asked to.
  	 */
  	private Hashtable HCurrentObjects;
	/**
	 * Version list parsed by getUpdateList, keyed by current version.
	 */
	private Hashtable HCurrentUpdates;
  	/**
  	 * Set in init for OS names with "95", or "NT" with a version containing "5.0"; it makes
  	 * CleanUp pause before closing the writer.
  	 */
  	private static boolean bWin95		= false;
  	/**
  	 * Build number of the running server as text with one dot, e.g. "1.230"; "0.000" when
  	 * applet_ver.js cannot be read.
  	 */
  	private String serverVersion		= null;
  	private Runtime run;
  	private static String sName 		= null;
	/**
	 * Static, so the step is shared by every request and every client of this class, not kept per
	 * ID.
	 */
	private static int globActName	= LOAD_URL_PAGE;
	/**
	 * Busy flag: each step sets it on entry and clears it on the normal exit, and a request
	 * finding it set gets the in-progress page.
	 */
	private static boolean globUpdate	= false;
	private static String UpdateingStation = null;
  	/**
  	 * Set by checkFileVersion (even when the check fails) or by applyLicFile; confirm_restart and
  	 * the restart step read its flags, so they need one of those to have run first.
  	 */
  	private verData fileVerData		= null;

	//-----------------------------------
	//AS400
	private static final int i_MAX_PARAM_NUM	= 10;
    /**
     * Install folder as an absolute path, built in init and passed first to the remote program
     * call.
     */
    private static String s_JAD_ABSOLUTE_PATH	= null;
    private static final String s_HOST_NAME_IP	= "127.0.0.1";
	private static final String s_AS_PGM_NAME	= "BNWPTF";
	private static final String s_AS_PGM_LIB	= "BNWLIB"; //BNWLIB.BNWPTF
	private static final String s_JADSTR		= "BNWSTR";
	private static final String s_JADEND		= "BNWEND";
    private static final String s_CALL_PGM		= "CALL BNWPTF1";
	/**
	 * Remote compile commands, each holding the absolute install path; built in init because the
	 * path is only known at run time.
	 */
	private static String s_CMPL_IAIK		= null;
	private static String s_CMPL_JDK11X		= null;
	private static String s_CMPL_SERVERS	= null;
	private static String s_CMPL_BSJDVNTG	= null;


	/**
	 * Taken from the servlet config in init; supplies the proxy address and port and applies
	 * license text.
	 */
	JTNServerMonitor monitor;

	String sOSVersion;

	/**
	 * Assumes the container passes an HttpServletConfig; the cast to get the monitor fails with
	 * any other config.
	 */
	public void init(ServletConfig config) throws ServletException
	{
		super.init(config);

		HCurrentObjects = new Hashtable();


    	//
    	// Set <sName> equal to operation system ID. Remember it.
    	//
    	sName = System.getProperty("os.name");
    	sOSVersion = System.getProperty("os.version");
    	System.out.println("os.version = "+sOSVersion);
    	monitor = ((HttpServletConfig)config).getMonitor();

		setServerVersion();
		// Flags the OS for the close delay in CleanUp: an OS name containing "95", or containing
		// "NT" while os.version contains "5.0".
		if (					//Win95 or....
			(sName.indexOf("95") >= 0)
			||				// Win2000
			(sName.indexOf("NT") >= 0 && sOSVersion.indexOf("5.0") >= 0)
		)
    	{
			bWin95 = true;
		}

		// Builds the absolute form of the relative install folder, then drops its last two
		// characters, e.g. "/srv/app/." becomes "/srv/app".
		File  jadLoc = new File(new StringBuffer(".").append(File.separator).toString());
		s_JAD_ABSOLUTE_PATH = jadLoc.getAbsolutePath();
        s_JAD_ABSOLUTE_PATH		= s_JAD_ABSOLUTE_PATH.substring(0, s_JAD_ABSOLUTE_PATH.length()-2);

        // Each command embeds the install path between CLSF(' and the file pattern, so these must
        // be built after the path is set above.
        s_CMPL_IAIK		= new StringBuffer("CRTJVAPGM CLSF('").append(s_JAD_ABSOLUTE_PATH).append("iaik_*.jar') OPTIMIZE(20)").toString();
        s_CMPL_JDK11X	= new StringBuffer("CRTJVAPGM CLSF('").append(s_JAD_ABSOLUTE_PATH).append("jdk11x_*.jar') OPTIMIZE(20)").toString();
        s_CMPL_SERVERS	= new StringBuffer("CRTJVAPGM CLSF('").append(s_JAD_ABSOLUTE_PATH).append("servers.zip') OPTIMIZE(20)").toString();
        s_CMPL_BSJDVNTG	= new StringBuffer("CRTJVAPGM CLSF('").append(s_JAD_ABSOLUTE_PATH).append("bsjdvntg.zip') OPTIMIZE(20)").toString();
 
	}

	/**
	 * Flushes and closes the response writer; several paths call it more than once for the same
	 * writer. Setting out to null only clears the local copy.
	 */
	private void CleanUp(PrintWriter out)
	{
		if (out != null)
		{
			out.flush();
			// On the flagged OS the thread sleeps one second between flush and close.
			if (bWin95) //Hack for WIN95 
			{
				try
				{
					Thread.sleep(1000);
				}
				catch(Exception e)
				{
					System.out.println("going into CleanUp - catch");
				}
			}
			
			
			out.close();
			out = null;
		}
	}

	public void doGet(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException
  	{
    	doPost(req, res);
  	}

	private PersistentDataHost InitHCurrentObjects(
		JTNSystemData SystemData,
		String IDstring)
	{
    	long lTimeOfLastReceive = System.currentTimeMillis();
    	PersistentDataHost PersData = new PersistentDataHost(SystemData, lTimeOfLastReceive);
   		HCurrentObjects.put(IDstring,PersData);

		return PersData;
	}

	/**
	 * Reads one text line byte by byte and stops at CR, LF, the size limit or any IOException
	 * including end of stream. The stop byte is replaced by a zero byte and trim then removes it
	 * along with the unused zero-filled tail. Because CR and LF each end a line, "abc\r\n" gives
	 * "abc" on one call and "" on the next, which is why callers skip empty lines. Bytes are
	 * decoded with the platform default charset.
	 */
	private String getTextLine(DataInputStream in, int maxLineSize)
	{
		byte[] arr = new byte[maxLineSize];
		boolean go = true;
		String line = null;
		for(int i = 0; i < maxLineSize && go; i++)
		{
			try
			{
				byte b_in = in.readByte();
				if(b_in == "\n".getBytes()[0] || b_in == "\r".getBytes()[0])
				{
					go = false;
					arr[i] = "\0".getBytes()[0];//Null char as a terminator
				}
				else
				{
					arr[i] = b_in;
				}
			}
			catch (IOException e)
			{
				go = false;
				arr[i] = "\0".getBytes()[0];//Null char as a terminator
			}
		}
		// The array always has maxLineSize bytes; trim strips the trailing zero characters since
		// they sort below space.
		line = new String(arr);

		line = line.trim();
		return line;

	}

  	public void doPost(HttpServletRequest request, HttpServletResponse response)
		throws ServletException, IOException
	{
	    String IDstring = "";


		//Set the output to HTML and get a printwriter
	    response.setContentType("text/html");
	    // The one writer for this response; helpers print into it and close it through CleanUp.
	    PrintWriter out = response.getWriter();
		String actName = null;

		try
		{
			//***************************************************************************
			//Section that will start in case of a multipart form (uploaded file or update URL)
			//***************************************************************************

			String contentType = request.getContentType();
			// Multipart bodies are parsed here by hand from the raw input stream, in the order the
			// form sends its fields.
			if ( (contentType != null)
			&& (contentType.indexOf("multipart/form-data") != -1) )
			{
				try
				{
					DataInputStream dis = null;
					FileOutputStream fos= null;
					BufferedOutputStream bos= null;
					byte[] fSeperator = null;
					String dataIn = null;
					String lookForStr = null;
					int currPtr2 = 0;
					byte b_in;
					boolean go = true;

					b_fileFromWeb = false;
					dis = new DataInputStream(request.getInputStream());
					
					// The first body line is the boundary, e.g. "--abc"; prefixing CRLF gives
					// "\r\n--abc", the exact byte run that ends the uploaded file data.
					dataIn = getTextLine(dis, DATA_LINE_SIZE);
					dataIn = new StringBuffer("\r\n").append(dataIn).toString();
					fSeperator = dataIn.getBytes();


					lookForStr = "name=\"txtAction\"";
					go = true;
					// Looks at up to 20 lines for the txtAction part header and then takes the
					// first non-empty line after it as the value. The match must be past index 0,
					// which holds for a header starting with Content-Disposition.
					for(int i = 0;go && i < 20; i++)
					{
						dataIn = getTextLine(dis, DATA_LINE_SIZE);
						if(dataIn.length() > 0 && dataIn.indexOf(lookForStr) > 0)
						{
							while(go)
							{
								actName = getTextLine(dis, DATA_LINE_SIZE);
								if(actName.length() > 0)
								{
									go = false;
								}
							}
						}
					}
					lookForStr = null;

					// Same search for hdnID, continuing from where the action search stopped, so
					// the form must send txtAction before hdnID.
					lookForStr = "name=\"hdnID\"";
					go = true;
					for(int i = 0;go && i < 20; i++)
					{
						dataIn = getTextLine(dis, DATA_LINE_SIZE);
						if(dataIn.length() > 0 && dataIn.indexOf(lookForStr) > 0)
						{
							while(go)
							{
								IDstring = getTextLine(dis, DATA_LINE_SIZE);
								if(IDstring.length() > 0)
								{
									go = false;
								}
							}
						}
					}
					lookForStr = null;

					//find the selected upload option
                    for(go = true; go; )
                    {
						// Reads with no line limit until one of three option field names appears;
						// the name alone picks the mode. Local zip and license uploads set the
						// next step here, while the URL option leaves globActName as it is.
						dataIn = getTextLine(dis, DATA_LINE_SIZE);
						if(dataIn.indexOf("name=\"optLocalFile\"") != -1)
						{
							go = false;
							b_fileFromWeb = false;
							globActName = LOAD_UPDATE_FILE;
						}
						else if(dataIn.indexOf("name=\"optURLFile\"") != -1)
						{
							go = false;
							b_fileFromWeb = true;
						}
						else if(dataIn.indexOf("name=\"optLicFile\"") != -1)
						{
							go = false;
							b_fileFromWeb = false;
							globActName = LOAD_LICENSE_FILE;
						}
                    }


					// URL mode: only the address is read and the rest of the body is left unread.
					if(b_fileFromWeb)
					{
						lookForStr = "name=\"locationName\"";
						go = true;
						for(int i = 0;go && i < 20; i++)
						{
							dataIn = getTextLine(dis, DATA_LINE_SIZE);
							if(dataIn.length() > 0 && dataIn.indexOf(lookForStr) > 0)
							{
								while(go)
								{
									updateAddres = getTextLine(dis, DATA_LINE_SIZE);
									if(updateAddres.length() > 0)
									{
										go = false;
									}
								}
							}
						}
						lookForStr = null;
					}
					else
					{
						//
						// 1. Do we want to apply a license.
						//
						if (globActName == LOAD_LICENSE_FILE)
						{
							// A license upload is stored under LIC_FILE, any other upload under
							// TEMP_ZIP_FILE, both inside the updates folder.
							this.updateFileName = LIC_FILE;
						}
						else
						{	
							this.updateFileName = TEMP_ZIP_FILE;
						}
						
						//
						// 2. Check the update folder.
						//
						//Create the dir for the temp file
						File d_temp = new File(UPDATES_FOLDER);
						// The updates folder is removed and recreated for every upload so files
						// from an earlier extraction do not remain; a failed removal is only
						// logged.
						if(d_temp.exists())
						{
							StringBuffer sbErrMsg = new StringBuffer();
							if (!FileUtils.RemoveDirectory(UPDATES_FOLDER, sbErrMsg))
							{
								JTNHttp.httpLog.log(sbErrMsg.toString());
							}
						}
						d_temp = new File(UPDATES_FOLDER);
						d_temp.mkdir();
						d_temp = null;


						//
						// 3. Open target file.
						//
						//Create the temp file
						File f_temp = new File(new StringBuffer(UPDATES_FOLDER).append(File.separator).append(this.updateFileName).toString());
						if(f_temp.exists())
						{
							f_temp.delete();
						}

   						fos = new FileOutputStream(f_temp);
						bos = new BufferedOutputStream(fos);
						//
						// 4. Skip to start of body of file.
						//
						lookForStr = "Content-Type:";
						// Skips up to 20 lines to the Content-Type header of the file part.
						go = true;
						for(int i = 0;go && i < 20; i++)
						{
							dataIn = getTextLine(dis, DATA_LINE_SIZE);
							if(dataIn.length() > 0 && dataIn.indexOf(lookForStr) >= 0)
							{
								go = false;
							}
						}
						lookForStr = null;
						
						//
						// 5.Write the body of file to target file.
						//	
						

						dataIn = getTextLine(dis, DATA_LINE_SIZE);
						// With the read just above, three reads follow the Content-Type line: it
						// ended at its CR, so they consume its LF, then the CR and LF of the blank
						// line, leaving the stream at the first byte of file data.
						dataIn = getTextLine(dis, DATA_LINE_SIZE);
						dataIn = getTextLine(dis, DATA_LINE_SIZE);
						try
						{
							// Copies bytes to the file while watching for the separator. Bytes
							// matching the next separator byte are held back by advancing
							// currPtr2; on a mismatch the held prefix and the current byte are
							// written and matching restarts. With separator "\r\n--abc" and data
							// "XY\r\n--abc--", X and Y are written, the next seven bytes reach the
							// full length and copying stops. End of stream also ends the copy.
							currPtr2 = 0;
							for(go = true; go;)
							{
								b_in =  dis.readByte();
								if (b_in == fSeperator[currPtr2]) 
								{
									currPtr2++;
								}
								else 
								{
									bos.write(fSeperator, 0, currPtr2);
									bos.write(b_in);
									currPtr2 = 0;
								}
								if (currPtr2 == fSeperator.length) 
								{
									currPtr2 = 0;
									go = false;
								}
							}
						}
						catch (EOFException e)
						{}

						//End
						bos.flush();
						bos.close();
						fos.flush();
						fos.close();

						dis.close();

						//Load the HTML file for the next process.
						if (globActName != LOAD_LICENSE_FILE)
						{	
							try
							{
								out.println("<html>\n<head>\n<script language=\"Javascript\">");
								out.println(new StringBuffer("\nnID = \"").append( IDstring).append("\";").toString());
					
								ReadHtmlFile jtnfile = new ReadHtmlFile(Update_Process_PAGE);
								for (int iRc =0; iRc<jtnfile.getNumLines(); iRc++)
								{
									String line = jtnfile.getString(iRc);
									out.println(line);
								}		
							}
							catch(Exception e)
							{
								out.println(MSG_ERROR_GENERAL);
								JTNHttp.httpLog.log(new StringBuffer(GET_Update_PAGE).append(" ").append(MSG_ERROR_GENERAL).toString());
							}
							globActName = CONFIRM_UPDATE_FILE;
						
							out.flush();
							CleanUp(out);
						}
					} //end if(b_fileFromWeb)
				}
				catch(Exception e)
				{
					JTNHttp.httpLog.log(new StringBuffer(GET_Update_PAGE).append(" ").append(MSG_ERROR_GENERAL).toString());
					e.printStackTrace();
				}
			}
			//***************************************************************************
			//Section that will start in case of a plain form request
			//***************************************************************************
			else
			{
				// A missing parameter makes getParameterValues return null and the index throw,
				// which the outer catch turns into an error page with the ID removed.
				actName = ((request.getParameterValues("txtAction"))[0]);
				IDstring = ((request.getParameterValues("hdnID"))[0]);
			}//end of else (plain form request)


			// An empty ID gets the error page without touching HCurrentObjects. If the multipart
			// search found no action, actName is null and the equals call below throws into the
			// outer catch.
			if(!(IDstring).equals(""))
			{

				// Moves the step only for accepted pairs: "-1" from the version or file steps goes
				// back to the start, "6" only while awaiting restart confirmation, "4" or "7" only
				// while awaiting update confirmation, and "0" from any step. Any other pair leaves
				// globActName as is, so the switch repeats the current step.
				if(actName.equals("-1") && (globActName == LOAD_VERSIONS_PAGE || globActName == LOAD_UPDATE_FILE))
				{
					globActName = LOAD_URL_PAGE;
				}
				else if((globActName == CONFIRM_RESTART) && (actName.equals(Integer.toString(RESTART_SERVER))))
				{
					globActName = RESTART_SERVER;
				}
				else if((globActName == CONFIRM_UPDATE_FILE) && (actName.equals(Integer.toString(UPDATE_SERVER_FILES))))
				{
					globActName = UPDATE_SERVER_FILES;
				}
				else if((globActName == CONFIRM_UPDATE_FILE) && (actName.equals(Integer.toString(UPDATE_NO_BACKUP))))
				{
					globActName = UPDATE_NO_BACKUP;
				}
				else if(actName.equals(Integer.toString(LOAD_URL_PAGE)))
				{
					globActName = LOAD_URL_PAGE;
				}
			 }
			 else
			 {//no ID - stop server
				errorProcessing(out, IDstring, false, MSG_ERROR);
				return;
			 }
		}
		catch (Exception e)
		{
			errorProcessing(out, IDstring, true, MSG_ERROR);
			return;
		}

		// Every case except the license one checks the busy flag first.
		switch(globActName)
		{
			case LOAD_URL_PAGE:
				if(!globUpdate)
				{
					globUpdate = true;

					// The next step is set before the page is written, so the next request is read
					// as the version step; a template failure puts it back.
					globActName=LOAD_VERSIONS_PAGE;
					actName="loadurlpage";
					try
					{
						try
						{
							out.println("<html>\n<head>\n<script language=\"Javascript\">");
							out.println(new StringBuffer("\nnID = \"").append( IDstring).append("\";").toString());
							out.println("\nvar timerid;");
							ReadHtmlFile jtnfile = new ReadHtmlFile(GET_URL_PAGE);
							int NumLines = jtnfile.getNumLines();
							for (int iRc =0; iRc<NumLines; iRc++)
							{
						   		out.println(jtnfile.getString(iRc));
							}
						}
						catch(Exception e)
						{
						    out.println(MSG_ERROR_GENERAL);
							JTNHttp.httpLog.log(new StringBuffer(GET_URL_PAGE).append(" ").append(MSG_ERROR_GENERAL).toString());
							globActName = LOAD_URL_PAGE;
						}
						out.flush();
						CleanUp(out);
					}
					catch (Exception e)
					{
						errorEnd(out, IDstring, true, MSG_ERROR);
						globActName = LOAD_URL_PAGE;
						return;
					}

					globUpdate=false;
				}
				else
				{
					// Busy: another request is inside a step, so only the in-progress page is
					// sent.
					dspUpdate(out, IDstring,Update_Process_IN_PROG );
				}

				CleanUp(out);

				return;
			case LOAD_VERSIONS_PAGE:
				if(!globUpdate)
				{
					// indexOf must be past 0, so the text at the very start of the address does
					// not trigger this page.
					if(updateAddres != null && updateAddres.indexOf(sEGG) > 0)
					{
						globActName = LOAD_URL_PAGE;
						out.println(sEGGPage);
					}
					else
					{
						globUpdate = true;
						globActName = LOAD_UPDATE_FILE;
						// Only the URL mode fetches a list; an upload arriving here goes back to
						// the first step with the in-progress page.
						if(b_fileFromWeb && (updateAddres != null))
						{
							try
							{

								if(!updateAddres.endsWith("/"))
								{
									updateAddres += "/";
								}
								getUpdateList(out, IDstring);
							}
							catch(Exception ex)
							{
								dspUpdate(out, IDstring,Update_Process_FAIL);
								ex.printStackTrace();
								globActName = LOAD_URL_PAGE;
							}
						}
						else
						{
							globActName = LOAD_URL_PAGE;
							dspUpdate(out, IDstring,Update_Process_IN_PROG );
						}
						globUpdate = false;
					}
				}
				else
				{
					dspUpdate(out, IDstring,Update_Process_IN_PROG );
				}

				CleanUp(out);
				return;
			case LOAD_UPDATE_FILE:
				if(!globUpdate)
				{
					globUpdate = true;
					try
					{
						// Turns verID into a file name by removing its last dot, right-padding
						// with zeros to four characters and adding ".zip": "2.5" becomes
						// "2500.zip", "1.23" becomes "1230.zip", "1.234" stays "1234.zip". A
						// missing verID throws and sends the step back to the version list.
						String tmpStr = (request.getParameterValues("verID"))[0];
						if(tmpStr.lastIndexOf(".") == -1)
						{
							updateFileName = tmpStr;
						}
						else
						{
							updateFileName = new StringBuffer(tmpStr.substring(0, tmpStr.lastIndexOf("."))).append(tmpStr.substring(tmpStr.lastIndexOf(".")+1, tmpStr.length())).toString();
						}
						//pad the update file name with trailing zeros
						while(updateFileName.length() < 4)
						{
							updateFileName += "0";
						}
						updateFileName += ".zip";

						// On success no page is printed here; the break falls through to the
						// shared tail after the switch, which sends the update-process page.
						if(!startUpDate(out, IDstring))
						{
							dspUpdate(out, IDstring,Update_Process_FAIL);
							globActName = LOAD_URL_PAGE;
						}
						else
						{
							globActName = CONFIRM_UPDATE_FILE;
						}
					}
					catch(Exception e)
					{
						globActName = LOAD_VERSIONS_PAGE;
						dspUpdate(out, IDstring,Update_Process_IN_PROG );
					}
					globUpdate = false;
				}
				else
				{
					dspUpdate(out, IDstring,Update_Process_IN_PROG );
				}
				break;

			// Waiting for the user to choose update with or without backup; the shared tail
			// resends the update-process page.
			case CONFIRM_UPDATE_FILE:
				//LOCAL FILE - SKIP THIS PART

				break;

			case UPDATE_NO_BACKUP:
				if(!globUpdate)
				{
					globUpdate = true;


					// The zip must hold a version.txt whose single entry accepts the running build
					// before any files are extracted.
					if(checkFileVersion(updateFileName))
					{
							if (updateServerFiles(updateFileName))
							{
								globActName = CONFIRM_RESTART;
								confirm_restart(out, IDstring);
							}
							else
							{
								dspUpdate(out, IDstring,Update_Process_FAIL);
								JTNHttp.httpLog.log("fail to update Server Files");
								globActName = LOAD_URL_PAGE;
							}
					}//end of updateFileVersionOK
					else
					{
						dspUpdate(out, IDstring,Update_Process_INCOMPATIBLE);
						JTNHttp.httpLog.log("UPDATE_NO_BACKUP: Incompatible version");
						globActName = LOAD_URL_PAGE;
					}
					globUpdate = false;
				}
				else
				{
					dspUpdate(out, IDstring,Update_Process_IN_PROG );
				}

				return;

				case UPDATE_SERVER_FILES:
				if(!globUpdate)
				{
					globUpdate = true;
					if(checkFileVersion(updateFileName))
					{
						// The backup runs before extraction; when it reports failure the update
						// stops and the step returns to the first page.
						if(backupOldFiles())
						{
							if (updateServerFiles(updateFileName))
							{
								globActName = CONFIRM_RESTART;
								confirm_restart(out, IDstring);
							}
							else
							{
								dspUpdate(out, IDstring,Update_Process_FAIL);
								JTNHttp.httpLog.log("fail to update Server Files");
								globActName = LOAD_URL_PAGE;
							}
						}
						else
						{
							dspUpdate(out, IDstring,Update_Process_FAIL);
							JTNHttp.httpLog.log("fail to backup Old Files");
							globActName = LOAD_URL_PAGE;
						}
					}//end of updateFileVersionOK
					else
					{
						dspUpdate(out, IDstring,Update_Process_INCOMPATIBLE);
						JTNHttp.httpLog.log("UPDATE_SERVER_FILES: Incompatible version");
						globActName = LOAD_URL_PAGE;
					}
					globUpdate = false;
				}
				else
				{
					dspUpdate(out, IDstring,Update_Process_IN_PROG );
				}

				return;


			case CONFIRM_RESTART:
				if(!globUpdate)
				{
					globUpdate = true;
					actName="loadurlpage";
					// Resends the restart confirmation page using the flags already in
					// fileVerData.
					confirm_restart(out, IDstring);
					globUpdate = false;
				}

				CleanUp(out);
				return;

			case RESTART_SERVER:
				if(!globUpdate)
				{
					boolean b_stop_server = false;
					globUpdate = true;
					try
					{
						// A license that was just applied needs no file copy: the loading page is
						// sent and RunServers.bRun is cleared.
						if (fileVerData.b_apply_license)
						{
							try
							{
								actName="FilteringTable";
								loadPage(out, IDstring, "serverLoading.html");
								RunServers.bRun = false;
								IDstring = null;
							}
							catch(Exception e)
							{
								e.printStackTrace();
								errorEnd(out, IDstring, true, MSG_ERROR);
								return;
							}
						}
						else if(sName.indexOf("Windows") >= 0)
						{
							System.out.println(new StringBuffer("OS: ").append(sName).toString());
							// b_startPCUpdate returns true without doing anything, so on Windows
							// this branch always goes on to delete the downloaded zip from the
							// updates folder and copy the rest of that folder over the install
							// folder.
							b_stop_server = b_startPCUpdate(run);
							if(b_stop_server)
							{
								File f_temp = new File(new StringBuffer(UPDATES_FOLDER).append(File.separator).append(updateFileName).toString());
								if(f_temp.exists())
								{
									f_temp.delete();
								}

								FileUtils.CopyFiles(UPDATES_FOLDER, JADVANTAGE_DIR);
								
								// For updates whose list line set the end flag, the loading page
								// is sent and both RunServers flags are cleared.
								if (fileVerData.b_jad_end)
								{
									loadPage(out, IDstring, "serverLoading.html");
									RunServers.bRun = false;
									RunServers.bStop = false;
								}
									
							}
						}
						else//AS400
						{
							// Any OS name without "Windows" runs the remote program call instead
							// of a local copy.
							b_stop_server = b_startAS400Update(request, IDstring);
						}

						if(!b_stop_server)
						{
							dspUpdate(out, IDstring,Update_Process_FAIL);
						}
						else
						{
							dspUpdate(out, IDstring,Update_Process_OK);
						}
					}
					catch(Exception e)
					{
						JTNHttp.httpLog.log("Can not run Exe .");
						e.printStackTrace();
					}
					globUpdate = false;
				}
				else
				{
					dspUpdate(out, IDstring,Update_Process_IN_PROG );
				}

				CleanUp(out);

				// After any restart attempt the next request starts again from the first page.
				globActName = LOAD_URL_PAGE;
				return;

			// Reached straight from a license upload; it has no busy check. A null result means
			// the monitor accepted the license.
			case LOAD_LICENSE_FILE:
				String sMsg = applyLicFile();
				if (sMsg == null)
				{
					globActName = CONFIRM_RESTART;
					confirm_restart(out, IDstring);
				}
				else
				{
					dspUpdate(out, IDstring,Update_Process_FAIL);
					JTNHttp.httpLog.log("fail to apply license file");
					globActName = LOAD_URL_PAGE;
					// The code returned by applyLicFile ("filenotfound" or "invalidlicfile")
					// becomes the /js script name in errorEnd.
					errorEnd(out, IDstring, true, sMsg);
				}
				return;
				
		}

		// Shared tail, reached only from the download and confirm-update cases since every other
		// case returns; it sends the update-process page that offers the backup choice.
		if(!globUpdate)
		{
			globUpdate = true;
			actName="loadUpdatepage";
			try
			{
				try
				{
					out.println("<html>\n<head>\n<script language=\"Javascript\">");
					out.println(new StringBuffer("\nnID = \"").append( IDstring).append("\";").toString());

					ReadHtmlFile jtnfile = new ReadHtmlFile(Update_Process_PAGE);
					for (int iRc =0; iRc<jtnfile.getNumLines(); iRc++)
					{
				   		String line = jtnfile.getString(iRc);
				   		out.println(line);
					}
				}
				catch(Exception e)
				{
				    out.println(MSG_ERROR_GENERAL);
					JTNHttp.httpLog.log(new StringBuffer(GET_Update_PAGE).append(" ").append(MSG_ERROR_GENERAL).toString());
				}
				out.flush();
				CleanUp(out);
			}
			catch (Exception e)
			{
				out.println(MSG_ERROR_GENERAL);
				JTNHttp.httpLog.log(new StringBuffer(GET_Update_PAGE).append(" ").append(MSG_ERROR_GENERAL).toString());
			}

			globUpdate=false;
		}
		else
		{
			dspUpdate(out, IDstring,Update_Process_IN_PROG );
		}

		CleanUp(out);
	}

	/**
	 * Sends a page file named exactly as given, with no htmc or html folder added, then closes the
	 * writer.
	 */
	private void loadPage(PrintWriter out, String IDstring, String sFile)
	{
        try
        {
            ReadHtmlFile jtnfile = new ReadHtmlFile(sFile);
            for (int iRc =0; iRc<jtnfile.getNumLines(); iRc++)
   			{
	            String line = jtnfile.getString(iRc);
	            out.println(line);
           	}
        }
        catch (Exception e)
        {
            errorEnd( out, IDstring, true, MSG_ERROR);
        }
		CleanUp(out);
	}

	private boolean b_startPCUpdate(Runtime run)
	{
		return true;
	}

	private boolean b_startAS400Update(HttpServletRequest request, String IDstring)
	{
		boolean b_res = true;
		int i_loc = 0;
		String sProxyIP				= null;
		String sproxy_Port			= null;
		String sProxyUser			= null;

		String sHostName			= s_HOST_NAME_IP;
		String sHostIP				= s_HOST_NAME_IP;

		String sHostUser			= null;
		String sHostPass			= null;
		String sPassCase			= null;

        String tmpNum				= null;
        StringBuffer sbErrorMessage = new StringBuffer("");
        String[] saPar       = new String[i_MAX_PARAM_NUM];
        int[]    iaLength    = new int[i_MAX_PARAM_NUM];
        int[]    iaIOFlags   = new int[i_MAX_PARAM_NUM];

		sProxyIP	= monitor.getProxyIP();
		if (sProxyIP.equals("0.0.0.0"))
		{
			sProxyIP = s_HOST_NAME_IP;
		}	

		sHostIP = sProxyIP;
		
		sproxy_Port	= Integer.toString(monitor.getProxySum(new JadSum()).get_Proxy_Non_Secure_Port());


		StringTokenizer stTmp = new StringTokenizer(IDstring, STR_TOKENDELIM);
		
		String sSpaces	= new String("    ");
		
		sProxyUser	= stTmp.nextToken().trim();

		sHostName	= "LOCALHOST";
		sHostUser	= (request.getParameterValues("txtUser"))[0].toUpperCase();

		sHostPass = (request.getParameterValues("txtPass"))[0];
		try
		{
			// A missing chkPassCase parameter throws here, and that is what makes the password
			// upper-cased; any value present keeps its case.
			sPassCase = (request.getParameterValues("chkPassCase"))[0];
		}
		catch(Exception e)
		{
			sHostPass = sHostPass.toUpperCase();
		}


		//create and initailize a new connection for starting the program 
        RCServer rcServer =
        	new RCServer(JTNproxy.getLog(),
        	sProxyIP, (short)Integer.parseInt(sproxy_Port), sProxyUser,
        	sHostName, sHostIP, sHostUser, sHostPass, (short)862, true);

        // Setting up the conversation is the first thing that can fail; the connection is ended
        // before returning.
        b_res = b_res && rcServer.setRmtCmndConversation(sbErrorMessage, monitor);
        if (!b_res)
        {
			rcServer.end();
            return b_res;
        }

        //Exchange attributes
        b_res = b_res && rcServer.exchangeAttributes();

		// Every slot starts as a single space of length 1, so slots not filled below still go to
		// the program with a valid length.
		for(i_loc = 0;i_loc < i_MAX_PARAM_NUM; i_loc++)
		{
			saPar[i_loc] = " ";
			
			iaLength[i_loc] = saPar[i_loc].length();
			iaIOFlags[i_loc] = 1;
		}

		if(b_res)
		{
			try
			{
    			// Each parameter is a three-digit zero-padded length, the text, then four spaces;
    			// the length counts only the text. A path "/srv/app" gives "008/srv/app    ",
    			// whose full length of 15 goes into iaLength.
    			i_loc = 0;
				tmpNum = Integer.toString(s_JAD_ABSOLUTE_PATH.length());
    			while (tmpNum.length() < 3)
    				tmpNum =  new StringBuffer("0").append(tmpNum).toString();
				saPar[i_loc] = new StringBuffer(tmpNum).append(s_JAD_ABSOLUTE_PATH).append(sSpaces).toString();
				iaLength[i_loc] = saPar[i_loc].length();
				iaIOFlags[i_loc] = 1;
				i_loc++;
				tmpNum = null;

			// Parameters are added in a fixed order: path, end, call, the four compiles, then
			// start, each only when its fileVerData flag is set; at most eight of the ten slots
			// are used.
			if (fileVerData.b_jad_end)
			{	
    			tmpNum = Integer.toString(s_JADEND.length());
    			while (tmpNum.length() < 3)
    				tmpNum =  new StringBuffer("0").append(tmpNum).toString();
				saPar[i_loc] = new StringBuffer(tmpNum).append(s_JADEND).append(sSpaces).toString();
				iaLength[i_loc] = saPar[i_loc].length();
				iaIOFlags[i_loc] = 1;
				i_loc++;
				tmpNum = null;
			}

			if (fileVerData.b_call_pgm)
			{
    			tmpNum = Integer.toString(s_CALL_PGM.length());
    			while (tmpNum.length() < 3)
    				tmpNum =  new StringBuffer("0").append(tmpNum).toString();
				saPar[i_loc] = new StringBuffer(tmpNum).append(s_CALL_PGM).append(sSpaces).toString();
				iaLength[i_loc] = saPar[i_loc].length();
				iaIOFlags[i_loc] = 1;
				i_loc++;
				tmpNum = null;
			}

			if (fileVerData.b_cmpl_iaik)
			{
    			tmpNum = Integer.toString(s_CMPL_IAIK.length());
    			while (tmpNum.length() < 3)
    				tmpNum =  new StringBuffer("0").append(tmpNum).toString();
				saPar[i_loc] = new StringBuffer(tmpNum).append(s_CMPL_IAIK).append(sSpaces).toString();
				iaLength[i_loc] = saPar[i_loc].length();
				iaIOFlags[i_loc] = 1;
				i_loc++;
				tmpNum = null;
			}

			if (fileVerData.b_jdk11x)
			{
    			tmpNum = Integer.toString(s_CMPL_JDK11X.length());
    			while (tmpNum.length() < 3)
    				tmpNum =  new StringBuffer("0").append(tmpNum).toString();
				saPar[i_loc] = new StringBuffer(tmpNum).append(s_CMPL_JDK11X).append(sSpaces).toString();
				iaLength[i_loc] = saPar[i_loc].length();
				iaIOFlags[i_loc] = 1;
				i_loc++;
				tmpNum = null;
			}

			if (fileVerData.b_servers)
			{
    			tmpNum = Integer.toString(s_CMPL_SERVERS.length());
    			while (tmpNum.length() < 3)
    				tmpNum =  new StringBuffer("0").append(tmpNum).toString();
				saPar[i_loc] = new StringBuffer(tmpNum).append(s_CMPL_SERVERS).append(sSpaces).toString();
				iaLength[i_loc] = saPar[i_loc].length();
				iaIOFlags[i_loc] = 1;
				i_loc++;
				tmpNum = null;
			}

			if (fileVerData.b_bsjdvntg)
			{
    			tmpNum = Integer.toString(s_CMPL_BSJDVNTG.length());
    			while (tmpNum.length() < 3)
    				tmpNum =  new StringBuffer("0").append(tmpNum).toString();
				saPar[i_loc] = new StringBuffer(tmpNum).append(s_CMPL_BSJDVNTG).append(sSpaces).toString();
				iaLength[i_loc] = saPar[i_loc].length();
				iaIOFlags[i_loc] = 1;
				i_loc++;
				tmpNum = null;
			}

			// The start parameter reuses the end flag, so an update that stops the server also
			// starts it again last.
			if (fileVerData.b_jad_end)
			{
    			tmpNum = Integer.toString(s_JADSTR.length());
    			while (tmpNum.length() < 3)
    				tmpNum =  new StringBuffer("0").append(tmpNum).toString();
				saPar[i_loc] = new StringBuffer(tmpNum).append(s_JADSTR).append(sSpaces).toString();
				iaLength[i_loc] = saPar[i_loc].length();
				iaIOFlags[i_loc] = 1;
				i_loc++;
				tmpNum = null;
			}


			JTNHttp.httpLog.log(new StringBuffer("call iSeries program ").append("BNWLIB").append(".").append(s_AS_PGM_NAME).toString());
			rcServer.program(s_AS_PGM_NAME, s_AS_PGM_LIB, saPar, iaLength, iaIOFlags);

			}
			catch (Exception e)
			{
				rcServer.end();
				b_res = false;
				e.printStackTrace();
			}
		}
		rcServer.end();

		return b_res;
	}

	/**
	 * Recursively appends to files every entry under folder, which must end with a separator. Each
	 * File is built from the name without its first two characters, the leading "./". Directories
	 * get a trailing separator before being added and scanned. A path is skipped if its
	 * lower-cased form contains any excluded folder name anywhere, so "./lib/helper.jar" is left
	 * out because it contains "help".
	 */
	private boolean bCreateFileList(String folder)
	{
		try
		{
			File dir = new File(folder);
			if (dir == null)
			{
				return false;
			}
			// For a missing or unreadable folder list returns null and the loop throws, which the
			// catch turns into false.
			String[] currentFiles = dir.list();

			for(int i = 0; i < currentFiles.length; i++)
			{
				String fileName = new StringBuffer(folder).append(currentFiles[i]).toString();
				File file = new File(fileName.substring(2));
				if(file.isDirectory())
				{
					fileName = new StringBuffer(folder).append(currentFiles[i]).append(File.separator).toString();
				}
				if ( ((fileName.toLowerCase().indexOf(BACKUP_F) < 0) 
					&&  
					(fileName.toLowerCase().indexOf(UPDATES_F) < 0)) 
					&& 
					((fileName.toLowerCase().indexOf(OLDLOGS_F) < 0) 
					&& 
					(fileName.toLowerCase().indexOf(JRE_F) < 0)) 
					&& 
					((fileName.toLowerCase().indexOf(HELP_F) < 0) 
					&&
					(fileName.toLowerCase().indexOf(PLUGINS_F) < 0)) 
				)	
				{
					files.addElement(fileName);

					if(file.isDirectory())
					{
						if (!bCreateFileList(fileName))
						{
							return false;
						}
					}
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * Zips the listed install files into the backup folder under a name made from the current date
	 * text, with spaces, hyphens and colons changed to underscores and upper-cased. It returns
	 * false only when the folder cannot be made or the file list fails; an exception while zipping
	 * is printed and true is still returned.
	 */
	private boolean backupOldFiles()
	{
		try
		{
			//create the back up folder if it doesn't exist
			File upDatefol = new File(BACKUP_FOLDER);
			if(!upDatefol.exists())
			{
				if (!upDatefol.mkdir())
				{
					return false;
				}
			}

			if (!bCreateFileList(JADVANTAGE_DIR))
			{
				return false;
			}

			if (files == null)
			{
				return false;
			}

			files.trimToSize();

			Date date = new Date();
			String zipFileName = date.toString();
			zipFileName = zipFileName.replace(' ', '_');
			zipFileName = zipFileName.replace('-', '_');
			zipFileName = zipFileName.replace(':', '_');
			zipFileName = new StringBuffer(BACKUP_FOLDER).append(File.separator).append(zipFileName.toUpperCase()).append(".zip").toString();

		  	File file = new File(zipFileName);

			// Create writer for zip file
			ZipOutputStream zoutstrm = new ZipOutputStream(new FileOutputStream(file));

			// Buffer for file copy
			byte[] buf = new byte[DATA_BLOCK_SIZE];

			// Get strings one by one from vector and add them to ZIP file
			int i = 0;

			for (Enumeration fileEnum = files.elements();fileEnum.hasMoreElements();)
			{
				String fileName = (String) fileEnum.nextElement();

				// skip the updates and plugins entries
				if(fileName.toLowerCase().equals(UPDATES_F) || fileName.toLowerCase().equals(PLUGINS_F))
				{
					continue;
				}

				// Entry names drop the leading "./"; a directory keeps its trailing separator and
				// is stored as an empty entry.
				ZipEntry zipEntry = new ZipEntry(fileName.substring(2, fileName.length()));

				// Create entry for zip
				File inputFile = new File(fileName);
				// Open corresponding file
				if (inputFile.isFile())
				{
					JTNHttp.httpLog.log(new StringBuffer("Zipping ").append(zipEntry.getName()).toString());

					FileInputStream instrm = new FileInputStream(inputFile);
					// Store entry in zip

			    	zoutstrm.putNextEntry(zipEntry);

					// Transfer from file to zip

					for (int bytesRead = instrm.read(buf, 0, DATA_BLOCK_SIZE);bytesRead != -1; bytesRead = instrm.read(buf, 0, DATA_BLOCK_SIZE))
					{
						zoutstrm.write(buf, 0, bytesRead);
					}
					instrm.close();
				}
				else
				{
					zoutstrm.putNextEntry(zipEntry);
				}

			 	// Complete current entry
			 	zoutstrm.closeEntry();


				i++;
			}
			JTNHttp.httpLog.log(new StringBuffer("\n\n---------------------\n Backup ").append(i).append(" files \n---------------------\n\n").toString());
			// Clears the list so the next backup does not include these paths twice.
			files.removeAllElements();
			zoutstrm.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return true;
	}


	/**
	 * Reads version.txt from the zip in the updates folder and accepts it only when it holds
	 * exactly one data line whose current version is at least the server's and whose minimum is at
	 * most the server's. With server "1.230", current "1.240" and minimum "1.200", 1240 >= 1230
	 * and 1230 >= 1200, so it passes. A missing entry or bad line throws and gives false.
	 */
	private boolean checkFileVersion(String s_UpdateFileName)
	{
		boolean res = true;

		try
		{
			File zipf = new File(new StringBuffer(UPDATES_FOLDER).append(File.separator).append(s_UpdateFileName).toString());
			ZipFile zipFile = new ZipFile(zipf);

			InputStreamReader zipinputstream = new InputStreamReader(zipFile.getInputStream(zipFile.getEntry(VERSION_FILE_IN_ZIP)));

			BufferedReader data = new BufferedReader(zipinputstream);

			Hashtable verList = parsUpdateListFile(data);

			if(!verList.isEmpty() && (verList.size() <= 1))
			{
				verData tmpData = null;
				Enumeration e = verList.keys();
				while(e.hasMoreElements())
				{
					tmpData = (verData)verList.get(e.nextElement());
					// fileVerData is set before the comparison, so a rejected zip still leaves its
					// flags there.
					fileVerData = tmpData;

					if( versionComp(tmpData.currVersion, serverVersion) && versionComp(serverVersion, tmpData.minVersion) )
					{
						res = true;
					}
					else
					{
						res = false;
						break;
					}
				}
			}
			else
			{
				res = false;
			}

			data.close();
			zipinputstream.close();

		}
		catch(Exception e)
		{
			e.printStackTrace();
			res = false;
		}

		return res;
	}

    /**
     * Sends the restart confirmation page: a script header sets nID and one 0/1 variable per step
     * flag for the page's scripts, with b_as400 = 0 when the OS name contains "Windows". A null
     * fileVerData throws into the catch, which sends the general error text.
     */
    private void confirm_restart(PrintWriter out, String IDstring)
    {
        try
        {
            out.println("<html>\n<head>\n<script language=\"Javascript\">");
            out.println(new StringBuffer("\nnID = \"").append(IDstring).append("\";").toString());
	        //timer control
	        out.println("\nvar timerid;");
	        if(sName.indexOf("Windows") >= 0)
	        {
	        	out.println("\nb_as400 = 0;");
	        }
	        else
	        {
	        	out.println("\nb_as400 = 1;");
			}

			if (fileVerData.b_jad_end)
			{
				out.println("\nb_jad_end = 1;");
			}
			else
			{
				out.println("\nb_jad_end = 0;");
			}

			if (fileVerData.b_call_pgm)
			{
				out.println("\nb_call_pgm = 1;");
			}
			else
			{
				out.println("\nb_call_pgm = 0;");
			}

			if (fileVerData.b_cmpl_iaik)
			{
				out.println("\nb_cmpl_iaik = 1;");
			}
			else
			{
				out.println("\nb_cmpl_iaik = 0;");
			}

			if (fileVerData.b_jdk11x)
			{
				out.println("\nb_jdk11x = 1;");
			}
			else
			{
				out.println("\nb_jdk11x = 0;");
			}

			if (fileVerData.b_servers)
			{
				out.println("\nb_servers = 1;");
			}
			else
			{
				out.println("\nb_servers = 0;");
			}

			if (fileVerData.b_bsjdvntg)
			{
				out.println("\nb_bsjdvntg = 1;");
			}
			else
			{
				out.println("\nb_bsjdvntg = 0;");
			}


            ReadHtmlFile jtnfile = new ReadHtmlFile(Restart_Process_PAGE);
            int NumLines = jtnfile.getNumLines();
            for (int iRc =0; iRc<NumLines; iRc++)
            {
	            out.println(jtnfile.getString(iRc));
            }
       	}
       	catch(Exception e)
       	{
			e.printStackTrace();
            out.println(MSG_ERROR_GENERAL);
            JTNHttp.httpLog.log(new StringBuffer(GET_URL_PAGE).append(" ").append(MSG_ERROR_GENERAL).toString());
            globUpdate = false;
       	}

		out.flush();
		CleanUp(out);
    }

	/**
	 * Sends the first line of the uploaded license file to the monitor. On acceptance it builds a
	 * fresh fileVerData with the bsjdvntg, end and license flags set, which steers the later
	 * restart into the license branch. Otherwise it returns a short code used as a script name.
	 */
	private String applyLicFile()
	{
		String sMsg = null;
		File f_temp = new File(new StringBuffer(UPDATES_FOLDER).append(File.separator).append(updateFileName).toString());
		if(!f_temp.exists())
		{
			System.out.println(new StringBuffer(updateFileName).append(" not found").toString());
			return "filenotfound";
			
		}
		
		try
		{
			FileInputStream fis = new FileInputStream(f_temp);
			
			InputStreamReader reader = new InputStreamReader(fis);
			BufferedReader buff = new BufferedReader(reader);
		
			String tmpLine = buff.readLine();
			
			sMsg = monitor.applyLicense(tmpLine);
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
			return "filenotfound";
		}
		
		if (sMsg == null)
		{
			fileVerData = new verData();
			fileVerData.b_bsjdvntg = true;
			fileVerData.b_jad_end = true;
			fileVerData.b_apply_license = true;
			return null;
		}
		
		System.out.println(sMsg);
		return "invalidlicfile";
	}	
	
	/**
	 * Extracts every entry of the zip into the updates folder, then deletes the zip. Separators of
	 * either kind become the platform one, and an entry that resolves outside the folder rejects
	 * the whole zip. Missing folders are created one level at a time: "lib/x.jar" creates
	 * "./updates/lib/" and writes "x.jar". A directory entry is split down to an empty file name
	 * and is not written.
	 */
	private boolean updateServerFiles(String s_UpdateFileName)
	{


		byte[] buf = new byte[DATA_BLOCK_SIZE];
		String currentFileName = null;
		int loc = 0;
		String currentDirectory = new StringBuffer(UPDATES_FOLDER).append(File.separator).toString();
		File zipf = null;
		ZipFile zipFile = null;
		InputStream zipinputstream = null;
		FileOutputStream targetFile = null;
		ZipEntry zipEntry = null;

		File f = null;
		long size = 0L;
		try
		{

			zipf = new File(new StringBuffer(UPDATES_FOLDER).append(File.separator).append(s_UpdateFileName).toString());

			try
			{
				zipFile = new ZipFile(zipf);

				JTNHttp.httpLog.log("\n::::::::::::::::::::::::::\n:::: Extracting Files ::::\n::::::::::::::::::::::::::");

		  		for (Enumeration entries = zipFile.entries(); entries.hasMoreElements();)
		  		{
	      			zipEntry = (ZipEntry)entries.nextElement();
	      			currentFileName = zipEntry.getName();
				    currentFileName = currentFileName.replace('/', File.separator.charAt(0));
				    currentFileName = currentFileName.replace('\\', File.separator.charAt(0));
				    if (!isInsideFolder(UPDATES_FOLDER, currentFileName))
				    {
				    	JTNHttp.httpLog.log(new StringBuffer("\nInvalid entry name:").append(zipEntry.getName()).toString());
				    	zipFile.close();
				    	return false;
				    }
				    // Each pass moves one leading folder from the name onto currentDirectory;
				    // currentDirectory is reset after each entry so paths do not build up across
				    // entries.
				    while((loc = currentFileName.indexOf(File.separator)) != -1)
					{
						currentDirectory += currentFileName.substring(0, loc) + File.separator;
						currentFileName = currentFileName.substring(loc+1, currentFileName.length());

						f = new File(currentDirectory);
						if(!f.exists())
						{
							if(!f.mkdir())
							{
								return false;
							}
						}
					}
					JTNHttp.httpLog.log(new StringBuffer("\nExtracting:").append(currentDirectory).append(currentFileName).toString());
					size = zipEntry.getSize();
					JTNHttp.httpLog.log(new StringBuffer("Size:").append(size).toString());

					if(!zipEntry.isDirectory())
					{

						targetFile = new FileOutputStream(new StringBuffer(currentDirectory).append(currentFileName).toString());

						zipinputstream = zipFile.getInputStream(zipEntry);

						// The copy is driven by the size stored in the entry header and stops once
						// that many bytes have been counted.
						for ( ;0 < size;)
						{
							int bytesRead = zipinputstream.read(buf, 0, DATA_BLOCK_SIZE);
							size -= bytesRead;
					    	targetFile.write(buf, 0, bytesRead);
						}
						targetFile.flush();

				  		targetFile.close();
				  		zipinputstream.close();

					}

	      			currentDirectory = new StringBuffer(UPDATES_FOLDER).append(File.separator).toString();
	    		}

	  			JTNHttp.httpLog.log("::::::::::::::::::::::::::\n");
					zipFile.close();
	  		}
	  		catch (Exception e)
	  		{
	  			e.printStackTrace();
	  			return false;
	  		}
	  		zipf.delete();

		}
		catch (Exception ex)
		{
			ex.printStackTrace();

			return false;
		}
		finally
		{
			zipf = null;
			zipFile = null;
			zipinputstream = null;
			targetFile = null;
			zipEntry = null;
		}

		return true;
	}

	/**
	 * Compares canonical paths, so "." and ".." parts and links are resolved first: with folder
	 * "./updates", "../servers.zip" resolves beside the folder and gives false, while "lib/x.jar"
	 * gives true. The base plus a separator must be a prefix, so the folder itself does not count
	 * as inside.
	 */
	private boolean isInsideFolder(String folder, String name) throws IOException
	{
		String base = new File(folder).getCanonicalPath();
		String target = new File(new StringBuffer(folder).append(File.separator).append(name).toString()).getCanonicalPath();
		return target.startsWith(base + File.separator);
	}

	/**
	 * Sends a whole page file with no script header, then closes the writer; a missing file gives
	 * the general error text.
	 */
	private void dspUpdate(PrintWriter out, String Idstring, String file)
	{
		try
    	{
        	try
        	{
            	ReadHtmlFile jtnfile = new ReadHtmlFile(file);

            	for (int iRc =0; iRc<jtnfile.getNumLines(); iRc++)
	   			{
		            String line = jtnfile.getString(iRc);
		            out.println(line);
            	}
        	}
        	catch(Exception e)
        	{
            	out.println(MSG_ERROR_GENERAL);
				JTNHttp.httpLog.log(new StringBuffer(GET_Update_PAGE).append(" ").append(MSG_ERROR_GENERAL).toString());
        	}
			out.flush();
	   		CleanUp(out);
    	}
    	catch (Exception e)
    	{
         	out.println(MSG_ERROR_GENERAL);
			JTNHttp.httpLog.log(new StringBuffer(GET_Update_PAGE).append(" ").append(MSG_ERROR_GENERAL).toString());
    	}
	}

	/**
	 * Downloads updateAddres plus updateFileName, e.g. a base ending in "/" plus "1230.zip", into
	 * the updates folder under the same name. Unlike the upload path the folder is created if
	 * missing but not cleared. A malformed address also writes the error script before false is
	 * returned.
	 */
	private boolean startUpDate(PrintWriter out, String Idstring)
	{
		InputStream  iStream;
		OutputStream oStream;
		URLConnection conn = null;
		byte[] buf = new byte[DATA_BLOCK_SIZE];
		URL page;

		//
		// Open desired source form web server.
		//
		try
		{
			page = new URL(new StringBuffer(updateAddres).append(updateFileName).toString());
		}
		catch (MalformedURLException e)
		{
			errorEnd( out, Idstring,true,MSG_ERROR );
			return false;
		}

		//
		// 2. Open target file.
		//

		oStream = null;

       	try
		{
	  		//Create the updata folder if it doesn't already exist.
	  		File upDatefol = new File(UPDATES_FOLDER);
	  		if(!upDatefol.exists())
	  		{
				if (!upDatefol.mkdir())
				{
					return false;
				}
	  		}

		    conn = page.openConnection();
			conn.connect();
					
		    iStream = conn.getInputStream(); //get data input stream.


			oStream = new FileOutputStream(new StringBuffer(UPDATES_FOLDER).append(File.separator).append(updateFileName).toString());

			int count = 0;
			while( (count=iStream.read(buf)) != -1 )
			{
			  oStream.write(buf, 0, count);
			}

			iStream.close();
			oStream.close();
		}
		catch (IOException e)
		{
			return false;
		}
		return true;
	}


	/**
	 * Reads "cur|min|remark|f1|...|f6" lines until end of input or the first empty line, skipping
	 * lines that start with "#". Each of the six flags is true only for "1", e.g.
	 * "1.240|1.200|fixes|1|0|0|0|1|1". Results are keyed by current version, so a repeated version
	 * keeps the last line. A read error empties the table; a line with too few fields throws out
	 * of this method.
	 */
	private Hashtable parsUpdateListFile(BufferedReader in)
	{
		Hashtable data = new Hashtable(10);
		verData verLine = null;
		try
		{
	    	String line = in.readLine();

			while(((line != null) && (line.length() > 0)))
			{

				if(line.charAt(0) != '#')
				{
					// StringTokenizer merges adjacent delimiters, so an empty remark shifts every
					// later field left by one.
					StringTokenizer strTokenizer = new StringTokenizer(line, STR_TOKENDELIM);

					verLine = new verData();

						verLine.currVersion = strTokenizer.nextToken();
						verLine.minVersion  = strTokenizer.nextToken();
						verLine.remark      = strTokenizer.nextToken();

					if(strTokenizer.nextToken().equalsIgnoreCase("1"))
					{
						verLine.b_jad_end	= true;
					}
					else
					{
						verLine.b_jad_end	= false;
					}

					if(strTokenizer.nextToken().equalsIgnoreCase("1"))
					{
						verLine.b_call_pgm		= true;
					}
					else
					{
						verLine.b_call_pgm		= false;
					}

					if(strTokenizer.nextToken().equalsIgnoreCase("1"))
					{
						verLine.b_cmpl_iaik	= true;
					}
					else
					{
						verLine.b_cmpl_iaik	= false;
					}

					if(strTokenizer.nextToken().equalsIgnoreCase("1"))
					{
						verLine.b_jdk11x		= true;
					}
					else
					{
						verLine.b_jdk11x		= false;
					}

					if(strTokenizer.nextToken().equalsIgnoreCase("1"))
					{
						verLine.b_servers		= true;
					}
					else
					{
						verLine.b_servers		= false;
					}

					if(strTokenizer.nextToken().equalsIgnoreCase("1"))
					{
						verLine.b_bsjdvntg	= true;
					}
					else
					{
						verLine.b_bsjdvntg	= false;
					}

					data.put(verLine.currVersion, verLine);

				}

    			line = in.readLine();
			}

		}
		catch(IOException e)
		{
			data.clear();
	    }
        return data;
	}

	/**
	 * Fetches the version list from the base address and sends the version-choice page with
	 * JavaScript arrays of the versions that pass the same two comparisons as checkFileVersion.
	 * The order follows Hashtable key enumeration, which is not sorted. A connection failure sends
	 * the connection error script instead.
	 */
	private void getUpdateList(PrintWriter out, String IDstring)
	{
		URL page;
		URLConnection conn = null;
		verData tmpData = null;

		try
		{
			page = new URL(new StringBuffer(updateAddres).append(VERSION_FILE).toString());
		}
		catch (MalformedURLException e)
		{
			errorEnd( out, IDstring,true,MSG_ERROR );
			return;
		}
		//
		// 2. Open file for reading form web sever.
		//
		try
		{
			conn = page.openConnection();
			conn.connect();
		  	InputStreamReader in = new InputStreamReader(conn.getInputStream());
		  	BufferedReader data = new BufferedReader(in);
			HCurrentUpdates = parsUpdateListFile(data);
			data.close();
			in.close();
		}
		catch (IOException e)
		{
			errorEnd(out, IDstring, true, MSG_ERR_CONNECT);
			return;
		}
		try
		{
        	try
        	{
            	out.println("<html>\n<head>\n<script language=\"Javascript\">");
				out.println(new StringBuffer("\nnID = \"").append( IDstring).append("\";").toString());
				out.println("var VersionName = new Array();");
				out.println("var VersionNote = new Array();");
				int i=0;
				Enumeration e = HCurrentUpdates.keys();
				while(e.hasMoreElements())
				{
					tmpData = (verData)HCurrentUpdates.get(e.nextElement());
					if(versionComp(tmpData.currVersion, serverVersion)
					&& versionComp(serverVersion, tmpData.minVersion))
					{
						out.println(new StringBuffer("VersionName['").append( i).append("'] = '").append( tmpData.currVersion).append("';").toString());
						out.println(new StringBuffer("VersionNote['").append( i).append("'] = '").append( tmpData.remark).append("';").toString());
						i++;
					}
				}
				// VersionNum is the index of the last entry written, so it is -1 when no version
				// qualifies.
				i--;
				out.println(new StringBuffer("VersionNum = ").append( i).append(";").toString());
				out.println(new StringBuffer("serverVersion = \"").append( serverVersion).append("\";").toString());

        		ReadHtmlFile jtnfile = new ReadHtmlFile(GET_Update_PAGE);
            	for (int iRc =0; iRc<jtnfile.getNumLines(); iRc++)
   				{
		            String line = jtnfile.getString(iRc);
		            out.println(line);
            	}
        	}
        	catch(Exception e)
        	{
            	out.println(MSG_ERROR_GENERAL);
				JTNHttp.httpLog.log(new StringBuffer(GET_Update_PAGE).append(" ").append(MSG_ERROR_GENERAL).toString());
        	}
			out.flush();
	   		CleanUp(out);
    	}
    	catch (Exception e)
    	{
         	out.println(MSG_ERROR_GENERAL);
			JTNHttp.httpLog.log(new StringBuffer(GET_Update_PAGE).append(" ").append(MSG_ERROR_GENERAL).toString());
    	}
	}

	/**
	 * Removes the last dot and compares the remaining digits as one number: "1.240" is 1240 and
	 * "1.230" is 1230. Digit counts therefore matter, e.g. "1.5" is 15 and is less than "1.100" at
	 * 1100. Text without a dot or with non-digits throws.
	 */
	private boolean versionComp(String s_newVer, String s_currentVer)
	{
   	    long l_newVer = 0l;
    	long l_currentVer = 0l;



		l_currentVer = Long.parseLong(new StringBuffer(s_currentVer.substring(0, s_currentVer.lastIndexOf("."))).append(s_currentVer.substring(s_currentVer.lastIndexOf(".")+1, s_currentVer.length())).toString());
		l_newVer = Long.parseLong(new StringBuffer(s_newVer.substring(0, s_newVer.lastIndexOf("."))).append(s_newVer.substring(s_newVer.lastIndexOf(".")+1, s_newVer.length())).toString());

		if(l_newVer >= l_currentVer)
		{
			return true;
		}
		return false;
	}

	/**
	 * Takes the text after "build=" on the first line containing it, drops a ";" only if it is the
	 * last character, then trims: "build=1.230;" gives "1.230". Any read error leaves "0.000".
	 */
	private void setServerVersion()
 	{
    	boolean go = true;

    	String tmpLine = null;
    	FileInputStream verFile = null;
    	InputStreamReader reader = null;
    	BufferedReader buff = null;

		serverVersion = "0.000";

    	try
    	{
       		verFile = new FileInputStream(BUILD_FILE);
       		reader = new InputStreamReader(verFile);
       		buff = new BufferedReader(reader);
       		while((tmpLine = buff.readLine()) != null && go)
       		{
          		if(tmpLine.indexOf(BUILD_TXT) >= 0)
          		{
             		go = false;
             		serverVersion = tmpLine.substring((tmpLine.indexOf(BUILD_TXT)+BUILD_TXT.length()), tmpLine.length());
             		if (serverVersion.endsWith(";"))
             		{
             			serverVersion = serverVersion.substring(0, serverVersion.length()-1);
             		}
             		serverVersion = serverVersion.trim();
          		}
       		}
       		buff.close();
       		reader.close();
       		verFile.close();
    	}
    	catch (Exception e)
    	{
			serverVersion = "0.000";
			e.printStackTrace();
    	}
 	}

    /**
     * Removes the ID's entry only when asked, then sends a full error page.
     */
    private void errorProcessing(PrintWriter out, String curIDTime, boolean bRem, String sErr)
    {
        if(bRem)
		{
       		HCurrentObjects.remove(curIDTime);
        }
		errorMessage(out, sErr);

    }

    /**
     * Writes a complete page head, an optional /js/<name>.js script for a non-empty name, the
     * shared error body template, then closes the writer.
     */
    public void errorMessage(PrintWriter out, String jsFileName)
    {
		//standart header

		out.println("<html> <head><title>Server Monitor</title>");
        if (!jsFileName.equals(""))
        	out.println(new StringBuffer("<script src=\"/js/").append(jsFileName).append(".js\"></script>").toString());
		//standart body
		String file = new StringBuffer("htmc").append(File.separator).append("BOSImage.htmc").toString();
        try
        {
        	ReadHtmlFile jtnfile = new ReadHtmlFile(file);

            for (int iRc =0; iRc<jtnfile.getNumLines(); iRc++)
            {
	            String line = jtnfile.getString(iRc);
	            out.println(line);
            }
        }
        catch(Exception e)
        {
            out.println(MSG_ERROR_GENERAL);
            System.out.println(new StringBuffer(file).append(" ").append(MSG_ERROR_GENERAL).toString());
        }
		CleanUp(out);
    }

    /**
     * Starts with a closing script tag so it can follow output that left a script element open,
     * then adds the error script and the shared error body and closes the writer.
     */
    private void errorEnd(PrintWriter out, String curIDTime, boolean bRem, String sErr)
    {
        if(bRem)
		{
       		HCurrentObjects.remove(curIDTime);
        }
        if (!sErr.equals(""))
        	out.println(new StringBuffer("</script><script src=\"/js/").append(sErr).append(".js\"></script>").toString());

		String file = new StringBuffer("htmc").append(File.separator).append("BOSImage.htmc").toString();
        try
        {
        	ReadHtmlFile jtnfile = new ReadHtmlFile(file);

            for (int iRc =0; iRc<jtnfile.getNumLines(); iRc++)
            {
	            String line = jtnfile.getString(iRc);
	            out.println(line);
            }

        }
        catch(Exception e)
        {
            out.println(MSG_ERROR_GENERAL);
            System.out.println(new StringBuffer(file).append(" ").append(MSG_ERROR_GENERAL).toString());
        }
		CleanUp(out);
    }

    public String getServletInfo()
    {
       return "The Server Update Servlet";
    }

	class TmpObserver implements Observer
	{
		public TmpObserver()
		{

		}

		public void update(Observable o, Object arg)
		{
			MessageInfo mes = (MessageInfo) arg;
			System.out.print("\n" + mes.getText());
		}
	}

	/**
	 * One parsed version-list line. The flags choose which remote parameters the restart sends and
	 * which 0/1 variables the confirmation page sets; b_apply_license is set only by applyLicFile.
	 */
	private class verData
	{
		public String currVersion	= null;
		public String minVersion	= null;
		public String remark		= null;
		
		public boolean b_jad_end	= false;
		public boolean b_call_pgm	= false;
		public boolean b_cmpl_iaik	= false;
		public boolean b_jdk11x		= false;
		public boolean b_servers	= false;
		public boolean b_bsjdvntg	= false;
		public boolean b_apply_license = false;
	}
}
