/*
 * Owns a trace file written through a FileOutputStream and counts the bytes written, so that
 * guardFileSize can cut the file once it reaches a limit. A reentrant, thread-owned lock
 * (Lock/UnLock) lets several TraceInputStream instances write whole dumps into one file without
 * interleaving; Lock never blocks, and callers retry while it returns false. Trimming closes the
 * file, renames it to a temporary file in the Traces folder, and copies back only the lines from
 * the fourth timestamped block onward.
 */
package com.fenrelia.Servers;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;

public class TraceOutput {

    protected static final String TMP_SUFFIX = "_TMP";

    FileOutputStream fos;
    /**
     * Bytes written through write plus those copied during trimming; compared with the limit in
     * guardFileSize.
     */
    int iFileSize;
    File traceFile;
    /**
     * Thread that last took the lock; it is not cleared on release, so an iLockCount of zero is
     * what marks the lock free.
     */
    public Thread owner = null;
    String sFileName;
    private int iLockCount = 0;

    public TraceOutput(File traceFile) throws FileNotFoundException {
        this.traceFile = traceFile;
        fos = new FileOutputStream(traceFile);
        sFileName = traceFile.getPath();
        iLockCount = 0;
    }

    public void write(byte[] b) throws IOException {
        try {
            fos.write(b);
        } catch (IOException ioe) {
            ioe.printStackTrace();
            throw ioe;
        }
        iFileSize += b.length;
    }

    public void close() throws IOException {
        try {
            fos.close();
        } catch (IOException ioe) {
            throw ioe;
        }
    }

    protected synchronized boolean Lock()
    {
        Thread askingThread = Thread.currentThread();
        // A repeat call from the owner thread only raises the count, so nested Lock/UnLock pairs
        // by one thread do not shut it out.
        if (iLockCount > 0 && owner != null)
        {
            if (!owner.equals(askingThread))
            {
               return false;
            }
        }
        iLockCount++;
        owner = askingThread;
        return true;
    }

    protected synchronized void UnLock()
    {
        // Calls from a thread that does not own the lock are ignored and leave the count
        // unchanged.
        if (!Thread.currentThread().equals(owner))
        {
           return;
        }
        if (iLockCount > 0)
        {
            iLockCount--;
        }
        try {
            notifyAll();
        } catch (IllegalMonitorStateException imse) {
            imse.printStackTrace();
        }
    }

    // Once the size limit is reached, drops the first three traced buffers and rewrites the rest
    public void guardFileSize (int iMaxSize)
    {
        // The check runs after each traced read, so the file can exceed the limit by up to one
        // dump before it is trimmed.
        if (iFileSize < iMaxSize)
        {
            return;
        }

        int iBuffersCount = 0;
        boolean bSave     = false;
        try {
            fos.close();
        } catch (Exception e1) {
            e1.printStackTrace();
            return;
        }

        // Built from the part of the file name before ".trc", e.g. "x.trc" gives Traces/x_TMP.trc;
        // the trace file name is expected to contain ".trc".
        String sTempFileName = new StringBuffer("Traces").append(File.separator).append(
                traceFile.getName().substring(0,traceFile.getName().indexOf(".trc"))).append(TMP_SUFFIX).append(".trc").toString();


        File tmpFile = new File(sTempFileName);
        // If the rename fails, the original file is reopened for appending and iFileSize stays at
        // or above the limit, so the next call tries again.
        if (!traceFile.renameTo(tmpFile))
        {
            try {
                fos = new FileOutputStream(traceFile, true);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            return;
        }
        traceFile = new File(sFileName);

        BufferedReader brTmp = null;
        try {
            fos = new FileOutputStream(traceFile);
            // Counting restarts at zero and covers only the copied lines.
            iFileSize = 0;
            brTmp = new BufferedReader(new FileReader(sTempFileName));
            String sLine = brTmp.readLine();

            while (sLine != null)
            {
                if (bSave)
                {
                    fos.write(sLine.getBytes("UTF8"));
                    fos.write("\n".getBytes("UTF8"));
                    // Length in chars plus one for the newline; readLine strips line terminators,
                    // so "\r\n" endings are written back as "\n".
                    iFileSize+= sLine.length()+1;
                }
                else if (sLine.startsWith(TraceInputStream.TIME_PREFIX))
                {
                    // Lines before the fourth TIME_PREFIX line are skipped, so the three oldest
                    // dump blocks are dropped; from that header onward every line is copied.
                    iBuffersCount++;
                    if (iBuffersCount > 3)
                    {
                        bSave = true;
                        fos.write(sLine.getBytes("UTF8"));
                        fos.write("\n".getBytes("UTF8"));

                    }
                }
                sLine = brTmp.readLine();
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        } finally {
            if (brTmp != null) {
                try {
                    brTmp.close();
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                }
            }
            // The temporary file is deleted even when copying stopped part way.
            tmpFile.delete();
        }
    }
}
