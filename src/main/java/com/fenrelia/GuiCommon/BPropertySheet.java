package com.fenrelia.GuiCommon;

import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.awt.Panel;
import java.util.Vector;

/**
 * Panel of pages, one shown at a time, chosen by the TabSelector strip at its top. vIds and
 * vPages hold one entry per tab, in tab order.
 */
public class BPropertySheet extends Panel {
    public Vector vIds   = new Vector();
    public Vector vPages = new Vector();   // BPropertyPage

    /**
     * Shows page iPage and hides the others.
     */
    public void selectPage(int iPage) {
      for (int i = 0; i < vPages.size(); i++)
        ((BPropertyPage) vPages.elementAt(i)).setVisible(i == iPage);
      validate();
    }

    public void selectPageAndFocus(int iPage) {
      selectPage(iPage);
      ((BPropertyPage) vPages.elementAt(iPage)).requestFocus();
    }

    /**
     * A Panel has no focus owner of its own: this is the component that holds the keyboard focus.
     */
    public Component getFocusOwner() {
      return KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
    }
}
