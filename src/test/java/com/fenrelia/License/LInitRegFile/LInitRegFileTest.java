/*
 * Runs LInitRegFile in a child JVM in a temporary directory. It checks for a 13-byte file under
 * OLD_REGFILE_NAME in state LCST_INIT, with zero key and users and no processor group.
 */
package com.fenrelia.License.LInitRegFile;

import static org.junit.jupiter.api.Assertions.*;

import com.fenrelia.ChildJvm;
import com.fenrelia.License.LChecker.LRegFile;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class LInitRegFileTest {

	@Test
	public void writesInitialRegFileAndExitsOnKey(@TempDir File dir) throws Exception {
		// The empty string types a single Enter, which answers the exit prompt.
		ChildJvm.Result r = ChildJvm.run(dir, "", 60000, "com.fenrelia.License.LInitRegFile.LInitRegFile");
		assertEquals(0, r.exitCode, r.out);
		assertTrue(r.out.contains("Press a key to exit"), r.out);

		File f = new File(dir, LRegFile.OLD_REGFILE_NAME);
		assertEquals(13, f.length());
		LRegFile rf = new LRegFile(f.getPath());
		assertNull(rf.read());
		assertEquals(LRegFile.LCST_INIT, rf.getRegState());
		assertEquals(0, rf.getKey());
		assertEquals(0, rf.getNOF());
		assertFalse(rf.isProcessorGroup());
	}
}
