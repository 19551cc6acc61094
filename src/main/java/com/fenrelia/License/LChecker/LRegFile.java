/*
 * Holds one 13-byte registration record: a 4-byte user count (NOF), day, month, a 2-byte year, a
 * state byte and a 4-byte key. read loads the record from its file, and the getters and setters
 * work on the byte array. Every setter does nothing until create or read has allocated it, and
 * save writes the array back to sFile. The state byte's low four bits hold the license state and
 * its high four bits the processor-group flag.
 */
package com.fenrelia.License.LChecker;

import com.fenrelia.utils.FromBytes;
import com.fenrelia.utils.ToBytes;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.GregorianCalendar;

public class LRegFile {
    protected static final int LGR_NOF_OFFSET = 0;
    protected static final int LGR_DAY_OFFSET = LGR_NOF_OFFSET + 4;
    protected static final int LGR_MONTH_OFFSET = LGR_DAY_OFFSET + 1;
    protected static final int LGR_YEAR_OFFSET = LGR_MONTH_OFFSET + 1;
    protected static final int LGR_REGSTATE_OFFSET = LGR_YEAR_OFFSET + 2;
    /**
     * The offsets follow one another: 0, 4, 5, 6, 8 and 9; the key ends at byte 13, which is
     * LGR_FILE_SIZE.
     */
    protected static final int LGR_KEY_OFFSET = LGR_REGSTATE_OFFSET + 1;

    protected static final int LGR_NOF_LENGTH = 4;
    protected static final int LGR_DAY_LENGTH = 1;
    protected static final int LGR_MONTH_LENGTH = 1;
    protected static final int LGR_YEAR_LENGTH = 2;
    protected static final int LGR_REGSTATE_LENGTH = 1;
    protected static final int LGR_KEY_LENGTH = 4;

    public static final int EVALUATION_PERIOD = 30;
    public static final int EVALUATION_EX_PERIOD = 30;
    public static final int ModulesCount = 3;

    public static final int LCST_INIT = 1; // initial state
    public static final int LCST_EVALUATION = 2; // evaluation version
    public static final int LCST_EVALUATION_EX = 3; // extended evaluation version
    public static final int LCST_LICENSED = 4; // licensed version
    public static final int LCST_EVALUATION_EXPIRED = 5; // expired evaluation
    public static final int LCST_EVALUATION_EX_EXPIRED = 6; // expired extended evaluation
    public static final int LCST_INVALID = 7; // invalid license file
    public static final int LCST_NOT_LICENSED = 8; // valid but not licensed version
    public static final int LCST_IBM_PROMO = 9; // IBM Promo version.

    /**
     * These three values lie outside the set that getRegState accepts, so they never come back as
     * a state.
     */
    public static final int LCST_SPOOLER = 10;
    public static final int LCST_GUI = 11;
    public static final int LCST_GREEN = 12;

    public static final String REGFILE_COM = "com";
    public static final String REGFILE_BOS = "bos";
    public static final String REGFILE_LICENSE = "License";
    public static final String OLD_REGFILE_NAME = "Lgr.class";
    public static final String REGFILE_NAME[] = {"Lgrs.class", "Lgrg.class",
                                                 "Lgru.class"};
    public static final String MODULE_NAME[] = {"Spooler", "Green screen", "GUI"};

    public static final String SESSION_TYPE[] = { "Printer", "Display", "GUI"};

    protected static final int LGR_FILE_SIZE = 13;

    protected static final String ERR_REGFILE_OPEN =
            "Unable to either access or read your license information.";
    protected static final String ERR_REGFILE_SAVE =
            "Failed to save the registration information.";

    /**
     * Null until a successful read or create; while null, getters return 0 or null and setters and
     * save do nothing.
     */
    protected byte[] baRecord = null;
    public String sFile;

    /**
     * Only stores the file name; nothing is read until read is called.
     */
    public LRegFile(String sFileNam) {
        sFile = sFileNam;
    }

    // the old single registration file
    public LRegFile() {
        this(OLD_REGFILE_NAME);
    }

    /**
     * Returns null on success or an error message. A file of any size other than LGR_FILE_SIZE is
     * rejected, and the record stays unset.
     */
    public String read() {

        String strERROR = null;
        try {
            FileInputStream fis = new FileInputStream(sFile);
            if (fis.available() != LGR_FILE_SIZE) {
                strERROR = ERR_REGFILE_OPEN;
            } else {
                baRecord = new byte[LGR_FILE_SIZE];
                fis.read(baRecord);
                fis.close();
            }

        } catch (FileNotFoundException e) {
            strERROR = ERR_REGFILE_OPEN;
        } catch (IOException e) {
            strERROR = ERR_REGFILE_OPEN;
        }
        return strERROR;
    }

    public int getRegState() {
        int iState = 0;

        if (baRecord != null) {
            // Only the low nibble is the state; the processor-group bits are masked off.
            iState = baRecord[LGR_REGSTATE_OFFSET] & 0x0F;
            if (iState != LCST_INIT && iState != LCST_EVALUATION &&
                iState != LCST_EVALUATION_EX &&
                iState != LCST_EVALUATION_EXPIRED &&
                iState != LCST_EVALUATION_EX_EXPIRED &&
                iState != LCST_LICENSED &&
                iState != LCST_IBM_PROMO &&
                iState != LCST_NOT_LICENSED) {
                // Any value not in the accepted list, including 0, becomes LCST_INVALID.
                iState = LCST_INVALID;
            }
        } else {
            iState = LCST_INVALID;
        }
        return iState;
    }

    public int getNOF() {
        int iNOF = 0;

        if (baRecord != null) {
            iNOF = FromBytes.toInt(baRecord, LGR_NOF_OFFSET);
        }

        return iNOF;
    }

    /**
     * The month byte is zero-based, because create receives Calendar.MONTH directly. A new
     * calendar is built on each call, and null is returned when no record is loaded.
     */
    public GregorianCalendar getDate() {
        GregorianCalendar gcLRGDate = null;

        if (baRecord != null) {
            byte day;
            byte month;
            short year;

            day = baRecord[LGR_DAY_OFFSET];
            month = baRecord[LGR_MONTH_OFFSET];

            year = FromBytes.toShort(baRecord, LGR_YEAR_OFFSET);

            gcLRGDate = new GregorianCalendar(year, month, day);
        }
        return gcLRGDate;
    }

    public int getKey() {
        int iKey = 0;

        if (baRecord != null) {
            iKey = FromBytes.toInt(baRecord, LGR_KEY_OFFSET);
        }
        return iKey;
    }

    public void setDate(int iDay, int iMonth, int iYear) {

        if (baRecord != null) {
            baRecord[LGR_DAY_OFFSET] = (byte) iDay;
            baRecord[LGR_MONTH_OFFSET] = (byte) iMonth;
            ToBytes.fromShort(baRecord, LGR_YEAR_OFFSET, (short) iYear);
        }
        return;
    }

    public void setKey(int iKey) {
        if (baRecord != null) {
            ToBytes.fromInt(baRecord, LGR_KEY_OFFSET, iKey);
        }
    }

    public void setNOF(int iNOF) {
        if (baRecord != null) {
            ToBytes.fromInt(baRecord, LGR_NOF_OFFSET, iNOF);
        }
    }

    /**
     * Writes the whole byte, so any processor-group bits set earlier are cleared.
     */
    public void setState(int iState) {
        if (baRecord != null) {
            baRecord[LGR_REGSTATE_OFFSET] = (byte) iState;
        }
    }

    /**
     * Changes sFile for every later save as well.
     */
    public String saveAs(String sTgt) {
        sFile = sTgt;
        return save();
    }

    public String save() {
        String strError = null;
        if (baRecord != null) {
            try {
                FileOutputStream fos = new FileOutputStream(sFile);
                fos.write(baRecord);
                fos.close();
            } catch (IOException e) {
                strError = ERR_REGFILE_SAVE;
            }

        }
        return strError;
    }

    /**
     * Allocates the record if needed and then overwrites every field. Since setState runs last, it
     * clears the processor-group bits, so setProcessorGroup must come after create.
     */
    public void create(int iNOF, int iDay, int iMonth, int iYear, int iKey,
                       int iState) {
        if (baRecord == null) {
            baRecord = new byte[LGR_FILE_SIZE];
        }

        setNOF(iNOF);
        setDate(iDay, iMonth, iYear);
        setKey(iKey);
        setState(iState);
    }

    /**
     * Setting ORs 0xF0 into the state byte; clearing keeps only the low nibble, so the state
     * survives either way.
     */
    public void setProcessorGroup(boolean bProcessorGroup) {
        if(baRecord != null) {
            byte tmp = baRecord[LGR_REGSTATE_OFFSET];
            if(bProcessorGroup) {
                baRecord[LGR_REGSTATE_OFFSET] = (byte)(tmp | 0xF0);
            } 
            else {
                baRecord[LGR_REGSTATE_OFFSET] = (byte)(tmp & 0x0F);
            }
        }
    }

    public boolean isProcessorGroup() {
        if(baRecord != null) {
            // All four high bits must be set; a partial pattern counts as false.
            if( (baRecord[LGR_REGSTATE_OFFSET] & 0xF0) == 0xF0 ) {
                return true;
            }
            return false;
        }
        return false;
    }
}
