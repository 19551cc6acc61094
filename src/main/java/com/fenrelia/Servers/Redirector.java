/*
 * Copies bytes one way between two sockets on its own thread, working alongside a companion
 * Redirector that it stops when it finishes. couple starts the loop in run, which reads into a
 * buffer and writes each chunk to the output stream until end of stream, an error, a three-byte
 * close signal or, for threads whose name ends in "-SrHw", a socket timeout. On read timeouts the
 * other threads forward any message queued on the host connection instead. On exit run logs the
 * cause, closes the host connection, streams and sockets, and decouples the companion.
 */
package com.fenrelia.Servers;

import com.fenrelia.MSGQ.Message;

import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketException;

public class Redirector implements Runnable {
	/**
	 * Set by couple before the thread starts; run ends by calling decouple on it.
	 */
	protected Redirector companion = null;
	/**
	 * Read and written only through the synchronized alive method, so both threads see each
	 * other's changes.
	 */
	private boolean bAlive;
	private Socket localSocket = null;
	private Socket remoteSocket = null;
	protected InputStream from;
	private String sLocalSocketPartnerIP = null;
	private String sRemoteSocketPartnerIP = null;
	private OutputStream to;
	/**
	 * Each read moves at most 8192 bytes, which are written on before the next read.
	 */
	private byte buffer[] = new byte[8192];
	Licuserlst userList; 
	HostConnection hcHostConn = null;
	String sThreadName;
	private String sClientID = null;
	/**
	 * When above zero, the receive timer restarts after every write, so TimeOfLastDataReceive
	 * measures the gap between writes; otherwise it counts from the start of run.
	 */
	private long bCheckTimeout;
	public long TimeOfLastDataReceive = 0;
	Message prtQmsg;
	/**
	 * Each close sits in its own try so one failure does not skip the rest, and references are
	 * nulled so a repeated call closes nothing twice.
	 */
	protected void CleanUp(){
		if(hcHostConn != null){
			hcHostConn.CleanUp();
		}
		try{
			if(to != null){
				to.close();
				to = null;
			}
		} 
		catch(Exception e){
			
		}
		try{
			if(from != null){
				from.close();
				from = null;
			}
		}
		catch(Exception e){
			
		}
		
		try{if(localSocket != null ){localSocket.close();localSocket=null;}}catch(Exception e){}
		try{if(remoteSocket != null){remoteSocket.close();remoteSocket=null;}}catch(Exception e){}
	}
    /**
     * Both sockets must be connected, since their peer addresses are read here for log lines. The
     * thread name is the creating thread's name plus the suffix, and a suffix ending in "-SrHw"
     * selects the timeout behaviour in run.
     */
    public Redirector( Socket local, Socket remote,
    		InputStream is, OutputStream os, Licuserlst RuserList,HostConnection hcHostConn,String sThreadNameSuffix, String sClientID,long bCheckTimeout){
				
    		this.userList = RuserList;
    		this.localSocket = local; 
    		this.remoteSocket = remote;
    		this.sLocalSocketPartnerIP = localSocket.getInetAddress().getHostAddress();
    		this.sRemoteSocketPartnerIP = remoteSocket.getInetAddress().getHostAddress();
				from = is; 
				to = os;
				
				this.hcHostConn = hcHostConn;
			
				this.sThreadName = Thread.currentThread().getName();
				this.sThreadName += sThreadNameSuffix;
				this.sClientID = sClientID;
				this.bCheckTimeout = bCheckTimeout;
    	}
    	
    	/**
    	 * Marks this side alive before the thread exists so the loop in run is entered, then
    	 * starts it one step below normal priority.
    	 */
    	public void couple(Redirector c){
    		companion = c;
    		alive(true,true);
    		Thread t = new Thread(this);
    		t.setName(sThreadName);
			t.setPriority(Thread.NORM_PRIORITY-1);
			t.start();
    	}
    	
    	/**
    	 * Returns the previous value and, when bSet is true, stores bNewValue in the same locked
    	 * step; alive(false,false) is a plain read.
    	 */
    	private synchronized boolean alive(boolean bSet, boolean bNewValue){
    		boolean bRet;
    		bRet = this.bAlive;
    		if(bSet){
    			this.bAlive = bNewValue; 
    		}
    		return bRet;
    	}
    	
    	public String getRedirectorThreadName(){
		    	return sThreadName;
		  }
    	/**
    	 * The loop only sees this at its next check, after the current read returns or times out.
    	 */
    	public void decouple(){
    		alive(true,false);
    	}
    
    public void run(){
    		int count = 0;
    		boolean bReading = true;
    		long lTimeOfLastReceive = System.currentTimeMillis();
		boolean bSrHw = this.sThreadName.endsWith("-SrHw");
		while(alive(false,false)){
				try {
		    			bReading = true;
		    			// bReading is reset before each read so that, at exit, it tells whether
		    			// the loop stopped while reading (true) or while writing (false).
		    			count = from.read(buffer);
					if( count < 0 ) {//count == -1 means EOF
						break; //break internal while(alive(false)) loop to make CleanUp()
					}
					if( count > 0 ) {
						// A chunk of exactly three bytes, 255, then 254 or 255, then 0, is a close
						// request and is never forwarded; the 0xFE mask accepts either second
						// byte.
						if( count == 3  && (buffer[0] & 0xff) == 255 && (buffer[1] & 0xfE) == 254 && buffer[2] == 0 ) {
							if(hcHostConn.server.bDebug){
								hcHostConn.server.proxyLog.log("Close signal accepted from MAC client");
							}
							break;
						}
						bReading = false;
						to.write(buffer,0,count);
						to.flush();
						// Example with bCheckTimeout 0: run started at 1000 ms and a write ends at
						// 6000 ms, so this stores 5000, and later writes keep counting from 1000.
						TimeOfLastDataReceive = System.currentTimeMillis()-lTimeOfLastReceive;
						if(bCheckTimeout > 0){
							lTimeOfLastReceive = System.currentTimeMillis();
						}
					}
				}
		    		catch (InterruptedIOException iioe){
		    			if(!bSrHw){
		    				if(hcHostConn.msgqHandler != null){
		    					prtQmsg = hcHostConn.isMessage();
		    					if(prtQmsg != null){
		    						hcHostConn.msgqHandler.forwardMessage(prtQmsg, to);
		    					}
		    				}
		    				continue;
		    			} 
		    			try {
						// The local socket's timeout is converted from milliseconds to whole
						// seconds, e.g. 30500 becomes 30; with no timeout set the loop just reads
						// again.
						int iTimeout = localSocket.getSoTimeout();
						if(iTimeout > 0) {
							iTimeout = iTimeout / 1000; 
							if(hcHostConn.server.bDebug){
								hcHostConn.server.proxyLog.log("Connection timeouted (Thread: "+sThreadName+")"+" "+iTimeout+" seconds");
							}
							hcHostConn.error("Connection timeouted "+iTimeout+" seconds", hcHostConn.os, (byte) 1);
							break;
						}
					} 
		    			catch(Exception e){}
		    			
					} 
		    		catch(SocketException Se){
		    				break;
		    		}  
		    		catch(Exception e){
					break;
					}
			}
		
    		// Cleared here too, so a loop ended by a break still reads as dead to the companion.
    		alive(true,false);
    		if(hcHostConn.server.bDebug){
				if(bReading){
					if(bSrHw){
						hcHostConn.server.proxyLog.log("Exception occurred during reading data from station "+sLocalSocketPartnerIP+" (Thread: "+sThreadName+")"+" is closed.");
					}
					else{
						hcHostConn.server.proxyLog.log("Exception occurred during reading data from host "+sLocalSocketPartnerIP+" (Thread: "+sThreadName+")"+" is closed.");
						// A live companion means only this direction failed, so device status is
						// reported: true for Display or GUI, false for Printer.
						if(companion.alive(false, false)){//Means another thread is still not dead
							if(hcHostConn.sType.equals("Display") || hcHostConn.sType.equals("GUI")){
								hcHostConn.reportDeviceStatus(true);//Display is broken
							}
							else if(hcHostConn.sType.equals("Printer")){
								hcHostConn.reportDeviceStatus(false);
							}
						}
					}
				}
				else{
					if(bSrHw){
						hcHostConn.server.proxyLog.log("Exception occurred during sending data to host "+sRemoteSocketPartnerIP+" (Thread: "+sThreadName+")"+" is closed.");
					}
					else{
						if(hcHostConn.server.bDebug){
							hcHostConn.server.proxyLog.log("Exception occurred during sending data to station "+sRemoteSocketPartnerIP+" (Thread: "+sThreadName+")"+" is closed.");
						}
					}
				}
    		}
	 	  // This side closes its resources before asking the companion to stop.
	 	  CleanUp();	
	 	 
	 	  if(companion != null){
	 		companion.decouple();
		  }	
    }
}
