package com.fenrelia.jtn5250.MorphPreview;

import com.fenrelia.jtn5250.MorphData.ControlStyle;

/**
 * Stand-in for the emulator's preview of a button or hyperlink (the emulator client is not part of
 * this project): it keeps the style set and repaints.
 */
public class PreviewControlExtended extends PreviewControl {
	protected ControlStyle style;

	public void setStyle(ControlStyle style) {
		this.style = style;
		repaint();
	}
}
