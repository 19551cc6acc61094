package com.fenrelia.GuiCommon;

import java.awt.TextField;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * Text field that filters typed characters: with bAllowedSet true only the characters of sChars
 * are taken, with false those are refused. Control keys (backspace, delete, enter) always pass.
 */
public class BTextField extends TextField {
    protected String  sChars;
    protected boolean bAllowedSet;

    public BTextField(int iColumns, String sChars, boolean bAllowedSet) {
      super(iColumns);
      this.sChars = sChars;
      this.bAllowedSet = bAllowedSet;
      addKeyListener(new InnerKeyAdapter(this));
    }

    static class InnerKeyAdapter extends KeyAdapter {
      private final BTextField owner;

      InnerKeyAdapter(BTextField owner) {
        this.owner = owner;
      }

      public void keyTyped(KeyEvent e) {
        char ch = e.getKeyChar();
        if (!Character.isISOControl(ch) && (owner.sChars.indexOf(ch) >= 0) != owner.bAllowedSet)
          e.consume();
      }
    }
}
