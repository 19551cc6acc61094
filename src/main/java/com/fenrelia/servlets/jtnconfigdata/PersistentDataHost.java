/*
 * Timed holder that adds one JTNSystemData reference; it stays null until setSystemData runs, so
 * getSystemData can return null.
 */
package com.fenrelia.servlets.jtnconfigdata;

public class PersistentDataHost extends PersistentDataTotal {

	public JTNSystemData SystemData = null;

	public PersistentDataHost(Object Obj, long sLastTime) {
		super(Obj, sLastTime);
	}

	public JTNSystemData getSystemData() {
		return SystemData;
	}

	public void setSystemData(JTNSystemData newSystemData) {
		SystemData = newSystemData;
	}

}
