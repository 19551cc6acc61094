package com.fenrelia.jtn5250;

/**
 * Stand-in for the emulator's session parameters (the emulator client is not part of this
 * project): only the host code page that MorphCfgTree reads.
 */
public class SessionParam {
	public String sCodePage;
}
