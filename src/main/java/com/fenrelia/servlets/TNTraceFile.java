/*
 * Filename filter that accepts ".trc" files whose base name ends with the given user name, e.g.
 * "trace_bob.trc" for "bob". An empty user name accepts every ".trc" file.
 */
package com.fenrelia.servlets;

import java.io.File;
import java.io.FilenameFilter;

public class TNTraceFile implements FilenameFilter
{

  String sUserName;

  public TNTraceFile(String sUserName)
  {
    this.sUserName=sUserName;
  }

  public boolean accept(File file, String sName)
  {
    if (!sName.endsWith(".trc")) return false;

    // The base name ends at the first ".trc" in the name.
    if (!sName.substring(0, sName.indexOf(".trc")).endsWith(sUserName))
      return false;

    return true;
  }
}
