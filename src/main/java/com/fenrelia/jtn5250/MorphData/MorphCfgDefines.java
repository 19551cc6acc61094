/*
 * Shared constants for the configuration UI: toolbar size and button labels, tree control limits,
 * message and label texts, file names, delimiters and colors. getButtonName is the only method; it
 * maps a 1-based Integer to one of the ButtonNames labels and builds its lookup table on first
 * use.
 */
package com.fenrelia.jtn5250.MorphData;

import java.util.Hashtable;

public class MorphCfgDefines
{

    public static final String  STR_BTN_DEFAULT = "Default";
    public static final String  STR_BTN_APPLY = "Apply";

    /**
     * TB_NUM_OF_BUTTONS equals the ten entries of ButtonNames and sizes htButtonNames.
     */
    public static final int   TB_WIDTH = 70;
    public static final int   TB_HEIGHT = 350;
    public static final int   TB_NUM_OF_BUTTONS = 10;
    public static final int   TB_BORDER_WIDTH = 2;

    /**
     * The order of these labels sets the keys getButtonName uses: index i here is key i+1.
     */
    public static final String[] ButtonNames = { "General",
                                                "Input fields",
                                                "Plain text",
                                                "Menus",
                                                "Function keys",
                    "Subfile",
                    "Subfile options",
                    "Titles",
                    "Panels",
                    "Popup windows"};
    /**
     * Filled by getButtonName and empty until its first call.
     */
    protected static Hashtable  htButtonNames = new Hashtable( TB_NUM_OF_BUTTONS);

    public static final int     TREE_CTRL_WIDTH = 500;
    public static final int     TREE_CTRL_HEIGHT = 200;

    public static final String  STR_NEWNODENAME = "Item";
    public static final int     MAX_NUMBER_OF_NEW_NODES = 25;

    /**
     * Each of these texts holds an embedded "\n" that splits it into two lines.
     */
    public static final String  MSG_FILEERR1 = "Unable to read a configuration file!\nThe default copy will be loaded instead.";
    public static final String  MSG_FILEERR2 = "Bad data in the configuration file!\nThis property will be unavalable.";
    public static final String  MSG_FILEERR3 = "Unable to read a configuration file!\nLoad aborted.";

    public static final String  MSG_FILEERR4 = "Can not find some image(s)!";

    /**
     * These texts have no subject of their own, so on their own they read as sentence fragments.
     */
    public static final String  MSG_OUTOFRANGEERR1 =     "must be in the range";
    public static final String  MSG_OUTOFRANGEERR2 = "The allowed max number of new items is";

    public static final String  MSG_VALUEERR1 = "is not defined!";
    public static final String  MSG_VALUEERR2 = "has invalid value!";
    public static final String  MSG_VALUEERR3 = "This name is already in use!";
    public static final String  MSG_VALUEERR4 = "Input rules violation!";

    public static final String  MSG_EQUATIONERR1 = "must be lower than";
    public static final String  MSG_EQUATIONERR2 = "must be lower or equal to";
    public static final String  MSG_EQUATIONERR3 = "must be different from";

    public static final String  MSG_ERROR1 =             "The default values for current selection not found.";

    public static final String  STR_MESSAGETITLE1 = "Error";
    public static final String  STR_MESSAGETITLE2 = "Error: missing file(s)";

    /**
     * Three components each, in the 0..255 range.
     */
    public static final int[]       COLOR_HELP_BACKGR = { 0, 0, 0};
    public static final int[]       COLOR_HELP_FOREGR = { 255, 255, 255};
    public static final int         HELP_PANEL_HEIGHT = 50;
    public static final int         HELPTXT_HORIZ_OFFSET = 120;
    public static final int         HELPTXT_VERT_OFFSET = 15;
    public static final int         HELPTXT_LINE_SPACING = 11;

    /**
     * The path and base names carry no extension, which STR_CONFIGFILEEXTENTION holds separately.
     * The path uses '/' while STR_PATHDELIM is a backslash.
     */
    public static final String  STR_USERDIRPATH = "Morphcfg/Users/";
    public static final String  STR_DEFAULTCONFIG = "Morphdefaults";
    public static final String  STR_CONFIGFILENAME = "Morphconfig";
    public static final String  STR_CONSTCONFIGFILENAME = "Morphconst";
    public static final String  STR_CONFIGFILEEXTENTION = ".cfg";
    /**
     * Single-element char array from which STR_TOKENDELIM is built as a one-character string.
     */
    static final char[]         data = { 182};
    public static final String  STR_TOKENDELIM = new String( data);
    /**
     * A single backslash; ConfigFile.getSubSectionNames splits section names on it to count
     * nesting levels.
     */
    public static final String  STR_PATHDELIM = "\\";
    public static final char    CHAR_NODEMARKER = '*';
    public static final String  STR_HELPTOKENDELIM = "_";

    /**
     * A single character, distinct from STR_NEWLINE and STR_CR.
     */
    public static final String  STR_NEWLINE_REPLACE = "\u00b1";
    public static final String  STR_NEWLINE = "\n";
    public static final String  STR_CR = "\r";

    public static final String  STR_TREEIMAGEFILE = "Treeitems.gif";
    public static final String  STR_HELPIMAGEFILE = "Help.jpg";
    public static final String  STR_WIZARDIMAGEFILE = "Boslogo.jpg";
    public static final String  STR_PALETTEIMAGEFILE = "Palette.jpg";

    public static final String  STYLE_BOLD = "Bold";
    public static final String  STYLE_PLAIN = "Plain";
    public static final String  STYLE_ITALIC = "Italic";
    public static final String  STYLE_BOLDITALIC = "Bold Italic";

    /**
     * Four titles; the first ends with a trailing space.
     */
    public static final String[] SA_COLORTABLETITLES = { "Host screen attribute ",
                                                        "Translate",
                                                        "Text colors",
                                                        "Transparent"};

    public static final String  STR_INPUT = "Input field";
    public static final String  STR_BUTTON = "Button";
    public static final String  STR_OUTPUT = "Output field";
    public static final String  STR_PLAINTEXT = "Plain text";
    public static final String  STR_PRIMARYTITLE = "Primary title";
    public static final String  STR_SECONDARYTITLE = "Secondary title";
    public static final String  STR_MENU = "Menu";
    public static final String  STR_SUBFILEOPT = "Subfile options";
    public static final String  STR_SUBFILEHEADER = "Header";
    public static final String  STR_SUBFILEDATA = "Data field";
    public static final String  STR_SUBFILEEDIT = "Edit field";
    public static final String  STR_MESSAGELINE = "Message Line";

    /**
     * Labels are numbered, not named. STRING28 repeats the text of STRING15, and STRING18 and
     * STRING19 repeat SA_COLORTABLETITLES[1] and [3], so changing one text does not change its
     * twin.
     */
    public static final String      STRING1  =   "Ok";
    public static final String      STRING2  =   "Cancel";
    public static final String      STRING3  =   "<< Back";
    public static final String      STRING4  =   "Next >>";
    public static final String      STRING5  =   "Preview";

    public static final String      STRING6  =    "More colors...";
    public static final String      STRING7  =    "Mouse over sensitive";
    public static final String      STRING8  =   "Yes";
    public static final String      STRING9  =    "No";
    public static final String      STRING10 =    "3D button style";
    public static final String      STRING11 =    "Raised";
    public static final String      STRING12 =    "Inserted";
    public static final String      STRING13 =   "Flat";
    public static final String      STRING14 =    "Hyperlink Style Wizard";
    public static final String      STRING15 =   "Highlighted color";
    public static final String      STRING16 =    "Step";
    public static final String      STRING17 =    "Custom color";
    public static final String      STRING18 =    "Translate";
    public static final String      STRING19 =    "Transparent";
    public static final String      STRING20 =    "Text foreground";
    public static final String      STRING21 =    "Text background";
    public static final String      STRING22 =    "Color table settings";
    public static final String      STRING23 =    "Load default settings";
    public static final String      STRING24 =    "Current property";
    public static final String      STRING25 =    "All properties";
    public static final String      STRING26 =    "Text style";
    public static final String      STRING27 =   "Highlight style";
    public static final String      STRING28 =    "Highlighted color";
    public static final String      STRING29 =    "Finish";

    /**
     * Full-sentence help texts, unlike the short labels above.
     */
    public static final String      STRING30 =    "Select Yes if you want the element to change shape when the mouse pointer is on it.";
    public static final String      STRING31 =    "Select a Text style.  This is how the element will look when the mouse pointer is not on it.";
    public static final String      STRING32 =    "Select a Highlight style.  This is how the element will look when the mouse pointer is on it.";
    public static final String      STRING33 =    "Select a Highlighted color.  The element will turn the selected color when the mouse pointer is on it. Click More for additional colors.";

        /**
         * Split across two source lines only by string concatenation; the value is one line of
         * text.
         */
        public static final String      STRING34 =    "Define the subfile data-columns here.  More than one divider can be defined.  Enter the column number where the divider will be set.  " +
                        "Separate numbers with a semi-colon (;).  Column numbers must be between 1 and 132.  Select the checkbox if the dividers will also be applied to folded subfiles.";
        public static final String      STRING35 =    "Columns...";
    public static final String      STRING36 =    "Columns definition ";


    /**
     * Fills the table once, on the first call, with keys 1..10 mapped to ButtonNames[key-1], so
     * key 1 gives "General" and key 10 gives "Popup windows". Any key outside that range gives the
     * empty string rather than null.
     */
    public static String getButtonName( Integer key) {
        int     i = 0;

        if ( htButtonNames.isEmpty()) {
            // Keys start at 1, so ButtonNames[i-1] is read.
            for ( i = 1; i <= ButtonNames.length; i++)
                htButtonNames.put( new Integer( i), ButtonNames[ i-1]);
        }
        
        Object  retValue = htButtonNames.get( key);
        return ( ( retValue != null) ? ( String)retValue : "");
    }

}
