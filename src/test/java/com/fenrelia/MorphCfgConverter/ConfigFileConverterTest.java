/*
 * Runs ConfigFileConverter in the process's working directory three times. The first run has no
 * files. The second run converts an old Morphconfig.cfg and one user file under Morphcfg/Users,
 * and the section text each becomes is checked. The third run shows that files already converted
 * stay unchanged. removeFiles deletes files before their directories because File.delete removes
 * only empty directories.
 */
package com.fenrelia.MorphCfgConverter;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * The conversion RunServers runs at every start, in the test home: old Properties-format Morph
 * configurations become section files, with the delta sections merged in.
 */
public class ConfigFileConverterTest {

	@AfterEach
	void removeFiles() {
		new File("Morphconfig.cfg").delete();
		new File("Morphcfg/Users/bob.cfg").delete();
		new File("Morphcfg/Users").delete();
		new File("Morphcfg").delete();
	}

	static String read(String sName) throws Exception {
		return new String(Files.readAllBytes(Paths.get(sName)), Charset.defaultCharset());
	}

	@Test
	public void oldConfigurationsAreConvertedOnceAndTheDeltaMerged() throws Exception {
		// With neither file present, convert must return without creating anything or throwing.
		new ConfigFileConverter().convert();            // no files: nothing to do, no error

		Files.write(Paths.get("Morphconfig.cfg"), ("2%Values=Courier New\\tBold\\t14\n3%Values=16777215\n"
			+ "6%Values=Hotspot\n6%Hotspots=20%Hotspots:%Item%1\n20%Dialog=Hotspot\n20%Values=F3\\tExit\n").getBytes());
		new File("Morphcfg/Users").mkdirs();
		Files.write(Paths.get("Morphcfg/Users/bob.cfg"), "2%Values=Arial\\tPlain\\t10\n".getBytes());
		new ConfigFileConverter().convert();

		String sMain = read("Morphconfig.cfg");
		assertTrue(sMain.startsWith("[*General\\Font]\nValues=Courier New\u00b6Bold\u00b614\n\n"
			+ "[*General\\Background color]\nValues=16777215\n\n[*General\\Cursor]\nValues=Block\n"), sMain);
		assertTrue(sMain.contains("[*Function keys\\Hotspots]\nValues=Hotspot\n"), sMain);
		// The 6%Hotspots value becomes a nested section, with its '%' separators turned into
		// spaces.
		assertTrue(sMain.contains("[*Function keys\\Hotspots\\Hotspots: Item 1]\n"), sMain);
		assertTrue(sMain.contains("Dialog=Hotspot\n") && sMain.contains("Values=F3\u00b6Exit\n"), sMain);
		// The user file gets only its own Font section plus the added Cursor section, with no
		// Background color section.
		assertEquals("[*General\\Font]\nValues=Arial\u00b6Plain\u00b610\n\n[*General\\Cursor]\nValues=Block\n\n",
			read("Morphcfg/Users/bob.cfg"));

		new ConfigFileConverter().convert();            // a second start leaves converted files alone
		assertEquals(sMain, read("Morphconfig.cfg"));
	}
}
