/*
 * Gives access to native PCL-to-image methods through one lazily created instance. The static
 * block loads the DLL from the directory of the config file, resolved against the working
 * directory, before any instance exists; getWindowsNative then creates the instance and calls
 * mainInit once with the config file's absolute path.
 */
package com.fenrelia.Servers;

import java.io.File;

public class WindowsNativeToPCL {


    static {
        // Loads the DLL from the folder of the config file in the working directory.
        try {
        	File file = new File("leumitconfig.jtn");
        	String sConfig = file.getAbsolutePath();
        	// Keeps everything up to and including the last separator, so DLL names are appended
        	// directly to the directory path.
        	String sDir = sConfig.substring(0, sConfig.lastIndexOf(File.separator)+1);
        	
        	String sFilebslogsh= sDir + "bslogsh.dll";
        	
        	String sBSPCLTOIMAGE= sDir + "BSPCLTOIMG.dll";
        	System.load(sBSPCLTOIMAGE);
        	System.out.println("Load library bspcltoimage");
        } 
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public native boolean mainInit(String config);
    public native boolean pclToImage(String sFullPathPCLSpool, String file_saveto);
    public native boolean mainDispose();


    private static WindowsNativeToPCL dllNative = null;

    public static WindowsNativeToPCL getWindowsNative() {
        
        // Later calls return the same instance without running mainInit again.
        if (dllNative==null)
        {
        	File file = new File("leumitconfig.jtn");
        	String config = file.getAbsolutePath();
        	
        	dllNative = new WindowsNativeToPCL(config);
        	dllNative.mainInit(config);
        	System.out.println("finished Calling Dll Method mainInit( "+config+")");
        }
        return dllNative;
    }

    private WindowsNativeToPCL(String config) {
    }
}
