package com.fenrelia.jtn5250.MorphPreview;

import java.awt.Color;
import java.awt.Component;
import java.util.Hashtable;

/**
 * Stand-in for the emulator's preview control (the emulator client is not part of this project):
 * it keeps the colour set for each kind of preview and repaints.
 */
public class PreviewControl extends Component {
	protected Hashtable htColors = new Hashtable();

	public void setColor(String sPreviewKind, Color clr) {
		htColors.put(sPreviewKind, clr);
		repaint();
	}
}
