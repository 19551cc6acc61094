/*
 * Shows a fixed-layout AWT window where the user picks a server license or a processor group
 * license, and saves that choice to the license registration files. The constructor first calls
 * readFile, which loads the primary registration file or else tries to convert an old license; the
 * program exits if neither succeeds. The choice lives in bProcessorGroup. It is seeded from the
 * file, changed by the checkboxes, and written back by writeFile on Next, Finish or window close.
 * Next then constructs LRegistrar and disposes this window, while Finish and closing end the
 * process.
 */
package com.fenrelia.License.LRegistrar;

import com.fenrelia.License.LChecker.LChecker;
import com.fenrelia.License.LChecker.LRegFile;
import com.fenrelia.utils.Useful;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Color;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.Label;
import java.awt.SystemColor;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

public class LicenseType extends Frame implements ActionListener,
		ItemListener {

	/**
	 * The primary registration file, created in readFile and reused by writeFile; writeFile
	 * assumes readFile has already assigned it.
	 */
	protected LRegFile lrFile;
	/**
	 * True when the processor group license is chosen. Next is enabled only while this is false.
	 */
	protected boolean bProcessorGroup;
	private RectFrame gbpPanel; // Group box
	private Frame frameParent;
	private Window wndParent;
	private CheckboxGroup cbgSelect;
	private Checkbox cbServerLic;
	private Checkbox cbProcessorGroupLic;
	protected Button btNext;
	protected Button btFinish;
	protected Label captionFrame;
	protected Label lblServerLic1;
	protected Label lblProcessorGroupLic1;
	protected Label lblServerLic2;
	protected Label lblProcessorGroupLic2;
	protected String sMachineID;
    
	class InnerWindowAdapter extends WindowAdapter {
		private final LicenseType outer;

		InnerWindowAdapter(LicenseType outer) {
			this.outer = outer;
		}

		public void windowClosing(WindowEvent e) {
			outer.writeFile();
			System.exit(0);
		}
	}
	
	/**
	 * readFile must run before initComponents, because initComponents reads bProcessorGroup to
	 * decide which checkbox starts selected.
	 */
	public LicenseType(String sMachineID) {		
		this.sMachineID = sMachineID;
		
		if (readFile()) {
			this.setTitle("BOSaNOVA Web License Registrar");
			initComponents();
			layoutComponents();
			addListeners();

			Useful.centerWindow(this);
			this.setVisible(true);
		} else {
		    System.exit(0);
		}
	}

	protected void initComponents() {
		gbpPanel = new RectFrame();

		captionFrame = new Label("Select License Type");

		btNext = new Button("Next");
		btFinish = new Button("Finish");
		add(btNext);
		add(btFinish);

		lblServerLic1 = new Label("BOSaNOVA Web Server will be licensed as a");
		lblServerLic2 = new Label("site license or per number of users");
		lblProcessorGroupLic1 = new Label("Each Host will be licensed with a");
		lblProcessorGroupLic2 = new Label("Processor Group");

		cbgSelect = new CheckboxGroup();
		cbServerLic = new Checkbox("BOSaNOVA Web Server License", cbgSelect,
				true);
		cbProcessorGroupLic = new Checkbox("Processor Group License", cbgSelect,
				false);

		add(cbServerLic);
		add(cbProcessorGroupLic);
		// Preselects from the value read from the file, overriding the defaults given to the
		// Checkbox constructors.
		if (bProcessorGroup) {
		    cbServerLic.setState(false);
		    cbProcessorGroupLic.setState(true);
		    btNext.setEnabled(false);
		} else {
		    cbServerLic.setState(true);
		    cbProcessorGroupLic.setState(false);
		    btNext.setEnabled(true);
		}
		
		add(lblServerLic1);
		add(lblServerLic2);
		add(lblProcessorGroupLic1);
		add(lblProcessorGroupLic2);

		add(gbpPanel);
		add(captionFrame);
	}

	protected void layoutComponents() {
		this.setBackground(new Color(SystemColor.control.getRGB()));
		
		this.setResizable(false);
		this.setLayout(null);

		Insets insets = getInsets();
		int buttonWidth = 80;
		int buttonHeight = 24;
		int checkboxWidth = 200;
		int checkboxHeight = 20;
		int captionWidth = 130;
		int captionHeight = 20;

		// Worked offsets: the group box starts 14+2*10 = 34 px right of the left inset and 14+3*14
		// = 56 px below the top inset.
		int left = insets.left + 14;
		int top = insets.top + 14;
		int lineSpace = 10;
		int charHeight = 14;

		int inetLeft = left + 2 * lineSpace;
		int inetTop = top + 3 * charHeight;
		int inetHitW = 325;
		int inetHitH = 230;

		gbpPanel.setSize(inetHitW, inetHitH);
		gbpPanel.setLocation(inetLeft, inetTop);
		// The caption is shifted up by half its height (10 px) so it sits across the box's top
		// edge, like a titled group box.
		captionFrame.setBounds(inetLeft + 3, inetTop - captionHeight / 2,
				captionWidth, captionHeight);

		// The first checkbox sits 28 px inside the box. Each label line is then 21 px lower, since
		// (int)(1.5*14) = 21.
		int lineTop = inetTop + 2 * charHeight;
		cbServerLic.setBounds(inetLeft + 3 * lineSpace, lineTop,
				checkboxWidth, checkboxHeight);

		lineTop = lineTop + (int) (1.5 * charHeight);
		lblServerLic1.setBounds(inetLeft + 5 * lineSpace, lineTop,
				checkboxWidth + 50, checkboxHeight);
		lineTop = lineTop + (int) (1.5 * charHeight);
		lblServerLic2.setBounds(inetLeft + 5 * lineSpace, (int) lineTop,
				checkboxWidth + 50, checkboxHeight);
		
		lineTop = lineTop + 3 * charHeight;
		cbProcessorGroupLic.setBounds(inetLeft + 3 * lineSpace, lineTop,
				checkboxWidth, checkboxHeight);

		lineTop = lineTop + (int) (1.5 * charHeight);
		lblProcessorGroupLic1.setBounds(inetLeft + 5 * lineSpace, lineTop,
				checkboxWidth + 50, checkboxHeight);
		lineTop = lineTop + (int) (1.5 * charHeight);
		lblProcessorGroupLic2.setBounds(inetLeft + 5 * lineSpace, (int) lineTop,
				checkboxWidth + 50, checkboxHeight);

		// Measured from the frame origin, not from the insets: 6*14 + 230 = 314 px, so 24 px
		// buttons end at 338 within the 380 px frame.
		lineTop = 6 * charHeight + gbpPanel.getSize().height;

		btNext.setBounds(inetLeft + 70, lineTop, buttonWidth, buttonHeight);
		btFinish.setBounds(inetLeft + 170, lineTop, buttonWidth,
				buttonHeight);

		int frameHitW = 400;
		int frameHitH = 380;

		this.setSize(frameHitW, frameHitH);
	}

	protected void addListeners() {
		this.addWindowListener(new InnerWindowAdapter(this));
		cbServerLic.addItemListener(this);
		cbProcessorGroupLic.addItemListener(this);
		btNext.addActionListener(this);
		btFinish.addActionListener(this);
	}

	/**
	 * Returns 0 for the server license and 1 for the processor group license.
	 */
	public int getSelected() {
		return (cbServerLic.getState()) ? 0 : 1;
	}

	/**
	 * Invoked when a checkbox has been selected.
	 */
	public void itemStateChanged(ItemEvent e) {
		// The group also sends DESELECTED events for the other checkbox, and those are ignored so
		// the flag changes only once per click.
		if (e.getStateChange() == ItemEvent.SELECTED) {
			if (e.getSource() == cbServerLic)  { 
			    bProcessorGroup = false;
			    btNext.setEnabled(true);
			}
			else {
			    bProcessorGroup = true;
			    btNext.setEnabled(false);
			}
		}
	}

	public void actionPerformed(ActionEvent e) {
		Object obj = e.getSource();
		if (obj != btNext && obj != btFinish)
			return;
		// Saving before branching means the choice is stored whether the user continues or
		// finishes.
		writeFile();

		if (obj == btNext) {
		    // The next step receives the same machine ID before this window is disposed.
		    LRegistrar demo = new LRegistrar(sMachineID);
			dispose();
		} else if (obj == btFinish) {
			System.exit(0);
		}
	}

	/**
	 * Returns true if the primary file reads without an error string, or if the old-license
	 * conversion reports the one accepted message. Returns false otherwise, and the constructor
	 * then exits.
	 */
	protected boolean readFile() {
	    boolean bRC = true;
	    String sErr;
	    
	    try {
		lrFile = new LRegFile(LRegFile.REGFILE_NAME[0]);
		sErr = lrFile.read();
		if (sErr == null) {
		    bProcessorGroup = lrFile.isProcessorGroup();
		
		} else {
		    System.out.println("Unable to read new license file, Err="+sErr);
		    bRC = false;
		}
		
	    } catch (Exception e) {
		sErr = e.toString() + " ";
		bRC = false;
	    }
	
	    // Runs only when the new file could not be read. Success is recognised solely by an exact
	    // match on the conversion message; a null or any other result leaves bRC false.
	    if (!bRC) {
		System.out.println("Convert an old license");
		LChecker lChecker = new LChecker();
		// the module files are converted for the machine ID given to LR
		lChecker.sMachineID = sMachineID;
		sErr = lChecker.convertLicense(6);
		System.out.println(sErr);
		if (sErr != null) {
		    if (sErr.equals("Single client type based license code was converted to multiple client types.")) {
			bRC = true;
		    } else {
			System.out.println(sErr);
		    }
		}
	    }
	    return bRC;
        }

	/**
	 * Writes the flag to the primary file, then to REGFILE_NAME[1] and [2], so all three files
	 * carry the same choice.
	 */
	protected void writeFile() {
	    lrFile.setProcessorGroup(bProcessorGroup);
	    lrFile.save();
	    
	    for (int i=1; i<3; i++) {
		// Each secondary file is read first so that its other contents survive the save.
		LRegFile lrFile = new LRegFile(LRegFile.REGFILE_NAME[i]);
		lrFile.read();
		lrFile.setProcessorGroup(bProcessorGroup);
		lrFile.save();
	    }
	}
}
