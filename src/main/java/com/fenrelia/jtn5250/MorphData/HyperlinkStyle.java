/*
 * Describes a hyperlink-category control by three settings: the text style used normally, the
 * highlight style, and the highlight color. Each of the two styles is raised, inserted or flat.
 * Setters ignore unknown style codes and null colors, and colors are copied on the way in and out.
 */
package com.fenrelia.jtn5250.MorphData;

import java.awt.Color;

public class HyperlinkStyle extends ControlStyle implements Cloneable
{
    public static final int   TEXT_STYLE_RAISED = 0;
    public static final int   TEXT_STYLE_INSERTED = 1;
    public static final int   TEXT_STYLE_FLAT = 2;

    public static final int   TEXT_STYLE_DEFAULT = TEXT_STYLE_RAISED;

    public static final int   HIGHLIGHT_STYLE_RAISED = 0;
    public static final int   HIGHLIGHT_STYLE_INSERTED = 1;
    public static final int   HIGHLIGHT_STYLE_FLAT = 2;

    public static final int   HIGHLIGHT_STYLE_DEFAULT = HIGHLIGHT_STYLE_RAISED;

    protected int             textStyle;
    protected int             highlightStyle;
    /**
     * Copies are made with new Color(rgb), which drops alpha, so the stored color is opaque.
     */
    protected Color           highlightColor;

    public HyperlinkStyle()
    {
        super(GENERAL_STYLE_HYPERLINK);
        textStyle = TEXT_STYLE_DEFAULT;
        highlightStyle = HIGHLIGHT_STYLE_DEFAULT;
        highlightColor = Color.red;
    }

    /**
     * Each part goes through its own setter, so an invalid part is skipped while the others still
     * change.
     */
    public void setStyle(int newTextStyle, int newHighlightStyle, Color hlColor)
    {
        setTextStyle(newTextStyle);
        setHighlightStyle(newHighlightStyle);
        setHighlightColor(hlColor);
    }

    public void setHighlightColor(Color hlColor)
    {
        if (hlColor != null)
            highlightColor = new Color(hlColor.getRGB());
    }

    public void setTextStyle(int newStyle)
    {
        switch (newStyle)
        {
            case TEXT_STYLE_RAISED:
                textStyle = TEXT_STYLE_RAISED;
                break;
            case TEXT_STYLE_INSERTED:
                textStyle = TEXT_STYLE_INSERTED;
                break;
            case TEXT_STYLE_FLAT:
                textStyle = TEXT_STYLE_FLAT;
                break;
        }
    }

    public void setHighlightStyle(int newStyle)
    {
        switch (newStyle)
        {
            case HIGHLIGHT_STYLE_RAISED:
                highlightStyle = HIGHLIGHT_STYLE_RAISED;
                break;
            case HIGHLIGHT_STYLE_INSERTED:
                highlightStyle = HIGHLIGHT_STYLE_INSERTED;
                break;
            case HIGHLIGHT_STYLE_FLAT:
                highlightStyle = HIGHLIGHT_STYLE_FLAT;
                break;
        }
    }

    public int getHighlightStyle()
    {
        return highlightStyle;
    }

    public int getTextStyle()
    {
        return textStyle;
    }

    public Color getHighlightColor()
    {
        return(new Color(highlightColor.getRGB()));
    }

    /**
     * This class does not override getStyle, so this returns the same value as getStyle().
     */
    public int getBasicStyle()
    {
        return super.getStyle();
    }

    /**
     * The general category is copied from this style along with the hyperlink fields.
     */
    public Object clone()
    {
        HyperlinkStyle newOne = new HyperlinkStyle();

        // With one int argument this resolves to ControlStyle.setStyle, not the three-argument
        // setStyle of this class.
        newOne.setStyle(getBasicStyle());
        newOne.textStyle = textStyle;
        newOne.highlightStyle = highlightStyle;
        newOne.highlightColor = new Color(highlightColor.getRGB());
        return newOne;
    }

        /**
         * The general category is not compared, and colors match by their RGB value.
         */
        public boolean equals(ControlStyle joStyle)
        {
                if (joStyle instanceof HyperlinkStyle)
                        if (textStyle == ((HyperlinkStyle)joStyle).textStyle &&
                                highlightStyle == ((HyperlinkStyle)joStyle).highlightStyle &&
                                highlightColor.getRGB() == ((HyperlinkStyle)joStyle).highlightColor.getRGB())
                    return true;
                return false;
        }
}
