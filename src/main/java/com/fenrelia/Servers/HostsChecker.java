/*
 * Runs as a thread that checks the processor group license of each configured host through
 * ProcessorGroup and writes the resulting status back to the Systems.Jtn data. run() stores the
 * connection parameters (server address, proxy port, user) in fields, sweeps all hosts and then
 * saves the file. updateStatus reuses those fields to recheck a single host by address. The class
 * also caches per-host RMTCMD sessions and DoASMsg objects in hashtables keyed by system name,
 * built from the same host records. refreshStatus reloads the host data and empties the session
 * cache.
 */
package com.fenrelia.Servers;

import com.fenrelia.ISeriesAPI.RTMCMDSession;
import com.fenrelia.MSGQ.DoASMsg;
import com.fenrelia.servlets.ProcessorGroup;
import com.fenrelia.servlets.jtnconfigdata.JTNSystemData;
import com.fenrelia.servlets.jtnconfigdata.JTNUserData;
import com.fenrelia.servlets.jtnconfigdata.SystemInfo;
import com.ibm.as400.access.AS400;

import java.util.Hashtable;

public class HostsChecker extends Thread{
    public JTNproxy proxy;
    JTNSystemData systems;
    Hashtable rmtcmdSessions;
    Hashtable as400MsgObjects;
    ProcessorGroup pg;
    String ServerIP;
    String proxyUserName;
    String sproxy_Port;
    /**
     * Collects error text shared by every getProcessorGroup call in run(); updateStatus uses its
     * own buffer.
     */
    StringBuffer sbErrMsg;

    public HostsChecker(JTNproxy proxy) {
        this.proxy = proxy;
        // Host data is read here, so the license sweep sees the file as it was at construction
        // unless refreshStatus replaces it.
        systems = new JTNSystemData("Systems.Jtn");
        sbErrMsg = new StringBuffer("");
        systems.initialize();
        rmtcmdSessions = new Hashtable();
        as400MsgObjects = new Hashtable();
    }

    public void run() {
        int iReturnCode = 0;
        pg = new ProcessorGroup(JTNproxy.getLog());
        ServerIP = proxy.getServerAddress();
        sproxy_Port = Integer.toString(proxy.port);
        // Fixed user name passed to getProcessorGroup as the proxy user for every host.
        proxyUserName = "admin";
        for (int i = 0; i < systems.getNumSystem(); i++) {
            SystemInfo host = systems.getSystemInfo(i);
            // Hosts without both an RMTCMD user and a password are marked "Not checked" and
            // skipped without being contacted.
            if (host.userName == null || host.userName.length() == 0 || host.userPass == null || host.userPass.length() == 0) {
                JTNproxy.proxyLog.log(new StringBuffer("RMTCMD user and password not set for host ").append(host.sSystemName).toString());
                host.sLicenseStatus = "Not checked";
                systems.setSystemInfo(host, i);
                continue;
            }
            iReturnCode = pg.getProcessorGroup(ServerIP, sproxy_Port, proxyUserName, host.sSystemName, host.sSystemAddress, systems.getCodePage(host.sLangIndex), host.userName.toUpperCase(), JTNUserData.CodePassword(host.userPass), sbErrMsg);
            // Maps the return codes: 1 gives Licensed, 2 Not licensed and 3 Not checked. Code 4
            // becomes "RMTCMD failure" unless the status is already "Not checked". Code 0 or any
            // other code leaves the old status.
            switch (iReturnCode) {
                case 1:
                    host.sLicenseStatus = "Licensed";
                    break;
                case 2:
                    host.sLicenseStatus = "Not licensed";
                    break;
                case 3:
                    host.sLicenseStatus = "Not checked";
                    break;
                case 4:
                    if (host.sLicenseStatus.equals("Not checked")) {
                        host.sLicenseStatus = "Not checked";
                    } else {
                        host.sLicenseStatus = "RMTCMD failure";
                    }
                // Case 4 continues into this branch, which only breaks.
                case 0:
                default:
                    break;
            } //switch
            systems.setSystemInfo(host, i);
        } //for
        // Written once after all hosts, so no statuses are saved if the loop throws partway
        // through.
        systems.saveSystemsFile();
        JTNproxy.proxyLog.logNoTime("**** End check all host processor group licenses ****");

    }

    // Re-checks the license status of the host with the given address and saves it
    public String updateStatus(String sHostIp) {
      StringBuffer sbErrMsg = new StringBuffer("");
      // Only the first host whose address matches is rechecked. The call relies on pg, ServerIP,
      // sproxy_Port and proxyUserName, which are set only in run(), so run() must have started
      // first.
      for (int i = 0; i < systems.getNumSystem(); i++) {
            SystemInfo host = systems.getSystemInfo(i);
           if (host.sSystemAddress != null && host.sSystemAddress.equals(sHostIp)) {
              if (host.userName == null || host.userName.length() == 0 || host.userPass == null || host.userPass.length() == 0) {
                  JTNproxy.proxyLog.log(new StringBuffer("RMTCMD User and password not found for host ").append(sHostIp).append(", cannot update license status").toString());
                  // Returns the stored status unchanged and saves nothing.
                  return host.sLicenseStatus;
              }
              int iReturnCode = pg.getProcessorGroup(ServerIP, sproxy_Port, proxyUserName, host.sSystemName, host.sSystemAddress, systems.getCodePage(host.sLangIndex), host.userName.toUpperCase(), JTNUserData.CodePassword(host.userPass), sbErrMsg);
              switch (iReturnCode) {
                  case 1:
                      host.sLicenseStatus = "Licensed";
                      break;
                  case 2:
                      host.sLicenseStatus = "Not licensed";
                      break;
                  case 3:
                      host.sLicenseStatus = "Not checked";
                      break;
                  case 4:
                      if (host.sLicenseStatus.equals("Not checked")) {
                          host.sLicenseStatus = "Not checked";
                      } else {
                          host.sLicenseStatus = "RMTCMD failure";
                      }
                  case 0:
                  default:
                      break;
              } //switch
              systems.setSystemInfo(host, i);
              JTNproxy.proxyLog.log(new StringBuffer("License status for host ").append(sHostIp).append(" was updated: ").append(host.sLicenseStatus).toString());

              // Saves after each single-host update, whereas run() saves once at the end.
              systems.saveSystemsFile();
              return host.sLicenseStatus;
          }
      }
      JTNproxy.proxyLog.log(new StringBuffer("License status for host ").append(sHostIp).append(" was not updated").toString());
      // Reached when no host has that address.
      return "Not checked";

    }


    // Reloads systems info from Systems.Jtn and drops cached RMTCMD sessions
    public synchronized void refreshStatus() {
        // Builds a fresh JTNSystemData from the file. Only the RMTCMD sessions are dropped; cached
        // DoASMsg objects stay.
        systems = new JTNSystemData("Systems.Jtn");
        systems.initialize();
        rmtcmdSessions.clear();
    }


    // Returns the cached RMTCMD session for the host, creating one if needed
    public synchronized RTMCMDSession getRMTCMDSession(String sHostName) {
        RTMCMDSession session = null;
        int iHostIndex = -1;
        SystemInfo host = null;

        // A cache hit by system name returns before the host list is searched.
        session = (RTMCMDSession)rmtcmdSessions.get(sHostName);
        if (session != null) {
            return session;
        }
        for (int i = 0; i < systems.getNumSystem(); i++) {
            host = systems.getSystemInfo(i);
            if (host.sSystemName != null && host.sSystemName.equals(sHostName)) {
                iHostIndex = i;
                break;
            }
        }
        // Returns null for an unknown host name or for a host lacking credentials; nothing is
        // cached then, so the next call searches again.
        if (iHostIndex < 0) {
            return null;
        }
        if (host.userName == null || host.userName.length() == 0 || host.userPass == null || host.userPass.length() == 0) {
            return null;
        }
        // Each session is created once per name and reused until refreshStatus clears the table.
        session = new RTMCMDSession(JTNproxy.proxyLog);
        session.setRMTCMDParams(proxy, host.sSystemName, host.sSystemAddress, systems.getCodePage(host.sLangIndex), host.userName.toUpperCase(), JTNUserData.CodePassword(host.userPass));
        rmtcmdSessions.put(sHostName, session);
        return session;

    }


    // Returns the cached message queue object for the host, creating one if needed
   public synchronized DoASMsg getAS400MsgQObject(String sHostName) {
        DoASMsg obj = null;
        int iHostIndex = -1;
        SystemInfo host = null;

        obj = (DoASMsg)as400MsgObjects.get(sHostName);
        if (obj != null) {
            return obj;
        }
        // Uses the same name lookup as getRMTCMDSession, but credentials are not checked before
        // the AS400 object is built.
        for (int i = 0; i < systems.getNumSystem(); i++) {
            host = systems.getSystemInfo(i);
            if (host.sSystemName != null && host.sSystemName.equals(sHostName)) {
                iHostIndex = i;
                break;
            }
        }
        if (iHostIndex < 0) {
            return null;
        }
        try {
            AS400 as400 = new AS400(host.sSystemAddress, host.userName.toUpperCase(), JTNUserData.CodePassword(host.userPass));
            obj = new DoASMsg(as400);
        }
        catch (Exception e) {
            // Any failure returns null after printing the stack trace, logs details only in debug
            // mode, and caches nothing.
            e.printStackTrace();
            if (proxy.bDebug) {
                JTNproxy.proxyLog.log(new StringBuffer("Failed to init AS400 object for: ").append(host.sSystemAddress)
                                      .append(", user: ").append(host.userName.toUpperCase()).toString());
            }
            return null;
        }
        // Stored under the requested name, so later calls reuse the same DoASMsg object.
        as400MsgObjects.put(sHostName, obj);
        return obj;
    }

}
