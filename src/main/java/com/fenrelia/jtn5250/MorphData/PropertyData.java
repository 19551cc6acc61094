/*
 * Holds the string lists that describe a set of properties: labels, current values, defaults,
 * minimums, maximums, help, input rules and preview. Constructors fill them either by splitting
 * delimited strings with setVector or by cloning given vectors. Getters hand out shallow clones,
 * so callers cannot change the stored lists through them. Helpers fold multiline text into one
 * line with a "±" separator and split it back. getControlStyle reads the first entries of Values
 * to build a button or hyperlink style.
 */
package com.fenrelia.jtn5250.MorphData;

import java.awt.Color;
import java.util.StringTokenizer;
import java.util.Vector;

//***************************************************************************************************************************
// Class PropertyData
//
// holds Labels + data values associated, with them.
//

public class PropertyData {


    /**
     * Every constructor gives each of these eight fields its own Vector, so none of them is null
     * afterwards. Nothing here makes the lists the same length.
     */
    private Vector Labels;
    private Vector Values;
    private Vector DefaultValues;
    private Vector MinValues;
    private Vector MaxValues;
    private Vector Help;
    private Vector InputRules;
    private Vector Preview;


    public PropertyData() {

        Labels = new Vector();
        Values = new Vector();
        MinValues = new Vector();
        MaxValues = new Vector();
        DefaultValues = new Vector();
        Help = new Vector();

        InputRules = new Vector();
        Preview = new Vector();

    }

//Copy Constructor
    public PropertyData(PropertyData toCopy) {

        if (toCopy != null) {
            // Each getter returns a clone, so the new object shares no list with toCopy, though
            // both still point to the same element objects.
            Labels = toCopy.getLabels();
            Values = toCopy.getValues();
            DefaultValues = toCopy.getDefaultValues();

            MinValues = toCopy.getMinValues();
            MaxValues = toCopy.getMaxValues();

            Help = toCopy.getHelp();
            InputRules = toCopy.getInputRules();
            Preview = toCopy.getPreview();
        } else {

            Labels = new Vector();
            Values = new Vector();
            DefaultValues = new Vector();
            MinValues = new Vector();
            MaxValues = new Vector();

            Help = new Vector();

            InputRules = new Vector();
            Preview = new Vector();
        }

    }


    public PropertyData(String sLabels, String sValues, String sMinValues, String sMaxValues,
                        String sHelp, String sInputRules, String sPreview) {

        Labels = new Vector();
        Values = new Vector();

        DefaultValues = new Vector();

        MinValues = new Vector();
        MaxValues = new Vector();

        Help = new Vector();

        InputRules = new Vector();
        Preview = new Vector();

        setVector(sLabels, Labels, MorphCfgDefines.STR_TOKENDELIM);
        setVector(sValues, Values, MorphCfgDefines.STR_TOKENDELIM);
        // This constructor takes no defaults string, so DefaultValues is parsed from sValues too
        // and starts as a separate list with the same content as Values.
        setVector(sValues, DefaultValues, MorphCfgDefines.STR_TOKENDELIM);


        setVector(sMinValues, MinValues, MorphCfgDefines.STR_TOKENDELIM);
        setVector(sMaxValues, MaxValues, MorphCfgDefines.STR_TOKENDELIM);

        // Help entries are split on underscores rather than on STR_TOKENDELIM, so an underscore
        // inside help text ends that entry.
        setVector(sHelp, Help, "_");       // special tag
        setVector(sInputRules, InputRules, MorphCfgDefines.STR_TOKENDELIM);
        setVector(sPreview, Preview, MorphCfgDefines.STR_TOKENDELIM);


    }


    public PropertyData(String sLabels, String sValues, String sMinValues, String sMaxValues,
                        String sDefaultValues, String sHelp, String sInputRules, String sPreview) {

        Labels = new Vector();
        Values = new Vector();

        DefaultValues = new Vector();

        MinValues = new Vector();
        MaxValues = new Vector();

        Help = new Vector();

        InputRules = new Vector();
        Preview = new Vector();

        setVector(sLabels, Labels, MorphCfgDefines.STR_TOKENDELIM);
        setVector(sValues, Values, MorphCfgDefines.STR_TOKENDELIM);

        setVector(sDefaultValues, DefaultValues, MorphCfgDefines.STR_TOKENDELIM);

        setVector(sMinValues, MinValues, MorphCfgDefines.STR_TOKENDELIM);
        setVector(sMaxValues, MaxValues, MorphCfgDefines.STR_TOKENDELIM);

        setVector(sHelp, Help, "_");       // special tag
        setVector(sInputRules, InputRules, MorphCfgDefines.STR_TOKENDELIM);
        setVector(sPreview, Preview, MorphCfgDefines.STR_TOKENDELIM);

    }


    public PropertyData(Vector vtLabels, Vector vtValues, Vector vtMinValues, Vector vtMaxValues, Vector vtDefaultValues,
                        Vector vtHelp, Vector vtInputRules, Vector vtPreview) {

        if (vtLabels == null && vtValues == null && vtMinValues == null && vtMaxValues == null &&
                vtDefaultValues == null && vtHelp == null && vtInputRules == null && vtPreview == null) {
            Labels = new Vector();
            Values = new Vector();

            DefaultValues = new Vector();

            MinValues = new Vector();
            MaxValues = new Vector();

            Help = new Vector();

            InputRules = new Vector();
            Preview = new Vector();
        } else {
            // All eight arguments null gives an empty record; otherwise every argument is cloned,
            // so passing some nulls together with non-null vectors throws NullPointerException.
            Labels = (Vector) vtLabels.clone();
            Values = (Vector) vtValues.clone();

            DefaultValues = (Vector) vtDefaultValues.clone();

            MinValues = (Vector) vtMinValues.clone();
            MaxValues = (Vector) vtMaxValues.clone();

            Help = (Vector) vtHelp.clone();
            InputRules = (Vector) vtInputRules.clone();
            Preview = (Vector) vtPreview.clone();
        }
    }


    public PropertyData(Vector vtLabels, Vector vtValues, Vector vtMinValues, Vector vtMaxValues,
                        Vector vtHelp, Vector vtInputRules, Vector vtPreview) {
        if (vtLabels == null && vtValues == null && vtMinValues == null && vtMaxValues == null &&
                vtHelp == null && vtInputRules == null && vtPreview == null) {
            Labels = new Vector();
            Values = new Vector();

            DefaultValues = new Vector();

            MinValues = new Vector();
            MaxValues = new Vector();

            Help = new Vector();

            InputRules = new Vector();
            Preview = new Vector();
        } else {
            Labels = (Vector) vtLabels.clone();
            Values = (Vector) vtValues.clone();

            // As in the seven-string constructor, defaults start as a clone of the given values.
            DefaultValues = (Vector) vtValues.clone();

            MinValues = (Vector) vtMinValues.clone();
            MaxValues = (Vector) vtMaxValues.clone();

            Help = (Vector) vtHelp.clone();
            InputRules = (Vector) vtInputRules.clone();
            Preview = (Vector) vtPreview.clone();
        }
    }


    // copies the data of another PropertyData
    public void setData(PropertyData toCopy) {

        // A null source keeps the current data; otherwise every list is replaced by a fresh clone
        // from the source.
        if (toCopy == null) return;

        Labels = toCopy.getLabels();
        Values = toCopy.getValues();
        MinValues = toCopy.getMinValues();
        MaxValues = toCopy.getMaxValues();
        DefaultValues = toCopy.getDefaultValues();

        Help = toCopy.getHelp();
        InputRules = toCopy.getInputRules();
        Preview = toCopy.getPreview();

    }

    public void UpdateValues(String sValues) {

        // Refills the existing Values vector in place. A null string leaves Values unchanged,
        // while an empty string empties it.
        setVector(sValues, Values, MorphCfgDefines.STR_TOKENDELIM);

    }

    public void UpdateValues(Vector vtValues) {

        // Replaces Values with a clone; a null vector is ignored.
        if (vtValues != null)
            Values = (Vector) vtValues.clone();

    }


    public static void setVector(String sStr, Vector vtVectorToMap, String sToken) {

        if (sStr == null || vtVectorToMap == null || sToken == null)
            return;
        // Clearing comes after the null checks, so a null string leaves the old contents in place.
        vtVectorToMap.removeAllElements();

        if (sStr.length() == 0) return;

        // StringTokenizer treats each character of sToken as a delimiter and skips empty tokens,
        // so repeated and trailing delimiters are lost. Only a leading empty entry is kept, by the
        // startsWith check. With "_", the string "_a__b_" gives "", "a", "b".
        StringTokenizer st = new StringTokenizer(sStr, sToken);
        if (sStr.startsWith(sToken)) {
            vtVectorToMap.addElement("");
        }
        while (st.hasMoreTokens()) {
            String sTemp = st.nextToken();
            vtVectorToMap.addElement(sTemp);
        }
    }


    final public Vector getLabels() {
        // Shallow clone: the list is new but its elements are shared.
        return (Vector) Labels.clone();
    }


    public Vector getValues() {
        return (Vector) Values.clone();
    }

    public Vector getMinValues() {
        return (Vector) MinValues.clone();
    }

    public Vector getMaxValues() {
        return (Vector) MaxValues.clone();
    }

    public Vector getHelp() {
        return (Vector) Help.clone();
    }

    public Vector getDefaultValues() {
        return (Vector) DefaultValues.clone();
    }

    public Vector getInputRules() {
        return (Vector) InputRules.clone();
    }

    public Vector getPreview() {
        return (Vector) Preview.clone();
    }


    public void ClearData() {

        // Empties the existing vectors in place instead of allocating new ones.
        Labels.removeAllElements();
        Values.removeAllElements();

        MinValues.removeAllElements();
        MaxValues.removeAllElements();

        DefaultValues.removeAllElements();

        Help.removeAllElements();

        InputRules.removeAllElements();
        Preview.removeAllElements();


    }


    //************************************************************************************************************
    // methods for use with multiline text boxes
    // replace characters to display and back to be separated
    public Vector SplitTextValueToLines(int nIndex) {

        Vector vtTemp = new Vector();
        // An index past the end gives an empty list; nIndex is expected to be zero or more.
        if (Values.isEmpty() || Values.size() <= nIndex)
            return vtTemp;

        String sTemp =
                new String((String) Values.elementAt(nIndex));


        // This is the same separator that toSingleLine puts in place of line breaks. Empty lines
        // are dropped, so "a±±b" gives "a" and "b".
        String sSepar = "\u00b1";

        int index1 = 0;
        StringTokenizer st =
                new StringTokenizer(sTemp, sSepar);

        int num = st.countTokens();


        for (int x = 0; x < num; x++)
            vtTemp.addElement(st.nextToken());


        return vtTemp;
    }


    public String toSingleLine(String sStr) {

        // Line breaks become "±" first, and then any carriage returns are removed. Trace for
        // "a\r\nb": splitting on "\n" gives "a\r" and "b", which are joined as "a\r±b". Removing
        // "\r" then gives "a±b". Blank lines collapse, so "a\n\nb" also ends up as "a±b".
        String sNew = replaceChar(sStr, "\n", "\u00b1");
        sNew = removeChar(sNew, "\r");

        return sNew;
    }

    public String replaceChar(int nIndex, String sDelChars, String sNewChars) {

        String sTemp = "";
        // An out-of-range index returns an empty string rather than throwing.
        if (Values.isEmpty() || Values.size() <= nIndex)
            return sTemp;

        return replaceChar((String) Values.elementAt(nIndex), sDelChars, sNewChars);

    }


    public String replaceChar(String sStr, String sDelChars, String sNewChars) {


        int nIndex = 0;
        // Each character of sDelChars is a delimiter, and any run of them becomes a single
        // sNewChars. Leading and trailing runs are dropped: "\nx\n\ny" with "±" gives "x±y".
        StringTokenizer st =
                new StringTokenizer(sStr, sDelChars);

        int num = st.countTokens();
        String sTemp = new String();
        // With no tokens, meaning empty input or input made only of delimiters, the input comes
        // back unchanged.
        if (num == 0) return sStr;

        sTemp = st.nextToken();
        for (int x = 1; x < num; x++) {
            sTemp = (sTemp + sNewChars + st.nextToken());
        }

        return sTemp;

    }

    public String removeChar(String sStr, String sDelChars) {

        int nIndex = 0;
        // Works like replaceChar, but the pieces are joined with nothing between them. Input made
        // only of delimiters is returned unchanged.
        StringTokenizer st =
                new StringTokenizer(sStr, sDelChars);

        int num = st.countTokens();
        String sTemp = new String();
        if (num == 0) return sStr;

        sTemp = st.nextToken();
        for (int x = 1; x < num; x++) {
            sTemp = (sTemp + st.nextToken());
        }

        return sTemp;

    }


    // builds a control style from the values; null if none or on error
    public ControlStyle getControlStyle() {

        // Values[0] chooses the kind: "Button" or "Hyperlink". Any other kind, or an empty Values
        // list, returns null.
        ControlStyle newStyle = null;
        try {
            if (!Values.isEmpty()) {
                String sNodeData = (String) Values.elementAt(0);


                if (sNodeData.equals("Button")) {
                    newStyle = (ControlStyle) new ButtonStyle();

                    // Values[1] sets the button style: "Flat" gives 0, and "3D" or any other text
                    // gives 1.
                    sNodeData = (String) Values.elementAt(1);
                    if (sNodeData.equals("Flat")) {
                        newStyle.setStyle(0);
                    } else if (sNodeData.equals("3D")) {
                        newStyle.setStyle(1);
                    } else {
                        ((ButtonStyle) newStyle).setStyle(1);
                    }

                } else if (sNodeData.equals("Hyperlink")) {

                    newStyle = (ControlStyle) new HyperlinkStyle();

                    // Values[3] must be a decimal integer; Color uses its low 24 bits as RGB, so
                    // "16711680" gives pure red. A missing entry or a non-numeric entry throws,
                    // and the catch below turns that into a null result.
                    Color selectColor = new Color(Integer.parseInt((String) Values.elementAt(3)));

                    int nActive;
                    int nInactive;

                    // Values[1] sets the active look and Values[2] the inactive look: "Raised"
                    // gives 0, "Inserted" gives 1, "Flat" gives 2, and unknown text falls back to
                    // 0.
                    if (((String) Values.elementAt(1)).equals("Raised")) nActive = 0;

                    else if (((String) Values.elementAt(1)).equals("Inserted")) nActive = 1;
                    else if (((String) Values.elementAt(1)).equals("Flat")) nActive = 2;
                    else nActive = 0;

                    if (((String) Values.elementAt(2)).equals("Raised")) nInactive = 0;
                    else if (((String) Values.elementAt(2)).equals("Inserted")) nInactive = 1;
                    else if (((String) Values.elementAt(2)).equals("Flat")) nInactive = 2;
                    else nInactive = 0;

                    ((HyperlinkStyle) newStyle).setStyle(nActive, nInactive, selectColor);

                }
            }
        } catch (Exception e) {
            return null;
        }

        return newStyle;
    }

}
