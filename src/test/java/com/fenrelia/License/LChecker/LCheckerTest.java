/*
 * Checks that LChecker, run in the working directory, treats each absent module file as invalid
 * without throwing, while module 0, written in LCST_INIT, still counts as evaluation.
 */
package com.fenrelia.License.LChecker;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;

import org.junit.jupiter.api.Test;

public class LCheckerTest {

	// a module whose file is missing is invalid: no users, no evaluation, refused - and nothing throws
	@Test
	public void missingModuleFileIsInvalid() {
		for (int i = 0; i < LRegFile.ModulesCount; i++) {
			// Removes leftover module files so that only module 0 exists.
			new File(LRegFile.REGFILE_NAME[i]).delete();
		}
		LRegFile rf = new LRegFile(LRegFile.REGFILE_NAME[0]);
		rf.create(0, 0, 0, 0, 0, LRegFile.LCST_INIT);
		rf.save();

		LChecker lc = new LChecker();
		assertNotNull(lc.checkLicense(6, "TEST123"));
		assertTrue(lc.isEvaluation(0));
		assertEquals(0, lc.getNOF(1));
		assertFalse(lc.isEvaluation(2));
		assertFalse(lc.isProcessorGroup(2));
		assertEquals(LChecker.LICENSE_VIOLATION_MSG, lc.checkModueLicense(6, 1));
		new File(LRegFile.REGFILE_NAME[0]).delete();
	}
}
