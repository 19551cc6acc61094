package com.fenrelia.servlets;

import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;

/** 
 *  ServletWriter extends OutputStreamWriter. This class is used by servlet
 *  for user output writing.
 */
public class ServletWriter extends OutputStreamWriter {

    String sNewLine;

    ServletWriter(OutputStream out, String charsetName) 
                             throws UnsupportedEncodingException
    {
        super(out, charsetName);
        sNewLine = "\n";
    }

    /**
     * Always appends "\n". Write errors are printed, not thrown, so callers cannot detect failed
     * output.
     */
    public void println(String s)
    {
        try 
        {
            write(s+sNewLine);
        }
        catch (Exception e) 
        {
            e.printStackTrace();
        }
    }
}
