/*
 * Runs the console registrar in a child JVM whose working directory is a temporary one. One test
 * types a menu sequence against fresh module files and checks the printed status and customer ID,
 * and that a wrong key leaves the module file unchanged. The other test starts the registrar
 * without an SN argument and expects it to stop before the licence menu.
 */
package com.fenrelia.License.LAs400Registrar;

import static org.junit.jupiter.api.Assertions.*;

import com.fenrelia.ChildJvm;
import com.fenrelia.License.LChecker.LChecker;
import com.fenrelia.License.LChecker.LRegFile;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class LAs400RegistrarTest {
	static final String SN = "123456789";

	@Test
	public void consoleMenuShowsStatusAndCustomerIdAndRefusesWrongKey(@TempDir File dir) throws Exception {
		// fresh-install files, as LInitRegFile writes them
		for (int i = 0; i < LRegFile.ModulesCount; i++) {
			LRegFile rf = new LRegFile(new File(dir, LRegFile.REGFILE_NAME[i]).getPath());
			// Zero users, date and key in state LCST_INIT.
			rf.create(0, 0, 0, 0, 0, LRegFile.LCST_INIT);
			assertNull(rf.save());
		}

		// server licence, display, Customer ID (+ Enter), key for Green screen, exit
		ChildJvm.Result r = ChildJvm.run(dir, "2\n1\n2\n\n3\n2\n12345\n4", 60000,
			"com.fenrelia.License.LAs400Registrar.LAs400Registrar", "SN=" + SN);
		assertEquals(0, r.exitCode, r.out);
		assertTrue(r.out.contains("Current type: Server License"), r.out);
		assertTrue(r.out.contains("Green screen: Your software is in the evaluation initial state."), r.out);
		// The customer ID is getHashCode of the serial number followed by /6.
		assertTrue(r.out.contains("Your CUSTOMER ID: " + LChecker.getHashCode(SN) + "/6"), r.out);
		assertTrue(r.out.contains("Invalid number of users: -1"), r.out);

		// the refused key changed nothing
		LRegFile rf = new LRegFile(new File(dir, LRegFile.REGFILE_NAME[1]).getPath());
		// The module file is read back from disk after the child has exited, so this shows what
		// was left on disk.
		assertNull(rf.read());
		assertEquals(LRegFile.LCST_INIT, rf.getRegState());
		assertEquals(0, rf.getKey());
	}

	@Test
	public void withoutSerialNumberNothingStarts(@TempDir File dir) throws Exception {
		ChildJvm.Result r = ChildJvm.run(dir, null, 60000, "com.fenrelia.License.LAs400Registrar.LAs400Registrar");
		assertEquals(0, r.exitCode, r.out);
		assertTrue(r.out.contains("Serial number not found"), r.out);
		assertFalse(r.out.contains("Select License Type"), r.out);
	}
}
