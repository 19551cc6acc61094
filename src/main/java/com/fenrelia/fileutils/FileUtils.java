package com.fenrelia.fileutils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
The FileUtils class is a collection of utility methods
used to perform different tasks on different kinds of files and directories.
*/
public class FileUtils {
	//	error messages

	public static final String MSG_ERROR_RMV_FILE  = "Unable to delete file '";
	public static final String MSG_ERROR_RMV_DIR   = "Unable to delete directory '";
	
	/**
	The method used to copy the content of the source folder to
	the target folder. Missing subfolders of the target are created.
	The whole content is copied, including subfolders.
	@param sourceStr - the abs path of the source folder
	@param targetStr - the abs path of the target folder
	@return false when a file could not be copied
	*/
	public static boolean CopyFiles(String sourceStr, String targetStr) {
		// The target folder itself must already exist; only subfolders are created, one level at a
		// time by mkdir, before recursing into them.
		String[] fstrArray = new File(sourceStr).list();
		String inFileStr;
		File file;
		FileOutputStream out = null;
		FileInputStream in = null;
		byte[] buffer = new byte[2048];
		int length;
		boolean bResult = true;
		
		for(int i=0; i<fstrArray.length; i++) {
			in = null;
			// Reset both streams so the finally block never closes those of the previous file.
			out = null;
			file = new File(sourceStr+File.separator+fstrArray[i]);
			if(file.isDirectory()) {
				File dest = new File(targetStr+File.separator+fstrArray[i]);
				if(!dest.exists())
					dest.mkdir();
				bResult = CopyFiles(file.getPath(), dest.getPath()) && bResult;
			}
			else {
				try {
					//	I/O source
					in = new FileInputStream(file);
					//	set the delegate file
					inFileStr = targetStr+File.separator+fstrArray[i];
					// An existing file of the same name in the target is overwritten.
					out = new FileOutputStream(inFileStr);
					
					//	perform the copy
					while ((length = in.read(buffer)) != -1) {
						// Only the bytes actually read are written; the last block is usually
						// shorter than 2048.
						out.write(buffer, 0, length);
					}
				}catch (IOException e) {
					//	report the failed copy to the caller
					bResult = false;
				}
				finally {
					 //close streams
					try { in.close(); } catch (Exception ignore2){}
					// Each close has its own catch of Exception, so a stream left null by a failed
					// open, which throws NullPointerException here, does not stop the other from
					// closing.
					try { out.close(); } catch (Exception ignore2){}
				}
			}
		}
		return bResult;
	}
	
	
	/**
	The method used to copy the content of one file to another.
	@param inFileStr - the abs filename of the source file
	@param outFileStr - the abs filename of the new file 
	@return false when a file could not be copied
	*/
	public static boolean CopyFile(String inFileStr, String outFileStr) {
		
		FileOutputStream out = null;
		FileInputStream in = null;
		byte[] buffer = new byte[2048];
		int length;
		boolean bResult = true;
		
		//	I/O source
		try {
		in = new FileInputStream(inFileStr);
		out = new FileOutputStream(outFileStr);
		
		//	perform the copy
		while ((length = in.read(buffer)) != -1) {
			out.write(buffer, 0, length);
		}
		} 
		catch (IOException e) {
			//	report the failed copy to the caller
			bResult = false;
		}
		finally {
			
			 //close streams
			try { in.close(); } catch (Exception ignore){}
			// As above, a null stream after a failed open is ignored and the other stream is still
			// closed.
			try { out.close(); } catch (Exception ignore){}
		}
		return bResult;
	}
	
	
	/**
	The method used to delete a directory and all its subdirecrtories.
	@param psDirectory - the abs path of the directory
	@param sbError - the string buffer for the error messages
	*/
	public static boolean RemoveDirectory(String psDirectory, StringBuffer sbError) {
		boolean blResult = true;
		
		File loDirectory = new File(psDirectory);
		
		// A missing path or a plain file counts as success and nothing is deleted.
		if(!loDirectory.isDirectory()) {//	return because not a directory
			return true;
		}
		else {
			// File.delete removes only an empty directory, so the whole content is removed first.
			blResult = RemoveFiles(psDirectory, true, sbError);
			if(blResult){
				//	remove the directory as empty
				blResult = loDirectory.delete();
				if(!blResult) {//	if the removal is unsuccessful
					//	create the error message
					sbError.append(MSG_ERROR_RMV_DIR + psDirectory +"'.");
				}
			}
		}//	finish the else-case
		
		return blResult;
	}

	
	/**
	 * 	The method used to delete the contents of a directory.
	 * 	The recursive flag is used to indicate that subdirectories
	 * 	and their contents are to be deleted too.
	 * 	The error state of the executing tasks is given via the error string buffer param.
	 * 
	 *  @param psFile - the abs path of the directory
	 *  @param pbRecursive - used in the case of folders to delete the whole content
	 *  @param sbError - the string buffer for the error messages
	*/
	public static boolean RemoveFiles(String psFile, boolean pbRecursive, StringBuffer sbError) {
		boolean blResult = true;
		int i = 0;
    	String lsTargetStr = null;
    	
        File loDirectory = new File(psFile);
        
        String lsContent[] = loDirectory.list();
        // list() is null when the path is not a directory or cannot be read; this counts as
        // success.
        if(lsContent == null){
        	//	if nothing found
        	return blResult;
        }
        for (i = 0; i < lsContent.length; i++) {// run through the contents
	   		//	calculate abs path
            lsTargetStr = psFile + File.separator + lsContent[i];
            
            File loTarget = new File(lsTargetStr);
            if(loTarget.isDirectory()) {//	if the target is directory
            	if(pbRecursive) {//	if the recursive flag is set
            		//	remove recursively the target
            		blResult = RemoveFiles(lsTargetStr, pbRecursive, sbError);
            		if(!blResult){//	if unsuccessful operation
            			// Stops at the first failure; entries already deleted stay deleted, and
            			// the nested call has already written its message.
            			break;//	leave the loop
            		}
            	}//	finish recursion if allowed
            	else {
            		// Without the recursive flag, subdirectories and their contents are left in
            		// place.
            		continue; //	else the dir is ignored
            	}
            }//	finish test of target to be directory
           	
            blResult = loTarget.delete();
            if(!blResult) {//	if not successfull
            	//	inform it
            	sbError.append(MSG_ERROR_RMV_FILE  + lsTargetStr +"'.");
            	break;//	leave the loop
            }
        } //	end of for
        
        return blResult;
	}
	
	/**
	The method used to delete a certain file in a certain destination.
	@param psDirectory - the abs path of the file
	@param psFile - the file's name
	@param pbIfEmpty - a flag indicating that the directory must be removed, whilst empty
	*/
	public static boolean DeleteFile(String psDirectory, String psFile, boolean pbIfEmpty) {
		boolean blResult = true;
		
		String lsFile = psDirectory + File.separator + psFile;
		
		File loFile = new File(lsFile);
				
		// A missing file counts as success.
		if(loFile.exists()) {
			//	remove the file
			blResult = loFile.delete();
		}
		
		if(blResult && pbIfEmpty) { //	if remove indentended
			
			loFile = new File(psDirectory);
			
			// The directory is removed only when it is empty; whether that removal succeeds does
			// not change the result.
			String lsContent[] = loFile.list();
			
			//	remove the directory if empty
			if(lsContent != null && lsContent.length == 0)
				loFile.delete();
		}
		
		return blResult;
	}
	
	/**
	 * The method for creating a directory into a given abs path.
	 * @param path - the abs path of the new directory
	 * @return if is succesfully created
	 */
	public static boolean CreateDirectory(String path) {
		boolean res = true;
		
		File dir = new File(path);
		
		// An existing directory is kept and reported as success; a file with the same name is
		// deleted and replaced. mkdir does not create missing parents.
		if(dir.exists()) {//	if something is there
			if(!dir.isDirectory()) { //	if it's NOT a directory
				dir.delete();
				res = dir.mkdir();
			}
		}
		else {
			res = dir.mkdir();
		}
		
		return res;
	}
	
	/**
	 * Performs a QuickSort over the input String array.
	 * 
	 * @param a the array to qsort
	*/
	public static void QuickSort(String[] a)
	{
		// Order is that of String.compareTo, case-sensitive; a null element throws
		// NullPointerException.
		if (a != null)
			if(a.length > 1)
			{
				sortQ(a, 0, a.length - 1);
			}
	}


	/**
	 * 	Recursive Quick-sort method.
	 * 
	 * 	@param a - array to sort
	 *  @param low - the lower index
	 *  @param high - the higher index
	 */
	private static void sortQ(String a[], int low, int high) 
	{
		int i = low;
		int j = high;
		String t;
		// The middle element is the pivot. Both scans stop at elements equal to the pivot, so i
		// and j stay within low..high without bounds checks.
		String pivot = a[(low + high) / 2];
		do 
		{
			while (a[i].compareTo(pivot) < 0) i++;
			while (pivot.compareTo(a[j]) < 0) j--;
			if (i <= j) 
			{
				t = a[i];
				a[i] = a[j];
				a[j] = t;
				i++;
				j--;
			}
		} while (i <= j);
		// After the loop j is less than i; only parts with more than one element are sorted
		// further.
		if (low < j) sortQ(a, low, j);
		if (i < high) sortQ(a, i, high);
	}
}
