package com.fenrelia.Resources.JdtfResources;

/**
 * <p>Description: Default english messages for JDTF</p>
 */
public abstract class JDTFMsg_en extends  JDTFMsg{
  public JDTFMsg_en() {
  }
  public Object handleGetObject(String key) {
    return null;
    
  }
}
