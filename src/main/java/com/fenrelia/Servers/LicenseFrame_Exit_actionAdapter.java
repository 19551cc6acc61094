/*
 * Forwards the Exit button's action events to Exit_actionPerformed on the given frame, which ends
 * the process.
 */
package com.fenrelia.Servers;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class LicenseFrame_Exit_actionAdapter implements ActionListener {
  LicenseFrame adaptee;

  LicenseFrame_Exit_actionAdapter(LicenseFrame adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    adaptee.Exit_actionPerformed(e);
  }
}
