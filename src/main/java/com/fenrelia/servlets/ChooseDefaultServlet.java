/*
 * Shows and saves which of a signed-in user's sessions start at logon. doGet, which doPost
 * forwards to, chooses the step from txtAction. LOAD reads the user's .JTN properties file, builds
 * a UserInfo and a JTNSessData, caches both under the hdnID string in HCurrentObjects, and writes
 * a JavaScript session table followed by the def_sess template. OK rereads the file, rebuilds the
 * AutoRun list from the posted checkboxes against the cached session list, and writes it back, so
 * it needs an earlier LOAD for the same ID. Errors go through errorProcessing, which renders
 * UserImage.htmc with a named error script and closes the writer.
 */
package com.fenrelia.servlets;

import com.fenrelia.servlets.jtnconfigdata.JTNSessData;
import com.fenrelia.servlets.jtnconfigdata.JTNUserData;
import com.fenrelia.servlets.jtnconfigdata.MainFunctions;
import com.fenrelia.servlets.jtnconfigdata.PersistentDataDefault;
import com.fenrelia.servlets.jtnconfigdata.SessionInfo;
import com.fenrelia.servlets.jtnconfigdata.UserInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * ChooseDefaultServlet - servlet to update information about
 * sessions which run at the user logon.
 */
public class ChooseDefaultServlet extends HttpServlet {
  /** 
   * Index: Load Web page.
   */
  public final static int LOAD = 0;

  /** 
   * Index: Save the selected default sessions.
   */
  public final static int OK = 1;

  /** 
   * Index: Reset the page.
   */
  public final static int RESET = 2;

  // Keeps all current user objects on the server
  private Hashtable    HCurrentObjects;

  /**
   * Template name that LOAD switches to; the code after the switch then streams
   * htmc/def_sess.htmc.
   */
  public final static String DEFAULT_SESSION = "def_sess";

  /**
   * Apart from MSG_ERROR_GENERAL, these values are script names that errorMessage loads as
   * /js/<name>.js; MSG_RESET is empty, so no script tag is written for it.
   */
  static final String      MSG_ERROR               = "erroralert";
  static final String      MSG_ERROR_LIMIT_TIME    = "errortime";
  static final String      MSG_ERROR_FILE          = "erroruserfile";
  static final String      MSG_RESET               = "";
  static final String      MSG_SAVED               = "savedalert";
  /**
   * Printed in place of the page when UserImage.htmc cannot be read.
   */
  static final String      MSG_ERROR_GENERAL       = "HTML file not found on server";
  static final String      MSG_ERROR_DEF_SESS      = "errdefsess";

  /**
   * Set once in init and read by CleanUp, which adds a 20 ms pause between flush and close when it
   * is true.
   */
  static boolean bWin95 = false;

  /** 
   * Initializes servlet's data.
   *
   * @param   config The servlet's configuration.
   *
   * @exception ServletException If could not start servlet
   */
  public void init(ServletConfig config) throws ServletException {
    super.init(config);

    // Shared by all requests and keyed by the hdnID string. LOAD adds entries; "-1", RESET and
    // errorProcessing with bTest true remove them.
    HCurrentObjects = new Hashtable();

    String sName = System.getProperty("os.name");
    String sVersion = System.getProperty("os.version");

    if (sName.indexOf("95") >= 0 ||
       (sName.indexOf("NT") >= 0 && sVersion.indexOf("5.0") >= 0)) {
      bWin95 = true;
    }
  }

  /** 
   * Flushes and closes the page output.
   *
   * @param out PrintWriter object which sends data to page.
   */
  private void CleanUp(PrintWriter out)  {

    if (out != null) {
      out.flush();
      if (bWin95)  {
        try {
          Thread.sleep(20);
        }
        catch (Exception e) {
        }
      }
      out.close();
      // Clears only the local parameter; the caller's variable still refers to the closed writer.
      out = null;
    }
  }

  public void  doPost(HttpServletRequest req, HttpServletResponse res)
    throws  ServletException, IOException {
    doGet(req, res);
  }

  /**
   * Replaces any cached entry for this ID with a new PersistentDataDefault that holds the user
   * info and the current time.
   */
  private PersistentDataDefault InitHCurrentObjects(UserInfo sInfo, String IDstring)  {
      long  lTimeOfLastReceive = System.currentTimeMillis();

      PersistentDataDefault PersData = new PersistentDataDefault(sInfo, lTimeOfLastReceive);
      HCurrentObjects.put(IDstring, PersData);
      return PersData;
  }
  /** 
   * Performs the HTTP GET request.
   *
   * @param request Servlet request object.
   *
   * @param response Servlet response object.
   *
   * @exception ServletException If could not start servlet
   *
   * @exception IOException If could not create servlet's response.
   */
  public void  doGet(HttpServletRequest request, HttpServletResponse response)
    throws ServletException, IOException {
    String      ServerName = request.getServerName();
    response.setContentType("text/html");
    PrintWriter out = response.getWriter();

    UserInfo sInfo = null;

    String IDstring = "";
    try {
      // Read action
      String       actName = request.getParameterValues("txtAction")[0];
      // A missing parameter makes getParameterValues return null, so the [0] throws and control
      // goes to the outer catch.
      IDstring = request.getParameterValues("hdnID")[0];

      // Only IDs registered in UserPassServlet.HSignedIn are served; an empty ID is refused before
      // the lookup.
      if (IDstring.equals("") || !UserPassServlet.HSignedIn.containsKey(IDstring))  {
        errorProcessing(out, IDstring, false, MSG_ERROR);
        return;
      }

      // "-1" is handled as a fresh LOAD that first discards this ID's cached data, so the page is
      // rebuilt from the file.
      if (actName.equals("-1")) {
        if (!IDstring.equals("")) {
          actName = String.valueOf(LOAD);
          HCurrentObjects.remove(IDstring);
        }
        actName = String.valueOf(LOAD);
      }

      // This is null when no LOAD has run for this ID. LOAD replaces it, but OK uses it as it is.
      PersistentDataDefault PersData = (PersistentDataDefault) HCurrentObjects.get(IDstring);

      boolean bOk = true;

      // A non-numeric action throws NumberFormatException, which reaches the outer catch
      // (MSG_ERROR, cache entry removed). An unknown number falls to default and leaves actName as
      // the template name.
      switch (Integer.parseInt(actName)) {
      case ChooseDefaultServlet.LOAD:
        try {
          Properties pUsers = new Properties();
          // The first "|"-separated token of the ID is the user name; for example, "user1|4711"
          // gives "user1".
          StringTokenizer stTmp = new StringTokenizer(IDstring, "|");
          String sUser = stTmp.nextToken().trim();
          String sFile = userFileName(sUser);

          FileInputStream fis = new FileInputStream(sFile);
          try {
            pUsers.load(fis);
          }
          finally {
            fis.close();
          }

          sInfo = new UserInfo();

          JTNUserData UserData = new JTNUserData("Users");

          sInfo.sUserName = sUser;

          sInfo.sUserFullName = pUsers.getProperty("UserFullName","").trim();
          String sTmpPass = pUsers.getProperty("UserStr","").trim();
          sInfo.sUserPassword = UserData.CodePassword(sTmpPass);

          String sTmp = pUsers.getProperty("PermissionPass","1").trim();
          // A value other than "0" or "1" is stored as "0"; an absent key defaults to "1".
          if (!sTmp.equals("1") && !sTmp.equals("0")) sTmp = "0";
          sInfo.sPermissionPass = sTmp;

          sTmp = pUsers.getProperty("PermissionSess","1").trim();
          if (!sTmp.equals("1") && !sTmp.equals("0")) sTmp = "0";
          sInfo.sPermissionSess = sTmp;

          sTmp = pUsers.getProperty("Groups","").trim();

          sInfo.bUserChanged = false;

          sInfo.vMember = new Vector();
          UserData.CreateMembers(sInfo.vMember, sTmp);

          sTmp = pUsers.getProperty("Profiles","").trim();

          sInfo.vProfile = new Vector();
          UserData.CreateMembers(sInfo.vProfile, sTmp);

          sTmp = pUsers.getProperty("AutoRun","").trim();
          sInfo.vAutoRun = new Vector();
          UserData.CreateMembers(sInfo.vAutoRun, sTmp);

          // A user with no profiles and no group memberships has no sessions to choose from, so
          // errdefsess is shown instead.
          if (sInfo.vProfile.size() == 0 && sInfo.vMember.size() == 0) {
            errorProcessing(out, IDstring, false, MSG_ERROR_DEF_SESS);
            return;
          }

          // Caching happens before loadTable so that the session list loadTable attaches to
          // PersData is there for a later OK request.
          PersData = InitHCurrentObjects(sInfo, IDstring);

          actName = DEFAULT_SESSION;

          bOk = loadTable(out, IDstring, sInfo, PersData);
          if (!bOk) {
            errorProcessing(out, IDstring, false, MSG_ERROR_DEF_SESS);
            return;
          }

          break;
        }
        catch (Exception e) {
          errorProcessing(out, IDstring, false, MSG_ERROR_FILE);
          return;
        }
      case ChooseDefaultServlet.OK:
        try {
          Properties pUsers = new Properties();
          StringTokenizer stTmp = new StringTokenizer(IDstring, "|");
          String sUser = stTmp.nextToken().trim();
          String sFile = userFileName(sUser);

          FileInputStream fis = new FileInputStream(sFile);
          try {
            pUsers.load(fis);
          }
          finally {
            fis.close();
          }

          sInfo = new UserInfo();

          JTNUserData UserData = new JTNUserData("Users");

          sInfo.sUserName = sUser;
          sInfo.sUserFullName = pUsers.getProperty("UserFullName","").trim();
          String sTmpPass = pUsers.getProperty("UserStr","").trim();
          sInfo.sUserPassword = UserData.CodePassword(sTmpPass);

          String sTmp = pUsers.getProperty("PermissionPass","1").trim();
          if (!sTmp.equals("1") && !sTmp.equals("0")) sTmp = "0";
          sInfo.sPermissionPass = sTmp;

          sTmp = pUsers.getProperty("PermissionSess","1").trim();
          if (!sTmp.equals("1") && !sTmp.equals("0")) sTmp = "0";
          sInfo.sPermissionSess = sTmp;

          sTmp = pUsers.getProperty("Groups","").trim();
          sInfo.bUserChanged = false;
          sInfo.vMember = new Vector();
          UserData.CreateMembers(sInfo.vMember, sTmp);

          sTmp = pUsers.getProperty("Profiles","").trim();
          sInfo.vProfile = new Vector();
          UserData.CreateMembers(sInfo.vProfile, sTmp);

          sTmp = pUsers.getProperty("AutoRun","").trim();
          sInfo.vAutoRun = new Vector();
          UserData.CreateMembers(sInfo.vAutoRun, sTmp);

          if (sInfo.vProfile.size() == 0 && sInfo.vMember.size() == 0) {
            errorProcessing(out, IDstring, false, MSG_ERROR_DEF_SESS);
            return;
          }

          // The AutoRun value read from the file is dropped; only the boxes checked in this
          // request are kept.
          sInfo.vAutoRun.removeAllElements();

          String sCount = request.getParameterValues("hdnCount")[0];

          // Without a prior LOAD, PersData is null and this throws, which the catch below reports
          // as MSG_ERROR.
          JTNSessData SessData = PersData.getSessData();

          if (sCount != null && !sCount.equals("")) {
            // Checkbox chkSessDefN maps to cached session N-1. An unchecked box is absent, so [0]
            // throws and the session is skipped. Example: hdnCount "3" with chkSessDef1 and
            // chkSessDef3 posted gives AutoRun = [profile of session 0, profile of session 2].
            for (int iRc = 1; iRc <= Integer.parseInt(sCount); iRc++) {
              SessionInfo sesInfo = SessData.getSessInfo(iRc - 1);

              try {
                sTmp = request.getParameterValues("chkSessDef"+String.valueOf(iRc))[0];
                sInfo.vAutoRun.addElement(sesInfo.sProfName);
              }
              catch (Exception e) {
                // checkbox not checked: session is not run at logon
              }
            }
          }

          boolean bSave = pressSaveButton(request, sInfo, ServerName);
          String sErr = MSG_RESET;
          if (!bSave) sErr = MSG_SAVED;
          // bTest true removes the cached session list, so a further OK needs a new LOAD first.
          errorProcessing(out, IDstring, true, sErr);
          return;
        }
        catch (Exception e) {
          errorProcessing(out, IDstring, false, MSG_ERROR);
          return;
        }

      // Drops the cache entry and shows the UserImage page with no error script.
      case ChooseDefaultServlet.RESET:
        errorProcessing(out, IDstring, true, MSG_RESET);
        return;
      default:
      break;
      }

      if (!bOk) errorProcessing(out, IDstring, true, MSG_ERROR);
      else  {
          // The template path is relative to the working directory; for example, actName
          // "def_sess" reads htmc/def_sess.htmc.
          String file = "htmc"+File.separator+actName+".htmc";
          ReadHtmlFile jtnfile = new ReadHtmlFile(file);

          for (int iRc=0; iRc < jtnfile.getNumLines() ; ++iRc) {
              String line = jtnfile.getString(iRc);
              out.println(line);
          }
      }
    }
    catch (Exception e)  {
      // IDstring is still "" here if the failure happened before hdnID was read.
      errorProcessing(out, IDstring, true, MSG_ERROR);
    }

    // Reached only after the template output or the outer catch; the early returns rely on
    // errorMessage having closed the writer.
    CleanUp(out);
  }

  // Builds the name of the user's file inside the Users folder
  private static String userFileName(String sUser) throws IOException  {
    // Comparing canonical paths rejects names that resolve outside the Users folder, for example
    // "../x", with an IOException before any file is opened.
    File fBase = new File("Users");
    File fUser = new File(fBase, sUser + ".JTN");
    String sBase = fBase.getCanonicalPath() + File.separator;
    if (!fUser.getCanonicalPath().startsWith(sBase))
      throw new IOException("Invalid user name: " + sUser);
    // Only a name that passed the check is handed to MainFunctions.FindFile, and its result is the
    // path the callers open.
    return MainFunctions.FindFile("Users"+File.separator+sUser+".JTN");
  }

  // Escapes a value for use inside a quoted JavaScript string
  private static String escapeJs(String s)  {
    // Backslashes and both quote marks get a leading backslash, CR and LF become escapes, and '<'
    // becomes \x3c so a value containing "</script>" cannot end the script block. Example: a"b<
    // becomes a\"b\x3c.
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      if (c == '\\' || c == '"' || c == '\'') sb.append('\\').append(c);
      else if (c == '<') sb.append("\\x3c");
      else if (c == '\n') sb.append("\\n");
      else if (c == '\r') sb.append("\\r");
      else sb.append(c);
    }
    return sb.toString();
  }

  /**
   * Builds the session list from groups, profiles and the stored AutoRun, attaches it to PersData,
   * then writes the page head and the prof_param script. If initialize fails, it returns false
   * before anything is written.
   */
  private boolean  loadTable(PrintWriter out, String IDstring, UserInfo uInfo, PersistentDataDefault PersData)  {
    boolean bOk = true;
    JTNSessData SessData = new JTNSessData();

    bOk = SessData.initialize(uInfo.vMember, uInfo.vProfile,
                                 uInfo.vAutoRun, uInfo.sUserName);
    if (!bOk) return false;

    PersData.setSessData(SessData);

    String sType = "";

    out.println("<html> <head><title>Default Session</title><script language=\"Javascript\">  var prof_param = new Array();");
    // The values are placed inside quoted JavaScript strings, which is why escapeJs is applied to
    // them.
    out.println("var nID = \""+escapeJs(IDstring)+"\";");
    out.println("var nCount = \""+SessData.getNumSessions()+"\";");

    for (int iRc = 1; iRc <= SessData.getNumSessions(); iRc++) {
      SessionInfo sInfo = SessData.getSessInfo(iRc - 1);

      String sTmp = sInfo.sSessName;
      // A trailing "*" becomes the entity text &lt;n&gt;, so "Main*" shows as "Main&lt;n&gt;"; an
      // empty name becomes "&lt;no name&gt;".
      if (sTmp.endsWith("*"))  {
        sTmp = new String(sTmp.substring(0, sTmp.length() - 1));
        sTmp = sTmp + "&lt;n&gt;";
      }
      if (sTmp.equals("")) sTmp = "&lt;no name&gt;";
      // Keys are 1-based ("1:name", "1:profname", "1:type"), matching the chkSessDef numbering
      // that OK reads back.
      out.println("prof_param['"+iRc+":name']='"+escapeJs(sTmp)+"';");

      out.println("prof_param['"+iRc+":profname']='"+escapeJs(sInfo.sProfName)+"';");

      // YES marks a session that is already in the user's stored AutoRun list.
      if (sInfo.bAutoRun) sType = "YES";
      else sType = "NO";
      out.println("prof_param['"+iRc+":type']='"+sType+"';");
    }

    out.println("nLim = "+SessData.getNumSessions()+";");

    return bOk;
  }

  /**
   * Rereads the file so that only the AutoRun key changes and every other key is written back as
   * loaded. Returns false on any failure, including a rejected user name.
   */
  private boolean  pressSaveButton(HttpServletRequest request, UserInfo sInfo, 
                                   String ServerName)  {
    try {
      Properties  pTempUsers = new Properties();
      String sFileName = userFileName(sInfo.sUserName);

      FileInputStream fis = new FileInputStream(sFileName);
      try {
        pTempUsers.load(fis);
      }
      finally {
        fis.close();
      }

      String sTemp = "";
      if (sInfo.vAutoRun.size() != 0) {
        for (int iRt = 0; iRt < sInfo.vAutoRun.size(); iRt++)  {
          String sGr = (String) sInfo.vAutoRun.elementAt(iRt);
          // Example: [A, B] gives "A,B"; an empty list stores an empty string.
          sTemp = sTemp + sGr + ",";
        }
        if (sTemp.endsWith(","))
          sTemp = sTemp.substring(0, sTemp.length() - 1).trim();
      }
      pTempUsers.put("AutoRun", sTemp);

      FileOutputStream os
        = new FileOutputStream(sFileName);
      try {
        // Properties.store rewrites the whole file, so comments and key order from the original
        // file are not kept.
        pTempUsers.store(os, null);
      }
      catch (Exception e) {
        e.printStackTrace();
        os.close();
        return false;
      }
      os.close();
    }
    catch (Exception e) {
      e.printStackTrace();
      return false;
    }

    return true;
  }

  /** 
   * Returns a descriptive string about servlet's page.
   */
  public String getServletInfo() {
    return("The Choose Default Session servlet");
  }

  /**
   * Writes the page head, optionally a script named by jsFileName, then the UserImage.htmc lines,
   * and closes the writer. An empty jsFileName writes no script tag.
   */
  private void  errorMessage(PrintWriter out, String jsFileName)  {
    out.println("<html> <head><title>User Configuration</title>");

    if (!jsFileName.equals(""))
      out.println("<script src=\"/js/"+jsFileName+".js\"></script>");

    String file = "htmc"+File.separator+"UserImage.htmc";

    try {
        ReadHtmlFile jtnfile = new ReadHtmlFile(file);

        for (int iRc=0; iRc < jtnfile.getNumLines() ; ++iRc) {
          String line = jtnfile.getString(iRc);
          out.println(line);
        }
    }
    catch (Exception e) {
      out.println(MSG_ERROR_GENERAL);
      System.out.println(file+" "+MSG_ERROR_GENERAL);
    }

    CleanUp(out);
  }
  /**
   * bTest decides whether the cached entry for curIDTime is dropped before the error page is
   * written.
   */
  private void  errorProcessing(PrintWriter out, String curIDTime, boolean bTest,
                                String sErr)  {
    if (bTest) {
      HCurrentObjects.remove(curIDTime);
    }

    errorMessage(out, sErr);
  }
}
