/*
 * Checks the LRegFile record. A record with users, date, key, state and the processor-group flag
 * reads back the same from a 13-byte file. A 12-byte file is refused with state LCST_INVALID.
 */
package com.fenrelia.License.LChecker;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.FileOutputStream;
import java.util.GregorianCalendar;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class LRegFileTest {

	@Test
	public void recordReadsBackWhatWasWritten(@TempDir File dir) throws Exception {
		String sFile = new File(dir, LRegFile.REGFILE_NAME[1]).getPath();
		LRegFile rf = new LRegFile(sFile);
		// 70000 does not fit in 16 bits and the key is negative, so both must read back as full
		// signed values.
		rf.create(70000, 28, 11, 2031, -123456789, LRegFile.LCST_EVALUATION_EX);
		rf.setProcessorGroup(true);
		assertNull(rf.save());
		assertEquals(13, new File(sFile).length());

		LRegFile back = new LRegFile(sFile);
		assertNull(back.read());
		assertEquals(70000, back.getNOF());
		// The month given to create compares as GregorianCalendar's zero-based month field.
		assertEquals(new GregorianCalendar(2031, 11, 28), back.getDate());
		assertEquals(-123456789, back.getKey());
		// the processor-group flag shares the state byte and leaves the state readable
		assertEquals(LRegFile.LCST_EVALUATION_EX, back.getRegState());
		assertTrue(back.isProcessorGroup());
	}

	@Test
	public void fileOfWrongSizeIsRefused(@TempDir File dir) throws Exception {
		File f = new File(dir, LRegFile.REGFILE_NAME[0]);
		FileOutputStream fos = new FileOutputStream(f);
		fos.write(new byte[12]);
		fos.close();

		LRegFile rf = new LRegFile(f.getPath());
		// Like save, read returns null on success, so non-null here means the file was refused.
		assertNotNull(rf.read());
		assertEquals(LRegFile.LCST_INVALID, rf.getRegState());
	}
}
