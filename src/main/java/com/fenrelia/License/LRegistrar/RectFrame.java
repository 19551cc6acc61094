package com.fenrelia.License.LRegistrar;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

/**
 * Lightweight component that paints only an etched rectangle, used as the outline of the license
 * group box. The old licence window (Servers.LicenseFrame) uses it too.
 */
public class RectFrame extends Component {
    // Draws an etched group box border from gray and white lines
    public void paint(Graphics g) {
	int w = getSize().width;
	int h = getSize().height;
	int x1 = 0;
	int y1 = 0;
	// Pixel offset between each gray outer line and its white inner line.
	int style = 1; // Inner Square

	// left side
	g.setColor(Color.white);
	g.drawLine(x1 + style, y1 + style, x1 + style, y1 + h);
	g.setColor(Color.gray);
	g.drawLine(x1, y1, x1, y1 + h - style);

	// right side
	g.setColor(Color.white);
	g.drawLine(x1 + w - style, y1, x1 + w - style, y1 + h);
	g.setColor(Color.gray);
	g.drawLine(x1 + w - 2 * style, y1 + style, x1 + w - 2 * style, y1 + h
					- style);

	// top side
	g.setColor(Color.white);
	g.drawLine(x1 + style, y1 + style, x1 + w - 3 * style, y1 + style);
	g.setColor(Color.gray);
	g.drawLine(x1, y1, x1 + w - 2 * style, y1);

	// bottom side
	g.setColor(Color.white);
	g.drawLine(x1, y1 + h - style, x1 + w, y1 + h - style);
	g.setColor(Color.gray);
	g.drawLine(x1 + style, y1 + h - 2 * style, x1 + w - 2 * style, y1 + h
					- 2 * style);
    }
}
