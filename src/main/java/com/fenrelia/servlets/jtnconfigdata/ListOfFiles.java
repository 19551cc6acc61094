package com.fenrelia.servlets.jtnconfigdata;

import java.util.Enumeration;

/**
 * Enumeration over a list of file names (the result of File.list()).
 */
public class ListOfFiles implements Enumeration
{
	private String[] listOfFiles;
	private int current = 0;

	public ListOfFiles(String[] listOfFiles)
	{
		if (listOfFiles == null)
			listOfFiles = new String[0];
		this.listOfFiles = listOfFiles;
	}

	/* Starts the enumeration again and returns the number of files */
	public int elements()
	{
		current = 0;
		return listOfFiles.length;
	}

	public boolean hasMoreElements()
	{
		return current < listOfFiles.length;
	}

	public Object nextElement()
	{
		return listOfFiles[current++];
	}
}
