package com.fenrelia.servlets;

import com.fenrelia.servlets.jtnconfigdata.JTNUserData;
import com.fenrelia.servlets.jtnconfigdata.MainFunctions;
import com.fenrelia.servlets.jtnconfigdata.UserInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Hashtable;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
<H2>Servlet to handle new user</H2>
<FONT color=green face="Comic sans MS, helvetica,geneva, courier" size = 4>
<P>	This servlet get from user full name, new user name and password
	Servlet creates new user file and add to he user system name from
	GUEST file
</FONT>
*/
public class NewUserServlet extends HttpServlet
{
	/**Load action*/
	public static final int LOAD = 0;
	/**Reply OK*/
	public static final int OK		= 1;
	/**Reply RESET*/
	public static final int RESET 	= 2;

	private Hashtable HCurrentObjects;

	/**A message that is displayed if the new user is wrong*/
	static final String MSG_ERROR_USER		=	"wrongnewuser";
	/**HTML file not found on server*/
	static final String MSG_ERROR_GENERAL	=	"HTML file not found on server";

	static boolean bWin95 = false;

	public void init(ServletConfig config) throws ServletException
	{
		super.init(config);
		HCurrentObjects = new Hashtable();

		String sName = System.getProperty("os.name");
		String sVersion = System.getProperty("os.version");
		if( sName.indexOf("95") > 0 || (sName.indexOf("NT")>0 && sVersion.indexOf("5.0")>0) )
			bWin95 = true;
	}

	private void CleanUp(PrintWriter out)
	{
		if( out != null )
		{
			out.flush();
			if( bWin95 )
			{
				try{ Thread.sleep(20); }catch(Exception e){}
			}
			out.close();
			out = null;
		}
	}

	/**Method doPost redirects to the doGet method
	 * 
	 * @param req request from the client
	 * @param res response from the servlet
	*/
  public void doPost(HttpServletRequest req, HttpServletResponse res)
                  throws ServletException, IOException
  {
    doGet(req, res);
  }

  /**
    * Method doGet creates the new user and returns the result page
    * @param request		request received by the user
    * @param response 	response from the server
	*/
  public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
  {
    response.setContentType("text/html");
    PrintWriter out  = response.getWriter();
    
    try {
      String sFullName = request.getParameterValues("txtName")[0];
      String sUser = request.getParameterValues("txtUser")[0];
      String sPassword = request.getParameterValues("txtPassword")[0];
   
      boolean bTest = true;

      if ( bTest ) {
        copyUser( sUser, sPassword, sFullName );
        successMessage(out,"");
      } else
        errorMessage(out,MSG_ERROR_USER);
    }catch(Exception e) {
      errorMessage(out,MSG_ERROR_USER);
    }
  }

  private void successMessage(PrintWriter out, String jsFileName)
  {
		
    out.println("<html> <head><title>Online Registration</title>");
    if ( !jsFileName.equals("") )
      out.println(new StringBuffer("<script src=\"/js/").append( jsFileName ).append(".js\"></script>").toString());
    String file = new StringBuffer("htmc").append(File.separator).append("BOSImageNew.htmc").toString();
 		
    try{
      ReadHtmlFile jtnfile = new ReadHtmlFile( file );
      String line;
      for( int iRc =0; iRc < jtnfile.getNumLines(); iRc++ )
      {
        line = jtnfile.getString(iRc);
        out.println(line);
      }
    }catch(Exception e)
    {
      out.println(MSG_ERROR_GENERAL);
      System.out.println(new StringBuffer(file).append(" ").append(MSG_ERROR_GENERAL).toString());
    }
    CleanUp(out);
  }

  private void copyUser(String sUser, String sUserPassword, String sFullName)
  {
    try {
      File base = new File("Users").getCanonicalFile();
      File userFile = new File(base, sUser + ".JTN").getCanonicalFile();
      if ( !base.equals(userFile.getParentFile()) || new File(MainFunctions.FindFile(userFile.getPath())).exists() )
        throw new IllegalArgumentException(MSG_ERROR_USER);

      FileInputStream fis = new FileInputStream( MainFunctions.FindFile("Users/GUEST.JTN") );
      UserInfo usInfo = new UserInfo();
      usInfo.pUser.clear();
      try {
        usInfo.pUser.load(fis);
      } finally {
        fis.close();
      }

      JTNUserData UserData = new JTNUserData("Users");
      usInfo.sUserName = sUser;
      usInfo.sUserFullName = sFullName;
      usInfo.sUserPassword = JTNUserData.CodePassword(sUserPassword);
      usInfo.pUser.put("UserFullName", sFullName);
      usInfo.pUser.put("UserStr", usInfo.sUserPassword);
			
      UserData.saveUser( new StringBuffer("Users/").append(sUser).append(".JTN").toString(), usInfo );
			
    } catch(Exception e) {
      throw new RuntimeException(e.toString());
    }
  }

  private void errorMessage(PrintWriter out, String jsFileName)
  {
		
    out.println("<html> <head><title>Online Registration</title>");
    if ( !jsFileName.equals("") )
      out.println(new StringBuffer("<script src=\"/js/").append( jsFileName ).append(".js\"></script>").toString());
    String file = new StringBuffer("htmc").append(File.separator).append("newuser.htmc").toString();
 		
    try{
      ReadHtmlFile jtnfile = new ReadHtmlFile( file );
      String line;
      for( int iRc =0; iRc < jtnfile.getNumLines(); iRc++ )
      {
        line = jtnfile.getString(iRc);
        out.println(line);
      }
    }catch(Exception e)
    {
      out.println(MSG_ERROR_GENERAL);
      System.out.println(new StringBuffer(file).append(" ").append(MSG_ERROR_GENERAL).toString());
    }
    CleanUp(out);
  }

  public String getServletInfo()
  {
    return "";
  }
}
