package com.fenrelia.jtn5250.jtnuigs;

import com.fenrelia.jtn5250.SessionParam;

/**
 * Stand-in for the emulator's main window (the emulator client is not part of this project): its
 * session parameters, its user and whether the user may edit the GUI settings.
 */
public class JKeyboard {
	public SessionParam sessionParams;
	protected String sUserName;
	protected boolean bGUIEditPerm;

	public JKeyboard(SessionParam sessionParams, String sUserName, boolean bGUIEditPerm) {
		this.sessionParams = sessionParams;
		this.sUserName = sUserName;
		this.bGUIEditPerm = bGUIEditPerm;
	}

	public boolean GUIEditPerm() {
		return bGUIEditPerm;
	}

	public String getUserName() {
		return sUserName;
	}
}
