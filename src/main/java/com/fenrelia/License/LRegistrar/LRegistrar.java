/*
 * Shows an AWT window that reads three license registration files, one per module, lets the user
 * enter and check a key for each, and writes the results back. The constructor resolves a machine
 * ID, reads every file, then builds, lays out and wires the widgets. Arrays indexed 0 to 2 tie
 * each file to its label, key field, status field and check button. Checking and saving both
 * derive a user count from the key and from the numeric part of the customer ID, which is a hash
 * of the machine ID.
 */
package com.fenrelia.License.LRegistrar;

import com.fenrelia.GuiCommon.BGroupBoxPanel;
import com.fenrelia.GuiCommon.BMsgBox;
import com.fenrelia.GuiCommon.BTextField;
import com.fenrelia.GuiCommon.GuiCommonResources;
import com.fenrelia.License.LChecker.LChecker;
import com.fenrelia.License.LChecker.LGKey;
import com.fenrelia.License.LChecker.LRegFile;
import com.fenrelia.utils.Useful;

import java.awt.Button;
import java.awt.Color;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.Label;
import java.awt.SystemColor;
import java.awt.TextField;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * The frame is its own ActionListener, so one handler dispatches every button by comparing the
 * event source against these fields.
 */
public class LRegistrar extends Frame
                        implements ActionListener {

    public static final String IDS_TITLE =
        "BOSaNOVA Web License Registrar";
    public static final String IDS_LABEL_NUMBER_OF_USERS =
        "Number of users";
    public static final String IDS_LABEL_TIME_REMAINING =
        "Time remaining";
    public static final String IDS_LABEL_CUSTOMER_ID =
        "Customer ID";
    public static final String IDS_LABEL_MAC_ADDRESS =
        "Machine ID";
    public static final String IDS_LABEL_KEY =
        "License key";
    public static final String IDS_BUTTON_CHECK =
        "Check";
    public static final String IDS_BUTTON_BACK =
        "Back";
    public static final String IDS_BUTTON_CLOSE =
        "Close";
    public static final String IDS_BUTTON_CLIPBOARD =
        "Clipboard";
    public static final String IDS_EXPIRED =
        "Expired";
    public static final String IDS_DAYS =
        " day(s)";
    public static final String IDS_EVAL =
        "Licensing enable";
    public static final String IDS_NOT_LIC =
        "Not licensed";
    public static final String IDS_LIC =
        "Licensed";
    public static final String IDS_LIC_IBM_PROMO =
        "IBM Promo (1 user)";


    public static final String IDS_PC_PLATFORM =
        "Platform:     PC, Windows";
    public static final String IDS_CONTINUE_EXIT =
        "The license key entered is not valid. License information "
         + "will not be updated. Continue to close?";
    public static final String IDS_KEY_VALID_FOR_LICENSE =
        "The license key is valid. Number of users: ";
    public static final String IDS_KEY_INIT_EVAL =
        "Evaluation version";
    public static final String IDS_KEY_BEFORE_LICENSE =
        "Full version";
    public static final String IDS_KEY_VALID_FOR_EVALUATION =
        "The license key is valid. Time remaining: ";
    public static final String IDS_KEY_NOT_VALID =
        "The license key is not valid.";
    public static final String IDS_NO_MAC_ADDRESS =
        "Unable to get the MAC address.";
    public static final String IDS_LICENSE_INFO =
        "BOSaNOVA Web License Information";

    protected Label lblCustomerId;
    protected Label lblMACAddress;
    /**
     * The per-row status label and field stay null for any state that initLicenseFields does not
     * map.
     */
    protected Label[] lblStatus;
    protected Label[] lblKey;
    protected BTextField[] tfKey;
    protected TextField[] tfStatus;
    protected TextField tfCustomerId;
    protected TextField tfResult;
    protected TextField tfMAC;
    protected Button[] btCheckKey;
    protected Button btBack;
    protected BGroupBoxPanel panUnderline;
    protected BGroupBoxPanel panDelimiter;
    protected Button btClipboard;
    protected Button btOK;
    protected LRegFile[] lrFile;
    /**
     * Holds the registration state read from each file at build time; writeFile and checkKey
     * consult it to refuse evaluation keys for rows already in state 3 or 6.
     */
    protected int[] iLicenseState;
    /**
     * Holds the evaluation days left, computed by readFile. All three rows share it, so every
     * evaluation row shows the value from the last file read in state 2 or 3.
     */
    protected int iDays = 0;

    /**
     * Comes from the constructor argument or the MAC address; it is shown in the Machine ID field
     * and hashed into the customer ID.
     */
    String sMachineID;

    public LRegistrar(String sMID) {
        // The common GUI resource bundle is set before any shared widget or message box is
        // created.
        GuiCommonResources.resGuiCommon=ResourceBundle.getBundle
        ("com.fenrelia.Resources.CommonResources.CommonGui",Locale.ENGLISH);
        // Creating the native peer now lets layoutComponents use getInsets and getGraphics to
        // measure label text before the frame is shown.
        addNotify();
        setTitle(IDS_TITLE);
        StringBuffer sbError = new StringBuffer();
        sMachineID = sMID;
        if (sMachineID == null) sMachineID = Useful.getMAC();
        if (sMachineID == null) {
            // Without an ID there is nothing to hash into a customer ID, so the tool shows a
            // message and quits.
            new BMsgBox(this, null, IDS_NO_MAC_ADDRESS, false);
            System.exit(0);
        }
        iLicenseState = new int[3];
        lrFile = new LRegFile[3];
        btCheckKey = new Button[3];
        tfStatus = new TextField[3];
        tfKey = new BTextField[3];
        lblKey = new Label[3];
        lblStatus = new Label[3];
        // A file that fails to read ends the program before any widget is built; readFile has
        // already shown the message when read returned one.
        if (!readFiles()) {
            System.exit(0);
        }
        else {
            initComponents();
            layoutComponents();
            addListeners();
            Useful.centerWindow(this);
            setVisible(true);
        }
    }

    protected void addListeners() {
        addWindowListener(new InnerWindowAdapter(this));
        // All three check buttons share this handler, and actionPerformed tells them apart by
        // index.
        for (int i = 0; i < 3; i++) btCheckKey[i].addActionListener(this);
        btBack.addActionListener(this);
        btClipboard.addActionListener(this);
        btOK.addActionListener(this);

    }

    /**
     * Builds one module's row from its file's state. States 4 and 9 get a user-count label, states
     * 2, 3, 5 and 6 a time-remaining label, and states 1 and 8 their own captions; any other state
     * gets no status label or field. The key label, key field and check button are always created.
     * Returns the state, which is also stored in iLicenseState.
     */
    private int initLicenseFields(int index) {
        int state = iLicenseState[index] = lrFile[index].getRegState();
        if (state == 4
            || state == 9) {
            lblStatus[index] = new Label(IDS_LABEL_NUMBER_OF_USERS + ":");
        }
        else if (state == 2
                 || state == 3
                 || state == 5
                 || state == 6) {
            lblStatus[index] = new Label(IDS_LABEL_TIME_REMAINING + ":");
        }
        else if (state == 1)
            lblStatus[index] = new Label(IDS_KEY_INIT_EVAL);
        else if (state == 8)
            lblStatus[index] = new Label(IDS_KEY_BEFORE_LICENSE);
        if (lblStatus[index] != null) {
            lblStatus[index].setBackground(
                new Color(SystemColor.control.getRGB()));
            add(lblStatus[index]);
        }
        switch (state) {
        case 4:
            int iNumberOfUsers = lrFile[index].getNOF();
            // Counts of 9999 and above display as Unlimited; a count of 25 shows as 25.
            if (iNumberOfUsers >= 9999) {
                tfStatus[index] = new TextField(
                    "Unlimited");
            }
            else tfStatus[index] = new TextField(
                     String.valueOf(iNumberOfUsers));
            break;
        case 5:
        case 6:
            tfStatus[index] = new TextField(
                IDS_EXPIRED);
            break;
        case 8:
            tfStatus[index] = new TextField(
                IDS_NOT_LIC);
            break;
        // Both evaluation states show iDays, the shared count computed in readFile.
        case 2:
            tfStatus[index] = new TextField(
                String.valueOf(iDays) + IDS_DAYS);
            break;
        case 3:
            tfStatus[index] = new TextField(
                                  String.valueOf(iDays) + IDS_DAYS);
            break;
        case 9:
            tfStatus[index] = new TextField(
                IDS_LIC_IBM_PROMO);
            break;
        case 1:
            tfStatus[index] = new TextField(
                IDS_EVAL);
            break;
        default:
        }
        if (tfStatus[index] != null) {
            add(tfStatus[index]);
            tfStatus[index].setEditable(false);
        }

        lblKey[index] = new Label(LRegFile.MODULE_NAME[index]);
        lblKey[index].setBackground(
            new Color(SystemColor.control.getRGB()));
        add(lblKey[index]);
        tfKey[index] = new BTextField(10, "0123456789.", true);
        add(tfKey[index]);
        tfKey[index].setBackground(
            new Color(SystemColor.window.getRGB()));
        // A stored key of 0 counts as no key and leaves the field empty.
        if (lrFile[index].getKey() != 0) {
            tfKey[index].setText(String.valueOf(lrFile[index].getKey()));
        }
        btCheckKey[index] = new Button(IDS_BUTTON_CHECK);
        add(btCheckKey[index]);

        return state;
    }

    /**
     * Must run after readFiles, because each row takes its state and key from lrFile;
     * setCustomerId needs sMachineID already set.
     */
    protected void initComponents() {
        for (int i = 0; i < 3; i++) {
            int iState = initLicenseFields(i);
        }

        // MAC address
        lblMACAddress = new Label(IDS_LABEL_MAC_ADDRESS + ":");
        lblMACAddress.setBackground(new Color(SystemColor.control.getRGB()));
        add(lblMACAddress);
        tfMAC = new TextField();
        add(tfMAC);
        tfMAC.setText(sMachineID);

        // Customer id
        lblCustomerId = new Label(IDS_LABEL_CUSTOMER_ID + ":");
        lblCustomerId.setBackground(new Color(SystemColor.control.getRGB()));
        add(lblCustomerId);
        tfCustomerId = new TextField();
        add(tfCustomerId);
        tfCustomerId.setEditable(false);
        setCustomerId();

        // delimiter
        panDelimiter = new BGroupBoxPanel("");
        panDelimiter.setLayout(null);
        add(panDelimiter);

        tfResult = new TextField();
        add(tfResult);
        tfResult.setEditable(false);

        // underline
        panUnderline = new BGroupBoxPanel("");
        panUnderline.setLayout(null);
        add(panUnderline);
        btBack = new Button(IDS_BUTTON_BACK);
        add(btBack);
        btClipboard = new Button(IDS_BUTTON_CLIPBOARD);
        add(btClipboard);
        btOK = new Button(IDS_BUTTON_CLOSE);
        add(btOK);
    }

    /**
     * Places one module row from left to right: the key label is gap+10 wide, followed by a 10 px
     * space, a 150 px key field, an 80 px check button and, if a status label exists, that label
     * and a 150 px status field. Each setBounds comes before the next getSize, so the widths read
     * back are the ones just set.
     */
    protected void layoutLicenseComponents(int index, int y, int x, int gap) {
        int yTmp = y;
        lblKey[index].setBounds(x, yTmp, gap + 10, 24);
        x += (gap + 10 + 10);
        tfKey[index].setBounds(x, yTmp, 150, 24);
        x += tfKey[index].getSize().width + 10;
        btCheckKey[index].setBounds(x, yTmp, 80, 24);
        x += btCheckKey[index].getSize().width + 10;

        // layoutComponents has already widened gap to the widest status label, so this normally
        // leaves gap unchanged and keeps the status columns aligned across rows.
        if (lblStatus[index] != null)
            gap = Math.max(getGraphics().getFontMetrics().stringWidth(
                    lblStatus[index].getText()), gap);

        if (lblStatus[index] != null) {
            lblStatus[index].setBounds(x, yTmp, gap + 10, 24);
            x += (gap + 10 + 10);
            tfStatus[index].setBounds(x, yTmp, 150, 24);
        }
    }

    protected void layoutComponents() {
        try {
            setBackground(new Color(SystemColor.control.getRGB()));
            setResizable(false);
            setLayout(null);
            Insets insets = getInsets();
            int x = insets.left + 14;
            int y = insets.top + 14;
            // A single gap, the pixel width of the widest customer ID, machine ID or status label
            // text, sizes every label column so all fields line up.
            int gap = Math.max(
                getGraphics().getFontMetrics().stringWidth(
                    lblCustomerId.getText()),
                getGraphics().getFontMetrics().stringWidth(
                    lblMACAddress.getText()));
            for (int i = 0; i < 3; i++) {
                if (lblStatus[i] != null)
                    gap = Math.max(getGraphics().getFontMetrics().stringWidth(
                        lblStatus[i].getText()), gap);
            }
            int xTmp = insets.left + 14;
            lblCustomerId.setBounds(xTmp, y, gap + 10, 24);
            xTmp += (gap + 10 + 10);
            tfCustomerId.setBounds(xTmp, y, 150, 24);

            xTmp = (int) lblCustomerId.getLocation().x;
            y += 38;
            lblMACAddress.setBounds(xTmp, y, gap + 10, 24);
            xTmp += (gap + 10 + 10);
            tfMAC.setBounds(xTmp, y, 150, 24);

            xTmp = (int) lblCustomerId.getLocation().x;
            y += 38;
            // The delimiter gets a placeholder width here and is stretched to the result field's
            // width once that width is known.
            panDelimiter.setBounds(xTmp, y, 150, 2);
            xTmp = (int) lblCustomerId.getLocation().x;
            y += (panUnderline.getSize().height + 14);
            for (int i = 0; i < 3; i++) {
                layoutLicenseComponents(i, y, xTmp, gap);
                // Rows are stacked 38 px apart: a 24 px field plus 14 px spacing.
                y += (int) tfKey[i].getSize().height + 14;
            }

            xTmp = (int) lblCustomerId.getLocation().x;
            y += 14;
            // The result field spans from the left edge of the third key label to the right edge
            // of the status fields, which start at the same x on every row (a row in the invalid
            // state has none).
            tfResult.setBounds(
                xTmp, y, (int) ((int) btCheckKey[2].getLocation().x + 90 + gap + 20 + 150 -
                                (int) lblKey[2].getLocation().x), 24);
            // With gap 100 and row x equal to L, the key field sits at L+120 and the button at
            // L+280, so the result width is 280+90+100+20+150 = 640. The delimiter and underline
            // take that same width.
            panDelimiter.setSize((int) tfResult.getSize().width, 2);
            xTmp = (int) lblCustomerId.getLocation().x;
            y += 38;
            panUnderline.setBounds(xTmp, y, (int) tfResult.getSize().width, 2);
            y += (panUnderline.getSize().height + 14);
            btBack.setBounds(xTmp, y, 80, 24);
            // Close is right-aligned to the underline's end, Clipboard sits 90 px to its left, and
            // Back sits at the left edge.
            xTmp = (int) xTmp + (int) panUnderline.getSize().width - 80;
            btOK.setBounds(xTmp, y, 80, 24);
            xTmp = (int) xTmp - 90;
            btClipboard.setBounds(xTmp, y, 80, 24);

            y += (38 + insets.bottom);
            // The width is the result field's right edge plus 28 and both side insets; the height
            // is the running y.
            setSize((int) tfResult.getX() +
                    (int) tfResult.getWidth() +
                    28 +
                    insets.left + insets.right,
                    y);
        }
        catch(Exception e) {
            // If layout fails, the trace is printed and the frame keeps whatever bounds were set
            // up to that point.
            e.printStackTrace();
        }
    }

    /**
     * Close saves the rows in order and exits only if no row refuses; after that it matches no
     * other branch. A check button validates only its own row, and Clipboard copies the IDs. Back
     * saves each row without heeding refusals, opens LicenseType for the same machine and disposes
     * this window.
     */
    public void actionPerformed(ActionEvent e) {
        Object obj = e.getSource();
        if (obj == btOK) {
            int i = 0;
            for (; i < 3; i++) {
                if (writeFile(i) == false) break;
            }
            // i reaches 3 only when no writeFile call returned false.
            if (i >= 3) {
                System.exit(0);
            }
        }
        int i = 0;
        for (; i < 3; i++) {
            if (obj == btCheckKey[i]) {
                checkKey(i);
                break;
            }
        }
        if (i >= 3) {
            if (obj == btClipboard) {
                clipboard();
            }
            else if (obj == btBack) {
                // Results are ignored here, so a row the user declines to save is skipped instead
                // of stopping the return.
                for(i = 0; i < 3; i++) writeFile(i);
                LicenseType lt=new LicenseType(sMachineID);
                this.dispose();

            }
        }
    }

    /**
     * Stops at the first file that cannot be read and returns false, leaving the later entries
     * null.
     */
    protected boolean readFiles() {
        for (int i = 0; i < 3; i++) {
            lrFile[i] = readFile(i);
            if (lrFile[i] == null) return false;
        }
        return true;
    }

    /**
     * Reads one module's file by its REGFILE_NAME entry. For states 2 and 3 it counts whole days
     * from today's midnight to the file's date: a file date three days ahead at midnight loops
     * three times and gives 3. When no days remain, state 2 becomes 5 and state 3 becomes 6, so
     * the row shows Expired. An error message from read is shown in a box; that case or any
     * exception returns null.
     */
    protected LRegFile readFile(int index) {
        boolean bValid = true;
        LRegFile lrFile = null;
        try {
            lrFile = new LRegFile(LRegFile.REGFILE_NAME[index]);
            String sErrorMsg = lrFile.read();
            if (sErrorMsg == null) {
                int iState = lrFile.getRegState();
                System.out.println("State = " + iState);
                if (iState == 2
                    || iState == 3) {
                    Calendar calCurDate = new GregorianCalendar();
                    GregorianCalendar calFileDate = lrFile.getDate();
                    // Truncating to midnight makes the count whole days whatever the time of day.
                    GregorianCalendar gregCalDay =
                        new GregorianCalendar(calCurDate.
                                              get(Calendar.YEAR),
                                              calCurDate.
                                              get(Calendar.MONTH),
                                              calCurDate.
                                              get(Calendar.DATE));
                    iDays = 0;
                    // A file date of today or earlier leaves iDays at 0.
                    while (gregCalDay.before(calFileDate)) {
                        gregCalDay.add(Calendar.DATE, 1);
                        iDays++;
                    }
                    if (iDays == 0) {
                        if (iState == 2)
                            lrFile.setState(5);
                        else
                            lrFile.setState(6);
                    }
                }
            }
            else {
                System.out.println("\t\t" + sErrorMsg);
                bValid = false;
                new BMsgBox(this, null,
                            sErrorMsg, false);
            }
        }
        catch (Exception exc) {
            String sError = exc.toString() + " ";
            bValid = false;
        }
        if (bValid) return lrFile;
        return null;
    }

    /**
     * Saves one row from its key field; an empty field leaves the file alone and returns true. A
     * positive count saves a licensed record. A count of 0 saves a 30-day evaluation unless the
     * row was in state 3 or 6. Any other result asks whether to close without updating. Returns
     * false only when that box reports closing button 4, which makes Close and window closing
     * abort.
     */
    protected boolean writeFile(int index) {
        if (tfKey[index].getText().length() > 0) {
            int key = Integer.valueOf(tfKey[index].getText()).intValue();
            int numberOfUsers = getNOF(key, index);
            if (numberOfUsers > 0) saveInfo(numberOfUsers, key, lrFile[index]);
            else if (numberOfUsers == 0 && iLicenseState[index] != 3
                     && iLicenseState[index] != 6)
            {
                saveInfo(numberOfUsers, key, lrFile[index]);
            }
            else {
                BMsgBox msg = new BMsgBox(this, this, IDS_CONTINUE_EXIT, true);
                if (msg.iClosingButton == 4) return false;
            }
        }
        return true;
    }

    /**
     * Validates a row's key and reports the outcome in tfResult without saving. It follows the
     * same count rules as writeFile: positive means licensed users, 0 means a 30-day evaluation
     * unless the row is in state 3 or 6, and negative means not valid. An empty field clears the
     * result text. The row must have a status label and field.
     */
    protected void checkKey(int index) {
        String sResult = "";
        if (tfKey[index].getText().length() > 0) {
            int key = Integer.valueOf(tfKey[index].getText()).intValue();
            int numberOfUsers = getNOF(key, index);
            if (numberOfUsers > 0) {
                lblStatus[index].setText(IDS_LABEL_NUMBER_OF_USERS + ":");
                if (numberOfUsers >= 9999) {
                    sResult = IDS_KEY_VALID_FOR_LICENSE + "Unlimited";
                    tfStatus[index].setText("Unlimited");
                }
                else {
                    sResult = IDS_KEY_VALID_FOR_LICENSE + String.valueOf(numberOfUsers);
                    tfStatus[index].setText(String.valueOf(numberOfUsers));
                }
            }
            else if (numberOfUsers == 0) {
                if (iLicenseState[index] == 3
                    || iLicenseState[index] == 6) {
                    sResult = IDS_KEY_NOT_VALID;
                }
                else {
                    sResult = IDS_KEY_VALID_FOR_EVALUATION +
                              String.valueOf(30) +
                              IDS_DAYS;
                    lblStatus[index].setText(IDS_LABEL_TIME_REMAINING);
                    // Only a row showing Not licensed gets its status replaced with 30 days; a row
                    // already showing a count or Expired keeps its text.
                    if (tfStatus[index].getText().equals(IDS_NOT_LIC)) {
                        tfStatus[index].setText(String.valueOf(30) +
                                                IDS_DAYS);
                    }
                }
            }
            else sResult = IDS_KEY_NOT_VALID;
        }
        tfResult.setText(sResult);
    }

    /**
     * Passes the part of the customer ID before the slash, the constant 6, the key and the module
     * index to LGKey.getNOF; customer ID 12345/6 gives 12345. Any exception, such as a missing
     * slash or an empty hash part, gives -1, which callers treat as invalid.
     */
    protected int getNOF(int key, int index) {
        LGKey gKey = new LGKey();
        int numberOfUsers;
        try {
            String sCustomerId = tfCustomerId.getText();
            String sCustomerIdLeft = sCustomerId.substring(
                0, sCustomerId.indexOf('/'));
            numberOfUsers = gKey.getNOF(
                Integer.valueOf(sCustomerIdLeft).intValue(),
                6, key, index);
        }
        catch (Exception e) {
            numberOfUsers = -1;
        }
        return numberOfUsers;
    }

    /**
     * Writes a fresh record and saves it. A positive count gives state 4 with the key, 0 gives
     * state 3 with a date 30 days from today, and a negative count gives state 8 with zeros.
     * Exceptions are swallowed, so a failed save shows nothing.
     */
    protected void saveInfo(int numberOfUsers, int key, LRegFile lrf) {
        try {
            if (numberOfUsers > 0) {
                lrf.create(numberOfUsers, 0, 0, 0, key, 4);
                lrf.save();
            }
            else if (numberOfUsers == 0) {
                Calendar calendar = new GregorianCalendar();
                // Calendar.add rolls the month and year over, so 30 days from a late-month date
                // lands in the next month. MONTH is stored zero-based as Calendar returns it, for
                // example 2 for March.
                calendar.add(Calendar.DATE, 30);
                lrf.create(0, (int) calendar.get(Calendar.DATE),
                           (int) calendar.get(Calendar.MONTH),
                           (int) calendar.get(Calendar.YEAR),
                           key,
                           3);
                lrf.save();
            }
            else if (numberOfUsers < 0) {
                lrf.create(0, 0, 0, 0, 0, 8);
                lrf.save();
            }
        }
        catch (Exception e) {
            String sError = e.toString() + " ";
        }
    }

   /**
    * Copies a tab-indented text block to the system clipboard with the title, platform line,
    * machine ID and customer ID; keys and status are left out.
    */
   protected void clipboard() {
       String sInfo = new String(IDS_LICENSE_INFO + "\n");
       sInfo += new String("\t" + IDS_PC_PLATFORM + "\n");
       sInfo += new String("\t" +
                           lblMACAddress.getText() +
                           "  " + tfMAC.getText() +
                           "\n");
       sInfo += new String("\t" + lblCustomerId.getText() +
                           "  " + tfCustomerId.getText() +
                           "\n\n");
       getToolkit().getSystemClipboard().setContents(new StringSelection(
           sInfo), null);
   }

   /**
    * The customer ID is LChecker's hash code of the machine ID followed by /6. If hashing throws,
    * the hash part is empty and the ID becomes /6, which later makes getNOF return -1 for every
    * key.
    */
   protected void setCustomerId() {
       String sKey;
       try {
           sKey = String.valueOf(LChecker.getHashCode(sMachineID));
       }
       catch (Exception e) {
           sKey = "";
       }
       String sCustomerId = sKey +
                            "/" + String.valueOf(6);
       tfCustomerId.setText(sCustomerId);
   }

   /**
    * Closing the window works like the Close button: it saves the rows in order and exits only if
    * none is refused; otherwise the window stays open.
    */
   static class InnerWindowAdapter extends WindowAdapter {
       private final LRegistrar registrar;

       InnerWindowAdapter(LRegistrar app) {
           registrar = app;
       }

       public void windowClosing(WindowEvent e) {
           int i = 0;
           for (; i < 3; i++) {
               if (registrar.writeFile(i) == false) break;
           }
           if (i >= 3) {
               System.exit(0);
           }
       }
   }

}
