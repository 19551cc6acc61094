/*
 * Wraps an input stream so that each bulk read(byte[]) also writes a hex dump of the bytes read
 * into a TraceOutput, while single-byte read() passes straight through untraced. initTrace must be
 * called before the first bulk read, since it supplies the output, log, size limit and the reused
 * line buffer. Each traced read takes the TraceOutput lock, writes a timestamped header, then the
 * rows from saveBuffer and writeParagraph, lets the output trim itself to the size limit, and
 * releases the lock, so dumps from streams sharing one file do not interleave.
 */
package com.fenrelia.Servers;

import com.fenrelia.utils.ToAscii;
import com.fenrelia.utils.ToHexStr;

import java.io.IOException;
import java.io.InputStream;

public class TraceInputStream extends InputStream {

    public final static int LINE_LENGTH = 16;
    public final static String NO_BYTE = "__";
    public final static String OCTET_SEP = "-";
    public final static String NON_DISPLAY_ASCII = ".";
    public final static String TIME_PREFIX = "Time: ";

    InputStream is;
    TraceOutput fos;
    int iRead;
    String sDirection;
    String sThreadIndex;
    Log log;
    StringBuffer sbLine;
    int iMaxSize;
    /**
     * Static scratch holder for the two hex characters of the current byte, shared by every
     * instance.
     */
    public static byte[] cHexNum;


    public TraceInputStream(InputStream in)
    {
        is = in;
    }

    @Override
    public int read() throws IOException {
        return is.read();
    }

    @Override
    public int read(byte [] b) throws IOException {
        try {
            iRead = is.read(b);
        } catch (IOException ioe) {
            fos.UnLock();
            throw ioe;
        }
        // End of stream (-1) and zero-byte reads write nothing to the trace and are returned
        // unchanged.
        if (iRead > 0) {
            // Lock is reentrant for the owning thread but returns false while another thread holds
            // it, so this polls every 200 ms until that thread finishes its dump.
            while (!fos.Lock()) {
                try {
                    Thread.sleep(200);
                } catch (Exception e)  {
                    e.printStackTrace();
                }
            }
            sbLine.setLength(0);
            sbLine.append(TIME_PREFIX);
            sbLine.append(log.getTraceTime()).append("\n");
            // Produces e.g. "Time: <trace time>" then "120 bytes received on session 3";
            // guardFileSize later counts dump blocks by lines starting with TIME_PREFIX.
            sbLine.append(iRead).append(" bytes ").append(sDirection).append(" on session ").append(sThreadIndex);
            try {
                fos.write(sbLine.toString().getBytes("UTF8"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            saveBuffer(b,iRead);
            // Trimming runs while the lock is still held, so no other writer can append while the
            // file is being rewritten.
            fos.guardFileSize(iMaxSize);
            fos.UnLock();
        }
        return iRead;
    }

    @Override
    public void close() throws IOException {
        try {
            is.close();
        } catch (IOException ioe) {
            throw ioe;
        }
    }

    public void initTrace (TraceOutput os, String s, Log log, int iSize, String sIndex)
    {
        sDirection = s;
        fos = os;
        this.log = log;
        iMaxSize = iSize;
        sThreadIndex = sIndex;
        sbLine = new StringBuffer();
    }

    private void saveBuffer (byte[] bBuffer, int iBufLen)
    {
        int ind;

        if (fos == null)
        {
            return;
        }
        // Splits the buffer into 16-byte rows; for 20 bytes this gives rows (0,16) and (16,4).
        for (ind = 0; ind < iBufLen;ind += LINE_LENGTH)
        {
            writeParagraph(bBuffer, ind, Math.min(LINE_LENGTH, iBufLen - ind));
        }
        // Ends the dump with a line break after the last row.
        sbLine.setLength(0);
        sbLine.append("\r");
        sbLine.append("\n");
        try {
            fos.write(sbLine.toString().getBytes("UTF8"));
        } catch (Exception e)
        {
        }
    }

    private void writeParagraph (byte[] bBuffer, int iOffset, int iLength)
    {
        int ind;
        byte symb;

        // Each row starts on a new line and is built in full before being written with one call.
        sbLine.setLength(0);
        sbLine.append("\r");
        sbLine.append("\n");
        // hex column
        for (ind = 0; ind < LINE_LENGTH; ind++)
        {
            if (ind < iLength)
            {
                cHexNum = ToHexStr.toDisplay(bBuffer[iOffset + ind]);
                sbLine.append((char)cHexNum[0]);
                sbLine.append((char)cHexNum[1]);
            }
            else
            {
                // Short rows are padded with "__" so the character column stays aligned; a 4-byte
                // row gets 12 such slots.
                sbLine.append(NO_BYTE);
            }
            // With LINE_LENGTH 16 the dash follows the eighth byte (index 7), splitting the hex
            // column into two groups of eight.
            if (ind == LINE_LENGTH/2 - 1)
            {
                sbLine.append(OCTET_SEP);
            }
            else
            {
                sbLine.append(" ");
            }
        }
        // raw character column
        for (ind = 0; ind < LINE_LENGTH; ind++)
        {
            if (ind >= iLength)
            {
                sbLine.append(" ");
            }
            else
            {
                symb = bBuffer[iOffset + ind];
                // Bytes are signed, so values 0x80 and above are negative and, like control
                // characters below space, are shown as ".".
                if (symb >= ' ')
                {
                    sbLine.append((char) symb);
                }
                else
                {
                    sbLine.append(NON_DISPLAY_ASCII);
                }
            }
        }
        sbLine.append(" ");
        // converted character column
        for (ind = 0; ind < iLength && ind < LINE_LENGTH; ind++)
        {
            // Second rendering of the same bytes through ToAscii.convertByte, with the same
            // printable test as the raw column.
            symb = ToAscii.convertByte(bBuffer[iOffset + ind]);
            if (symb >= ' ')
            {
                sbLine.append((char) symb);
            }
            else
            {
                sbLine.append(NON_DISPLAY_ASCII);
            }
        }
        try {
            fos.write(sbLine.toString().getBytes("UTF8"));
        } catch (Exception e) {
        }
    }

}
