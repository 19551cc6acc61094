/*
 * Parses an INI-style text file into named sections of key/value pairs and answers lookups with
 * defaults. The constructor opens the file in one of two ways: relative to an applet's code base
 * through a URL connection, or from the local file system when there is no applet. parseFile then
 * classifies each trimmed line, starting a new IniSession on each [name] line and storing each
 * key=value line into the current session. getString finds a section by exact name and caches the
 * last section found, so repeated lookups in the same section skip the linear search.
 */
package com.fenrelia.Servers;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JApplet;

public class INIFile
{
   /**
    * Line classes returned by parseLine and switched on in parseFile.
    */
   static final int ERROR 		= -1;
   static final int SESSION 	= 0; 
   static final int COMMENT 	= 1;
   static final int KEY_VALUE   = 2;

   
   JApplet applet;
   Vector sessions;
   
   
   public static void main(String[] a) throws java.lang.Exception
   {
     String line = null;
	 INIFile jtninifile = new INIFile("i:\\Dev\\Sources\\test.ini");
	  
	 line = jtninifile.getString("Project","Name", "sample");
	 System.out.println(line);
	 
	 line = jtninifile.getString("TEST","demo1", "demo1");
	 System.out.println(line);
	 
	 line = jtninifile.getString("TEST","demo2", "demo2");
	 System.out.println(line);
     
   }
   
   /**
    * Last section returned by getNewSession; it is reused while consecutive getString calls name
    * the same section.
    */
   IniSession iniSessionCache = null;
   
   public INIFile(String fileName) throws java.lang.Exception
   {
	   this(null, fileName);
   }
   
   public INIFile(JApplet applet ,String fileName) 
     throws java.lang.Exception
   {
     URL    u 	 		= null;

     int e = -1;
     BufferedReader in 	= null;
     InputStream fis 			= null;
     URLConnection urlc = null;

    
     this.applet = applet;


       try
       {
         if (applet != null)
         {
           u = new URL(applet.getCodeBase(), fileName);
           urlc = u.openConnection();
           fis = urlc.getInputStream();
           // reject the file when the web server answers with anything but 200
           e = getResponseCode1(urlc);
           
           // A status of -1 means the status line could not be parsed, and it is accepted like
           // 200.
           if  (e == 200 || e == -1)
  		   {
             fis.available();
      	   } else 
      	     throw new Exception( "INI File not Found, " + fileName );
           
         }
         else
           fis = new FileInputStream(fileName);  //for servlets and apps
       }
       catch (Exception eio)
       {
         // Every failure while opening is reported with this single message, including the non-200
         // status thrown just above.
         throw new Exception( "INI File not Found, " + fileName ); 
       }

       sessions = new Vector();

       in = new BufferedReader(new InputStreamReader(fis));
       parseFile(in);
       in.close();
       
   }

   // Reads the status code from the first header line; -1 if it cannot be parsed.
   public int getResponseCode1( URLConnection urlc ) throws IOException
   {
      int responseCode = -1;
      
      String resp = urlc. getHeaderField (0);
      
      try {

           // Skips the protocol token and any extra spaces, then reads the next three characters;
           // for example, "HTTP/1.1 404 Not Found" gives 404. A missing header (null) or a short
           // line ends in the catch and leaves -1.
           int ind = resp.indexOf (' ');
           while (resp.charAt(ind) == ' ')
             ind++;
           responseCode = Integer.parseInt(resp.substring (ind, ind + 3));
         } catch (Exception e)
       {
           //Ignore and return responseCode = -1
       }
       
    return responseCode;
   }

   int parseLine(String line)
   {
      // The checks run in this order, so a bracketed line is a section even if it contains '=',
      // and a line starting with ';' is a comment even with '='. Blank lines fall through to ERROR
      // and are ignored.
      if (line.startsWith("[") && line.endsWith("]"))
         return SESSION;
         
      if (line.startsWith(";"))
         return COMMENT;
      
      if (line.indexOf('=') != -1)
         return KEY_VALUE;      
      return ERROR;
   }


   String getSession(String line)
   {
      // Strips only the surrounding brackets, so "[ A ]" names the section " A " with its inner
      // spaces kept.
      return line.substring(1, line.length()-1);
   }

   void parseFile(BufferedReader in) throws IOException
   {
      String      line;
      IniSession   iniSession = null;
      
      while ( (line = in.readLine()) != null)
      {
         line = line.trim();
         
         switch(parseLine(line))
         {
            // Sections are appended, not merged. A repeated name creates a second IniSession, and
            // getNewSession only ever finds the first.
            case SESSION: iniSession = new IniSession(getSession(line));
               sessions.addElement(iniSession);
               break;
               //if there is no "=" then we don't read it
               
            case KEY_VALUE:
               StringTokenizer st;
               // Key/value lines that come before the first section header are dropped.
               if (iniSession != null)
               {                  
                  st = new StringTokenizer(line, "=");
                  
                  // StringTokenizer skips empty tokens, so "key=" gives a single token and stores
                  // key with an empty value. "=value" also gives a single token and stores "value"
                  // as the key with an empty value. Each branch consumes its tokens, which drops
                  // the count to zero before the next check.
                  if ( st.countTokens() == 1 )
                  {
                     iniSession.setValue(st.nextToken().trim(),        "");
                  }
                  if ( st.countTokens() == 2 )
                  {
                     iniSession.setValue(st.nextToken().trim(),        st.nextToken().trim());
                  }
                  
                  if ( st.countTokens() > 2 )
                  {
                     // More than two tokens means the value itself contains '='. The value is then
                     // taken raw after the first '=', so "url = a=b" stores " a=b", leading space
                     // included, because only the whole line was trimmed.
                     iniSession.setValue(st.nextToken().trim(),        line.substring ( line.indexOf('=') + 1 ));
                  }
               }                 
               break;               
               
            case COMMENT:
            default:               
         }
      }
   }

   public String getString(String sessionName, String entryName, String defaultVal)
   {
      // A miss leaves the cache untouched, so the default is returned without losing the last
      // section found.
      if ( (iniSessionCache == null) || !(iniSessionCache.getName().equals(sessionName)) )
	  {
         IniSession newIniSession = getNewSession(sessionName);
         if (newIniSession == null)
         {
            return defaultVal;         
		 } else
		 {
			 iniSessionCache = newIniSession;
		 }
	  }
      return iniSessionCache.getValue(entryName, defaultVal);
   }        
   
   IniSession getNewSession(String sessionName)
   {
      Enumeration e = sessions.elements();
      IniSession itemp;
      
      while (e.hasMoreElements() )
      {         
         itemp = (IniSession) e.nextElement();
         if ( itemp.getName().equals(sessionName) )
         {
            return itemp;
         }
      }
      return null;
   }   
}
