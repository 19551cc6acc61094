package com.fenrelia.GuiCommon;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Panel;
import java.awt.SystemColor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Tree view: one line per shown node, indented by level, with a box marking a node that has
 * children ('-' open, '+' closed). A click selects the node and opens or closes it. The nodes
 * are built and walked without a display.
 */
public class BTreeCtrl extends Panel {
    protected BTreeNode root;
    protected BTreeNode nodeSelected;
    protected boolean   bDataOnly;      // true: the tree only holds data and takes no mouse input
    protected int       iLineHeight = 18;

    public BTreeCtrl() {
      this(false);
    }

    public BTreeCtrl(boolean bDataOnly) {
      this.bDataOnly = bDataOnly;
      if (!bDataOnly)
        addMouseListener(new InnerMouseAdapter(this));
    }

    public void setRoot(BTreeNode node) {
      root = node;
      nodeSelected = null;
    }

    public BTreeNode getRoot() {
      return root;
    }

    /**
     * Opens the node's ancestors so that it is shown, then selects it.
     */
    public void select(BTreeNode node) {
      for (BTreeNode n = (node == null) ? null : node.parent; n != null; n = n.parent)
        n.blOpened = true;
      selectNode(node);
    }

    /**
     * The selection hook: every selection, by code or by the mouse, comes through here.
     */
    public void selectNode(BTreeNode node) {
      nodeSelected = node;
      repaint();
    }

    public BTreeNode selected() {
      return nodeSelected;
    }

    public void redraw() {
      repaint();
    }

    public void paint(Graphics g) {
      FontMetrics fm = g.getFontMetrics();
      iLineHeight = fm.getHeight() + 2;
      paintNode(g, fm, root, 0, 0);
    }

    /**
     * Draws the node at line iLine and its shown children below it; returns the next free line.
     */
    protected int paintNode(Graphics g, FontMetrics fm, BTreeNode node, int iLevel, int iLine) {
      if (node == null)
        return iLine;
      int x = 4 + iLevel * 16;
      int y = iLine * iLineHeight;
      boolean bChilds = (node.vChilds != null && node.vChilds.size() > 0);
      g.setColor(getForeground());
      if (bChilds) {
        g.drawRect(x, y + iLineHeight / 2 - 4, 8, 8);
        g.drawLine(x + 2, y + iLineHeight / 2, x + 6, y + iLineHeight / 2);
        if (!node.blOpened)
          g.drawLine(x + 4, y + iLineHeight / 2 - 2, x + 4, y + iLineHeight / 2 + 2);
      }
      if (node == nodeSelected) {
        g.setColor(new Color(SystemColor.textHighlight.getRGB()));
        g.fillRect(x + 13, y, fm.stringWidth(node.sText) + 4, iLineHeight);
        g.setColor(new Color(SystemColor.textHighlightText.getRGB()));
      }
      g.drawString(node.sText, x + 15, y + 1 + fm.getAscent());
      iLine++;
      if (bChilds && node.blOpened)
        for (int i = 0; i < node.vChilds.size(); i++)
          iLine = paintNode(g, fm, (BTreeNode) node.vChilds.elementAt(i), iLevel + 1, iLine);
      return iLine;
    }

    /**
     * The node drawn at line iLine, or null; aiLine[0] counts down the lines still to walk.
     */
    protected BTreeNode nodeAtLine(BTreeNode node, int[] aiLine) {
      if (node == null)
        return null;
      if (aiLine[0]-- == 0)
        return node;
      if (node.blOpened && node.vChilds != null)
        for (int i = 0; i < node.vChilds.size(); i++) {
          BTreeNode found = nodeAtLine((BTreeNode) node.vChilds.elementAt(i), aiLine);
          if (found != null)
            return found;
        }
      return null;
    }

    static class InnerMouseAdapter extends MouseAdapter {
      private final BTreeCtrl owner;

      InnerMouseAdapter(BTreeCtrl owner) {
        this.owner = owner;
      }

      public void mousePressed(MouseEvent e) {
        BTreeNode node = owner.nodeAtLine(owner.root, new int[] {e.getY() / owner.iLineHeight});
        if (node == null)
          return;
        if (node.vChilds != null && node.vChilds.size() > 0)
          node.blOpened = !node.blOpened;
        owner.selectNode(node);
      }
    }
}
