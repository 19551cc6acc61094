/*
 * Decides the license state of each client module from its registration record, one record per
 * module, and returns null for licensed or a message otherwise. The constructor loads every record
 * into lrFile. checkLicense then runs checkModueLicense on each module, which moves first-use
 * records into evaluation and saves expiry, and checks licensed records by regenerating their key
 * from a hash of the machine ID with LGKey. applyKeys turns a delimited key string into new
 * records on disk, and convertLicense rebuilds the per-module records from the old single record.
 */
package com.fenrelia.License.LChecker;

import com.fenrelia.utils.Useful;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.UnknownHostException;
import java.util.GregorianCalendar;
import java.util.Properties;
import java.util.StringTokenizer;

public class LChecker {
    public static final String REGINFO_CORRUPTED_MSG = "The registration information is corrupted for client type: ";
    public static final String EVALUATION_EXPIRED_MSG = "The evaluation period has expired.";
    public static final String EVALUATION_EX_EXPIRED_MSG = "The extended evaluation period has expired.";
    public static final String EVALUATION_VERSION_MSG = "Evaluation period. Days left: ";
    public static final String LICENSED_VERSION_MSG = "Licensed Version.";
    public static final String LICENSE_VIOLATION_MSG = "Licensing violation.";
    public static final String PROCESSOR_GROUP_LICENSE = "Processor group license";

    public static final String NO_LICENSE_MSG = "Not licensed.";
    public static final String CONVERT_SINGLE_MODULE_LICENSE_MSG = "Single client type based license code was converted to multiple client types.";
    public static final String INVALID_LIC_FILE = "The license file is not valid";

    public static final String NO_ID_MSG = "Unable to get the ID of this computer.";

    public static final String LCST_IBM_PROMO_MSG = "IBM Promo (1 user)";
    public static final String LIC_DELIMITER = "-";

    protected LRegFile lrOldFile;
    /**
     * One record per module, in the same order as LRegFile.REGFILE_NAME, MODULE_NAME and
     * SESSION_TYPE.
     */
    protected LRegFile[] lrFile;
    boolean bProcessorGroupLic = false;

    public String sMachineID;
    /**
     * Cached hash of sMachineID; applyKeys treats 0 as not yet computed, and checkKey overwrites
     * it on every call.
     */
    public int iHashID = 0;

    /**
     * The constructor always fills every slot, so lrFile entries are never null afterwards, even
     * when a file cannot be read.
     */
    public LChecker() {
        lrFile = new LRegFile[LRegFile.ModulesCount];
        for (int i = 0; i < LRegFile.ModulesCount; i++) {
            lrFile[i] = new LRegFile(LRegFile.REGFILE_NAME[i]);
            String s = lrFile[i].read();
            // an unreadable file stays in its slot with the invalid state
            if (s != null) {
                // read returns a non-null error string when the file is missing or not exactly the
                // record size.
                System.out.println(REGINFO_CORRUPTED_MSG + LRegFile.MODULE_NAME[i]);
            }
        }
    }

    /**
     * Writes one new record per module from the old single record and always reports the
     * conversion message. A licensed old record keeps its NOF; any other keeps its state with NOF
     * 0. The dates are left as zero in both cases.
     */
    public String convertLicense(int iSessionLimit) {
        System.out.println("convert license code");
        LRegFile oldFile = new LRegFile(LRegFile.OLD_REGFILE_NAME);  //Old file
        oldFile.read();

        int iRegState = oldFile.getRegState();

        // Off Windows, sMachineID must already be set, since getHashCode calls toUpperCase on it.
        if (Useful.isWIN_OS()) {
            sMachineID = Useful.getMAC();
        }
        // This local hash shadows the field, so iHashID is not updated here.
        int iHashID = getHashCode(sMachineID);
        LGKey pLKey = new LGKey();
        int i;
        if (iRegState == LRegFile.LCST_LICENSED) {
            int iNOF = oldFile.getNOF();
            for (i = 0; i < LRegFile.ModulesCount; i++) {
                int iKey = pLKey.getLKey(iHashID, iNOF, iSessionLimit, i);
                lrFile[i] = new LRegFile(LRegFile.REGFILE_NAME[i]);
                lrFile[i].create(iNOF, 0, 0, 0, iKey, LRegFile.LCST_LICENSED);
                lrFile[i].save();
            }
        } else {
            System.out.println("Old license type is: " + iRegState);
            for (i = 0; i < LRegFile.ModulesCount; i++) {
                int iKey = pLKey.getLKey(iHashID, 0, iSessionLimit, i);
                lrFile[i] = new LRegFile(LRegFile.REGFILE_NAME[i]);
                lrFile[i].create(0, 0, 0, 0, iKey, iRegState);
                lrFile[i].save();
            }
        }

        return CONVERT_SINGLE_MODULE_LICENSE_MSG;
    }

    /**
     * Returns null only when a licensed record's key matches this machine; every other state gives
     * a message. The evaluation cases may also change the record and save it.
     */
    public String checkModueLicense(int iSessionLimit, int iSessionTypeIndex) {
        String str = null;
        GregorianCalendar gcNow = new GregorianCalendar();

        // Processor-group records skip all date and key checks.
        if(lrFile[iSessionTypeIndex].isProcessorGroup() == true) {
            return PROCESSOR_GROUP_LICENSE;
        }

        switch (lrFile[iSessionTypeIndex].getRegState()) {
        case LRegFile.LCST_INIT: // first time use
            {
                // The new record stores the end date, now plus EVALUATION_PERIOD days, with a
                // zero-based month taken straight from Calendar.MONTH.
                GregorianCalendar lrDate = (GregorianCalendar) gcNow.clone();

                lrDate.add(java.util.Calendar.DATE, LRegFile.EVALUATION_PERIOD);
                lrFile[iSessionTypeIndex].create(0, lrDate.get(java.util.Calendar.DATE),
                                                 lrDate.get(java.util.Calendar.MONTH), lrDate.get(java.util.Calendar.YEAR), 0, LRegFile.LCST_EVALUATION);
                lrFile[iSessionTypeIndex].save();
                str = EVALUATION_VERSION_MSG + LRegFile.EVALUATION_PERIOD;
                break;
            }
        case LRegFile.LCST_EVALUATION: // evaluation version
            {
                // getDate builds a new calendar on each call, so shifting lrDate below does not
                // touch the record.
                GregorianCalendar lrDate = lrFile[iSessionTypeIndex].getDate();

                // The end day counts as expired, because before() is false when the times are
                // equal.
                if (!gcNow.before(lrDate)) { // expired
                    str = EVALUATION_EXPIRED_MSG;
                    lrFile[iSessionTypeIndex].setState(LRegFile.LCST_EVALUATION_EXPIRED);
                    lrFile[iSessionTypeIndex].save();
                } else { // evaluation

                    // Moves back to the start of the period; a current time earlier than that
                    // means the clock was set back.
                    lrDate.add(java.util.Calendar.DATE, -LRegFile.EVALUATION_PERIOD);
                    if (gcNow.before(lrDate)) {
                        str = LICENSE_VIOLATION_MSG;
                    } else {
                        // Fetched again because lrDate was shifted back above.
                        lrDate = lrFile[iSessionTypeIndex].getDate();
                        // Days left are truncated by integer division, for example 10.5 days in
                        // milliseconds divided by 3600000 and then by 24 gives 10.
                        str = EVALUATION_VERSION_MSG +
                              ( (lrDate.getTime().getTime() - gcNow.getTime().getTime()) / 3600000 / 24);
                    }
                }
                break;
            }
        case LRegFile.LCST_EVALUATION_EX: // extended evaluation version
            {
                GregorianCalendar lrDate = lrFile[iSessionTypeIndex].getDate();

                if (!gcNow.before(lrDate)) { // expired
                    str = EVALUATION_EX_EXPIRED_MSG;
                    lrFile[iSessionTypeIndex].setState(LRegFile.LCST_EVALUATION_EX_EXPIRED);
                    lrFile[iSessionTypeIndex].save();
                } else { // evaluation

                    // The start date is derived with EVALUATION_PERIOD here too, not
                    // EVALUATION_EX_PERIOD.
                    lrDate.add(java.util.Calendar.DATE, -LRegFile.EVALUATION_PERIOD);
                    if (gcNow.before(lrDate)) {
                        str = LICENSE_VIOLATION_MSG;
                    } else {
                        lrDate = lrFile[iSessionTypeIndex].getDate();
                        str = EVALUATION_VERSION_MSG +
                              ( (lrDate.getTime().getTime() - gcNow.getTime().getTime()) / 3600000 / 24);
                    }
                }
                break;
            }
        case LRegFile.LCST_LICENSED: // licensed version
            {
                // checkKey returns null when the stored key matches.
                str = checkKey(iSessionLimit, iSessionTypeIndex);
                break;
            }
        case LRegFile.LCST_EVALUATION_EXPIRED: // expired evaluation
            {
                str = EVALUATION_EXPIRED_MSG;
                break;
            }
        case LRegFile.LCST_EVALUATION_EX_EXPIRED: // expired extended evaluation
                {
            str = EVALUATION_EX_EXPIRED_MSG;
            break;
                    }
        case LRegFile.LCST_NOT_LICENSED: // not licensed
                str = NO_LICENSE_MSG;
                break;
        case LRegFile.LCST_IBM_PROMO:
            {
                str = LCST_IBM_PROMO_MSG;
                break;
            }
        // This also covers LCST_INVALID, which getRegState returns for missing or unknown records.
        default: // license violation
            {
                str = LICENSE_VIOLATION_MSG;
            }
        }
        return str;
    }

    /**
     * Parses keys separated by "-", one per module in index order. For example, "123-X-456"
     * licenses module 0 with key 123, marks module 1 as not licensed and licenses module 2 with
     * key 456. Each record is saved as it is built, so an early return leaves earlier modules
     * already written. Only the files change, not lrFile in memory. Returns null on success. Extra
     * tokens are ignored, and missing ones leave later modules untouched.
     */
    public String applyKeys(String licKeys) {

        StringTokenizer stk = new StringTokenizer(licKeys, LIC_DELIMITER);

        int iKey = 0;
        int iSessionIndex = 0;
        int iSessionLimit = 0;
        LGKey pLGKey = new LGKey();

        // The hash is computed once per instance and reused for later calls.
        if (iHashID == 0) {
            if (sMachineID == null && Useful.isWIN_OS()) {
                sMachineID = Useful.getMAC();
            }

            if (sMachineID == null) { // Unable to get the ID of this computer
                return NO_ID_MSG;
            }
            iHashID = getHashCode(sMachineID);
        }

        while (stk.hasMoreTokens() && iSessionIndex < LRegFile.ModulesCount) {
            String strKey = stk.nextToken();
            try {
                iKey = Integer.parseInt(strKey);
            } catch (Exception e) {
                // Only the literal STR_NO_LIC is accepted as a non-numeric token.
                if (!strKey.equals(LGKey.STR_NO_LIC)) {
                    e.printStackTrace();
                    return INVALID_LIC_FILE;
                }
                iSessionLimit = 0;
            }

            if (!strKey.equals(LGKey.STR_NO_LIC)) {
                // Recovers the user count by searching for the key with a session limit of 6, so
                // only keys generated with that limit resolve. It returns -1 when none of the
                // searched counts matches.
                iSessionLimit = pLGKey.getNOF(iHashID, 6, iKey, iSessionIndex);
            }

            LRegFile newRegFile = new LRegFile(LRegFile.REGFILE_NAME[iSessionIndex]);
            // A positive count means licensed for that count; 0 means the key encodes the
            // evaluation count; -1 means the key matched nothing.
            if (iSessionLimit > 0) {
                newRegFile.create(iSessionLimit, 0, 0, 0, iKey, LRegFile.LCST_LICENSED);
            } else if (iSessionLimit == 0) {
                int iState = lrFile[iSessionIndex].getRegState();

                if (strKey.equals(LGKey.STR_NO_LIC)) {
                    newRegFile.create(0, 0, 0, 0, iKey, LRegFile.LCST_NOT_LICENSED);
                } else if (iState == LRegFile.LCST_EVALUATION_EX ||
                           iState == LRegFile.LCST_EVALUATION_EX_EXPIRED) {
                    return EVALUATION_EXPIRED_MSG;
                } else {
                    // The extended period ends EVALUATION_EX_PERIOD days from now.
                    GregorianCalendar gcTime = new GregorianCalendar();
                    gcTime.add(gcTime.DATE, LRegFile.EVALUATION_EX_PERIOD);
                    newRegFile.create(0,
                                      gcTime.get(java.util.Calendar.DATE),
                                      gcTime.get(java.util.Calendar.MONTH),
                                      gcTime.get(java.util.Calendar.YEAR),
                                      iKey,
                                      LRegFile.LCST_EVALUATION_EX);
                }
            } else { // invalid license key
                return INVALID_LIC_FILE;
            }
            newRegFile.save();
            iSessionIndex++;
        }

        return null;
    }

    /**
     * Checks every module and returns null if at least one of them is licensed; otherwise it
     * returns the last module's message. It also makes sure the ServerID property in the plugin
     * config file is set, using the machine ID.
     */
    public String checkLicense(int iClientLimit, String machineID) {
        String str = null;
        sMachineID = machineID;

        boolean bLicensed = false;

        if (sMachineID == null && Useful.isWIN_OS()) {
            sMachineID = Useful.getMAC();
        }

        if (lrFile[0] == null) { // license file was corrupted
            str = LICENSE_VIOLATION_MSG;
        } else {

            // A processor-group record on module 0 returns at once and skips the ServerID step
            // below.
            if(lrFile[0].isProcessorGroup() == true) {
                return PROCESSOR_GROUP_LICENSE;
            }

            for (int i = 0; i < LRegFile.ModulesCount; i++) {
                // Each call can save state changes such as first use or expiry, so every module is
                // checked even after one passes.
                str = checkModueLicense(iClientLimit, i);
                if (str == null) {
                    bLicensed = true;
                }
            }
        }

        //Modify server id by license
        File fn = new File("Plugins/JPC.JTN");
        if (fn.exists()) {
            try {
                Properties ppConfig = new Properties();

                FileInputStream fin = new FileInputStream(fn);
                ppConfig.load(fin);
                fin.close();

                String serverID = ppConfig.getProperty("ServerID");

                // A missing, empty or all-zero ServerID is replaced; any other value is kept.
                if (serverID == null ||
                    serverID.equals("000000000000") ||
                    serverID.length() == 0) { //Need to generate sid

                    String sAID = sMachineID;

                    // Right-pads the ID with '0' to twelve characters, so "ABC123" becomes
                    // "ABC123000000"; longer IDs are kept as they are. A null machine ID fails
                    // here, and the catch below leaves the file unchanged.
                    while (sAID.length() < "000000000000".length()) {
                        sAID += "0";
                    }

                    System.out.println("Set the Spooler server id : " + sAID);

                    ppConfig.setProperty("ServerID", sAID);

                    FileOutputStream fou = new FileOutputStream(fn);
                    ppConfig.store(fou, null);
                    fou.close();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (bLicensed) {
            return null;
        }

        return str;
    }

    /**
     * Maps "Printer", "Display" and "GUI" to 0, 1 and 2, and any other value to -1. Among the
     * index-taking methods here, only isProcessorGroup(int) accepts -1.
     */
    public int getSessionTypeIndex(String sCientType) {
        for (int i = 0; i < LRegFile.ModulesCount; i++) {
            if (LRegFile.SESSION_TYPE[i].equals(sCientType)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Regenerates the key from the machine hash, the stored NOF and the caller's limit, and
     * compares it with the stored key. On a mismatch the message includes the hash.
     */
    private String checkKey(int iMaxLimit, int iSessionIndex) {
        String strError = NO_LICENSE_MSG;
        int iKey = lrFile[iSessionIndex].getNOF();
        int iCheckKey = lrFile[iSessionIndex].getKey();
        int iSKey = iCheckKey + 1;
        LGKey pLKey = new LGKey();
        StringBuffer sbErrorStr = new StringBuffer();

        int iMachineNo;
        if (sMachineID != null) {
            iHashID = getHashCode(sMachineID);
            sbErrorStr.append(strError).append(" iHashID: ").append(iHashID);
            strError = sbErrorStr.toString();
            iMachineNo = pLKey.getLKey(iHashID, iKey, iMaxLimit, iSessionIndex);
            if (iMachineNo == iCheckKey) {
                strError = null;
            }
        } else {
            strError = NO_ID_MSG;
        }
        return strError;
    }

    public int getNOF(int iSessionIndex) {
        return lrFile[iSessionIndex].getNOF();
    }

    /**
     * True only for active standard or extended evaluations, not expired ones.
     */
    public boolean isEvaluation(int iSessionIndex) {
        if (lrFile[iSessionIndex].getRegState() == LRegFile.LCST_EVALUATION ||
            lrFile[iSessionIndex].getRegState() == LRegFile.LCST_EVALUATION_EX) {
            return true;
        }
        return false;
    }

    public boolean isProcessorGroup( int iSessionIndex ){
        if( iSessionIndex < 0 ){
            return false;
        }
        return lrFile[iSessionIndex].isProcessorGroup();
    }

    public boolean isExpired(int iSessionIndex) {
        if (lrFile[iSessionIndex].getRegState() == LRegFile.LCST_EVALUATION_EX_EXPIRED ||
            lrFile[iSessionIndex].getRegState() == LRegFile.LCST_EVALUATION_EXPIRED) {
            return true;
        }
        return false;
    }

    /**
     * Applies the same clock-set-back test as checkModueLicense; the record must be loaded,
     * because getDate returns null otherwise.
     */
    public boolean serverDateViolation(int iSessionIndex) {
        GregorianCalendar gcNow = new GregorianCalendar();
        GregorianCalendar gcDate = lrFile[iSessionIndex].getDate();

        gcDate.add(java.util.Calendar.DATE, -LRegFile.EVALUATION_PERIOD);
        if (gcNow.before(gcDate)) {
            return true;
        }
        return false;
    }

    public String setLicense(int iNOF, int iDateDiff, int iSessionIndex) {
        return null;
    }

    /**
     * Resolves the local host name to all of its addresses and returns null on failure. The buffer
     * length reports a failure: 1 for an unknown host and 0 for any other exception. On success
     * the host name is inserted at the start of the buffer.
     */
    public static InetAddress[] getLocalInet(StringBuffer sbErrorStr) {
        ServerSocket serverSocket = null;
        InetAddress[] allInet = null;
        try {
            // Binds to a free port and then closes it again; the finally block closes it if an
            // exception interrupts this.
            serverSocket = new ServerSocket(0);
            serverSocket.getInetAddress();
            serverSocket.close();
            serverSocket = null;

            String strMyHost = InetAddress.getLocalHost().getHostName();
            allInet = InetAddress.getAllByName(strMyHost);
            sbErrorStr.setLength(strMyHost.length());
            sbErrorStr.insert(0, strMyHost);
        } catch (UnknownHostException uhe) {
            sbErrorStr.setLength(1);
            allInet = null;
        } catch (Exception ioe) {
            sbErrorStr.setLength(0);
            allInet = null;
        } finally {
            try {
                if (serverSocket != null) {
                    serverSocket.close();
                    serverSocket = null;
                }
            } catch (IOException ioe) {
            }

        }
        return allInet;
    }

    /**
     * Upper-casing makes the hash independent of the ID's letter case, and negative hashes are
     * made positive.
     */
    public static int getHashCode(String sMachineID) {
        int iAid = sMachineID.toUpperCase().hashCode();
        if (iAid < 0) {
            iAid = -iAid;
        }
        return iAid;
    }

    /**
     * Reports the instance flag, which is separate from the processor-group bit kept in each
     * record.
     */
    public boolean isProcessorGroup() {
        return bProcessorGroupLic;
    }
}
