/*
 * Command-line entry that reads the MachinID argument and opens LicenseType for that machine.
 */
package com.fenrelia.License.LRegistrar;

import com.fenrelia.utils.Useful;

import java.util.Properties;

public class LR {
	static Properties pArgs;
	public static void main(String[] args){
		pArgs=Useful.getArgs(args);
		String sMachineID=(String)pArgs.get("MachinID");
		LicenseType lt=new LicenseType(sMachineID);
	}
}
