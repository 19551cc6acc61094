/*
 * Timed holder that adds one JTNSessData reference, which stays null until setSessData stores one.
 */
package com.fenrelia.servlets.jtnconfigdata;

public class PersistentDataDefault extends PersistentDataTotal {

	public JTNSessData SessData = null;

	public PersistentDataDefault(Object Obj, long sLastTime) {
		super(Obj, sLastTime);
	}

	public JTNSessData getSessData() {
		return SessData;
	}

	public void setSessData(JTNSessData newSessData) {
		SessData = newSessData;
	}
}
