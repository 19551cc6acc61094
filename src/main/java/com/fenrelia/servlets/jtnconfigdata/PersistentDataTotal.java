/*
 * Pairs a cached object with the time in milliseconds it was last used and an add flag, and tells
 * whether it has sat idle too long. setNewTime or setLastTime move the clock, and checkTimeLimit
 * compares it with now.
 */
package com.fenrelia.servlets.jtnconfigdata;

public class PersistentDataTotal {

    public Object Obj;
    public long sLastTime;
    public boolean bAdd;

    public PersistentDataTotal(Object Obj, long sLastTime) {
        this.Obj = Obj;
        this.sLastTime = sLastTime;
        bAdd = false;
    }

    public boolean getbAddFlag() {
        return bAdd;
    }

    public void setbAddFlag(boolean bAddStatus) {
        bAdd = bAddStatus;
    }

    public long setLastTime(long sLTime) {
        sLastTime = sLTime;
        return sLastTime;
    }

    public long getLastTime() {
        return sLastTime;
    }

    /**
     * Returns false once more than 1,800,000 ms have passed since sLastTime; at exactly 1,800,000
     * ms it still returns true, and at 1,800,001 ms it returns false.
     */
    public boolean checkTimeLimit() {
        boolean bRc = true;
        try {
            long curIDT = sLastTime;
            long lTimeOfLastReceive = System.currentTimeMillis();

            long tmp = lTimeOfLastReceive - curIDT;
            /* 30 minutes 60*30*1000 */
            if (tmp > (1000 * 60 * 30)) {
                bRc = false;
            }
        } catch (Exception ex) {
            bRc = false;
        }
        return bRc;
    }

    public long setNewTime() {
        long lTimeOfLastReceive = System.currentTimeMillis();
        sLastTime = lTimeOfLastReceive;
        return lTimeOfLastReceive;
    }

    public Object getObject() {
        return Obj;
    }
}
