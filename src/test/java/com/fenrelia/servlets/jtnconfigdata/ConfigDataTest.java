/*
 * Tests three configuration-data helpers: inserting names in sorted order, reading a user
 * profile's menu settings, and choosing the code page for a host with no language.
 */
package com.fenrelia.servlets.jtnconfigdata;

import static org.junit.jupiter.api.Assertions.*;

import com.fenrelia.servlets.ConfigHome;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.Vector;

import org.junit.jupiter.api.Test;

public class ConfigDataTest {

	@Test
	public void sortedInsertEndsOnEqualNames() {
		Vector v = new Vector();
		// The preemptive timeout makes an insertion that never ends on an equal name fail the test
		// instead of hanging the run.
		assertTimeoutPreemptively(Duration.ofSeconds(5), () -> {
			for (String s : new String[] {"u14", "U11", "u13", "u12", "u14", "u12"})
				MainFunctions.QuickSort(s, v);
		});
		// The expected order shows that "U11" is stored in lower case and that both duplicates are
		// kept.
		assertEquals(Arrays.asList("u11", "u12", "u12", "u13", "u14", "u14"), v);
	}

	@Test
	public void userProfileKeepsItsMenuSettings() throws Exception {
		// Only edit and macro.Play are written, with 0. View is absent from the file, so the
		// "true" expected for it is a default.
		new ConfigHome(new File(".")).write("Profiles/menus1.JTN", "SessName", "DSP", "DisplayType", "0", "edit", "0",
				"macro.Play", "0");
		JTNSessData sd = new JTNSessData();
		assertTrue(sd.initialize(new Vector(), new Vector(Arrays.asList("menus1")), new Vector(), "bob"));
		SessionInfo s = sd.getSessInfo(0);
		assertEquals("false", s.sEdit);
		assertEquals("false", s.smacro_Play);
		assertEquals("true", s.sView);
		new File("Profiles/menus1.JTN").delete();
	}

	@Test
	public void hostWithoutLanguageGetsTheDefaultCodePage() {
		assertEquals(862, new JTNSystemData("Systems.Jtn").getCodePage(""));
	}
}
