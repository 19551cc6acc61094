/*
 * Holds one named INI section as string entries. Values stored through setValue lose one pair of
 * matching surrounding single or double quotes.
 */
package com.fenrelia.Servers;

import java.util.Properties;

class IniSession
{
   String         sessionName;
   Properties   sessionEntries;
   
   public IniSession(String sessionName)
   {
      this.sessionName     = sessionName;
      this.sessionEntries  = new Properties();
      
   }
   
   public String getName()
   {
      return sessionName;
   }

   public String getValue(String entryName, String defVal)
   {
      return sessionEntries.getProperty ( entryName, defVal);
   }
      
   public void setValue(String entryName, String defVal)
   {
	   String newString = "";
	   // The length check keeps a lone quote character as it is. For example, 'abc' stores abc,
	   // and '' stores an empty string.
	   if ( (defVal.length() > 1) && (((defVal.startsWith("'")) && (defVal.endsWith("'"))) ||
			 ((defVal.startsWith("\"")) && (defVal.endsWith("\"")))) )
	   {
		   newString = defVal.substring(1,defVal.length() - 1);
	   }
	   else
	   {
		   newString = defVal;
	   }
		   
      sessionEntries.put(entryName, newString);
   }   
}
