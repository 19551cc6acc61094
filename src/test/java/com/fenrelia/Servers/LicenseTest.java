package com.fenrelia.Servers;

import static org.junit.jupiter.api.Assertions.*;

import com.fenrelia.ChildJvm;
import com.fenrelia.XDisplay;

import java.io.File;
import java.net.InetAddress;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The old licence window on its own X display, driven by main() below in a child JVM. Keyactive
 * makes no key, so the window shows the state of its file and starts no trial.
 */
public class LicenseTest {
	@TempDir
	File dir;

	@Test
	public void theOldLicenceWindowShowsItsFileAndStoresNoTypedKey() throws Exception {
		ChildJvm.Result r;
		try (XDisplay display = new XDisplay()) {
			r = ChildJvm.runOnDisplay(display.sDisplay, dir, null, 60000, LicenseTest.class.getName());
		}
		String sId = String.valueOf(InetAddress.getLocalHost().hashCode());
		assertEquals(0, r.exitCode, r.out);
		assertTrue(r.out.contains("shown=Unlimited|Expired|" + sId), r.out);
		assertTrue(r.out.contains("after key=Unlimited|Expired|" + sId), r.out);

		byte[] ba = Files.readAllBytes(new File(dir, "Licpro").toPath());
		assertEquals(39, ba.length);
		assertEquals(0, ba[20] | ba[21] | ba[22] | ba[23]);
	}

	/** The child: the window, then a typed key and "Generate the new license". */
	public static void main(String[] args) {
		try {
			License.main(args);
			LicenseFrame lf = (LicenseFrame) XDisplay.showing(LicenseFrame.class);
			System.out.println("shown=" + lf.NumOfUsers.getText() + "|" + lf.Time.getText() + "|" + lf.ID.getText());
			lf.KeyEdit.setText("12345");
			XDisplay.press(lf, "Generate the new license");
			XDisplay.settle();
			System.out.println("after key=" + lf.NumOfUsers.getText() + "|" + lf.Time.getText() + "|" + lf.ID.getText());
			System.exit(0);
		}
		catch (Throwable e) {
			e.printStackTrace();
		}
		System.exit(1);
	}
}
