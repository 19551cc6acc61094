/*
 * Serves one file command for a HostConnection. run() takes a file name and a command word from
 * the header bytes already held in abMsg, then resolves the name inside the working directory. A
 * put command streams the rest of the input into the file, writing the bytes from setInitialBuff
 * first. A del command deletes the file and returns. Any other command turns each incoming chunk
 * into a possible rename request, handled by workBuffer. setInitialBuff must be called before run,
 * and CleanUp closes the file and socket in every outcome.
 */
package com.fenrelia.Servers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;

//***********************************************************
// Class declaration
//***********************************************************

/**
 * Saver class
 * To save incoming message into the file
 */

class Saver implements Runnable  {
    
	//*****************************************************
	// Constants
	//*****************************************************
	static final int MAX_BUFF      = 8192; 
	static final char CLIENT_SEPARATOR = '/';
	

	private Socket		 socket = null;
	private byte buffer[];
	/**
	 * 0 for put and 2 for rename handling; the del path returns before using it.
	 */
	private byte mode;
    private InputStream	is = null;
	private HostConnection hcHostConn;
	protected File file;
	protected FileOutputStream fos = null;	
	private byte abMsg[];
	private byte abInitialBuffToWrite[];
	
	

    //*****************************************************
	// Converts client path separators to the local ones
	//*****************************************************
	String Canonical(String fileName)
	{
		// E.g. "dir/a.txt" becomes "dir\a.txt" where the local separator is a backslash, and stays
		// unchanged on Unix.
		return fileName.replace(CLIENT_SEPARATOR, File.separatorChar);
	}
    
	//**************************************************
	// Method to clean-up opened file and socket ptr
	//**************************************************
	
	private void CleanUp()
	{
		// Each close has its own try, so a failed file close still lets the socket close; the
		// fields are nulled, so a second call does nothing.
		try
		{
			if(fos != null)
			{
				fos.close();
				fos = null;
			}
		} catch(Exception e) {}
		try
		{
			if(socket != null) 
			{
				socket.close();
				socket = null;
			}	
		} catch(Exception e) {}
	}
    
	//*************************************************
	// Constructor
	//*************************************************
	
	public Saver(Socket socket,InputStream is,HostConnection hcHostConn, byte abMsg[])
	{	
		this.socket = socket;
		this.is = is;
		this.hcHostConn = hcHostConn;
		this.abMsg = abMsg;
		buffer = new byte[MAX_BUFF];
	}
    
	//*************************************************
	// Method to extract non-empty message string
	// - message comes terminated by LF
	//*************************************************
	
	private byte[] readMsg(byte abMsg[]) throws IOException
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// Index 0 is skipped: the field starts at index 1 and ends before the first LF (0x0A).
		int iMsgIndex = 1;
		//** Extract string message
		while (abMsg[iMsgIndex] != 0x0A) {
		    baos.write(abMsg[iMsgIndex]);
			iMsgIndex++;
		}
		// The bytes after the LF are shifted down to index 1 so the next call reads the following
		// field. E.g. [h,'a','\n','p','u','t','\n'] yields "a", then the array starts
		// [h,'p','u','t','\n',...], so the second call yields "put".
		System.arraycopy(abMsg, iMsgIndex + 1, abMsg, 1, abMsg.length - iMsgIndex - 1);

		return baos.toByteArray();
	}
    
	//*************************************************
	// Method to extract non-empty input message
	// Message comes terminated by LF.
	//*************************************************
	
	private byte[] readCMD() throws IOException
	{
		  
		  // Reads the input one byte at a time up to an LF, which is left out of the returned
		  // bytes.
		  ByteArrayOutputStream baos = new ByteArrayOutputStream();
		  byte b[] = new byte[1];
		  // message comes terminated by LF
		  is.read(b);
		  while(b[0] != 0x0A)
		  {
		    baos.write(b[0]);
			is.read(b);
		  }
		  return baos.toByteArray();
	}
    
	//*************************************************
	// Create a new file
	//*************************************************

	private File createNewFile(String fileName) throws IOException
	{
	    File newFile;

		newFile = new File(Canonical(fileName));
		// The file must stay inside the working directory
		String basePath = new File(".").getCanonicalPath();
		// The trailing separator stops a sibling such as "/srv/work2/x" from passing as inside
		// "/srv/work/". A name like "../x" resolves outside the base and throws IOException.
		if(!basePath.endsWith(File.separator)) basePath += File.separator;
		if(!newFile.getCanonicalPath().startsWith(basePath))
		{
			throw new IOException("Error: File name outside working directory: " + fileName);
		}
		// Create the directory for the new file
		if(!newFile.exists())
		{
			   // Only missing parent directories are created here; the file itself is created
			   // later, by FileOutputStream for a put.
			   String pathString = newFile.getParent();
			   if(pathString != null)
			   {
				   File path = new File(pathString);
				   if(!path.isDirectory())
					   if(!path.mkdirs())
					   {
						   String Msg = "Error: Unable to create directory: " + pathString;
						   throw new IOException(Msg);

					   }
			   }
		}

		return newFile;
	}
    
    //*************************************************
	// Override thread run () method
	//*************************************************
	
	public void run()
	{
	  	String fileName = null;
		
		if(hcHostConn.server.bDebug) hcHostConn.server.proxyLog.log("Trace thread started" + " (Thread: " + hcHostConn.sThreadName + ")");
	  	
	  	try
	  {
	 
		
				
		// The name must be read before the command, because readMsg consumes the fields of abMsg
		// in order.
		fileName = new String(readMsg(abMsg));
		
		String modeString = new String(readMsg(abMsg));
				
		file = createNewFile(fileName);
		
		if(modeString.equals(JTNfileCons.CMDS[0])) // put command
		{
			fos = new FileOutputStream(file);
			mode = 0;
			// Log the fact that the file is created
			if(hcHostConn.server.bDebug) hcHostConn.server.proxyLog.log("File '" + fileName + "' created" + " (Thread: " + hcHostConn.sThreadName + ")");
		}
		else
		if(modeString.equals(JTNfileCons.CMDS[1])) // del command
		{
			if(file.exists())
			{
				file.delete();
				if(hcHostConn.server.bDebug) hcHostConn.server.proxyLog.log("File '" + fileName + "' deleted" + " (Thread: " + hcHostConn.sThreadName + ")");
			}
			// The return still runs the finally block, so the socket is closed after a delete too.
			return;
		}
		else mode = 2;
		
		int count; 

		// Bytes that arrived with the header are written before anything read from the stream,
		// which keeps the file content in order; the buffer is then emptied.
		if(abInitialBuffToWrite.length > 0 && mode == 0) 
		{
			fos.write(abInitialBuffToWrite);
			abInitialBuffToWrite = new byte[0];
		}
									
		// Reads until end of stream (-1); a put writes each chunk, and the other mode passes it to
		// workBuffer.
		while ((count = is.read(buffer)) >= 0) {		
			if(mode == 0) fos.write(buffer,0,count); 
			else workBuffer(buffer,count);
		}
	  
		
	  } // end try
	  catch(Exception e)	{	
		// Any exception, including a path rejected by createNewFile, ends the transfer with only
		// this line logged.
		hcHostConn.server.proxyLog.logToScreen("Error occurred during writing into '" + fileName + "' file" + " (Thread: " + hcHostConn.sThreadName + ")");
	  }	
	  finally
	  {
		CleanUp();
	    if(hcHostConn.server.bDebug) hcHostConn.server.proxyLog.log("Trace thread ended" + " (Thread: " + hcHostConn.sThreadName + ")");
	  }
	}

	public void setInitialBuff(byte abBuff[])
	{
		// Keeps the given array reference as it is.
		abInitialBuffToWrite = abBuff;
	}

	// Handles a "+" rename command: renames the current file to the given name
    private void workBuffer(byte bNewBuffer[], int count) throws IOException
	{
		byte plus = 0x2b;
		String strCommand = new String(bNewBuffer, 0, count);

		// A rename request is a chunk whose first byte is '+' (0x2b) and which contains CMDS[2];
		// the whole request must arrive within one read.
		if(bNewBuffer[0] == plus)
		{
					String command = JTNfileCons.CMDS[2];
				
					if(strCommand.indexOf(command) != -1)
					{
							// The new name is everything after the first command.length()
							// characters of the chunk, so the command text is expected at the very
							// start.
							String newName = strCommand.substring(command.length());
							File newFile = createNewFile(newName);
							if(newFile != null)
							{
								// The new name passes the same working-directory check, and an
								// existing file with that name is deleted before the rename.
								if(newFile.exists()) newFile.delete();
									file.renameTo(newFile);
							}
							return;
					}
		}
	}

}
