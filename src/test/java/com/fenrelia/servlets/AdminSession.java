package com.fenrelia.servlets;

import static org.junit.jupiter.api.Assertions.*;

import com.fenrelia.Servers.ServerRunner;

/**
 * Test helper: the admin signed in (Admin, password admin) at the HTTP server of a running ServerRunner,
 * sending the admin pages' forms with its ID.
 */
public class AdminSession {
	final ServerRunner server;
	public final ConfigHome home;
	public final String sID;

	public AdminSession(ServerRunner server) throws Exception {
		this.server = server;
		home = new ConfigHome(server.home);
		String sPage = ConfigHome.post(server.httpPort, "userpass", "txtAction", "2", "txtUser", "Admin", "txtPass", "admin",
				"hdnID", "");
		int i = sPage.indexOf("var nID = \"");
		assertTrue(i >= 0, sPage);
		sID = sPage.substring(i + 11, sPage.indexOf('"', i + 11));
	}

	/** Posts the fields (name, value, ...) with the admin's ID to /servlet/<alias> */
	public String send(String sAlias, String... asFields) throws Exception {
		String[] as = new String[asFields.length + 2];
		System.arraycopy(asFields, 0, as, 0, asFields.length);
		as[asFields.length] = "hdnID";
		as[asFields.length + 1] = sID;
		return ConfigHome.post(server.httpPort, sAlias, as);
	}

	/** Fails unless sPage has each field (name, value, ...); a numbered field may be one its script numbers */
	public static void carries(String sPage, String... asFields) {
		for (int i = 0; i < asFields.length; i += 2) {
			String sStem = asFields[i].replaceAll("[0-9]+$", "");
			assertTrue(sPage.contains("name=\"" + asFields[i] + "\"") || sPage.contains("'" + asFields[i] + "'")
					|| (!sStem.equals(asFields[i]) && sPage.contains("name=\"" + sStem + "'")), asFields[i] + " in\n" + sPage);
		}
	}

	/** Sends the form of sPage with these fields, each one the page has */
	public String submit(String sAlias, String sPage, String... asFields) throws Exception {
		carries(sPage, asFields);
		return send(sAlias, asFields);
	}
}
