package com.fenrelia.GuiCommon;

import com.fenrelia.utils.Useful;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Modal message box with an OK button, or Yes and No. The constructor returns when the box is
 * closed; iClosingButton then tells how: 1 OK, 3 Yes, 4 No (closing the window counts as No).
 */
public class BMsgBox extends Dialog implements ActionListener {
    public int iClosingButton = 4;
    protected Button btOK;
    protected Button btYes;
    protected Button btNo;

    /**
     * The box is centered on wndCenter, or on the screen when it is null.
     */
    public BMsgBox(Frame parent, Container wndCenter, String sMessage, boolean bYesNo) {
      super(parent, parent.getTitle(), true);
      setLayout(new BorderLayout());
      add(new Label(sMessage), BorderLayout.CENTER);
      Panel panButtons = new Panel(new FlowLayout());
      if (bYesNo) {
        btYes = new Button(GuiCommonResources.resGuiCommon.getString("IDS_YES"));
        btNo = new Button(GuiCommonResources.resGuiCommon.getString("IDS_NO"));
        btYes.addActionListener(this);
        btNo.addActionListener(this);
        panButtons.add(btYes);
        panButtons.add(btNo);
      }
      else {
        btOK = new Button(GuiCommonResources.resGuiCommon.getString("IDS_OK"));
        btOK.addActionListener(this);
        panButtons.add(btOK);
      }
      add(panButtons, BorderLayout.SOUTH);
      addWindowListener(new InnerWindowAdapter(this));
      pack();
      Useful.centerWindow(this, wndCenter);
      setVisible(true);
    }

    public void actionPerformed(ActionEvent e) {
      Object obj = e.getSource();
      if (obj == btOK)
        iClosingButton = 1;
      else if (obj == btYes)
        iClosingButton = 3;
      else
        iClosingButton = 4;
      dispose();
    }

    static class InnerWindowAdapter extends WindowAdapter {
      private final BMsgBox owner;

      InnerWindowAdapter(BMsgBox owner) {
        this.owner = owner;
      }

      public void windowClosing(WindowEvent e) {
        owner.iClosingButton = 4;
        owner.dispose();
      }
    }
}
