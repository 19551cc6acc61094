package com.fenrelia.GuiCommon;

import java.awt.Panel;

/**
 * One page of a BPropertySheet; its caption is the text of its tab.
 */
public class BPropertyPage extends Panel {
    public String sCaption = "";
}
