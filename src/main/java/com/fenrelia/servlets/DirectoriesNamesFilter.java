/*
 * FilenameFilter for File.list and listFiles that accepts only entries which are subdirectories.
 */
package com.fenrelia.servlets;

import java.io.File;
import java.io.FilenameFilter;

class DirectoriesNamesFilter implements FilenameFilter {
  public boolean accept(File fDir, String sFileName)  {
    File fTmp = new File(fDir, sFileName);
    return fTmp.isDirectory();
  }
}
