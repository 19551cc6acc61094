package com.fenrelia.servlets;

import com.fenrelia.servlets.jtnconfigdata.MainFunctions;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.Vector;

/**
 * A page template or list file read whole, line by line (ISO-8859-1).
 * A missing file throws, so the callers show their error page.
 */
public class ReadHtmlFile
{
  Vector vLines = new Vector();

  public ReadHtmlFile(String sFileName) throws IOException
  {
    BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(MainFunctions.FindFile(sFileName)), "ISO-8859-1"));
    try
    {
      String sLine;
      while ((sLine = in.readLine()) != null)
        vLines.addElement(sLine);
    }
    finally
    {
      in.close();
    }
  }

  public int getNumLines()
  {
    return vLines.size();
  }

  public String getString(int index)
  {
    return (String) vLines.elementAt(index);
  }

  public void printLines(PrintWriter out)
  {
    for (int i = 0; i < vLines.size(); i++)
      out.println((String) vLines.elementAt(i));
  }
}
