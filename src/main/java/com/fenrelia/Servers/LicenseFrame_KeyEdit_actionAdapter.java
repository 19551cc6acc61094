/*
 * Forwards action events from the key field, fired when Enter is pressed, to
 * KeyEdit_actionPerformed on the given frame.
 */
package com.fenrelia.Servers;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class LicenseFrame_KeyEdit_actionAdapter implements ActionListener {
  LicenseFrame adaptee;

  LicenseFrame_KeyEdit_actionAdapter(LicenseFrame adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    adaptee.KeyEdit_actionPerformed(e);
  }
}
