/*
 * Resets the license registration file by creating it with all-zero fields and state 1 and saving
 * it, then waits for a key press before exiting.
 */
package com.fenrelia.License.LInitRegFile;

import com.fenrelia.License.LChecker.LRegFile;

public class LInitRegFile {
    public static void main(String args[]) {
        LRegFile regFile = new LRegFile();
        regFile.create(0, 0, 0, 0, 0, 1);
        regFile.save();
        try  {
            System.out.println("The license registration file was successfully created."
                               + "\nLicense state was set to the initial state.");
            System.out.println("Press a key to exit...");
            // Discards any input already buffered, so the final read waits for a new key.
            while (System.in.available() > 0) {
                System.in.read();
            };
            System.in.read();
        } catch (Exception exc) {}
    }
}
