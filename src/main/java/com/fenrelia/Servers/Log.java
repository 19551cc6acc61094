package com.fenrelia.Servers;

import com.fenrelia.ISeriesAPI.QWCRSSTS;
import com.fenrelia.servlets.jtnconfigdata.JTNSystemData;
import com.fenrelia.servlets.jtnconfigdata.JTNUserData;
import com.fenrelia.servlets.jtnconfigdata.SystemInfo;
import com.fenrelia.utils.Useful;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class Log implements Runnable {

	private boolean bLogToFile = false;
	private boolean bLogToScreen = false;
	
	private String sFileName;

	// Allocate the Open Stream for the log file
	private FileWriter osLog = null;

	// Maximum number of bytes to go in a file before a new one is opened
	public int nMaxFileLen;

	// Designate the calendar (using Greenwich Mean Time)
	private Calendar calendar;

	// English language with the default country
	private Locale location;

	// Create a formatting specifier
	private SimpleDateFormat formatter;
	public static SimpleDateFormat archeiveFormatter;
	public static SimpleDateFormat traceFormatter;
	
	private int nTimeOffset;
	private int iFileLen;
	
	public static String sArchivePath ="oldLogs";
	
	protected int iDiskSpaceLimit = 50;
	protected QWCRSSTS sysStatus;
	
	/** Open the log file and initialize logging options **/
	public Log(boolean bLogToFile, boolean bLogToScreen, String sFileName, int nMaxFileLen) {
		this.bLogToFile = bLogToFile;
		this.bLogToScreen = bLogToScreen;

		// Pull max length into a private integer
		this.nMaxFileLen = nMaxFileLen * 1024;
		iFileLen = 0;
		
		TimeZone TZone = TimeZone.getDefault();
		nTimeOffset = TZone.getRawOffset();
		
		// Use a GMT calendar; the local offset is added to each time stamp
		calendar = java.util.Calendar.getInstance(java.util.TimeZone.getTimeZone("GMT"));
		location = new Locale(Locale.ENGLISH.getLanguage(), Locale.getDefault().getCountry());
		// Create a formatting specifier for the English date format
		formatter = new java.text.SimpleDateFormat("MMM dd, yyyy HH:mm:ss", location);
		
		archeiveFormatter = new java.text.SimpleDateFormat("MMddyy_HHmmss_", location);
		traceFormatter = new java.text.SimpleDateFormat("HHH:mm:ss:SSS", location);

		// Associate the calendar (using Greenwich) with the formatter
		formatter.setCalendar(calendar);
		archeiveFormatter.setCalendar((Calendar) calendar.clone());
		traceFormatter.setCalendar((Calendar) calendar.clone());

		if (bLogToFile)	{
			this.sFileName = sFileName;
			if (!openFile(sFileName, true)) {
				this.bLogToFile = false;
				System.out.println("Unable to create " + sFileName
						+ " log file.");
			}
		}
	}

	public void setSystemStatusMonitor(QWCRSSTS sysMonitor) {
		sysStatus = sysMonitor;
	}
	
	public void setSystemStatusMonitor(JTNproxy proxy) {
		if (Useful.is400_OS() == false)
			return;
		
		SystemInfo host = null;
		JTNSystemData hosts = new JTNSystemData("Systems.Jtn");
		
		hosts.initialize();
		String ServerIP = proxy.getServerAddress();

		int i;
		for(i = 0; i < hosts.getNumSystem(); i++) {
			host = hosts.getSystemInfo(i);
			if (host.sSystemAddress.equals(ServerIP) || host.sSystemAddress.equals("127.0.0.1"))
				break;
		}

		if (i < hosts.getNumSystem() && host != null) {
			if (host.userName == null || host.userName.length() == 0 || host.userPass == null || host.userPass.length() == 0) {
				logNoTime("Error: iSeries user name and password where not set for Remote Commands Server.");
				sysStatus = null;
			}
			else {
				sysStatus = new QWCRSSTS(this);
				sysStatus.setRMTCMDParams(proxy, host.sSystemName, host.sSystemAddress, hosts.getCodePage(host.sLangIndex), host.userName, JTNUserData.CodePassword(host.userPass));
			}
		}
		else {
			logNoTime("Error: Cannot find a host IP to be used with the iSeries Remote Commands Server.");
			sysStatus = null;
		}
	}
	
	private boolean openFile(String sFileName, boolean bAppend) {		
		boolean bOk = true;
		try {
			osLog = new FileWriter(sFileName, bAppend);
			osLog.close();
			
			if (bAppend) {
				File f = new File(sFileName);
				iFileLen = (int) f.length();
			}
		} catch (IOException e) {
			bOk = false;
		}
		return bOk;
	}
	
	
	/** Update the log
	 * with new On/Off indicators. **/
	public void setLogging(boolean bLogToFile, boolean bLogToScreen) {
		this.bLogToFile = bLogToFile;
		this.bLogToScreen = bLogToScreen;
	}

  public void	   setDiskSpaceLimit(int iLimit) {
    if(iLimit > 0) 
    	iDiskSpaceLimit = iLimit;
    else {
      if (Useful.isWIN_OS()) 
      	iDiskSpaceLimit = 200;
      else if (Useful.is400_OS()) 
      	iDiskSpaceLimit = 95;
    }
	}
		
  private boolean outOfDiskSpace() {
    boolean bDiskSpace = false;
		if(Useful.isWIN_OS())
      bDiskSpace = com.fenrelia.fileutils.WindowsNative.isDiskSpace(iDiskSpaceLimit*1000);
		else if(Useful.is400_OS()) {
		  if(sysStatus == null) 
		    bDiskSpace = false ;
			else {
        int iASPUsed = -1;
				iASPUsed = sysStatus.getASPUsedPrecent();
				if(iASPUsed < 0) {
					sysStatus = null;
					bDiskSpace = false;
				}
				else if (iASPUsed < iDiskSpaceLimit)
				  bDiskSpace = true;
			}
	  }
		else
			bDiskSpace = new File(".").getUsableSpace() / 1024 > iDiskSpaceLimit * 1000L;
    return !bDiskSpace;	      
	}	
	
  private void deleteOldest() {
	
    Date dOldest = null;
    int  iOldestIndex = 0;
    		
  	File fArciveDir = new File(sArchivePath);
  	if(!fArciveDir.exists()) {
  		System.out.println("Log.deleteOldest: " + sArchivePath + " not found");
  		return;
  	}
  	if (!fArciveDir.isDirectory()) {
  		System.out.println("Log.deleteOldest: " + sArchivePath + " not directory");
  		return;
  	}

		String[] sFileList = fArciveDir.list();
    if (sFileList.length == 0) return;
    
  	for(int i=0; i<sFileList.length; i++) {
  		Date dCreated;
      try { synchronized (Log.class) { dCreated = Log.archeiveFormatter.parse(sFileList[i].substring(0, 18)); } } // archive name starts with the date/time
			//Format is "MMddyy_HHmmss_"
      catch (Exception e) {e.printStackTrace(); return;}
			if(dOldest == null) dOldest = dCreated;
			if (dCreated.before(dOldest)) {
				dOldest = dCreated;
				iOldestIndex = i;
			}
  	}
    File fToDelete = new File(sArchivePath +  File.separator + sFileList[iOldestIndex]);
    fToDelete.delete();
	}
  
  
	private String getArchiveName(String sCurrentName) {
    calendar.setTime(new Date());
		calendar.add(Calendar.MILLISECOND, nTimeOffset);
  	synchronized (Log.class) { return new String(archeiveFormatter.format(calendar.getTime()) + sCurrentName); }
  }
  
	public synchronized String getFormattedTime() {
    calendar.setTime(new Date());
		calendar.add(Calendar.MILLISECOND, nTimeOffset);
  	synchronized (Log.class) { return new String(archeiveFormatter.format(calendar.getTime())); }
  }
  
	public synchronized String getTraceTime() {
		String sDate = null;
    calendar.setTime(new Date());
		calendar.add(Calendar.MILLISECOND, nTimeOffset);
		synchronized (Log.class) { sDate = traceFormatter.format(calendar.getTime()); }
		return sDate;
	}
	
  
  private void copyToArchive(String sCurr, String sArchiveName) { 
		// remove saved file, if exists
  	File fSave = new File(sArchivePath + File.separator + sArchiveName);
  	if(fSave.exists())
  		fSave.delete();
    // check for current log file	
  	File fCurr = new File(sCurr);
  	if(!fCurr.exists()) {
  		System.out.println("Log.copyToArchive: current log " + sCurr + " not found");
  		return;
  	}
  	// check for archive folder	
  	File fArciveDir = new File(sArchivePath);
  	if(!fArciveDir.exists()) fArciveDir.mkdir();
  	
  	fCurr.renameTo(fSave);
  }
  
  private void saveOldLog(String sFileName) {
    copyToArchive(sFileName, getArchiveName(sFileName));
  	Thread logArchiveHandler = new Thread(this);
  	logArchiveHandler.start();
  }
  
	public void run() {
    if(outOfDiskSpace()) deleteOldest();
	}
  
  
	/** Publicly allow anything to call into the log
	 * displays the date too **/

	public void log(String msg) {
		log(msg, true, bLogToFile, bLogToScreen);
	}
  /** log the message without time and Date **/
  public void logNoTime(String msg) {
     log(msg, false, bLogToFile, bLogToScreen);
  }	


	public void logToScreen(String msg) {
		log(msg, true, bLogToFile, true);
	}
	
	public Calendar getCalender(){
		
		return calendar;
	}
	
	public Locale getLocation()
	{
		return location;
	}
	
	/** log the message                         **/
	private synchronized void log(String msg, boolean bShowTime, boolean bWriteToFile, boolean bWriteToScreen) {

		String sDate = null;
		if (msg == null)
			return;

		if (bShowTime) {

			// Get the date/time and stick it in a GMT calendar
			calendar.setTime(new java.util.Date());
			calendar.add(Calendar.MILLISECOND, nTimeOffset);

			// Parse the calendar date into a string
			sDate = formatter.format(calendar.getTime());
		}
		
		if (bWriteToFile) {		

			try { // Write the message to the file or screen
				if (bShowTime) write(sDate);
				write(" " + msg + "<br>");
			} catch (IOException e)  { } // Ignore unable to write to file error
		} 
		
		if (bWriteToScreen) {
			if (bShowTime) System.out.print(sDate);
			System.out.println(" " + msg);
		}
		}

	private synchronized void write(String st) throws IOException {
		
		osLog = new FileWriter(sFileName, true); // open for appending
		try {
			osLog.write(st);
			osLog.flush();
		} finally {
			osLog.close();
		}

		iFileLen += st.length();
		if (iFileLen > nMaxFileLen) {
			saveOldLog(sFileName);
			osLog = null;
			openFile(sFileName, false);	// open for writing (overwrite)
		 	iFileLen = 0;
		}
	}

}
