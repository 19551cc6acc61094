/*
 * A servlet that manages client certificate files in the certscl directory through a web
 * configuration page. doGet parses txtAction as an integer and dispatches to one of several
 * handlers. These list .cid certificates, view one, delete selected ones together with their .p7c
 * companions, build status reports from validity dates, or show or regenerate a root signing
 * certificate. Listing and root actions first call checkCCA, which returns an existing root
 * certificate or builds one from the server certificate and writes certs.jtn. Each handler opens
 * the page with printHeader and writes JavaScript variables, doGet then appends a template from
 * the htmc directory, and cleanUp flushes and closes the writer last.
 */
package com.fenrelia.servlets;

import com.fenrelia.Servers.Pcfg;
import com.fenrelia.fileutils.FileUtils;

import iaik.asn1.ObjectID;
import iaik.asn1.structures.Name;
import iaik.x509.X509Certificate;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.security.Provider;
import java.security.Security;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Properties;
import java.util.Vector;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class UserCrtList extends HttpServlet
{
    /**
     * Action codes matched against the integer parsed from txtAction in doGet; a value matching
     * none of them leaves sTailFileName null, so the response carries no page output before
     * cleanUp.
     */
    static final int ACTION_INIT                  = 1;
    static final int ACTION_FINISH                = 2;
    static final int ACTION_VIEW                  = 3;
    static final int ACTION_REMOVE                = 4;
    static final int ACTION_BUILD_REPORT_REQUEST  = 5;
    static final int ACTION_BUILD_REPORT          = 6;
    static final int ACTION_CREATE_NEW_CCA        = 7;
    static final int ACTION_ROOT                  = 8;

    /**
     * Template names that doGet joins to "htmc" and the platform separator; the chosen template is
     * sent after the handler has written the page's opening script variables.
     */
    private static final String MAIN_PAGE         = "UserImage.htmc";
    private static final String USER_CERT_PAGE    = "ShowUserCert.htmc";
    private static final String CERTS_LIST_PAGE   = "UserCertList.htmc"; 
    private static final String CERTS_CCA_PAGE    = "UserCertRoot.htmc";
    private static final String CERTS_REPORT_REQ  = "UserCertReportReq.htmc";
    private static final String CERTS_REPORT      = "UserCertReport.htmc";

    /**
     * Report type values compared case-insensitively against the txtReportType parameter, both for
     * the label in buildReport and for the filter in getCertsList.
     */
    private static final String REP_ALL_CERTS        = "allCerts";
    private static final String REP_INVAL_CERTS      = "invalCerts";
    private static final String REP_EXP_INWEEK_CERTS = "expInWeek";
    private static final String REP_EXP_INMONTH_CERTS= "expInMonth";

    /**
     * Prefix of the root certificate's common name; buildClientRootCert appends the server
     * certificate's common name plus "'." to it.
     */
    private static final String CLN_ROOT_CN = "Kestrel user root certificate for server '";

    /**
     * Passphrase protecting the generated root private key; certs.jtn receives only the result of
     * Pcfg.EncryptPassword on it, not the plain value.
     */
    private static final String CLN_ROOT_PASSPHRASE = "<CA_KEY_PASSPHRASE>";

    /**
     * Set once in init from the os.name and os.version system properties; when true, cleanUp
     * pauses 20 ms between flushing and closing the writer.
     */
    static boolean bWin95 = false;

    /**
     * Accepts only names ending in ".cid" or ".CID"; a mixed-case suffix such as ".Cid" is
     * rejected. The listing, the report and removeCCA all select certificate files with this
     * filter.
     */
    class UserCertsFilenameFilter implements FilenameFilter
    {
        public boolean accept(File fDir,String sFileName)
        {
            if(!sFileName.endsWith(".cid") && !sFileName.endsWith(".CID"))
                return false;
            else
                return true;
        }
    }

    /**
     * One report row; the two dates are already Date.toString() text, and buildReport prints them
     * as given.
     */
    class UserCertParam
    {
        String sCN;
        String sValidFrom;
        String sValidUntil;

        public UserCertParam(String sCN,String sValidFrom,String sValidUntil)
        {
            this.sCN = sCN;
            this.sValidFrom = sValidFrom;
            this.sValidUntil = sValidUntil;
        }
    }

    /**
     * Sets bWin95 when os.name contains "95", or when it contains "NT" and os.version contains
     * "5.0". It then registers the IAIK provider by reflection; any exception there is swallowed,
     * so init still completes.
     */
    public void init(ServletConfig config) throws ServletException
    {
        super.init(config); 
        String sName = System.getProperty("os.name");
        String sVersion = System.getProperty("os.version");

       if((sName.indexOf("95")>=0) ||
          ((sName.indexOf("NT")>=0)&&(sVersion.indexOf("5.0")>=0))) 
         bWin95 = true;

        try  
        {
              // Instantiate the iaik JCE crypto providers
              Class provider = Class.forName("iaik.security.provider.IAIK");
              Provider iaik = (Provider)provider.newInstance();
              Security.addProvider(iaik);
        }
        catch (Exception e)
        {
        }
    }    

    /**
     * Flushes first so buffered output reaches the response before the optional pause and the
     * close; setting out to null changes only this method's parameter, not the caller's variable.
     */
    private void cleanUp(PrintWriter out)
    {
        if(out != null)
        {
            out.flush();
            if (bWin95)
            {   
                try
                {
                    Thread.sleep(20);
                }   
                catch(Exception e)
                {
                }
            }
            out.close();
            out = null;
        }
    }

    // Escapes a value for use inside a quoted JavaScript string literal
    private static String escapeJs(String s)
    {
        if (s == null)
            return null;
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < s.length(); i++)
        {
            char c = s.charAt(i);
            // Backslashes and both quote kinds are escaped so the value cannot end the literal,
            // and < and > become \x3c and \x3e so a "</script>" inside the value does not close
            // the script block; for example a"b<c becomes a\"b\x3cc. A null input returns null,
            // which string concatenation prints as "null".
            switch (c)
            {
                case '\\': sb.append("\\\\"); break;
                case '"':  sb.append("\\\""); break;
                case '\'': sb.append("\\'"); break;
                case '<':  sb.append("\\x3c"); break;
                case '>':  sb.append("\\x3e"); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                default:   sb.append(c);
            }
        }
        return sb.toString();
    }

    public void doPost (HttpServletRequest req,HttpServletResponse res) throws ServletException,IOException
    {
        // POST requests take exactly the same path as GET.
        doGet(req, res);
    }
    
    public void doGet (HttpServletRequest req,HttpServletResponse res) throws ServletException,IOException 
    {
        String actName      = null; 
        String IDstring     = null;
        String sTailFileName= null;
        String sFileName    = null;
        String sSelectedItem = null;
        String[] asSelectedCerts = null;
        boolean bOk      = true;
        X509Certificate CCACert = null;
        int nAction         = ACTION_INIT;
        

        res.setContentType("text/html");
        PrintWriter out = res.getWriter();

        try
        {
            // txtAction and hdnID are required: a missing parameter makes getParameterValues
            // return null, and indexing it throws into the outer catch, which writes the generic
            // error page.
            actName = req.getParameterValues("txtAction")[0];
            IDstring = req.getParameterValues("hdnID")[0];
            try
            {
                // hdnSel is optional; when it is absent the selection index defaults to "0".
                sSelectedItem = req.getParameterValues("hdnSel")[0];
            }
            catch(Exception e)
            {
                sSelectedItem = "0";
            }

            // An empty session ID is rejected before any action runs, and the method returns after
            // closing the writer itself.
            if(IDstring.equals(""))
            {
                errorProcessing(out,IDstring,"Unable to get session ID.");
                cleanUp(out);
                return;
            }

            // A non-numeric action throws NumberFormatException, which also ends in the generic
            // error page.
            nAction = Integer.parseInt(actName);

            switch(nAction)
            {
               case ACTION_INIT: // Load Data
                   CCACert = null;
                   // The list is shown only when checkCCA yields a root certificate; on failure
                   // checkCCA has already written its own error page.
                   CCACert = checkCCA(out,IDstring);
                   if (CCACert != null)
                   {
                       if (buildUsersCertsTable(IDstring,out,sSelectedItem))
                           sTailFileName = CERTS_LIST_PAGE;
                   }
                   break;

              case ACTION_FINISH: // Back to the main page
                  // Only the opening html and head are written here; the main-page template
                  // supplies the rest.
                  out.println("<html> <head><title>Northwind Web Configurator</title>");
                  sTailFileName = MAIN_PAGE;
                  break;

              case ACTION_VIEW: // View certificate
                  // Only the first selected certificate is viewed; a missing lstCert gives null,
                  // and indexing it throws into the generic error path.
                  asSelectedCerts = req.getParameterValues("lstCert");
                  StringBuffer sbErrorMessage = new StringBuffer();
                  bOk = showCertParams(IDstring,out,asSelectedCerts[0],sSelectedItem,
                                          sbErrorMessage);
                  if (bOk)
                      sTailFileName = USER_CERT_PAGE;
                  else
                      errorProcessing(out,IDstring,sbErrorMessage.toString());
                  break;

              case ACTION_REMOVE: // Remove Certificate
                  asSelectedCerts = req.getParameterValues("lstCert");
                  String sNameForRemove = "";
                  // Each selected name must resolve directly inside certscl before anything is
                  // deleted. The .cid file goes first, then its companion with the extension
                  // swapped, so "alice.cid" also removes "alice.p7c". The loop stops at the first
                  // failure, leaving sNameForRemove naming the file that failed. A name without a
                  // dot makes substring throw, which ends in the generic error page.
                  for(int i = 0; (bOk && (i<asSelectedCerts.length)); i++)
                  {
                      sNameForRemove = asSelectedCerts[i];
                      if (!isInCertsDir(sNameForRemove))
                      {
                          bOk = false;
                          break;
                      }
                      bOk = FileUtils.DeleteFile("certscl",sNameForRemove,false);
                      if (!bOk) break;
                      int nExtPos = sNameForRemove.lastIndexOf(".");
                      sNameForRemove = sNameForRemove.substring(0,nExtPos)+".p7c";
                      bOk = FileUtils.DeleteFile("certscl",sNameForRemove,false);
                  } 
                  // After a successful deletion the list is rebuilt, so the page no longer shows
                  // the removed names.
                  if (!bOk)
                      errorProcessing(out,IDstring,"Unable to delete certificate '"+
                                      sNameForRemove+"'.");
                  else
                      bOk = buildUsersCertsTable(IDstring,out,sSelectedItem);
                      
                  if (bOk)
                      sTailFileName = CERTS_LIST_PAGE;
                  break;

              case ACTION_BUILD_REPORT_REQUEST: // Certificates status report request page
                  printHeader(out,"Certificates Status Report");
                  // The ID is written as a script variable for the report request template that
                  // follows.
                  out.println("var sID = \""+escapeJs(IDstring)+"\";");
                  sTailFileName = CERTS_REPORT_REQ;
                  break;
                
              case ACTION_BUILD_REPORT: // Build certificates status report 
                  String sRepType = req.getParameterValues("txtReportType")[0];
                  // buildReport writes the whole page itself, so no template is chosen for this
                  // action.
                  buildReport(IDstring,out,sRepType);
                  break;
                
              case ACTION_CREATE_NEW_CCA: // Build new client root certificate 
                  // certscl is emptied before checkCCA looks up or builds the root certificate
                  // again.
                  removeCCA();
                  CCACert = null;
                  CCACert = checkCCA(out,IDstring);
                  if (CCACert != null)
                  {
                      workWithCCA(CCACert,IDstring,out);
                      sTailFileName = CERTS_CCA_PAGE;
                  
                  }
                  break;

              case ACTION_ROOT: // CCA main page
                  CCACert = null;
                  sTailFileName = null;
                  // Same lookup as the init action, but on success it shows the root certificate's
                  // details instead of the list.
                  CCACert = checkCCA(out,IDstring);
                  if (CCACert != null)
                  {
                      workWithCCA(CCACert,IDstring,out);
                      sTailFileName = CERTS_CCA_PAGE;
                  }
                  break;
            } // switch

          
           if (sTailFileName != null)
           {
               // The template path is relative to the working directory, for example
               // htmc/UserCertList.htmc on a system whose separator is '/'.
               sFileName = new StringBuffer("htmc").append(File.separator).
                           append(sTailFileName).toString();
               SendHtmlFile sndFile = new SendHtmlFile(out,sFileName);
               StringBuffer sbErrorMsg = new StringBuffer("");
               // A failed send is reported with errorEnd, which does not reopen html or script,
               // because the handler has already written the page header.
               if (!sndFile.Send(sbErrorMsg))
               {
                   errorEnd(out,IDstring,sbErrorMsg.toString());
               }
           }
        }
        catch (Exception e)
        {
            // Any exception ends here with an empty message, which errorMessage replaces with its
            // default text; IDstring may still be null, and it is then written as "null".
            errorProcessing(out,IDstring,"");
        }
        cleanUp(out);
    } // doGet

    /**
     * Writes an alert call into a script block that must already be open, then appends the
     * SERVERS_CONF template; a send failure is only printed to standard output.
     */
    private void errorMessage(PrintWriter out,String sMessage)
    {
        String sFileName = new StringBuffer("htmc").append(File.separator).
                                     append("SERVERS_CONF.htmc").toString();
        // Null and empty messages both fall back to the same default text.
        if (sMessage == null)
            sMessage = "Undefined Certificate Manager error occurred.";
        else 
            if (sMessage.equals(""))
                sMessage = "Undefined Certificate Manager error occurred.";

        out.println("alert( \""+escapeJs(sMessage)+"\");");
        try
        {
            SendHtmlFile sndFile = new SendHtmlFile(out,sFileName);
            StringBuffer sbTmp = new StringBuffer("");
            if (!sndFile.Send(sbTmp))
            {
                System.out.println(sbTmp.toString());
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Opens html, head and a script block and sets nID before the alert, for use when nothing has
     * been written to the page yet.
     */
    private void errorProcessing(PrintWriter out,String curIDTime,String sMessage)
    {
        out.println("<html> <head><title>SSL Configuration Error </title>");
        out.println("<script language=\"Javascript\"> ");
        out.println("var nID  =\"" + escapeJs(curIDTime)+"\";");
        errorMessage(out,sMessage);
    }

    /**
     * Used after a handler's header is already out; curIDTime is not used here.
     */
    private void errorEnd(PrintWriter out,String curIDTime,String sMessage)
    {
        errorMessage(out,sMessage);
    }

    /**
     * Writes the session ID, the selected index and a JavaScript array of sorted .cid names. For
     * a.cid and b.cid it prints "var aCerts = new Array(", then 'a.cid', and finally 'b.cid'); the
     * last element is written separately to avoid a trailing comma. An empty directory gives an
     * empty array. The method always returns true.
     */
    private boolean buildUsersCertsTable(String IDstring,PrintWriter out,String sSelectedItem)
    {
        boolean bOk = true;
        File fCertsDir = new File("certscl");
        UserCertsFilenameFilter nfFilter = new UserCertsFilenameFilter();
        String[] asNames = fCertsDir.list(nfFilter);
        FileUtils.QuickSort(asNames);

        printHeader(out,"Users Certificates");
        out.println("var sID = \""+escapeJs(IDstring)+"\";");
        out.println("var nSelIndex = \""+escapeJs(sSelectedItem)+"\";");

        if(asNames.length != 0)
        {
            out.println("var "+"aCerts = new Array(");
            for (int i = 0; i < (asNames.length-1); i++)
            {
                out.println("'"+asNames[i]+"',");
            }
            out.println("'"+asNames[asNames.length-1]+"');");
        }
        else
        {
            out.println("var "+"aCerts = new Array();");
        }
        return bOk;
    }

    private X509Certificate buildClientRootCert(CCACertUtil ccaUtilSrv,StringBuffer sbErrorMsg)
    {
        boolean bOk = true;
        X509Certificate SrvCert = null;
        X509Certificate CCACert = null;
        Name nmSubject = null;
        GenCACert genCACert = null;
        String sTmp = null;
        String sErrorMessage = null;
        String sEncPassPhrase = null;
        Properties pCertsJtn = null;
        FileOutputStream fos = null;
        
        // The new root certificate reuses the server certificate's subject, with only its common
        // name replaced.
        SrvCert = ccaUtilSrv.getCert();

        nmSubject = (Name)SrvCert.getSubjectDN();
        sTmp = nmSubject.getRDN(ObjectID.commonName);
        nmSubject.removeRDN(ObjectID.commonName);

        // A server common name of host.example.org becomes the prefix followed by
        // host.example.org'.
        nmSubject.addRDN(ObjectID.commonName,
                CLN_ROOT_CN+sTmp+"'.");

        // The validity runs from now to the same calendar day 20 years later; GregorianCalendar
        // moves a February 29 start to February 28 when the end year is not a leap year.
        GregorianCalendar gcCurrentDate = new GregorianCalendar();
        Date dFrom = gcCurrentDate.getTime();
        gcCurrentDate.add(Calendar.YEAR,20);
        Date dUntil = gcCurrentDate.getTime();

        // Generates a 2048-bit RSA certificate whose private key is protected by the root
        // passphrase.
        genCACert = new GenCACert(2048,"RSA",CLN_ROOT_PASSPHRASE,nmSubject,
                                  dFrom,dUntil);

        bOk = genCACert.genCert();

        sTmp = new StringBuffer("certscl").append(File.separator).
               append("CCA").toString();

        // Short-circuiting skips each save once an earlier step has failed, so the files land in
        // certscl as CCA-ca.key and CCA-ca.der only after generation succeeded.
        bOk = (bOk&&genCACert.savePrivateKey(sTmp+"-ca.key"));
        bOk = (bOk&&genCACert.saveCert(sTmp+"-ca.der"));

        if(!bOk)
            sErrorMessage = genCACert.getErrorMsg();

        if(bOk)  
        { 
            StringBuffer sbTmp = new StringBuffer();
            // Encryption failure details returned in sbTmp are appended in parentheses to the
            // error message.
            sEncPassPhrase = Pcfg.EncryptPassword(CLN_ROOT_PASSPHRASE,sbTmp);
            if(sEncPassPhrase == null)
            {   
                bOk = false;
                sErrorMessage = "Unable to encode password.";
                if(sbTmp.toString().length() != 0)
                    sErrorMessage = sErrorMessage.concat(" (" + sbTmp.toString() + ")");
            }
        }

        // generate the certs.jtn file
        if(bOk)
        {
            pCertsJtn = new Properties();
            // File names here are relative to certscl and must match the names saved above; Status
            // "3" is the same literal that checkCCA treats as a ready certificate.
            pCertsJtn.put("CA.Cert","CCA-ca.der");
            pCertsJtn.put("CA.PrKey","CCA-ca.key");
            pCertsJtn.put("CA.Passphrase",sEncPassPhrase);
            pCertsJtn.put("Status","3");

            sTmp = new StringBuffer("certscl").append(File.separator).
                   append("certs.jtn").toString();

            fos = null;

            try
            {   
                fos = new FileOutputStream(sTmp);
                // The inner catch covers writing the properties and the outer one covers opening
                // the file; both report the same message, and finally closes the stream in either
                // case.
                try   
                {   
                    pCertsJtn.store(fos,""); 
                }
                catch(Exception e)
                {
                    bOk = false;
                    sErrorMessage = "Unable to write into file '"+sTmp+"'.";
                }
            }
            catch(IOException ioe)
            {
                bOk = false;
                sErrorMessage = "Unable to write into file '"+sTmp+"'.";
            }
            finally
            {
                if(fos != null)
                {
                    try
                    {
                        fos.close();
                    }
                    catch(Exception e)
                    {
                    }
                    fos = null;
                }
            }
        }
        if (bOk)
            CCACert = genCACert.getCertificate();
        else
        {    
            // Backslashes become forward slashes, so a path such as certscl\certs.jtn is shown as
            // certscl/certs.jtn in the alert text.
            sErrorMessage = sErrorMessage.replace('\\','/');
            sbErrorMsg.append(sErrorMessage);
        }

        // Returns null on any failure, with the reason appended to sbErrorMsg.
        return CCACert;
    }

    /**
     * Writes a complete report page: script variables, the resize handling, a type label, and one
     * table row per certificate from getCertsList. An unrecognised report type prints an empty
     * label, yet getCertsList keeps its default and lists every certificate.
     */
    private void buildReport(String IDstring,PrintWriter out,String sRepType)
    {
        Vector vCertsList = null;

        vCertsList = getCertsList(sRepType);
        printHeader(out,"Certificates Status Report");
        out.println("var sID = \""+escapeJs(IDstring)+"\";");
        // In Netscape the window size is recorded at load time, so ReloadDocument can reload the
        // page when the size changes.
        out.println("if (navigator.appName.indexOf(\"Netscape\") != -1)");
        out.println("{");
        out.println("    var origWidth = innerWidth;");
        out.println("    var origHeight = innerHeight;");
        out.println("}");
        out.println("function init()");
        out.println("{");
        out.println("    document.form.hdnID.value = sID;");
        out.println("}");
        out.println("function ReloadDocument()");
        out.println("{");
        out.println("    if (navigator.appName.indexOf(\"Netscape\") != -1)");
        out.println("    {");
        out.println("        if ((origWidth != innerWidth) ||(origHeight != innerHeight))");
        out.println("        {");
        out.println("            location.reload();");
        out.println("            origWidth = innerWidth;");
        out.println("            origHeight = innerHeight;");
        out.println("        }");
        out.println("    }");
        out.println("}");

        out.println("window.onresize = ReloadDocument;");

        out.println("</script></head>");
        out.println("<body onLoad=\"init()\" BACKGROUND=\"/images/bkgd.JPEG\">");
        out.println("<p><b>User Certificates Status Report</b></p>");
        out.print("<p>Report type: ");
        if (sRepType.equalsIgnoreCase(REP_ALL_CERTS))
            out.println("All certificates</p><br>");
        else
            if (sRepType.equalsIgnoreCase(REP_INVAL_CERTS))
                out.println("Invalid user certificates only</p><br>");
            else
                if (sRepType.equalsIgnoreCase(REP_EXP_INWEEK_CERTS))
                    out.println("Certificates wich will expire within the week</p><br>");
                else
                    if (sRepType.equalsIgnoreCase(REP_EXP_INMONTH_CERTS))
                        out.println("Certificates wich will expire within the month</p><br>");

        out.println("<table border cellpadding=\"0\" cellspacing=\"0\" width=\"100%\">");
        out.println("<tr>");
        out.println("<td align=\"center\"><b>Common Name</b></td>");
        out.println("<td align=\"center\"><b>Not Valid Before</b></td>");
        out.println("<td align=\"center\"><b>Not Valid After</b></td>");
        out.println("</tr>");

        // The common name is HTML-escaped before it goes into the cell; the dates are
        // Date.toString() text.
        for (int i = 0; i<vCertsList.size(); i++)
        {
            UserCertParam usrCertParam = (UserCertParam)vCertsList.elementAt(i);
            out.println("<tr><td>"+MonitorServlet.escapeHtml(usrCertParam.sCN)+"</td><td>"+usrCertParam.sValidFrom+"</td><td>"+usrCertParam.sValidUntil+"</td></tr>");
        }

        // The OK button posts action 1 (ACTION_INIT), with hdnID filled in by init() from sID,
        // which returns the user to the certificate list.
        out.println("</table><form METHOD=\"post\" action=\"/servlet/UserCrtList\" name=\"form\" >");
        out.println("<br><br><center><input TYPE=\"button\" VALUE=\"   OK   \"  onClick=\"this.form.submit()\" style=\"BACKGROUND-COLOR: rgb(183,171,220); FONT-FAMILY: Courier\"></center>");
        out.println("<input TYPE=\"hidden\" NAME=\"hdnID\" VALUE=\"0\">");
        out.println("<input TYPE=\"hidden\" NAME=\"txtAction\" VALUE=\"1\">");
        out.println("</form>");
        out.println("</html>");
        out.println("</body>");
    }

    /**
     * Rejects names that do not resolve directly inside certscl before reading, then loads the
     * file through ShowCert. On success it writes the certificate fields as script variables for
     * the view template that doGet sends next. On failure it fills sbErrorMessage and returns
     * false.
     */
    private boolean showCertParams(String IDstring,PrintWriter out,String sCertName,String sSelectedItem,StringBuffer sbErrorMessage)
    {
        boolean bOk = true;
        if (!isInCertsDir(sCertName))
        {
            sbErrorMessage.append("Unable to read certificate '"+sCertName+"'.");
            return false;
        }
        ShowCert showCert = new ShowCert (new StringBuffer("certscl").append(File.separator).append(sCertName).toString());
        bOk = showCert.ReadCert();
        if (!bOk)
            sbErrorMessage.append(showCert.getErrorMessage());
        else
        {
            printHeader(out,"View Certificate");
            out.println("var sID = \""+escapeJs(IDstring)+"\";");
            out.println("var nSelIndex = \""+escapeJs(sSelectedItem)+"\";");
            out.println("var sCertName = \""+escapeJs(sCertName)+"\";");
            out.println("var nVer =\""+showCert.nVer+"\";");
            // Name fields are HTML-escaped first, so they display as text in the page, and then
            // JavaScript-escaped, so they stay inside the literal.
            out.println("var sIs_CommonName =\""+escapeJs(MonitorServlet.escapeHtml(showCert.sIs_CommonName))+"\";");
            out.println("var sIs_Org =\""+escapeJs(MonitorServlet.escapeHtml(showCert.sIs_Org))+"\";");
            out.println("var sIs_Unit =\""+escapeJs(MonitorServlet.escapeHtml(showCert.sIs_Unit))+"\";");
            out.println("var sIs_Locality =\""+escapeJs(MonitorServlet.escapeHtml(showCert.sIs_Locality))+"\";");
            out.println("var sIs_State =\""+escapeJs(MonitorServlet.escapeHtml(showCert.sIs_State))+"\";");
            out.println("var sIs_Country =\""+escapeJs(MonitorServlet.escapeHtml(showCert.sIs_Country))+"\";");
            out.println("var sSub_CommonName =\""+escapeJs(MonitorServlet.escapeHtml(showCert.sSub_CommonName))+"\";");
            out.println("var sSub_Org =\""+escapeJs(MonitorServlet.escapeHtml(showCert.sSub_Org))+"\";");
            out.println("var sSub_Unit =\""+escapeJs(MonitorServlet.escapeHtml(showCert.sSub_Unit))+"\";");
            out.println("var sSub_Locality =\""+escapeJs(MonitorServlet.escapeHtml(showCert.sSub_Locality))+"\";");
            out.println("var sSub_State =\""+escapeJs(MonitorServlet.escapeHtml(showCert.sSub_State))+"\";");
            out.println("var sSub_Country =\""+escapeJs(MonitorServlet.escapeHtml(showCert.sSub_Country))+"\";");
            out.println("var dStartDate =\""+showCert.dStartDate.toString()+"\";");
            out.println("var dEndDate =\""+showCert.dEndDate.toString()+"\";");
            out.println("var sSub_PubKeyAlgorithm =\""+showCert.sSub_PubKeyAlgorithm+"\";");
            out.println("var sIs_Signature =\""+showCert.sIs_Signature+"\";");
        }
        return bOk;
    }
    
    /**
     * Reads each .cid file as an X.509 certificate and keeps those matching the report type. The
     * horizons are now plus 7 days and now plus 30 days (7 + 23); a run on day D therefore uses
     * D+7 and D+30. Files that fail to parse are skipped silently.
     */
    private Vector getCertsList(String sRepType)
    {
        Vector vCertList = new Vector();
        File fCertsDir = new File("certscl");

        UserCertsFilenameFilter nfFilter = new UserCertsFilenameFilter();
        String[] asNames = null;
        Date dCurrentDate = new Date();
        Date dPlusWeek = null;
        Date dPlusMonth = null;
        GregorianCalendar gcCurrentCalendar = new GregorianCalendar();
        // The default of 1 means any unrecognised report type lists all certificates.
        int nRepType = 1;
       


        gcCurrentCalendar.add(Calendar.DATE,7);
        dPlusWeek = gcCurrentCalendar.getTime();
        gcCurrentCalendar.add(Calendar.DATE,23);
        dPlusMonth = gcCurrentCalendar.getTime();
        if (sRepType.equalsIgnoreCase(REP_ALL_CERTS))
            nRepType = 1;
        else
            if (sRepType.equalsIgnoreCase(REP_INVAL_CERTS))
                nRepType = 2;
            else
                if (sRepType.equalsIgnoreCase(REP_EXP_INWEEK_CERTS))
                    nRepType = 3;
                else
                    if (sRepType.equalsIgnoreCase(REP_EXP_INMONTH_CERTS))
                        nRepType = 4;

        asNames = fCertsDir.list(nfFilter);
        FileUtils.QuickSort(asNames);

        for (int i= 0; i<asNames.length; i++)
        {
            InputStream fis = null;
            File fCertFile = null;
            X509Certificate x509Cert = null;
            Name x500Name = null;
            Date dStartDate = null;
            Date dEndDate = null;
            String sIs_CommonName = null;

            try
            {
                fCertFile = new File (fCertsDir,asNames[i]);
                fis = new FileInputStream(fCertFile);
                x509Cert = new X509Certificate(fis);
                fis.close();
                dStartDate = x509Cert.getNotBefore();
                dEndDate = x509Cert.getNotAfter();
                x500Name = (Name)x509Cert.getSubjectDN();
                sIs_CommonName = x500Name.getRDN(ObjectID.commonName);
    
                UserCertParam certParam = null;
                switch (nRepType)
                {
                    case 1:
                        certParam = new UserCertParam(sIs_CommonName,
                                               dStartDate.toString(),dEndDate.toString());
                        vCertList.addElement(certParam);
                        break;
                    case 2:
                        // Type 2 keeps certificates whose current date lies outside the inclusive
                        // range from notBefore to notAfter, so both not-yet-valid and expired ones
                        // are listed.
                        if (!((dCurrentDate.after(dStartDate) ||(dCurrentDate.equals(dStartDate)))&&
                               (dCurrentDate.before(dEndDate)||(dCurrentDate.equals(dEndDate)))))
                        {
                           certParam = new UserCertParam(sIs_CommonName,
                                               dStartDate.toString(),dEndDate.toString());
                           vCertList.addElement(certParam);
                        }
                        break;
                    case 3:
                        // Type 3 compares only the end date, so certificates that have already
                        // expired also count as expiring within the week.
                        if (dPlusWeek.after(dEndDate))
                        {
                           certParam = new UserCertParam(sIs_CommonName,
                                               dStartDate.toString(),dEndDate.toString());
                           vCertList.addElement(certParam);
                        }
                        break;
                     case 4:
                        // Type 4 compares only the end date against the 30-day horizon, so expired
                        // certificates are included here too.
                        if (dPlusMonth.after(dEndDate))
                        {
                           certParam = new UserCertParam(sIs_CommonName,
                                             dStartDate.toString(),dEndDate.toString());
                           vCertList.addElement(certParam);
                        }
                        break;
                }
            }
            catch (Exception e)
            {
                
            }
            finally
            {
                // Closes the stream when parsing threw before the explicit close; errors from
                // closing are ignored.
                if (fis != null)
                {
                    try
                    {
                        fis.close();
                    }
                    catch(Exception e)
                    {
                    }
                }
            }
            fCertFile = null;
        }
        fCertsDir = null;
        return vCertList;
    }

    /**
     * Returns ccaUtil's certificate when its status is "3". Otherwise ccaUtilSrv must report "3"
     * and supply a certificate, from which buildClientRootCert creates a new root. Every failure
     * writes an error page through errorProcessing and returns null, so callers skip their
     * template.
     */
    private X509Certificate checkCCA(PrintWriter out,String IDstring) 
    {
        CCACertUtil ccaUtil = null;
        CCACertUtil ccaUtilSrv = null;
        X509Certificate SrvCert = null;
        X509Certificate CCACert = null;
        

        ccaUtil = new CCACertUtil(2);    
        String sCCAStatus = ccaUtil.getStatus();
        if ((sCCAStatus != null) && sCCAStatus.equals("3"))
        {
            CCACert = ccaUtil.getCert();
        }
        else
        {
            ccaUtilSrv = new CCACertUtil(1);
            String sSrvStatus = ccaUtilSrv.getStatus();
            if ((sSrvStatus != null) && sSrvStatus.equals("3"))
            {
                SrvCert = ccaUtilSrv.getCert();
            }
            if (SrvCert == null)
            {
                errorProcessing(out,IDstring,"Unable to get the server SSL certificate." +
                                "You must install it before you will be able to work with " +
                                "the client certificates.");
            }
            else
            {
                StringBuffer sbErrorMsg   = new StringBuffer();

                CCACert = buildClientRootCert(ccaUtilSrv,sbErrorMsg);
                if (CCACert == null)
                {

                    String sErrorMsg = "Unable to generate the root certificate " +
                                       "for client certificates generation.";
                    String sTmp = sbErrorMsg.toString();
                    // The generator's detail, if any, is appended in parentheses after the general
                    // message.
                    if ((sTmp != null) && (sTmp.length() != 0))
                        sErrorMsg = sErrorMsg.concat("(" + sTmp + ").");
                    errorProcessing(out,IDstring,sErrorMsg);
                }
            }
        }
        return CCACert;

    }
    /**
     * Fills the root certificate's common name and validity dates into script variables for the
     * root certificate template. Each value stays "n/a" when CCACert is null.
     */
    private void workWithCCA(X509Certificate CCACert,String IDstring,
                             PrintWriter out)
    {
        Name nmSubject = null;
        String sCommonName = "n/a";
        Date dStartDate    =  null;
        Date dEndDate      =  null;
        String sStartDate = "n/a";
        String sEndDate = "n/a";

        if (CCACert != null)
        {
            nmSubject = (Name)CCACert.getSubjectDN();
            dStartDate     = CCACert.getNotBefore();

            dEndDate     = CCACert.getNotAfter();
            sCommonName = nmSubject.getRDN(ObjectID.commonName);
            sStartDate = dStartDate.toString();
            sEndDate = dEndDate.toString();

        }

        printHeader(out,"User root certificate");
        out.println("var sID = \""+escapeJs(IDstring)+"\";");
        out.println("var sIs_CommonName =\""+sCommonName+"\";");
        out.println("var dStartDate =\""+sStartDate+"\";");
        out.println("var dEndDate =\""+sEndDate+"\";");
    }

    /**
     * For every .cid name it strips the extension, so "alice.cid" becomes "alice", and calls
     * CertManager.setWaitForCertFlag with true. It then calls FileUtils.RemoveFiles on certscl.
     */
    private void removeCCA()
    {
        String sUserName = null;
        File fCertsDir =null;
        String[] asNames = null;

        fCertsDir = new File("certscl");
        UserCertsFilenameFilter nfFilter = new UserCertsFilenameFilter();
        asNames = fCertsDir.list(nfFilter);

        fCertsDir = null;
        for (int i = 0;i<asNames.length; i++)
        {
            sUserName = asNames[i];
            int j = sUserName.lastIndexOf('.');
            // Names accepted by the filter always end in ".cid", so a dot is always found here.
            if(j > -1)
            {
                sUserName = sUserName.substring(0,j);
                CertManager.setWaitForCertFlag(sUserName,true);
            }
        }
        FileUtils.RemoveFiles("certscl",false,new StringBuffer());
    }


    // Checks that the given name denotes a file directly inside the certscl folder
    private static boolean isInCertsDir(String sName)
    {
        if (sName == null)
            return false;
        try
        {
            // Canonical paths resolve ".." and links, so a name such as "../x.cid" ends up with a
            // parent other than certscl and is rejected. A nested name such as "sub/x.cid" is
            // rejected as well, and an IOException also returns false.
            File fBase = new File("certscl").getCanonicalFile();
            File fFile = new File(fBase,sName).getCanonicalFile();
            return fBase.equals(fFile.getParentFile());
        }
        catch (IOException e)
        {
            return false;
        }
    }

    /**
     * Leaves the head and script block open; callers append their variables, and either the
     * template or buildReport closes them.
     */
    private void printHeader(PrintWriter out,String sTitle)
    {
        out.println("<HTML>");
        out.println("<HEAD>");
        out.println("<TITLE>"+sTitle+"</TITLE>");
        out.println("<SCRIPT language=\"Javascript\">");
        out.println("// Variables");
    }
}
