/*
 * Opens SSL client connections through the IAIK library and hands out the resulting socket and
 * streams. The constructor does three things in order: it installs the IAIK provider as the first
 * JDK security provider, seeds and selects the MetaSeedGenerator, and builds one SSLClientContext
 * with a fixed cipher-suite list and a trust decider. connect then opens an SSLSocket with that
 * context and caches its streams. Callers construct, then call connect, and only afterwards use
 * the getters, which return null until a connect succeeds.
 */
package com.fenrelia.jtnsslclient;

import com.fenrelia.jtn5250.jtnlocales.JTNLocales;

import iaik.java.security.Security;
import iaik.security.provider.IAIK;
import iaik.security.random.MetaSeedGenerator;
import iaik.security.random.SeedGenerator;
import iaik.security.ssl.CipherSuite;
import iaik.security.ssl.SSLClientContext;
import iaik.security.ssl.SSLContext;
import iaik.security.ssl.SSLSocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.security.SecureRandom;

public class JTNSSLClient 
{
	SSLSocket scSocket;
	InputStream is;
	OutputStream os;
	boolean			bDebug;
	SSLClientContext context;
	static IAIK provider;
		   final static private String PROVIDER_CLASS_NAME = "iaik.security.provider.IAIK";
	   /**
	    * Caches the seed generator class across instances, so loadClass runs only on the first
	    * construction.
	    */
	   static Class metaSeedGeneratorClass = null;

	public JTNSSLClient()
	{
		this.addIaikProvider();
		
		// use our own, self created 20 byte seed
		SecureRandom r = new SecureRandom();
		// Twenty random bytes from the JDK SecureRandom seed MetaSeedGenerator before it is made
		// the default generator.
		byte[] seed = new byte[20];
		r.nextBytes(seed);
		MetaSeedGenerator.setSeed(seed);
		
		SeedGenerator.setDefault(metaSeedGeneratorClass == null ?
				metaSeedGeneratorClass = loadClass("iaik.security.random.MetaSeedGenerator") :
				metaSeedGeneratorClass);
		
		context = new SSLClientContext();
		if (context == null) System.out.println("JTNSSLClient ==> context == null");
		// Only these three suites are enabled on the context, so a server offering none of them
		// fails the handshake.
		CipherSuite[] cs = new CipherSuite[] {
				CipherSuite.SSL_RSA_WITH_3DES_EDE_CBC_SHA,
				CipherSuite.SSL_DH_RSA_WITH_AES_256_CBC_SHA, // AES 256 bit encryption
				CipherSuite.SSL_RSA_WITH_AES_128_CBC_SHA, // AES 128 bit encryption
			};
		if (cs == null) System.out.println("JTNSSLClient ==> cs == null");
        context.setEnabledCipherSuites(cs);
        // Server certificates are judged by PositiveCertHandler, which accepts every peer
        // certificate.
        context.setTrustDecider(new PositiveCertHandler());
	} 
	
	/**
	 * Adds the IAIK provider to the primary slot in the JDK.
	 */
	public static void addIaikProvider() {
	addProvider(PROVIDER_CLASS_NAME);
	}
	
	/**
	 * Adds a provider with the specified classname to the primary slot
	 * in the JDK security settings object.
	 * 
	 * @param	className			The name of the class to be added.
	 */
	public static void addProvider(String className) {
		// The class is instantiated reflectively and cast to IAIK, so naming any other class ends
		// in the generic catch. Inserting at position 1 makes it the first provider consulted.
		// Both failure paths print a message and end the JVM with status 0.
		try {
			// add a provider as the first one to the JDKs security settings 
				provider = (IAIK)Class.forName(className).newInstance();
				Security.getProviders();   
			Security.insertProviderAt(provider, 1);
		}
		catch (ClassNotFoundException e) {
			System.out.println("Provider IAIK not found. Add iaik_jce.jar or " +
							   "iaik_jce_full.jar to your classpath.");
			System.out.println("If you are going to use a different provider " +
							   	"please take a look at Readme.html!");
			System.exit(0);
		}
		catch (Exception e) {
			System.out.println("Error adding provider:");
			e.printStackTrace(System.err);
			System.exit(0);	  
		}
		  
		}
		  
		  
	public boolean connect(String serverIP, int port, boolean _bDebug, StringBuffer sbErrorMsg, JTNLocales llocales)
	{
		boolean connected = true;

		 bDebug = _bDebug;
		 
		// Clearing the fields first means a failed connect leaves the getters returning null
		// rather than the streams of an earlier socket.
		scSocket = null;
		is=null;
		os=null;
		try
		{
			scSocket = new SSLSocket(serverIP, port, context);
			is = scSocket.getInputStream();
			os = scSocket.getOutputStream();
		}
		catch (IOException e)
		{
			e.printStackTrace();
			connected = false;
			// The localized message is appended only when locales are given; with null locales the
			// caller gets false and nothing is added to the buffer.
			if (llocales != null) sbErrorMsg.append(llocales.MSG_SERVER_NOT_FOUND);
		}											      
		return connected;
	}
	
	public Socket getSocket()
	{
		return scSocket;
	}
	
	public InputStream getInputStream()
	{
		return is;
	}
	
	public OutputStream getOutputStream()
	{
		return os;
	}

    /**
     * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError, so the
     * constructor can call this inside an expression.
     */
    static Class loadClass(String name) {
	try {
	    return Class.forName(name);
	} catch (ClassNotFoundException ex) {
	    throw new NoClassDefFoundError(ex.getMessage()); 
	}
    }

}
