package com.fenrelia.Servers;

import com.fenrelia.utils.Useful;

import iaik.security.provider.IAIK;
import iaik.security.random.MetaSeedGenerator;
import iaik.security.random.SeedGenerator;

import java.security.Provider;
import java.security.Security;
import java.util.Date;
import java.util.Random;

/**
 * 
 * Adapter that should hide the different methods of
 * initializing the IAIK security package, depending
 * on the Java Runtime Environment
 * 
 */
public class IAIKAdapter
{
	private static final String PROVIDER_CLASS_NAME =
	  "iaik.security.provider.IAIK";


  Provider provider;

  /** Register the IAIK Security Provider */
  public void addIaikProvider()
  {
  	addProvider(PROVIDER_CLASS_NAME);
  }

  /**
   * Dynamically register a Security Provider
   * @param name The name of the provider class to register
   */
  public void addProvider(String name)
  {
    // do it differently on an AS/400
    if (Useful.is400_OS())
    {
      String sJavaVersion;
      
      sJavaVersion = Useful.checkJavaVersion();
      
      if ((sJavaVersion.startsWith("1.2")) || (sJavaVersion.startsWith("1.3")))
      {
	  	try
    	{
	    	Class clazz = Class.forName(name);
	      	provider = (Provider) clazz.newInstance();
	    }
	    catch (ClassNotFoundException ex)
	    {
	      ex.printStackTrace();
	      System.exit(0);
	    }	
	    catch (Exception ex)
	    {
	      System.out.println("Error adding provider:");
	      ex.printStackTrace(System.err);
	      System.exit(0);
	    }	
	    Security.insertProviderAt(provider, 2);
      }
      else
      {
        // newer JDKs on the AS/400 use the static Method for JDK1.4
        IAIK.addAsJDK14Provider();
      }
    }
    else
    {
      // get security - use static Method for JDK1.4
      IAIK.addAsJDK14Provider();
    }
  }

  
  static Class metaSeedGeneratorClass = null;
  
  /**
   *  Initialize the IAIK Random Number Generator
   */
  
  public static void initRandom()
  {
    // seed with some arbitrary numbers
    Random random = new Random();
  	Date date = new Date();
  	byte[] seed = new Long(date.getTime()).toString().getBytes(); 
  	random.nextBytes(seed);

    try
	{
      MetaSeedGenerator.setSeed(seed);
  	} catch(Exception e)
  	{
       e.printStackTrace();
    }
    
    // initialize seed generator for IAIK's secure random
  	Class c = metaSeedGeneratorClass;
    if (c == null) 
    {
        try 
        {
            c = Class.forName("iaik.security.random.MetaSeedGenerator");
        }
        catch (ClassNotFoundException e) 
        {
            throw new NoClassDefFoundError(e.getMessage());
        }
        metaSeedGeneratorClass = c;
    }
    SeedGenerator.setDefault(c);
  }
}
