package com.fenrelia.GuiCommon;

import java.util.Vector;

/**
 * One node of a BTreeCtrl: its text, id and image index, whether it shows its children, its
 * parent and its children. vChilds stays null until the first child is added.
 */
public class BTreeNode {
    public String     sText;
    public int        iId;
    public int        iImage;
    public boolean    blOpened;
    public BTreeNode  parent;
    public Vector     vChilds;

    public BTreeNode() {
    }

    /**
     * The tree is the one that draws the node; a node needs nothing from it.
     */
    public BTreeNode(BTreeCtrl tree, int id, boolean blOpened, int iImage, String sText) {
      this.iId = id;
      this.blOpened = blOpened;
      this.iImage = iImage;
      this.sText = sText;
    }

    public void add(BTreeNode child) {
      if (vChilds == null)
        vChilds = new Vector();
      vChilds.addElement(child);
      child.parent = this;
    }

    public void remove(BTreeNode child) {
      if (vChilds != null && vChilds.removeElement(child))
        child.parent = null;
    }
}
