package com.fenrelia.servlets.jtnconfigdata;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * This class is responsible for reading and extracting data from  
 * JTN group files according to JTN configuration directory Groups.
 * It is also responsible for appropriate run-time data structures.
 * It comprises suitable methods for modification and saving 
 * vGroup's data into file in the same class.
 */

public class JTNGroupData extends MainFunctions
{
	private InputStream DataInStream;
	public final static int JTN_FILE_ERROR = 2;// Error while reading files from directory.
	public final static int JTN_DIR_ERROR = 4;// Error while reading directories
	private String sFileName;
	/**
	 * checkGroups relies on this count.
	 */
	private int nGroupCount = 0;
	private Vector vData; // Vector of GroupInfo
	private GroupInfo sInfo; //structure for groups
	/**
	 * File names passed through QuickSort in readList; group files are read in this order. Only
	 * deleteAllGroups clears it.
	 */
	Vector aSort = new Vector();

	public JTNGroupData()
	{
		vData = new Vector(5, 5);
	}

	public JTNGroupData(String sFName)
	{
		this();
		sFileName = sFName;
	}

	// Get Vector of groups
	public Vector getVectorGroup()
	{
		return vData;
	}

	/**
	 * Copies element references only; nGroupCount is set to the new size.
	 */
	public void setVectorGroup(Vector vGroups)
	{
		if (vData.size() > 0) // Remove existing entries from the vector
		{
			vData.removeAllElements();
		}
		for (int iRc = 0; iRc < vGroups.size(); iRc++)
			vData.addElement(vGroups.elementAt(iRc));
		nGroupCount = vData.size();
	}

	public int getNumGroup()
	{
		return nGroupCount;
	}

	/**
	 * When vData is already empty, nothing is cleared, including aSort.
	 */
	public boolean deleteAllGroups()
	{
		try
		{
			if (vData.size() > 0)
			{
				vData.removeAllElements();
				aSort.removeAllElements();
				nGroupCount = 0;
			}
		}
		catch (Exception e)
		{
			return false;
		}
		return true;
	}

	public int initialize()throws IOException
	{
		int bRes=1;
		bRes = readList(sFileName);
		return bRes;
	}

	/**
	 * An invalid index is caught and reported as false. After a removal, the count is resynced to
	 * the vector size.
	 */
	public boolean deleteGroup(int nIndex)
	{
		try
		{
			vData.removeElementAt(nIndex);
			nGroupCount = vData.size();
		}
		catch (Exception e)
		{
			return false;
		}
		return true;
	}

	/**
	 * Returns 1 on success, JTN_DIR_ERROR when dir is not a directory, and JTN_FILE_ERROR when a
	 * file cannot be opened or read. Existing groups are dropped only after the directory check
	 * passes.
	 */
	public int readList(String dir) throws IOException
	{
		ListOfFiles mylist = null;
		// Read all files to the array and vector
		File inputFile = new File(dir);
		if (!inputFile.isDirectory())
		{
			return JTN_DIR_ERROR;
		}
		JtnFilesFilter fltr = new JtnFilesFilter();
		String[] lstOfFiles = inputFile.list(fltr);
		// Create List of files
		mylist = new ListOfFiles(lstOfFiles);
		//  Remove existing entries into vector
		if (vData.size() > 0)
		{
			vData.removeAllElements();
			nGroupCount = 0;
		}
		try
		{
			nGroupCount = mylist.elements();
			String sTemp; String sFileName;
			mylist.elements();
			while (mylist.hasMoreElements())
			{
				sTemp = (String)mylist.nextElement();
				QuickSort(sTemp, aSort);

			}
			// Read group files
			for (int iRt = 1; iRt <= aSort.size(); iRt++)
			{
				sFileName = (String)aSort.elementAt(iRt - 1);
				InputStream fis;
				try
				{
					fis = new FileInputStream(FindFile(
						new StringBuffer("Groups").append(File.separator).append(sFileName).toString()));
				}
				catch (Exception e)
				{
					return JTN_FILE_ERROR;
				}

				//Read the data from properties and put them into sInfo structure
				sInfo = new GroupInfo();
				sInfo.pGroup.clear();
				try
				{
					sInfo.pGroup.load(fis);
				}
				finally
				{
					fis.close();
				}
				String sTemp1 = "";
				// Get file name without extension
				int iPos = sFileName.toUpperCase().indexOf(".JTN");
				if (iPos >= 1)
					sTemp1 = sFileName.substring(0, iPos).trim();
				sInfo.sGroupName = sTemp1;
				sInfo.bGroupChanged = false;
				// Get Profiles to the vector
				String sTmp = sInfo.pGroup.getProperty("Profiles", "").trim();
				sInfo.vProfiles = new Vector();
				CreateMembers(sInfo.vProfiles, sTmp);
				// Get Users to the vector
				sTmp = sInfo.pGroup.getProperty("Users", "").trim();
				sInfo.vUsers = new Vector();
				CreateMembers(sInfo.vUsers, sTmp);
				// Station Formats of group
				sTmp = sInfo.pGroup.getProperty("StationIDformats", "").trim();
				sInfo.vStationIDFormats = new Vector();
				CreateMembers(sInfo.vStationIDFormats, sTmp);
				// Missing keys default to "1", "0" and "false".
				sInfo.sLoginRequired =
					sInfo.pGroup.getProperty("LoginRequired", "1").trim();
				sInfo.sStationIDRequired =
					sInfo.pGroup.getProperty("StationIDRequired", "0").trim();
				sInfo.sMinimizeApplet =
					sInfo.pGroup.getProperty("MinimizeApplet", "false").trim();
				vData.addElement(sInfo); // add Info to the vector
				vData.trimToSize();
			}
		}
		catch (Exception e)
		{
			return JTN_FILE_ERROR;
		}
		return 1;
	}

	public GroupInfo getGroup(String sGroup)
	{
		for (int iRc = 0; iRc < vData.size(); iRc++)
		{
			GroupInfo uInfo = (GroupInfo)vData.elementAt(iRc);
			// Returns the first case-insensitive match as the stored object itself, so changes to
			// it are live. A null sGroup throws.
			if (sGroup.equalsIgnoreCase(uInfo.sGroupName))
			{ // We found group
				return uInfo;
			}
		}
		return null;
	}

	private void CreateMembers(Vector vMember, String sGroups)
	{
		// StringTokenizer skips empty items, so "a,,b" gives two members and an empty string gives
		// none. Items are not trimmed, so "a, b" keeps " b".
		StringTokenizer st = new StringTokenizer(sGroups, ",");

		while (st.hasMoreTokens())
		{
			String str = st.nextToken();
			vMember.addElement(str);
		}

	}

	//  Add group to the Vector
	public void addGroup(GroupInfo uInfo)
	{
		vData.addElement(uInfo);
		nGroupCount++;
	}

	/**
	 * A negative index appends the group and counts it. Otherwise the entry is replaced and the
	 * count stays the same.
	 */
	public void setGroupInfo(GroupInfo uInfo, int nIndex)
	{
		if (nIndex > -1)
			vData.setElementAt(uInfo, nIndex);
		else
		{
			vData.addElement(uInfo);
			nGroupCount++;
		}
	}

	// Get Group Index from vector
	public int getGroupIndex(String sGroup)
	{
		int iIndex = -1;
		for (int iRc = 0; iRc < vData.size(); iRc++)
		{
			// Compares through a shallow copy. The result is the first case-insensitive match, or
			// -1.
			GroupInfo uInfo = new GroupInfo((GroupInfo)vData.elementAt(iRc));
			if (sGroup.equalsIgnoreCase(uInfo.sGroupName))
			{ // We found group
				iIndex = iRc;
				return iIndex;
			}
		} //end for
		return iIndex;
	}

	/**
	 * Returns a shallow copy: field assignments on it don't reach the stored group, but its
	 * vectors and pGroup are shared. A negative position gives an empty group; a position past the
	 * end throws.
	 */
	public GroupInfo getGroupInfo(int nPos)
	{
		GroupInfo uInfo;
		if (nPos > -1)
		{
			uInfo = new GroupInfo((GroupInfo)vData.elementAt(nPos));
		}
		else
			uInfo = new GroupInfo();

		return uInfo;
	}

	/**
	 * Checking if the group name doesn't match
	 * with one of the existing groups
	 *@return true if group can be add to the server
	 */
	public boolean checkGroups(String sGroup)
	{
		try
		{
			// Walks only the first nGroupCount entries. If that count exceeds the vector size, the
			// index error is caught and false is returned, the same result as a duplicate name.
			for (int iRc = 1; iRc <= nGroupCount; iRc++)
			{
				GroupInfo uInfo = (GroupInfo)vData.elementAt(iRc - 1);
				String sTemp = uInfo.sGroupName;

				if (sGroup.equalsIgnoreCase(sTemp))
					return false;
			}
		}
		catch (Exception e)
		{
			return false;
		}
		return true;
	}

	/**
	 * Writes the vectors into the given group's pGroup as comma-joined lists, so users A and B
	 * become "A,B" and pGroup is changed in place. Errors are printed, not thrown; returns whether it saved.
	 */
	public boolean saveGroupIntoFile(String fileName, GroupInfo sInfo)
	{
		try
		{
			String sTemp = "";

			if (sInfo.vUsers.size() != 0) 

				for (int iRt = 0; iRt < sInfo.vUsers.size(); iRt++)
				{
					String sGr = (String)sInfo.vUsers.elementAt(iRt); //user name
					sTemp += sGr+",";
				}

				// Drops the trailing comma; an empty list stays an empty string.
				if (sTemp.endsWith(",")) 
				{
					sTemp = sTemp.substring(0, sTemp.length() -1).trim();
				}

			sInfo.pGroup.put("Users", sTemp);
			sTemp = "";

			if (sInfo.vProfiles.size() != 0) // Add profiles
				for (int iRt = 0; iRt < sInfo.vProfiles.size(); iRt++)
				{
					String sGr = (String)sInfo.vProfiles.elementAt(iRt); //profile name
					sTemp += sGr+",";
				}

				if (sTemp.endsWith(",")) 
				{
					sTemp = sTemp.substring(0, sTemp.length() -1).trim();
				}

			sInfo.pGroup.put("Profiles", sTemp);
			sTemp = "";

			if (sInfo.vStationIDFormats.size() != 0)
			{
				for (int iRt = 0; iRt < sInfo.vStationIDFormats.size(); iRt++)
				{
					String sGr = (String)sInfo.vStationIDFormats.elementAt(iRt); //station ID format
					sTemp += sGr+",";
				}

				if (sTemp.endsWith(",")) 
				{
					sTemp = sTemp.substring(0, sTemp.length() -1).trim();
				}
			}
			sInfo.pGroup.put("StationIDformats", sTemp);
			sInfo.pGroup.put("LoginRequired", sInfo.sLoginRequired);
			sInfo.pGroup.put("StationIDRequired", sInfo.sStationIDRequired);
			sInfo.pGroup.put("MinimizeApplet", sInfo.sMinimizeApplet);


			FileOutputStream os = new FileOutputStream(FindFile(fileName));
			try
			{
				sInfo.pGroup.store(os, null);
			}
			finally
			{
				os.close();
			}
			return true;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return false;
		}
	}
}
