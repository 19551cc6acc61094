/*
 * Abstract ResourceBundle base for the message catalog; its lookup returns null for every key.
 */
package com.fenrelia.Resources.JdtfResources;

import java.util.ResourceBundle;

/**
 * <p>Description: Contains message catalog.</p>
 */
public abstract class JDTFMsg extends ResourceBundle {
  public JDTFMsg() {
  }
  public Object handleGetObject(String key) {
    return null;
  }
}
