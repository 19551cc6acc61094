/*
 * Paints an etched frame, gray then white one pixel right and down, with its top edge lowered
 * under a title, and then paints the children.
 */
package com.fenrelia.GuiCommon;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Panel;

/**
 * Panel framed by an etched rectangle, its title across the top border. A panel 2 px high draws
 * an etched line.
 */
public class BGroupBoxPanel extends Panel {
    protected String sTitle;

    public BGroupBoxPanel(String sTitle) {
      this.sTitle = sTitle;
    }

    public void setTitle(String sTitle) {
      this.sTitle = sTitle;
      repaint();
    }

    public void paint(Graphics g) {
      int w = getSize().width;
      int h = getSize().height;
      FontMetrics fm = g.getFontMetrics();
      // An ascent of 12 puts the frame top at y 6, so the edge runs through the title text; an
      // empty title keeps the top at 0.
      int y = (sTitle.length() > 0) ? fm.getAscent() / 2 : 0;

      g.setColor(Color.gray);
      g.drawRect(0, y, w - 2, h - y - 2);
      g.setColor(Color.white);
      g.drawRect(1, y + 1, w - 2, h - y - 2);
      if (sTitle.length() > 0) {
        g.setColor(getBackground());
        // Blanks 2 px on either side of the text drawn at x 8, so the border does not cross the
        // title.
        g.fillRect(6, 0, fm.stringWidth(sTitle) + 4, fm.getHeight());
        g.setColor(getForeground());
        g.drawString(sTitle, 8, fm.getAscent());
      }
      super.paint(g);
    }
}
