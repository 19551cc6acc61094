package com.fenrelia.jtn5250.MorphGUI;

import com.fenrelia.jtn5250.jtnuigs.JKeyboard;

import java.util.Hashtable;

/**
 * Stand-in for the emulator's Morph configuration dialog (the emulator client is not part of this
 * project), with only the members MorphCfgTree calls: the property dialogs by title, the user,
 * the emulator window and the toolbar button that opened the dialog.
 */
public class MorphCfgDialog {
	protected Hashtable htPropertyDialogs = new Hashtable();
	protected JKeyboard keyboard;
	protected String sPressedButtonName;

	public MorphCfgDialog(JKeyboard keyboard, String sPressedButtonName, String[] asDialogTitles) {
		this.keyboard = keyboard;
		this.sPressedButtonName = sPressedButtonName;
		for (int i = 0; i < asDialogTitles.length; i++)
			htPropertyDialogs.put(asDialogTitles[i], new PropertyDialog(asDialogTitles[i]));
	}

	public Hashtable getPropertyDialogs() {
		return htPropertyDialogs;
	}

	public String getUserName() {
		return keyboard.getUserName();
	}

	public Object getParentFrame() {
		return keyboard;
	}

	public String getPressedButtonName() {
		return sPressedButtonName;
	}

	public void showMessage(String sMessage, String sTitle) {
		System.out.println(sTitle + ": " + sMessage);
	}
}
