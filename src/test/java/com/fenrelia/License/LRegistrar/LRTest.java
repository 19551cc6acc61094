/*
 * Runs this class's main in a child JVM on one XDisplay shared by the whole test class, with
 * module files in each test's temporary directory as the child's working directory. The child
 * opens LR with a fixed machine ID and moves from the LicenseType page to the LRegistrar page. It
 * prints tagged lines such as rowN=, check= and box=, which the tests search for in the output.
 * The argument convert, show or close sets how far the child goes.
 */
package com.fenrelia.License.LRegistrar;

import static org.junit.jupiter.api.Assertions.*;

import com.fenrelia.GuiCommon.BMsgBox;
import com.fenrelia.License.LChecker.LChecker;
import com.fenrelia.License.LChecker.LRegFile;
import com.fenrelia.ChildJvm;
import com.fenrelia.XDisplay;

import java.awt.Label;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The registrar (LR, LicenseType, LRegistrar) on its own X display, driven through its
 * components by main() below in a child JVM. No key is made: only a wrong key is typed.
 */
public class LRTest {
	static final String MACHINE_ID = "123456789";
	static XDisplay display;
	@TempDir
	File dir;

	@BeforeAll
	static void startDisplay() throws Exception {
		display = new XDisplay();
	}

	@AfterAll
	static void stopDisplay() {
		display.close();
	}

	/**
	 * Zero users and key. The date fields take Calendar's values, so the month is zero-based. The
	 * save result is not checked.
	 */
	void writeRegFile(int iModule, int iDay, int iMonth, int iYear, int iState) {
		LRegFile lrf = new LRegFile(new File(dir, LRegFile.REGFILE_NAME[iModule]).getPath());
		lrf.create(0, iDay, iMonth, iYear, 0, iState);
		lrf.save();
	}

	@Test
	public void registrarShowsModulesRefusesAWrongKeyAndAsksBeforeClosing() throws Exception {
		GregorianCalendar cal = new GregorianCalendar();
		// A date 10 days ahead makes row 0 show 10 day(s) remaining.
		cal.add(Calendar.DATE, 10);
		writeRegFile(0, cal.get(Calendar.DATE), cal.get(Calendar.MONTH), cal.get(Calendar.YEAR), LRegFile.LCST_EVALUATION);
		writeRegFile(1, 0, 0, 0, LRegFile.LCST_INIT);
		writeRegFile(2, 0, 0, 0, LRegFile.LCST_NOT_LICENSED);
		// Snapshot of module 1, compared at the end to show that neither the refused key nor the
		// close changed it.
		byte[] baBefore = Files.readAllBytes(new File(dir, LRegFile.REGFILE_NAME[1]).toPath());

		// In the close path, drive itself never exits with 0 and main ends with exit 1. So exit
		// code 0 can only come from the registrar ending the JVM when Yes is pressed.
		ChildJvm.Result r = ChildJvm.runOnDisplay(display.sDisplay, dir, null, 60000, LRTest.class.getName(), "close");
		String sOut = r.out;
		assertEquals(0, r.exitCode, sOut);
		assertTrue(sOut.contains("row0=Time remaining:|10 day(s)"), sOut);
		assertTrue(sOut.contains("row1=Evaluation version|Licensing enable"), sOut);
		assertTrue(sOut.contains("row2=Full version|Not licensed"), sOut);
		assertTrue(sOut.contains("customer=" + LChecker.getHashCode(MACHINE_ID) + "/6"), sOut);
		assertTrue(sOut.contains("check=" + LRegistrar.IDS_KEY_NOT_VALID), sOut);
		assertTrue(sOut.contains("clipboard=" + LRegistrar.IDS_LICENSE_INFO), sOut);
		// The clipboard text as main prints it, with each line break and its surrounding spaces
		// collapsed to one space.
		assertTrue(sOut.contains("Machine ID:  " + MACHINE_ID + " Customer ID:  " + LChecker.getHashCode(MACHINE_ID) + "/6"), sOut);
		assertTrue(sOut.contains("box=" + LRegistrar.IDS_CONTINUE_EXIT), sOut);
		// No keeps the registrar window open.
		assertTrue(sOut.contains("after No: open"), sOut);
		// Yes closes without saving the refused key
		assertArrayEquals(baBefore, Files.readAllBytes(new File(dir, LRegFile.REGFILE_NAME[1]).toPath()));
	}

	@Test
	public void anOldLicenceFileIsConvertedForTheGivenMachineID() throws Exception {
		LRegFile lrOld = new LRegFile(new File(dir, LRegFile.OLD_REGFILE_NAME).getPath());
		lrOld.create(0, 0, 0, 0, 0, LRegFile.LCST_INIT);
		// Only the old single file exists. Reaching page 1 is enough for every module file to
		// exist afterwards in LCST_INIT.
		lrOld.save();

		ChildJvm.Result r = ChildJvm.runOnDisplay(display.sDisplay, dir, null, 60000, LRTest.class.getName(), "convert");
		assertEquals(0, r.exitCode, r.out);
		assertTrue(r.out.contains("page1"), r.out);
		for (String sName : LRegFile.REGFILE_NAME) {
			LRegFile lrf = new LRegFile(new File(dir, sName).getPath());
			assertNull(lrf.read());
			assertEquals(LRegFile.LCST_INIT, lrf.getRegState());
		}
	}

	@Test
	public void aModuleFileInTheInvalidStateShowsNoStatus() throws Exception {
		writeRegFile(0, 0, 0, 0, LRegFile.LCST_INIT);
		writeRegFile(1, 0, 0, 0, LRegFile.LCST_INVALID);
		writeRegFile(2, 0, 0, 0, LRegFile.LCST_INIT);

		ChildJvm.Result r = ChildJvm.runOnDisplay(display.sDisplay, dir, null, 60000, LRTest.class.getName(), "show");
		assertEquals(0, r.exitCode, r.out);
		// A module in LCST_INVALID has no status label, which the child prints as '-'.
		assertTrue(r.out.contains("row1=-"), r.out);
		assertTrue(r.out.contains("row2=Evaluation version|Licensing enable"), r.out);
	}

	/** The child: page 1, then page 2 and its buttons as far as args[0] says. */
	public static void main(String[] args) {
		try {
			drive(args[0]);
		}
		catch (Throwable e) {
			e.printStackTrace();
		}
		// Reached when drive returns or throws. Exit 1 makes a test fail unless drive or the
		// registrar has already exited with 0.
		System.exit(1);
	}

	static void drive(String sUpTo) throws Exception {
		LR.main(new String[] {"MachinID=" + MACHINE_ID});
		LicenseType lt = (LicenseType) XDisplay.showing(LicenseType.class);
		System.out.println("page1");
		// Page 1 is enough for the conversion check, so the child stops here with exit 0.
		if (sUpTo.equals("convert"))
			System.exit(0);
		XDisplay.press(lt, "Next");
		LRegistrar lr = (LRegistrar) XDisplay.showing(LRegistrar.class);
		XDisplay.settle();
		// One row per module, 0 to 2. A null label means the module shows no status.
		for (int i = 0; i < 3; i++)
			System.out.println("row" + i + "=" + (lr.lblStatus[i] == null ? "-"
				: lr.lblStatus[i].getText() + "|" + lr.tfStatus[i].getText()));
		if (sUpTo.equals("show"))
			System.exit(0);

		System.out.println("customer=" + lr.tfCustomerId.getText());
		// 12345 is typed as the key for module 1 and checked with that module's button. The test
		// expects it to be refused.
		lr.tfKey[1].setText("12345");
		XDisplay.press(lr.btCheckKey[1]);
		XDisplay.press(lr, "Clipboard");
		XDisplay.settle();
		System.out.println("check=" + lr.tfResult.getText());
		String sClip = (String) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
		System.out.println("clipboard=" + sClip.replaceAll("\\s*\n\\s*", " "));

		XDisplay.press(lr, "Close");
		BMsgBox box = (BMsgBox) XDisplay.showing(BMsgBox.class);
		// The message box's first component is the label that holds its question.
		System.out.println("box=" + ((Label) box.getComponent(0)).getText());
		XDisplay.press(box, "No");
		XDisplay.settle();
		System.out.println("after No: " + (lr.isShowing() ? "open" : "closed"));
		XDisplay.press(lr, "Close");
		// Yes should end the JVM. If it does not, the line after the wait shows up in the output,
		// and main then exits 1.
		XDisplay.press((BMsgBox) XDisplay.showing(BMsgBox.class), "Yes");
		Thread.sleep(10000);
		System.out.println("still open after Yes");
	}
}
