/*
 * Draws a row of tab headers for the parent BPropertySheet and turns clicks and arrow keys into
 * page selection. fillWidthArray measures each page caption into vTabWidths, and calcSize sums
 * those widths to size the panel. paint and the mouse handler both walk vTabWidths from left to
 * right, so the widths must be filled before either runs. The parent must be a BPropertySheet; its
 * vIds and vPages are read by the same index as vTabWidths. iSelectedTab is the shared state that
 * the listeners change and paint reads.
 */
package com.fenrelia.GuiCommon;

import com.fenrelia.utils.Useful;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Panel;
import java.awt.SystemColor;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

class TabSelector extends Panel {
    /**
     * Integer pixel widths, one per page in sheet order; fillWidthArray rebuilds the list whenever
     * it can get a Graphics.
     */
    protected Vector vTabWidths   = new Vector(); // vector, describing widths of every tab
    protected int    iSelectedTab = 0;            // index of selected tab

    public TabSelector() {
      // Each of the three listeners is a static nested class that holds this panel as owner and
      // changes its fields directly.
      addMouseListener (new InnerMouseAdapter(this));
      addKeyListener   (new InnerKeyAdapter(this));
      addFocusListener (new InnerFocusAdapter(this));
    }

    /**
     * Reports the panel as focusable so that key presses reach InnerKeyAdapter.
     */
    public boolean isFocusable() {
      return true;
    }

    static class InnerMouseAdapter extends MouseAdapter {
      private final TabSelector owner;

      InnerMouseAdapter(TabSelector owner) {
        this.owner = owner;
      }

      public void mousePressed(MouseEvent e) {
        int iTabWidth, i;
        int iTabLeft = 0; // subtab left bound
        int x = e.getX();
        BPropertySheet sheet = ((BPropertySheet) owner.getParent());
        // The hit test walks the tabs and adds up their left edges. A tab owns the half-open range
        // [left, left + width), so with widths 60 and 80 a click at x = 70 lands on tab 1. A click
        // past the last tab, or beyond the panel width, selects nothing.
        for (i = 0; i < sheet.vIds.size() && iTabLeft < owner.getSize().width; i++) {
          iTabWidth = ((Integer) owner.vTabWidths.elementAt(i)).intValue();
          if ((x >= iTabLeft) &&  (x < (iTabLeft + iTabWidth))) { // then we found our tab
            // Clicking the tab that is already current skips selectPageAndFocus but still
            // repaints.
            if (owner.iSelectedTab != i) {
              sheet.selectPageAndFocus(i);
              owner.iSelectedTab = i;
            }
            owner.repaint();
            break;
          }
          else
            iTabLeft += iTabWidth;
        }
      }
    }

    static class InnerKeyAdapter extends KeyAdapter {

      private final TabSelector owner;

      InnerKeyAdapter(TabSelector owner) {
        this.owner = owner;
      }

      public void keyPressed(KeyEvent e) {
        int iCode = e.getKeyCode();
        BPropertySheet sheet = ((BPropertySheet) owner.getParent());
        int iOldSelectedTab = owner.iSelectedTab;
        // Left and Right stop at the first and last tab instead of wrapping, and Home and End jump
        // straight to them. Any other key leaves the index unchanged.
        if (iCode == KeyEvent.VK_LEFT)
          {if (owner.iSelectedTab > 0) owner.iSelectedTab--;}
        else if (iCode == KeyEvent.VK_RIGHT)
          {if (owner.iSelectedTab < sheet.vIds.size() - 1) owner.iSelectedTab++;}
        else if (iCode == KeyEvent.VK_HOME)
          owner.iSelectedTab = 0;
        else if (iCode == KeyEvent.VK_END)
          owner.iSelectedTab = sheet.vIds.size() - 1;
        // Only an actual change reaches the sheet, and it uses selectPage rather than the
        // selectPageAndFocus used for clicks.
        if (iOldSelectedTab != owner.iSelectedTab) {
          sheet.selectPage (owner.iSelectedTab);
          owner.repaint();
        }
      }
    }

    static class InnerFocusAdapter extends FocusAdapter {

      private final TabSelector owner;

      InnerFocusAdapter(TabSelector owner) {
        this.owner = owner;
      }

      /**
       * Both focus changes repaint because paint draws the focus rectangle only while this panel
       * is the focus owner.
       */
      public void focusGained(FocusEvent e) {
        owner.repaint();
      }
      public void focusLost(FocusEvent e) {
        owner.repaint();
      }
    }

    /**
     * Works only on a displayable panel; if no Graphics is available, nothing is resized. The
     * width is the sum of the tab widths plus 10, and the height is 1.5 times the font height,
     * truncated, so a 16 px font gives 24 px.
     */
    protected void calcSize() {
      int i, iTabWidthSum = 0;

      fillWidthArray();
      Graphics g = getGraphics();
      if (g != null) {
        for (i = 0; i < vTabWidths.size(); i++)
          iTabWidthSum += ((Integer) vTabWidths.elementAt(i)).intValue();
        setSize(iTabWidthSum + 10, (int) (g.getFontMetrics().getHeight() * 1.5));
        g.dispose();
      }
    }

    protected void fillWidthArray() {
      int i, iTabWidth;
      String sTabCaption;
      Font fOld;

      Graphics g = getGraphics();
      if (g!= null) {
        // The list is cleared only once a Graphics exists, so a call that gets none keeps the
        // previous widths.
        vTabWidths.removeAllElements();
        BPropertySheet sheet = (BPropertySheet) getParent();

        fOld = getFont();
        // Measures with the bold form of the panel font, which paint uses for the selected tab, so
        // each caption fits even when bold. Each tab also gets 10 px of padding.
        g.setFont(new Font(fOld.getName(), Font.BOLD, fOld.getSize()));

        for (i = 0; i < sheet.vPages.size(); i++) {
          sTabCaption = ((BPropertyPage) sheet.vPages.elementAt(i)).sCaption;
          iTabWidth = 10 + g.getFontMetrics().stringWidth(sTabCaption);

          vTabWidths.addElement(new Integer(iTabWidth));
        }
        // Restores the font on g before disposing it; the panel's own font is not touched.
        g.setFont(fOld);
        g.dispose();
      }
    }


    /**
     * Changes only the highlighted tab and repaints; it makes no call to the sheet.
     */
    protected void selectTab (int iTab) {
      iSelectedTab = iTab;
      repaint();
    }
    public  int selected() {
      return iSelectedTab;
    }

    public void paint(Graphics g) {
      String sTabCaption;
      int iTabLeft, iTabHeight, iTabWidth, textw, texth, i;
      Font fOld;
      Color colorLight;
      Color colorShadow;
      Color colorDarkShadow;

      BPropertySheet sheet = (BPropertySheet) getParent();

      // Draws nothing, not even the background, when the sheet has no ids.
      if ((g == null) || (sheet.vIds.size() == 0))
        return;

      fOld = getFont();
      colorLight = new Color(SystemColor.controlLtHighlight.getRGB());
      colorShadow = new Color(SystemColor.controlShadow.getRGB());
      colorDarkShadow = new Color(SystemColor.controlDkShadow.getRGB());

  /*--------- clear background -------------------------------------------------------*/

      g.setColor(new Color(SystemColor.control.getRGB()));
      g.fillRect(0, 0, getSize().width, getSize().height);

  /*--------- draw tabs -------------------------------------------------------------*/

      iTabHeight =  getSize().height;
      iTabLeft = 0;
      for (i = 0; i < sheet.vIds.size() && iTabLeft <= getSize().width; i++) {
        iTabWidth = ((Integer) vTabWidths.elementAt(i)).intValue();
        // The selected tab is drawn from the top edge with no bottom line, so it joins the page
        // below it. Unselected tabs start 3 px lower and are closed with a bottom line.
        if (i == iSelectedTab) {
          g.setColor(colorShadow);
          g.drawLine(iTabLeft + iTabWidth - 2, 1, iTabLeft + iTabWidth - 2, iTabHeight - 1);
          g.setColor(colorLight);
          g.drawLine(iTabLeft, 3, iTabLeft, iTabHeight - 1);
          g.drawLine(iTabLeft + 3, 0, iTabLeft + iTabWidth - 3, 0);
          g.drawLine(iTabLeft, 3, iTabLeft + 3, 0);
          g.setColor(colorDarkShadow);
          g.drawLine(iTabLeft + iTabWidth - 1, 2, iTabLeft + iTabWidth - 1, iTabHeight - 1);
          g.drawLine(iTabLeft + iTabWidth - 1, 2, iTabLeft + iTabWidth - 2, 1);
        }
        else {
          g.setColor(colorShadow);
          g.drawLine(iTabLeft + iTabWidth - 2, 4, iTabLeft + iTabWidth - 2, iTabHeight);
          g.setColor(colorLight);
          g.drawLine(iTabLeft, 6, iTabLeft, iTabHeight - 1);
          g.drawLine(iTabLeft + 3, 3, iTabLeft + iTabWidth - 3, 3);
          g.drawLine(iTabLeft, iTabHeight - 1, iTabLeft + iTabWidth - 1, iTabHeight - 1);
          g.drawLine(iTabLeft, 6, iTabLeft + 3, 3);
          g.setColor(colorDarkShadow);
          g.drawLine(iTabLeft + iTabWidth - 1, 5, iTabLeft + iTabWidth - 1, iTabHeight - 2);
          g.drawLine(iTabLeft + iTabWidth - 1, 5, iTabLeft + iTabWidth - 2, 4);
        }

  /*--------- draw caption of tab ---------------------------------------------------*/

        g.setColor(new Color(SystemColor.controlText.getRGB()));
        if (i == iSelectedTab)
          g.setFont(new Font(fOld.getName(), Font.BOLD, fOld.getSize()));
        else
          g.setFont(fOld);
        sTabCaption = ((BPropertyPage) sheet.vPages.elementAt(i)).sCaption;
        textw  = g.getFontMetrics().stringWidth(sTabCaption);
        texth  = g.getFontMetrics().getHeight();

          // A caption wider than its tab is skipped; otherwise it is centred. For example, a tab
          // width of 70 and text width of 50 put the text at left + 10, with the baseline at the
          // vertical middle plus the text height.
          if (textw < iTabWidth) // if tab width is sufficient to fit caption
            g.drawString(sTabCaption, iTabLeft + (iTabWidth - textw) / 2, (iTabHeight - texth) / 2 + texth);

      /*--------- draw focus rectangle if needed ----------------------------------------*/

        if (sheet.getFocusOwner() == this) {
          if (i == iSelectedTab) {
            // The focus rectangle surrounds the selected caption with a margin of about 2 px,
            // using the same centring as the text.
            int iLeft  = iTabLeft + (iTabWidth - textw) / 2 - 2;
            int iTop    = (iTabHeight - texth) / 2;
            int iRight  = iLeft + textw + 3;
            int iBottom = iTop + texth + 2;
            Useful.drawFocusRect(g, iLeft, iTop, iRight, iBottom);
          }
        }
        iTabLeft += iTabWidth;
      }

      // Finishes the base line from the end of the last tab to the right edge, with a dark final
      // pixel.
      g.setColor(colorLight);
      g.drawLine(iTabLeft, iTabHeight - 1, getSize().width - 2, iTabHeight - 1);
      g.setColor(colorDarkShadow);
      g.drawLine(getSize().width - 1, iTabHeight - 1, getSize().width - 1, iTabHeight - 1);
      g.setFont(fOld);
    }

    /**
     * The size is fixed, and getPreferredSize returns the same 50x25, whatever widths calcSize
     * works out.
     */
    public Dimension getMinimumSize() {
      return  new Dimension(50, 25);
    }

  public Dimension getPreferredSize() {
    return getMinimumSize();
  }

}
