/*
 * Accepts only file names ending in .jtn, in any letter case, when a directory is listed.
 */
package com.fenrelia.servlets.jtnconfigdata;

import java.io.File;
import java.io.FilenameFilter;

public class JtnFilesFilter implements FilenameFilter
{
	 public boolean accept(File dir, String name) 
	 {
	      if (name.toUpperCase().endsWith (".JTN")) 
	      	return true;
	      else 
	      	return false;
	 }
}
