/*
 * Starts the licensing window: main creates this object, whose constructor builds a 390 by 330
 * LicenseFrame, lays it out and shows it.
 */
package com.fenrelia.Servers;

public class License
{
    boolean packFrame = false;

    //Construct the application
    public License()
    {
        LicenseFrame LicFrame = new LicenseFrame("Jadvantage Licensing");
        LicFrame.setSize(390,330);
        if (packFrame)
        	LicFrame.pack();
        else
        	LicFrame.validate();
        LicFrame.setVisible(true);
    }
    //Main method
    public static void main(String[] args)
    {
      new License();
    }
}
