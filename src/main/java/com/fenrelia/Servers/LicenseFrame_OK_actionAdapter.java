/*
 * Forwards the OK button's action events to OK_actionPerformed on the given frame, which parses
 * the typed key and reruns licensing.
 */
package com.fenrelia.Servers;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class LicenseFrame_OK_actionAdapter implements ActionListener {
  LicenseFrame adaptee;

  LicenseFrame_OK_actionAdapter(LicenseFrame adaptee) {
    this.adaptee = adaptee;
  }
    public void actionPerformed(ActionEvent e) {
    adaptee.OK_actionPerformed(e);
  }
}
