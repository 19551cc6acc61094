/*
 * Declares native service-control entry points backed by a native library that the constructor
 * loads, so they can be called only through an instance once loading has succeeded.
 */
package com.fenrelia.Servers;

public class WindowsNative {

    public native boolean SvcInit(int activeSessions, int timeInactiveSession);
    public native boolean SayHello();
    public native boolean SayBye(boolean bWaitForInfinity);
    public native boolean SayStop();
    public native boolean SayKeepAlive();
    public native boolean SayRestart();
    public native String GetReceivedPacket();
    public native boolean SetCmdHeader(String m_cmdHeader);
    public native boolean GoForNextPacket();
    public native int UpdateLogLevel(int iLevel);

    boolean bRet = false;

    public WindowsNative(){

        try {
            System.loadLibrary("bnwservice");
            System.out.println("Load library bnwservice");
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
