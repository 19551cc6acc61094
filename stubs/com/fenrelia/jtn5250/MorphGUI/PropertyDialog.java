package com.fenrelia.jtn5250.MorphGUI;

import com.fenrelia.GuiCommon.BGroupBoxPanel;

import java.util.Hashtable;

/**
 * Stand-in for the emulator's property dialog (the emulator client is not part of this project):
 * a titled group box that edits the node with the property ID it is given. The preview controls
 * of all dialogs are listed by name in one table.
 */
public class PropertyDialog extends BGroupBoxPanel {
	protected static Hashtable htPreviewControls = new Hashtable();
	protected int iPropertyID;

	public PropertyDialog(String sTitle) {
		super(sTitle);
	}

	public static Hashtable getPreviewControlsTable() {
		return htPreviewControls;
	}

	public void setPropertyID(int iPropertyID) {
		this.iPropertyID = iPropertyID;
	}
}
