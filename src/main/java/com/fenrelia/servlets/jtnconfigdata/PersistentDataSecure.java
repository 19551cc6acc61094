package com.fenrelia.servlets.jtnconfigdata;

public class PersistentDataSecure extends PersistentDataTotal {

	/**
	 * Holds no cached object; the idle clock starts when the object is built.
	 */
	public PersistentDataSecure() {
		super(null, System.currentTimeMillis());
	}
}
