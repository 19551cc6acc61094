package com.fenrelia.servlets.jtnconfigdata;

import java.io.File;
import java.util.ArrayList;
import java.util.Vector;

/**
 * Shared helpers for string escaping, sorted insertion and file removal.
 */
public class MainFunctions {
	/* Error messages */
	public static final String MSG_ERROR_RMV_FILE = "Unable to delete file '";

	/********************************************************************************
	 * CheckSlash Returns a copy of the string with every backslash doubled.
	 */
	public String CheckSlash(String sTemp) {
		int iRc;
		int iLim = sTemp.length();
		char chtmp;
		String sNew = new String("");
		StringBuffer sbTemp = new StringBuffer(sTemp);
		Character Char;

		for (iRc = 0; iRc < iLim; iRc++) {
			chtmp = sbTemp.charAt(iRc);
			Char = new Character(chtmp);
			// Each backslash is written twice, so "a\b" (3 chars) becomes "a\\b" (4 chars). An
			// empty input returns an empty string.
			if (chtmp == '\\') {
				sNew = sNew + Char.toString() + Char.toString();
			} else {
				sNew = sNew + Char.toString();
			}
		}
		return sNew;
	}

	/**
	 * Inserts the lower-cased element into a vector whose entries are kept as lower-case strings
	 * in ascending order.
	 */
	public static void QuickSort(String sNewElement, Vector aSort) throws Exception {
		int lowPos = 0;
		int j;
		int lastLow;
		int lastHigh;
		String currStr = sNewElement.toLowerCase();
		int highPos = aSort.size() - 1;
		// An empty vector gets the element as its only entry.
		if (highPos == -1) {
			aSort.addElement(currStr);
			return;
		} else if ((lowPos == 0) && (highPos == 0)) {
			if (((String) aSort.elementAt(highPos)).compareTo(currStr) > 0) {
				aSort.insertElementAt(currStr, highPos);
			} else {
				aSort.addElement(currStr);
			}
			return;
		} else {
			while (lowPos != highPos) {
				lastLow = lowPos;
				lastHigh = highPos;
				j = (lowPos + highPos) / 2;
				if (((String) aSort.elementAt(j)).compareTo(currStr) > 0) {
					// Bounds move halfway toward the midpoint rather than onto it. The -- and ++
					// steps force progress when integer division leaves a bound unchanged. For
					// example, low 0 and j 1 give (0+1)/2 = 0, so low is bumped to 1.
					highPos = (j + highPos) / 2;
					if (lastHigh == highPos) {
						highPos--;
					}
				} else {
					// smaller or equal: an equal name goes after the ones there
					lowPos = (lowPos + j) / 2;
					if (lastLow == lowPos) {
						lowPos++;
					}
				}
			}
			if (((String) aSort.elementAt(highPos)).compareTo(currStr) > 0) {
				aSort.insertElementAt(currStr, highPos);
			} else {
				aSort.insertElementAt(currStr, highPos + 1);
			}
			return;
		}
	}

    /*******************************************************************
     * QuickSort Places the lower-cased element into the sorted list
     * and returns its position.
     *******************************************************************/
	public static int QuickSort(String sNewElement, ArrayList alSort)
			throws Exception {
		int lowPos = 0;
		int j;
		int lastLow;
		int lastHigh;
		int iCompare;

		String currStr = sNewElement.toLowerCase();
		int highPos = alSort.size() - 1;

		// An empty list gets the element at position 0.
		if (highPos == -1) {
			alSort.add(currStr);
			return 0;
		}

		if ((lowPos == 0) && (highPos == 0)) {
			iCompare = ((String) alSort.get(highPos)).compareTo(currStr);
			if (iCompare > 0) {
				alSort.add(highPos, currStr);
				return highPos;
			} else if (iCompare == 0) {
				return highPos;
			} else {
				alSort.add(currStr);
				return alSort.size() - 1;
			}
		} else {
			while (lowPos < highPos) {
				lastLow = lowPos;
				lastHigh = highPos;
				j = (lowPos + highPos) / 2;
				iCompare = ((String) alSort.get(j)).compareTo(currStr);
				if (iCompare > 0) {
					highPos = (j + highPos) / 2;
					if (lastHigh == highPos) {
						highPos--;
					}
				} else if (iCompare < 0) {
					lowPos = (lowPos + j) / 2;
					if (lastLow == lowPos) {
						lowPos++;
					}
				} else {
					// A match leaves the list unchanged and returns its index.
					return j;
				}
			}
			iCompare = ((String) alSort.get(highPos)).compareTo(currStr);
			if (iCompare == 0) {
				return highPos;
			} else if (iCompare > 0) {
				alSort.add(highPos, currStr);
				return highPos;
			} else {
				// When highPos is the last index, the element is appended.
				if (highPos + 1 >= alSort.size()) {
					alSort.add(currStr);
					return alSort.size() - 1;
				} else {
					alSort.set(highPos + 1, currStr);
					return highPos + 1;
				}
			}
		}
	}

	/*******************************************************************
	 * FindFile Returns the path, or when no file has it, the path of the
	 * file in the same folder whose name differs only in case: the
	 * configuration files are named as on a file system that ignores case.
	 *******************************************************************/
	public static String FindFile(String sPath) {
		File fFile = new File(sPath);
		String[] asNames = fFile.exists() ? null : fFile.getAbsoluteFile().getParentFile().list();
		for (int i = 0; asNames != null && i < asNames.length; i++) {
			if (asNames[i].equalsIgnoreCase(fFile.getName()))
				return new File(fFile.getParent(), asNames[i]).getPath();
		}
		return sPath;
	}

	/*******************************************************************
	 * removeFileFromDirectory Attempts to remove the file if it exists
	 *
	 * @return <code>true</code> unless the delete fails or an exception occurs,
	 *         <code>false</code> otherwise
	 *******************************************************************/
	public static boolean removeFileFromDirectory(String sFileName,	String sDir, String sExt, StringBuffer sbErrMsg) {
		try {
			// The path is dir + "/" + name + ext, so sExt must carry its own dot. For example
			// "cfg", "a", ".xml" gives "cfg/a.xml".
			File filedel = new File(sDir + "/" + sFileName + sExt);
			// check if file exists (just in case)
			if (filedel.exists()) {
				// delete the file
				if (!filedel.delete()) {
					sbErrMsg.append(MSG_ERROR_RMV_FILE + sFileName + sExt + "'.");
					return false;
				}
			}
			// True comes back when the file was removed or was not there.
			return true;
		} catch (Exception e) {
			sbErrMsg.append(MSG_ERROR_RMV_FILE + sFileName + sExt + "'.");
			e.printStackTrace();
			return false;
		}
	}
}
