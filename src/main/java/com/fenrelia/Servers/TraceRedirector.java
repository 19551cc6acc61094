/*
 * Extends Redirector with a traced input side: the constructor either opens a new trace file or
 * attaches the from stream to a TraceOutput passed in by the caller. A new file is created only
 * when its canonical path lies inside the Traces folder; otherwise, or if opening fails, tracing
 * stays uninitialised and the failure is logged only in debug mode. CleanUp closes the trace file
 * and clears its reference before the base cleanup runs.
 */
package com.fenrelia.Servers;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;

public class TraceRedirector extends Redirector {

    public TraceRedirector(Socket soClient, Socket soHost, TraceInputStream isFromApp,
            OutputStream osToApp, Licuserlst RuserList, HostConnection hc,
            String sThreadNameSuffix, String sLogMsg, long bCheckTimeout, TraceOutput trc, int iTraceSize)
    {
        super(soClient, soHost, isFromApp, osToApp, RuserList, hc, sThreadNameSuffix, sLogMsg, bCheckTimeout);
        // Without a TraceOutput the dumps are labelled "sent" and go to a fresh file; with one,
        // they are labelled "received" and share that file and its lock.
        if (trc == null)
        {
            initTraceFile(iTraceSize);
        }
        else
        {
            ((TraceInputStream)from).initTrace(trc,"received", hc.server.getLog(), iTraceSize, Thread.currentThread().getName());
        }
    }

    @Override
    protected void CleanUp() {
        try {
            // Clearing fos makes later saveBuffer calls return without writing.
            if (((TraceInputStream) from).fos != null)  {
                ((TraceInputStream) from).fos.close();
                ((TraceInputStream) from).fos = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.CleanUp();
    }


    public void initTraceFile(int iMaxSize)
    {
        StringBuffer buffer = new StringBuffer("Traces").append(File.separator);
        // Name is formatted time, thread name, session name and user, e.g.
        // Traces/<time><thread>_<session>_<user>.trc.
        String sTraceFileName = buffer.append(hcHostConn.server.getLog().getFormattedTime()).append(
            Thread.currentThread().getName()).append("_").append(hcHostConn.sSessionName).append ("_").append(
            hcHostConn.sUser).append(".trc").toString();

        File traceFile = new File(sTraceFileName);
        TraceOutput trc = null;

        // Session name and user become part of the path, so a value containing a separator or ".."
        // could resolve outside Traces; such files are refused.
        if (!isInsideFolder(new File("Traces"), traceFile))
        {
            if (hcHostConn.server.bDebug)
            {
                hcHostConn.server.getLog().log("Failed to create TN trace file "+sTraceFileName+" outside of the trace folder");
            }
            return;
        }

        try {
            trc = new TraceOutput (traceFile);
        } catch (Exception e) {
            if (hcHostConn.server.bDebug)
            {
                hcHostConn.server.getLog().log("Failed to create TN trace file "+sTraceFileName+" "+ e.getMessage());
            }
            return;
        }
        ((TraceInputStream)from).initTrace(trc,"sent", hcHostConn.server.getLog(), iMaxSize, Thread.currentThread().getName());

        if (hcHostConn.server.bDebug) {
            hcHostConn.server.getLog().log("TN trace file "+sTraceFileName+" created");
        }
    }

    /**
     * Returns the TraceOutput in use, or null if none was created or after CleanUp; it can be
     * passed as trc to another TraceRedirector to share the file.
     */
    public TraceOutput  getTraceFileStream ()
    {
        return ((TraceInputStream)from).fos;
    }

    private static boolean isInsideFolder(File folder, File file)
    {
        try {
            // Appending the separator keeps a sibling such as "Traces2" from matching the "Traces"
            // prefix; resolution errors count as outside.
            String sFolder = folder.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(sFolder);
        } catch (IOException e) {
            return false;
        }
    }
}
