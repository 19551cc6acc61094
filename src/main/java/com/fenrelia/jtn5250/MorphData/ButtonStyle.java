/*
 * Holds the look of a button control, flat or 3D, on top of the general category that ControlStyle
 * keeps; the constructor fixes that category to the button one. getStyle and setStyle are
 * overridden to mean the button look, so getBasicStyle is how the inherited category is read.
 */
package com.fenrelia.jtn5250.MorphData;

public class ButtonStyle extends ControlStyle implements Cloneable
{
    public static final int   BUTTON_STYLE_FLAT = 0;
    public static final int   BUTTON_STYLE_3D = 1;

    public static final int   BUTTON_STYLE_DEFAULT = BUTTON_STYLE_3D;

    protected int             iStyle;

    public ButtonStyle()
    {
        super(GENERAL_STYLE_BUTTON);
        iStyle = BUTTON_STYLE_DEFAULT;
    }

    /**
     * Values other than the two look constants are ignored and the current look stays.
     */
    public void setStyle(int newStyle)
    {
        switch (newStyle)
        {
            case BUTTON_STYLE_FLAT:
                iStyle = BUTTON_STYLE_FLAT;
                break;
            case BUTTON_STYLE_3D:
                iStyle = BUTTON_STYLE_3D;
                break;
        }
    }

    public int getStyle()
    {
        return iStyle;
    }

    public int getBasicStyle()
    {
        return super.getStyle();
    }

    public Object clone()
    {
        // Built through the constructor, so the general category is set to the button one again
        // rather than copied.
        ButtonStyle newOne = new ButtonStyle();

        newOne.iStyle = iStyle;
        return newOne;
    }

        /**
         * Compares only the flat/3D look, and only against another ButtonStyle.
         */
        public boolean equals(ControlStyle joStyle)
        {
                if (joStyle instanceof ButtonStyle)
                        if (iStyle == ((ButtonStyle)joStyle).iStyle)
                                return true;
                return false;
        }
}
