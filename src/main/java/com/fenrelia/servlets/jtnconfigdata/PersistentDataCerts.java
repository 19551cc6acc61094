package com.fenrelia.servlets.jtnconfigdata;

public class PersistentDataCerts extends PersistentDataTotal {

	public PersistentDataCerts() {
		// Starts with no cached object and the current time as last use.
		super(null, System.currentTimeMillis());
	}
}
