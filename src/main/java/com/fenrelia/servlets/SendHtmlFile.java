/*
 * Copies a text file line by line to a PrintWriter. Send returns false and appends a message to
 * the caller's buffer when the file is missing or a read fails; output written before the failure
 * stays written.
 */
package com.fenrelia.servlets;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;

public class SendHtmlFile
{
  PrintWriter out;
  String sFileName;

  public SendHtmlFile(PrintWriter out, String sFileName)
  {
    this.out=out;
    this.sFileName=sFileName;
  }

  public boolean Send(StringBuffer sErrorMsg)
  {
    boolean bOk=true;
    BufferedReader in=null;
    try
    {
      File file = new File(sFileName);
      FileInputStream fis = new FileInputStream(file);
      // Bytes are decoded with the platform's default charset.
      in=new BufferedReader(new InputStreamReader(fis));
      String sLine;
      while ((sLine = in.readLine()) != null)
      {
        // println writes the writer's own line separator, so the file's line endings are not kept.
        out.println(sLine);
      }
    }
    catch (FileNotFoundException fnfe)
    {
       // Caught before IOException because FileNotFoundException is its subclass.
       bOk = false;
       sErrorMsg.append("File '"+sFileName+"' not found.");
    }
    catch (IOException ioe) {
       bOk = false;
       sErrorMsg.append("I/O error occurred during sending the '"+sFileName+"' file.");
    }

    // Flushed even after a failure, so a partial copy still reaches the writer.
    out.flush();
        if (in!=null)
        {
            try {in.close();} catch(Exception e) {}
        }

    return bOk;
  }
}
