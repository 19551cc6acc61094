/*
 * Abstract base for control looks that holds only the general category, button or hyperlink, which
 * ButtonStyle and HyperlinkStyle each fix in their constructors. Subclasses supply comparison,
 * copying and getBasicStyle.
 */
package com.fenrelia.jtn5250.MorphData;

public abstract class ControlStyle implements Cloneable
{
    public static final int GENERAL_STYLE_BUTTON = 0;
    public static final int GENERAL_STYLE_HYPERLINK = 1;

    public static final int GENERAL_STYLE_DEFAULT = GENERAL_STYLE_BUTTON;

    protected int           iStyleID;

    /**
     * Unknown categories fall back to the button default here, while setStyle below ignores them
     * and keeps the current value.
     */
    public ControlStyle(int newStyle)
    {
        switch (newStyle)
        {
            case GENERAL_STYLE_BUTTON:
                iStyleID = GENERAL_STYLE_BUTTON;
                break;
            case GENERAL_STYLE_HYPERLINK:
                iStyleID = GENERAL_STYLE_HYPERLINK;
                break;
            default:
                iStyleID = GENERAL_STYLE_DEFAULT;
                break;
        }
    }

    public void setStyle(int newStyle)
    {
        switch (newStyle)
        {
            case GENERAL_STYLE_BUTTON:
                iStyleID = GENERAL_STYLE_BUTTON;
                break;
            case GENERAL_STYLE_HYPERLINK:
                iStyleID = GENERAL_STYLE_HYPERLINK;
                break;
        }
    }

    public int getStyle()
    {
        return iStyleID;
    }

    /**
     * Takes a ControlStyle, so it overloads rather than overrides Object.equals and is chosen only
     * for ControlStyle-typed arguments.
     */
    public abstract boolean equals(ControlStyle newStyle);

    public abstract Object clone();

    public abstract int getBasicStyle();

}
