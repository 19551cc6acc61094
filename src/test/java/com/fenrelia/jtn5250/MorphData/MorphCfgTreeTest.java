package com.fenrelia.jtn5250.MorphData;

import static org.junit.jupiter.api.Assertions.*;

import com.fenrelia.jtn5250.MorphGUI.MorphCfgDialog;
import com.fenrelia.jtn5250.MorphGUI.PropertyDialog;
import com.fenrelia.jtn5250.MorphPreview.PreviewControl;
import com.fenrelia.jtn5250.SessionParam;
import com.fenrelia.jtn5250.jtnuigs.JKeyboard;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

/**
 * The emulator's use of MorphCfgTree: a MorphCfgDialog with its property dialogs, opened from a
 * toolbar button of a JKeyboard, on the Morph configuration test resource (read from the class
 * path, as with no applet); saving writes Morphconfig.cfg in the working directory.
 */
public class MorphCfgTreeTest {

	@Test
	public void treeIsBuiltAndAChangedPropertySaved() throws Exception {
		SessionParam sp = new SessionParam();
		sp.sCodePage = "CP37";
		PreviewControl pcScreen = new PreviewControl();
		PropertyDialog.getPreviewControlsTable().put("Screen", pcScreen);
		MorphCfgDialog dlg = new MorphCfgDialog(new JKeyboard(sp, "bob", true), "Function keys",
			new String[] {"Font", "Color", "Style", "Hotspot"});
		MorphCfgTree tree = new MorphCfgTree(dlg, null, true, false);

		MyTreeNode root = tree.getRoot();
		assertEquals("Morph configuration", root.sText);
		assertEquals("Function keys", tree.selected().sText);
		MyTreeNode nodeFont = root.getNodeByName("Font");
		assertEquals("General\\Font", tree.getNodePath(nodeFont));
		assertEquals("Font", nodeFont.getPropertyGUI());
		assertEquals("[Courier New, Plain, 12]", nodeFont.getNodeData().getValues().toString());
		assertEquals(12, pcScreen.getFont().getSize());
		assertNotNull(root.getNodeByName("Hotspots: Item 1"));

		tree.select(nodeFont);
		nodeFont.UpdateNodeData("Arial\u00b6Bold\u00b614");
		tree.savePropertiesToFile();
		String sSaved = new String(Files.readAllBytes(new File("Morphconfig.cfg").toPath()), Charset.defaultCharset());
		new File("Morphconfig.cfg").delete();
		assertTrue(sSaved.startsWith("[*General\\Font]\nValues=Arial\u00b6Bold\u00b614\n"), sSaved);
		assertTrue(sSaved.contains("[*Function keys\\Hotspots\\Hotspots: Item 1]\n"), sSaved);
	}
}
