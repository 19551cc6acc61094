/*
 * Builds, for every known user, a list of that user's configuration and trace files found under
 * fixed folders below the working directory, and writes it out as script source text. The
 * constructor fills the user list first, then scans the folders for each user and stores one
 * four-string entry per file: user, file name, type label and a relative URL. The callers can
 * re-sort the entries in place by one of those columns and read them back as assignments to a
 * script array. Both lists are built once, in the constructor, and are not refreshed afterwards.
 */
package com.fenrelia.servlets;

import com.fenrelia.servlets.jtnconfigdata.JTNUserData;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.StringTokenizer;

public class UsersConfFileList
{
    /**
     * Each sort constant is also the column index into a four-string entry, so SetSortOrder uses
     * it directly as sFirst[iSort].
     */
    public static final int  SORT_BY_USER_NAME = 0;
    public static final int  SORT_BY_FILE_NAME = 1;
    public static final int  SORT_BY_FILE_TYPE = 2;

    /**
     * These labels go into column 2 of an entry and are written into the script output without
     * escaping.
     */
    public static final String TYPE_DPP      = "Display";
    public static final String TYPE_MM       = "Morph Master";
    public static final String TYPE_KBM      = "KeyBoard Mapping";
    public static final String TYPE_JDTF     = "JDTF";
    public static final String TYPE_TN_TRACE = "TN Trace";
    public static final String TYPE_SCN      = "SCN Trace";
    public static final String TYPE_NONE     = "None";
    
    /**
     * Every scanned path starts with "." and a separator, so lookups are relative to the working
     * directory; toURL drops that leading "." token again.
     */
    private static final String JADVANTAGE_DIR    = new StringBuffer(".").append(File.separator).toString();
    /**
     * The Java literal holds two backslash characters, which a single-quoted script string reads
     * as one backslash; this is why GetList2String leaves the URL's backslashes unescaped.
     */
    private static final String URL_PATH_SEPERATOR = "\\\\";
    /**
     * Replaces the dropped "." token, so every URL starts one folder level above.
     */
    private static final String URL_ROOT = "..";

    /**
     * User names with their last four characters removed, in the order JTNUserData's alSort gives
     * them.
     */
    private ArrayList           alUserList;
    /**
     * Each entry is a String[4]: {user name, file name, type label, URL}.
     */
    private ArrayList alUserConfFileList;


    /**
    * By default the user conf file list is sort by user name.
    */
    private int iSortType = SORT_BY_USER_NAME;


    public UsersConfFileList()
    {
        alUserList         = new ArrayList();
        alUserConfFileList = new ArrayList();

        // Must run first, because initUserFileList walks alUserList to decide whose files to look
        // for.
        initUserList();
        initUserFileList();
    }
  
    /**
    * Sort the user conf list by 3 order
    *   0 user name
    *   1 Filename
    *   2 Type ID
    *
    *
    * @param: (Int) 0-2 Set sort order.
    */
    public void SetSortOrder(int iSort)
    {
        boolean bSorted = false;
        String[] sFirst;
        String[] sSecond;

        // Asking for the order already recorded does nothing, so the list is taken to be in that
        // order.
        if (iSort < 0 || iSort > 2 || iSort == iSortType)
        {
            return;  //-- Invalid sort order.
        }

        if ( alUserConfFileList.size() < 2 )
        {
            return;   //nothing to sort
        }


       // Bubble sort: passes repeat until one makes no swap, and since only strictly greater keys
       // are swapped, entries with equal keys keep their relative order.
       while ( !bSorted )
       {
            bSorted = true;
            sSecond = null;
            int i = 0;

            // i is the index of sFirst; ArrayList.set is not a structural change, so the swaps
            // below do not make the iterator throw ConcurrentModificationException.
            for (Iterator itUserFiles = alUserConfFileList.iterator(); itUserFiles.hasNext(); i++)
            {
                if (sSecond == null)
                {
                    sFirst    = (String[])itUserFiles.next();

                    if (!itUserFiles.hasNext())
                    {
                        return; //-- look like we have list with one element only
                    }

                    sSecond = (String[])itUserFiles.next();
                }
                else
                {
                    // Slides the window by one, so each pass compares every adjacent pair once.
                    sFirst   = sSecond;
                    sSecond  = (String[])itUserFiles.next();
                }

                // String.compareTo is case-sensitive and compares char codes, so "Zed" sorts
                // before "alice" because 'Z' is 0x5A and 'a' is 0x61.
                if ( sFirst[iSort].compareTo(sSecond[iSort]) > 0 )
                {
                    alUserConfFileList.set(i,   sSecond);
                    alUserConfFileList.set(i+1, sFirst);
                    // The larger element now sits at i+1 and is compared next.
                    sSecond = sFirst;
                    
                    bSorted = false;
                }
            }
       }

       // Recorded only after a full pass with no swaps.
       iSortType = iSort;
    }

    /**
     * Return the number of configuration files in the list.
     *
     */
    public int GetListSize()
    {
        return alUserConfFileList.size();
    }

    
    /**
    * Return the user configuration file list to string format
    * in the current sort order.
    */
    public String GetList2String()
    {
        // Each entry becomes four lines keyed by its position in the current order, e.g.
        // Line['0:UserName'] = 'bob'; for the first entry.
        String sOut = new String("\nvar Line = new Array();\n\n");
    
        int iRc = 0;
        for (Iterator itUserFiles = alUserConfFileList.iterator(); itUserFiles.hasNext(); iRc++)
        {
            String[] sTemp = (String[])itUserFiles.next();

            sOut += "Line['" + iRc + ":UserName'] = '" + toScriptString(sTemp[0], true) + "';\n";
            sOut += "Line['" + iRc + ":FileName'] = '" + toScriptString(sTemp[1], true) + "';\n";
            // The type is always one of the TYPE_ labels set in initUserFileList, so it is written
            // as is.
            sOut += "Line['" + iRc + ":FileType'] = '" + sTemp[2] + "';\n";
            // Backslashes are kept because toURL already writes each one as a script escape.
            sOut += "Line['" + iRc + ":FileURL'] = '"  + toScriptString(sTemp[3], false) + "';\n\n";
        }

        return sOut;
    }


    /**
    * Return the user list to string format.
    *
    */
    public String GetUserList2String()
    {
        String sOut = new String("\nvar UserNameList = new Array();\n");
        // Slot 0 holds "None", so the user at list index i is written at slot i+1.
        sOut += "UserNameList['0'] = '" + UsersConfFileList.TYPE_NONE + "';\n";

        int iRc = 0;
        for (Iterator itUsers = alUserList.iterator(); itUsers.hasNext(); iRc++)
        {
            String sTemp = (String)itUsers.next();
            sOut += "UserNameList['" + (iRc+1) + "'] = '" + toScriptString(sTemp, true) + "';\n";
        }

        return sOut;
    }

    /**
     * Make a value safe inside a single-quoted script string. The URL separators are already
     * written as script escapes, so backslashes can be kept as they are.
     */
    private static String toScriptString(String s, boolean bEscapeBackslash)
    {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < s.length(); i++)
        {
            char c = s.charAt(i);
            // s must not be null, because s.length() would throw. U+2028 and U+2029 end a line
            // inside a script string literal, so they are escaped like the control characters
            // below 0x20.
            if ((c == '\\' && bEscapeBackslash) || c == '\'' || c == '"' || c == '<' || c == '>'
                || c == '&' || c < 0x20 || c == (char)0x2028 || c == (char)0x2029)
            {
                String h = Integer.toHexString(c);
                sb.append("\\u").append("0000".substring(h.length())).append(h);
            }
            else
            {
                sb.append(c);
            }
        }
        return sb.toString();
    }
  
    /**
    * Return the user configuration file list to string format
    * in specific sort order.
    *
    * @param: (Int) 0-2 Set sort order.
    * @return: string that contains the list.
    */
    public String GetList2String(int iSort)
    {
        String sTemp = null;

        SetSortOrder(iSort);

        sTemp = GetList2String();
        return sTemp;
    }

   
    /**
    * Convert a file path name to URL
    */
    private String toURL( String sFilePath)
    {
        StringBuffer sbURL = new StringBuffer();
        sbURL.append(URL_ROOT);

        // Callers always pass paths built from JADVANTAGE_DIR, so the first token is "." and the
        // nextToken call that drops it has a token to take. For example, "./KBMAP/bob.KBM" becomes
        // "..", followed by the separator and KBMAP, then the separator and bob.KBM.
        // StringTokenizer skips empty tokens, so doubled separators collapse.
        StringTokenizer stringTokenizer 
            = new StringTokenizer(sFilePath, File.separator);

        // Dump the first token
        stringTokenizer.nextToken();

        while (stringTokenizer.hasMoreTokens()) {
          sbURL.append(URL_PATH_SEPERATOR);
          sbURL.append(stringTokenizer.nextToken());
        }

        return sbURL.toString();
    }

    /*
        initialize list of existing users
    */
    private void initUserList()
    {
        int nRes = 0;

        try
        {
            String       sTemp = new String();
            JTNUserData UserData = new JTNUserData("Users");

            // A result of 2 or 3 leaves alUserList empty, so initUserFileList then finds no files
            // at all.
            nRes = UserData.initializeForList();
            if ((nRes == 2) || (nRes == 3))
            {
                return;
            }

            //-- Trim off the 4-character extension for just user name.
            for (java.util.Iterator itUsers = UserData.alSort.iterator(); itUsers.hasNext();)
            {
               sTemp = (String)itUsers.next();
               // Drops the last four characters, so a name of length n keeps its first n-4
               // characters; a name shorter than four characters makes substring throw
               // StringIndexOutOfBoundsException.
               alUserList.add(sTemp.substring(0, sTemp.length()-4));
            }
            
            alUserList.trimToSize();
        }
        catch (IOException exc)
        {
            // Wrapping the exception as unchecked lets it escape from the constructor, so no
            // half-built object is returned.
            throw new RuntimeException("Unable to read user data", exc);
        }
    }


    private void initUserFileList()
    {
        int iUserCount = 0;


        // The folders are checked in a fixed order for each user, so until a sort runs, each
        // user's entries appear together as TN Trace, SCN Trace, Display, Morph Master, keyboard
        // mapping and then JDTF.
        for (Iterator itUsers = alUserList.iterator(); itUsers.hasNext(); iUserCount++)
        {
            String[]  sFileList;
            // The Traces folder is shared by all users; UserFileFilter is given the user and a
            // code, 1 for entries labelled TN Trace and 2 for SCN Trace.
            String    sDirName = new StringBuffer(JADVANTAGE_DIR).append("Traces").toString();
            File      file = new File(sDirName);
            String    sUser = (String)itUsers.next();
           
            if ( file.exists() && !file.isFile() && file.isDirectory() )
            {
                /**
                * Find TN Trace files.
                */
                try
                {
                    sFileList = file.list (new UserFileFilter(sUser, 1) );
                }
                catch (SecurityException sece)
                {
                     // A SecurityException is treated like an empty folder; File.list also returns
                     // null when the folder cannot be read.
                     sFileList = null;
                }

                if ( sFileList != null )
                {
                    for ( int iRc = 0; iRc < sFileList.length; iRc++)
                    {
                       String []sElement = new String [4];
                        sElement[0] = sUser;
                        sElement[1] = sFileList[iRc];
                        sElement[2] = TYPE_TN_TRACE;
                        sElement[3] = toURL(new StringBuffer(sDirName).append(File.separator).append(sFileList[iRc]).toString());
                        alUserConfFileList.add(sElement);
                    }
                }


               /** 
                * Find scn Trace files.
                */
                try
                {
                    sFileList = file.list (new UserFileFilter(sUser, 2) );
                }
                catch (SecurityException sece)
                {
                    sFileList = null;
                }

                if ( sFileList != null )
                {
                    for ( int iRc = 0; iRc < sFileList.length; iRc++)
                    {
                        String []sElement = new String [4];

                        sElement[0] = sUser;
                        sElement[1] = sFileList[iRc];
                        sElement[2] = TYPE_SCN;
                        sElement[3] = toURL(new StringBuffer(sDirName).append(File.separator).append(sFileList[iRc]).toString());
                        alUserConfFileList.add(sElement);
                    }
                }
            }


            /**
            * Find Display configuration files.
            */
            sDirName = new StringBuffer(JADVANTAGE_DIR).append("DISPLAY").append(File.separator).append("Users").append(File.separator).append(sUser).append(File.separator).toString();
            // The folder path already ends in a separator and the entry path adds another, e.g.
            // "./DISPLAY/Users/bob//a.DPP"; toURL's tokenizer drops the empty token between them.
            file  = new File(sDirName);
            // Only existence is checked here; if the path is a plain file, list() returns null and
            // nothing is added.
            if (file.exists())
            {
                try
                {
                    sFileList = file.list();
                }
                catch (SecurityException sece)
                {
                    sFileList = null;
                }

                if ( sFileList != null )
                {
                    for ( int iRc = 0; iRc < sFileList.length; iRc++)
                    {
                        // The suffix match is case-sensitive, so "a.dpp" is skipped.
                        if ( sFileList[iRc].endsWith(".DPP") )
                        {
                           String []sElement = new String [4];
                            sElement[0] = sUser;
                            sElement[1] = sFileList[iRc];
                            sElement[2] = TYPE_DPP;
                            sElement[3] = toURL(new StringBuffer(sDirName).append(File.separator).append(sFileList[iRc]).toString());
                            alUserConfFileList.add(sElement);
                        }
                    }
                }
            }


            /** 
            * Find Morph Master file.
            */
            sDirName = new StringBuffer(JADVANTAGE_DIR).append("morphcfg").append(File.separator).append("Users").append(File.separator).append(sUser).append(".cfg").toString();
            file = new File(sDirName);
            // At most one Morph Master entry per user, with file name "<user>.cfg".
            if ( file.exists() && file.isFile() && !file.isDirectory() )
            {
               String []sElement = new String [4];
                       
                sElement[0] = sUser;
                sElement[1] = file.getName();
                sElement[2] = TYPE_MM;
                sElement[3] = toURL(sDirName);

                alUserConfFileList.add(sElement);
            }
           
           
            /**
            * Find keyboard Mapping file.
            */
            sDirName = new StringBuffer(JADVANTAGE_DIR).append("KBMAP").append(File.separator).append(sUser).append(".KBM").toString();
            // Keyboard maps sit directly in KBMAP, with no Users subfolder.
            file = new File(sDirName);
            if ( file.exists() && file.isFile() && !file.isDirectory() )
            {
                String []sElement = new String [4];

                sElement[0] = sUser;
                sElement[1] = file.getName();
                sElement[2] = TYPE_KBM;
                sElement[3] = toURL(sDirName);
           
                alUserConfFileList.add(sElement);
            }
          
            /**
            * Find Jdtf config files.
            */
            sDirName = new StringBuffer(JADVANTAGE_DIR).append("JDTF").append(File.separator).append("Users").append(File.separator).append(sUser).append(File.separator).toString();
            file = new File(sDirName);

            if (file.exists())
            {
                try
                {
                    sFileList = file.list();
                }
                catch (SecurityException sece)
                {
                    sFileList = null;
                }

                if ( sFileList != null )
                {
                   for ( int iRc = 0; iRc < sFileList.length; iRc++)
                   {
                       // The toLowerCase calls make every suffix lower case, so "x.h2p" matches
                       // but "X.H2P" does not.
                       if ( sFileList[iRc].endsWith(".H2P".toLowerCase()) || 
                             sFileList[iRc].endsWith(".P2H".toLowerCase()) ||
                             sFileList[iRc].endsWith(".PRL".toLowerCase())   )
                        {
                           String []sElement = new String [4];
                                   
                            sElement[0] = sUser;
                            sElement[1] = sFileList[iRc];
                            sElement[2] = TYPE_JDTF;
                            sElement[3] = toURL(new StringBuffer(sDirName).append(File.separator).append(sFileList[iRc]).toString());
                            alUserConfFileList.add(sElement);
                       }
                    }
                }
            }
        }

        // The list is complete here and is never added to afterwards, so its spare capacity is
        // released.
        alUserConfFileList.trimToSize();
    }
    

}
