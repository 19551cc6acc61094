/*
 * Reads INI-style text into an ordered list of Section objects, each backed by a Properties table,
 * and writes it back out; the text holds [section] headers, ';' comment lines and key=value lines.
 * Loading comes from an applet's code base URL, a classpath resource or a supplied stream, and
 * goes through parseFile, which fails unless at least one section was found. Lookups and edits
 * find sections by name through getSection, and the first match wins. getStringValue keeps the
 * last section it found in sectionCache, which removeSection clears. saveFileToDisk writes a local
 * file when no applet is set and otherwise hands the bytes to JPSPClient.
 */
package com.fenrelia.jtn5250.MorphData;

import com.fenrelia.JPSPClient.JPSPClient;
import com.fenrelia.blog.BLog;
import com.fenrelia.utils.Useful;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Enumeration;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JApplet;

public class ConfigFile implements Cloneable
{
        /**
         * Line kinds; the values match the literals parseLine returns, so the switch in parseFile
         * can use these names.
         */
        final int   ERROR = -1;
        final int   SECTION = 0;
        final int   COMMENT = 1;
        final int   KEY_VALUE = 2;

        final String    STR_BLANK = "";
        final String    STR_NEWLINE = "\n";
        final String    STR_EQUALSIGN = "=";
        final String    STR_COMMENTSIGN = ";";
        final String    STR_OPENINGBRACKET = "[";
        final String    STR_CLOSINGBRACKET = "]";
        final char              CHR_SPACE = ' ';

        /**
         * When set, loading resolves the name against its code base and saving goes through
         * JPSPClient instead of a local file.
         */
        private JApplet applet = null;
        private Vector  vSections = null;
    /**
     * Last section found by getStringValue, so repeated reads from one section skip the linear
     * search.
     */
    private Section   sectionCache = null;
    private String  fileName = null;
    /**
     * Set only by the three-argument constructor; it decodes the file there and encodes bytes on
     * the applet save path.
     */
    private String  sCharEncoding;

    /**
     * Starts with no sections and no file name; sections are added later with addNewSection.
     */
    public ConfigFile()
    {
                vSections = new Vector();
    }

    public ConfigFile( String fileName) throws Exception
    {
                this( null, fileName, null);
    }

    /**
     * Resolves fileName against the applet's code base when there is one, otherwise as a classpath
     * resource relative to this class's package. It then parses with the encoding from
     * Useful.getCharEncoding, and reports any failure to open or parse, including a file with no
     * sections, as the same "CFG File not Found" exception.
     */
    public ConfigFile( JApplet japplet, String fileName, String sFileCharEncoding) throws Exception
        {
                InputStream             is = null;
        BufferedReader  br = null;
                URLConnection   uc = null;
        int responseCode = -1;

        applet = japplet;
                vSections = new Vector();

        sCharEncoding = Useful.getCharEncoding( sFileCharEncoding);
        try {
                        if ( fileName != null)
                                this.fileName = new String( fileName);
            else
                                this.fileName = "";

                        if ( applet != null) {
                                uc = ( new URL( applet.getCodeBase(), fileName)).openConnection();
                                // Disables URL caching so each load reads the current copy from
                                // the server.
                                uc.setUseCaches( false);
                                is = uc.getInputStream();

                // -1 means the status line could not be parsed; that is accepted
                if ( ( responseCode = getResponseCode1( uc)) != HttpURLConnection.HTTP_OK
                             && responseCode != -1) {
                    throw new Exception( "CFG File not Found, " + fileName);
                }
            }
            else
                                is = getClass().getResourceAsStream( fileName);
                        if ( is == null)
                                throw new Exception( "CFG File not Found, " + fileName);
        }
                catch ( Exception e)
                {
            // Catches both the explicit throws above and URL or I/O failures, so callers see one
            // message for every kind of open failure.
            throw new Exception( "CFG File not Found, " + fileName);
        }

                br = new BufferedReader( new InputStreamReader( is, sCharEncoding));

                try {
                        parseFile( br);
        }
                catch ( Exception e) {
            // The reader is closed on both the failure and the success path.
            br.close();
            throw new Exception( "CFG File not Found, " + fileName);
        }

                br.close();
        }

    /**
     * Reads with the platform default charset and swallows every error. A failing stream leaves
     * whatever sections were parsed before the failure, and a null stream leaves the object empty.
     */
    public ConfigFile( String fileName, InputStream is)
    {
        BufferedReader br = null;

                vSections = new Vector();

        if (fileName != null)
            this.fileName = new String(fileName);
        else
            this.fileName = "";

        if ( is != null) {
            try {
                br = new BufferedReader( new InputStreamReader( is));

                        parseFile( br);

                br.close();
                br = null;
            }
            catch ( Exception e)
            {}
        }

    }

    public void setApplet( JApplet japplet) {
        applet = japplet;
    }

    /**
     * Null or empty names are ignored and the current name is kept.
     */
    public void setName( String fileName)
    {
        if ( fileName != null && fileName.length() > 0)
            this.fileName = new String( fileName);
    }

    public int getNumberOfSections()
    {
        return vSections.size();
    }

    public String getFileName()
    {
        return new String( fileName);
    }

    // Parses the status code from the HTTP status line; returns -1 if it cannot be read.
    public int getResponseCode1( URLConnection uc) throws IOException {
        // Header field 0 is the status line. For "HTTP/1.1 200 OK" the first space is at 8, the
        // loop moves to 9, and substring(9, 12) gives 200. A missing line or a non-numeric code
        // falls into the catch and leaves -1.
        String  keyVal = uc.getHeaderField( 0);
        int             indx;
        int             responseCode = -1;

        try {
            indx = keyVal.indexOf( " ");
            while ( keyVal.charAt( indx) == ' ')
                indx++;
            responseCode = Integer.parseInt( keyVal.substring( indx, indx+3));
        }
        catch ( Exception e)
        {}

        return responseCode;
    }

    /**
     * The bracket test comes first, so "[a=b]" is a section. Lines matching none of the forms,
     * blank ones included, return -1 and parseFile skips them.
     */
    private int parseLine( String line)
    {
        int ret = -1;

        if (line.startsWith(STR_OPENINGBRACKET) && line.endsWith(STR_CLOSINGBRACKET))
        {
            ret = 0;
        }
        else if (line.startsWith(STR_COMMENTSIGN))
        {
            ret = 1;
        }
        else if (line.indexOf(STR_EQUALSIGN) != -1)
        {
            ret = 2;
        }

        return ret;
    }

    private String extractSectionName( String line)
    {
        // Drops the first and last characters, the brackets that parseLine already checked.
        return line.substring( 1, line.length()-1);
    }

    private void parseFile( BufferedReader br) throws Exception
    {
        Section section = null;
        String  buff;

                try {
            buff = br.readLine();

            while (buff != null)
            {
                // Only leading spaces are stripped; tabs and trailing spaces stay, so "k = v"
                // stores key "k " with value " v".
                buff = trimLeading(buff);

                switch (parseLine(buff))
                {
                    case SECTION:
                        section = new Section(extractSectionName(buff));
                        vSections.addElement(section);
                        break;
                    case COMMENT:
                        break;
                    case KEY_VALUE:
                        // Key/value lines before the first section header are dropped.
                        if (section != null)
                        {
                             // The key is the first '='-delimited token and the value is
                             // everything after the first '='. So "a=b=c" gives key "a" and value
                             // "b=c", and "a=" gives an empty value.
                             StringTokenizer tok = new StringTokenizer( buff,
                                                         STR_EQUALSIGN);

                             if (tok.countTokens() == 1)
                                 if (buff.indexOf(STR_EQUALSIGN) == buff.length()-1)
                                    section.setValue(tok.nextToken(), STR_BLANK);
                                 else
                                    section.setValue(tok.nextToken(),
                                             buff.substring((buff.indexOf(STR_EQUALSIGN)+1)));
                             // Runs only when there was more than one token; the branch above used
                             // up its single token, leaving the count at zero.
                             if (tok.countTokens() > 1)
                                    section.setValue(tok.nextToken(),
                                             buff.substring((buff.indexOf('=')+1)));
                        }
                        break;
                }
                buff = br.readLine();
            }
        }
        catch ( Exception e)
        {
            throw new Exception( "CFG File not Found, " + fileName);
        }

        // A source with no section headers counts as a failed load.
        if ( vSections.size() == 0)
            throw new Exception( "CFG File not Found, " + fileName);
    }

    private String trimLeading( String line)
    {
        String  ret = STR_BLANK;
        int     i = 0;

        // An all-space line yields the empty string.
        while (i < line.length())
            if (line.charAt(i) != CHR_SPACE)
            {
                ret = line.substring(i);
                break;
            }
            else
                i++;

        return ret;
    }

    public String getStringValue( String section, String keyname)
    {
        Section sect;

        // The cache is reused only when its name equals the request. A name with no section
        // returns null and keeps the previous cache.
        if ( sectionCache == null || !sectionCache.getName().equals( section)) {
            sect = getSection( section);
            if ( sect == null)
                return null;
            sectionCache = sect;
        }

        return sectionCache.getValue( keyname);
    }

        /**
         * Linear search in file order; with duplicate names the first one wins.
         */
        private Section getSection( String name)
        {
                Enumeration enm = null;
        Section s = null;

        if ( name == null)
            return null;

                enm = vSections.elements();
        while ( enm.hasMoreElements())
        {
            s = (Section)enm.nextElement();
            if ( s.getName().equals( name))
                return s;
        }

        return null;

        }

        public boolean sectionExist( String section)
        {
                if ( getSection( section) != null)
                        return true;

                return false;
        }

        /**
         * Names come in file order, in a new Vector the caller may change.
         */
        public Vector getSectionNames()
        {
                Vector vSectionNames = new Vector();
                int             i, i1 = vSections.size();

                for ( i = 0; i < i1; i++)
                        vSectionNames.addElement( ( ( Section)vSections.elementAt( i)).getName());

                return vSectionNames;
        }

        public void removeSectionEntry( String sect, String entry)
        {
                Section section;

                if (sect != null && entry != null)
                {
                        section = getSection(sect);
                        if (section != null)
                                section.removeEntry(entry);
                }
        }

    public void addSectionEntry( String sect, String entry, String value)
    {
        Section section;

                if (sect != null && entry != null)
        {
            section = getSection(sect);
            if (section != null)
                section.setValue(entry, value);
        }
    }

        /**
         * Inserts right after the section named by after, or appends when that name is null or
         * absent. An existing section with the same name is not checked for.
         */
        public void addNewSection( String after, String newSection)
    {
                Section s;
        int             i;

                if (newSection == null)
                        return;

                if ((s = getSection( after)) != null)
                {
                        i = vSections.indexOf(s);
                        vSections.insertElementAt(new Section(newSection), i+1);
                }
                else
                        vSections.addElement(new Section(newSection));
    }

    public void removeSection( String section)
    {
        Section s;

                if ((s = getSection( section)) != null)
                        vSections.removeElement(s);
                // Cleared even when nothing was removed, so getStringValue cannot return values
                // from a removed section.
                sectionCache = null;
    }

    /**
     * Returns names of the form parentName + "\" + path whose path has exactly levels
     * delimiter-separated parts. For parent "A", "A\B" matches levels 1 and "A\B\C" matches levels
     * 2, while "AB\C" fails because the text after "A" does not start with the delimiter.
     */
    public Vector getSubSectionNames( String parentName, int levels)
    {
                String  str = null;
        String  buffStr = null;
                Vector  vSectionNames = new Vector();
        int             i, i1 = 0;

                try {
                        i1 = vSections.size();
                        for ( i = 0; i < i1; i++) {
                                buffStr = ( ( Section)vSections.elementAt( i)).getName();
                                if ( buffStr.startsWith( parentName) && buffStr.length() > parentName.length()
                                         && ( str = buffStr.substring( parentName.length())).startsWith( MorphCfgDefines.STR_PATHDELIM)) {

                                         if ( ( new StringTokenizer( str.substring( 1), MorphCfgDefines.STR_PATHDELIM)).countTokens() == levels)
                                            vSectionNames.addElement( ( ( Section)vSections.elementAt( i)).getName());
                                }
                        }
                }
                catch ( Exception e)
                {
                        // Errors such as a null parentName are printed, and the names found so far
                        // are returned.
                        System.out.println( "getSubSectionNames " + e.getMessage());
        }

        return vSectionNames;
    }

    /**
     * A missing section is created only for a non-empty value, and it is appended at the end
     * because addNewSection cannot find it as an anchor. Otherwise updating an absent section does
     * nothing.
     */
    public void updateSectionEntry( String sect, String entry, String value)
    {
                Section section = getSection( sect);

                if (section == null && value != null && value.length()>0) {
            addNewSection( sect, sect);
            section = getSection( sect);
        }
                if ( section != null)
                        section.setValue( entry, value);
    }

        /**
         * Writes each section as a bracketed header, its key=value lines and a blank line. Keys
         * come out in Properties enumeration order, not the order they were read. Failures are
         * only printed, so callers get no signal.
         */
        public void saveFileToDisk()
        {
                Section                 section;
        int                             i, i1 = vSections.size();
                PrintWriter             out;
                Enumeration             enm;
        String                  str;
                JPSPClient              jBlService = null;
                ByteArrayOutputStream   baos = null;

        try {
                        if ( applet == null)
            {
                                // PrintWriter here uses the platform encoding and line separator,
                                // whereas the applet path encodes with sCharEncoding and writes
                                // "\n".
                                out = new PrintWriter( new FileOutputStream( fileName));
                for (i = 0; i < i1; i++)
                {
                        section = (Section)vSections.elementAt(i);
                                        out.println( STR_OPENINGBRACKET + section.getName() + STR_CLOSINGBRACKET);

                        enm = section.getEntryNames();
                        while (enm.hasMoreElements())
                        {
                                str = (String)enm.nextElement();
                                            out.println( str + STR_EQUALSIGN + section.getValue(str));
                        }
                        out.println( STR_BLANK);
                }

                out.flush();
                out.close();
            }
            else
                        {
                                jBlService = new JPSPClient( (byte) 4, null, new BLog( false));
                                baos = new ByteArrayOutputStream();
                for ( i = 0; i < i1; i++)
                        {
                        section = ( Section)vSections.elementAt( i);

                                    baos.write( ( STR_OPENINGBRACKET + section.getName() + STR_CLOSINGBRACKET + STR_NEWLINE).getBytes( sCharEncoding));

                        enm = section.getEntryNames();
                        while ( enm.hasMoreElements()) {
                                str = ( String)enm.nextElement();
                                            baos.write( ( str + STR_EQUALSIGN + section.getValue( str) + STR_NEWLINE).getBytes( sCharEncoding));
                        }

                                    baos.write( ( STR_NEWLINE).getBytes( sCharEncoding));
                }
                        // The whole file is built in memory first and sent in one call.
                        jBlService.saveFile( fileName, baos);

                baos.flush();
                baos.close();
                        baos = null;
                jBlService = null;
            }
        }
        catch (Exception e)
        {
                        System.out.println( "error during opening file! -> " + e.toString());
        }
        }

        /**
         * Inner class, so it reads the outer STR_BLANK and needs a ConfigFile instance to be
         * created.
         */
        public class Section implements Cloneable
        {
                        private String  sectionName;
                        private Properties sectionEntries;

                public Section(String name)
                {
                        sectionName = new String(name);
                        sectionEntries = new Properties();
                }

                public String getName()
                {
                        return sectionName;
                }

                public String getValue(String key)
                {
                        if (key != null)
                                return sectionEntries.getProperty(key);

                        return null;
                }

                /**
                 * A null value is stored as the empty string because Properties, being a
                 * Hashtable, rejects null values; a null key is ignored.
                 */
                public void setValue(String key, String value)
                {
                        if (key != null)
                        {
                                if (value != null)
                                        sectionEntries.put(key, value);
                                else
                                        sectionEntries.put(key, STR_BLANK);
                        }
                }

                /**
                 * Null or unknown keys are ignored.
                 */
                public void removeEntry(String key)
                {
                        if (key != null)
                                if (sectionEntries.get(key) != null)
                                        sectionEntries.remove(key);
                }

                public int countEntries()
                {
                    return sectionEntries.size();
                }

                public Enumeration getEntryNames()
                {
                    return sectionEntries.keys();
                }

        }

}
