package com.fenrelia.MorphCfgConverter;

import com.fenrelia.jtn5250.MorphData.ConfigFile;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;
import java.util.Vector;

/**
* Hauptklasse zum konvertieren der Konfigurationsdaten
*/

public class ConfigFileConverter {

	// Konstanten Strings
	private final String STR_CONSTCONFIGFILE = "Morphconst.cfg";
	private final String STR_CONFIGFILE = "Morphconfig.cfg";
	private final String STR_USERDIRPATH = "Morphcfg/Users/";
	private final String STR_CONFIGFILEEXTENTION = ".cfg";
	public final String STR_CONSTFILEPATH = "COM/BOS/jtn5250/morphconfig/";
	
	private Properties pTreeDefines;
 	private Properties pTreeConstants;
 	private File fUserDir;
 	private ConfigFile deltaCfgFile = null;
 	
 	public ConfigFileConverter()
 	{
 		super();
 		
 		fUserDir = new File(STR_USERDIRPATH);
 		pTreeDefines = new Properties();
 		pTreeConstants = new Properties();
 		// The delta file is read from a resource beside this class and applied to every converted
 		// file.
 		deltaCfgFile  = new ConfigFile("Morphconfigdelta.cfg", this.getClass().getResourceAsStream("Morphconfigdelta.cfg"));
   	}

	// Konfigurationsdatei aufmachen
	// Parameter: Objekt das die Daten aus Datei i.A. aufnimmt
	// und Dateipfad und ob die Datei als Ressource oder aus Filesystem
	// gelesen werden soll
	// return FALSE wenn die Datei gar nicht als Props Datei angesehen werden kann
	private boolean readConfigFile(Properties p, String strPath, boolean fromResourceFile) {
		InputStream in = null;
		// Extra Umweg, um zu gucken ob die Konfigurationsdatei noch als Properties Datei
		// aufgemacht werden kann (wir besitzen noch Atlasdateien in dem Format)
		BufferedReader bufTestFormat = null;
		char endChar; 
		try {
			if (fromResourceFile)
				in = this.getClass().getResourceAsStream(strPath);
			else 
				in = new FileInputStream (strPath);
			bufTestFormat = new BufferedReader(new InputStreamReader(in));
			// Only the first character is tested. A file starting with '[' is in section format,
			// not Properties, and is skipped. An empty file or empty first line throws and ends in
			// the catch.
			endChar = bufTestFormat.readLine().charAt(0);
			if (endChar == '[') {
				in.close();
				return false;				// das ist keine Props Datei also raus hier
			}
			in.close();
		
			
			in = null;
			// The stream is opened again because the format check already read from the first one.
			if (fromResourceFile)
				in = this.getClass().getResourceAsStream(strPath);
			else 
				in = new FileInputStream (strPath);
			p.load(in);
			in.close();
		} // end try
		catch (Exception e) {
			try {
				if (in != null) in.close();
			} catch (Exception ex) {}
			System.out.println(strPath + ": can't open file!");
			return false;
		}
		return true;
	}
	

	/** Konvertierung der Dateien.
	* Holt die Konstantendaten und fuer jede Konf Datei wird ein Aufruf an die Konverterklasse
	* durchgefuehrt.
	*/
	public void convert() {
		String strFileName;
				
		// Konstante holen
	
		if (!readConfigFile(pTreeDefines, STR_CONSTCONFIGFILE, true)) return;

		// Copied before the main file is loaded, so this holds the constants only.
		pTreeConstants = (Properties)pTreeDefines.clone();	
		
		// Normale Konfigurationsdatei uebersetzen
		if (!readConfigFile(pTreeDefines, STR_CONFIGFILE, false)) return;
		MorphCfgTreeOld pTree = new MorphCfgTreeOld(pTreeDefines, pTreeConstants);
		pTree.saveNewCfgFile(STR_CONFIGFILE);		// Uebersetzung durchfuehren
		System.out.println (STR_CONFIGFILE + ": file conversion successful.");
		pTree = null;
		
		// Einige neue Daten die nachtraeglich eingebaut werden sollen
		updateConvertedFile(STR_CONFIGFILE);
			
		// jetzt die User Dateien: brauchen jetzt ein neues Objekt
		// Liste alle Dateien in Morphcfg/Users auf
		String strFiles[] = fUserDir.list();		
		String strDelta = "";			// Daten fuer Update in Datei
		// list() returns null when the directory is missing or unreadable.
		if (strFiles == null) return;	// keine User -> nichts zu tun
		for (int i=0; i<strFiles.length; i++) {		// fuer alle Dateien
							
			// konstanten fuellen 
			// weil sie sich geaendert haben
			pTreeDefines = null;
			// Each user file starts from a fresh copy of the constants, so values from the
			// previous file don't carry over.
			pTreeDefines = (Properties)pTreeConstants.clone();			
			strFileName = STR_USERDIRPATH + strFiles[i];
			// Datei oeffnen
			if (!readConfigFile(pTreeDefines, strFileName, false)) continue;
			pTree = new MorphCfgTreeOld(pTreeDefines, pTreeConstants);
			pTree.saveNewCfgFile(strFileName);	// Uebersetzung				 
		
			System.out.println (strFileName + ": file conversion successful.");
			pTree = null;
	
		updateConvertedFile(strFileName);

		}	
	}

	/**
	 * Reads the converted file back from disk and adds sections from the delta file. Does nothing
	 * if the file can't be opened.
	 */
	private void updateConvertedFile(String strFileName)
	{
		ConfigFile centeredCfgFile = null;
		String strIndex = null;
		String sNewDescription = null;
		String sGivenString = null;
		Vector vGivenArray = null;
		String sSectionName = null;
		
		if (deltaCfgFile != null)			// wenn es da ist
		{
			try {
				centeredCfgFile = new ConfigFile(strFileName, new FileInputStream(strFileName));
			} catch (Exception e) {}
		}

		// Einige neue Daten die nachtraeglich eingebaut werden sollen
		if (centeredCfgFile != null)				// wenn es da ist
		{
			Vector vSectionName = deltaCfgFile.getSectionNames();
			for (int i = 0; i < vSectionName.size(); i++)
			{
				String sCurSecName = (String) vSectionName.elementAt(i);
				// The first delta section whose name doesn't start with "*" is the index. It is
				// removed from the list and the loop stops at once, so the shifted indices don't
				// matter.
				if (!sCurSecName.startsWith("*"))
				{
					sSectionName = new String(sCurSecName);
					vSectionName.removeElementAt(i);
					break;
				}
			}
			for (int i = 0; i < vSectionName.size(); i++)
			{
				String sCurSecName = (String) vSectionName.elementAt(i);
				// Each other section name is looked up as a key in the index. Only the ones found
				// are added, together with their "Values" entry.
				String strUserDesc = deltaCfgFile.getStringValue(sSectionName, sCurSecName);
				if (strUserDesc != null)			// ist was abzuspeichern
				{
					centeredCfgFile.addNewSection(strUserDesc, sCurSecName);
					strUserDesc = deltaCfgFile.getStringValue(sCurSecName, "Values");
					centeredCfgFile.addSectionEntry(sCurSecName, "Values", strUserDesc);
				}
			}
			centeredCfgFile.saveFileToDisk();		// Datei schreiben
			centeredCfgFile = null;
		}
	}

	private ConfigFile readConfigFile(String configFileName)
	{
		ConfigFile cfgFile = null;
		
		try {
			cfgFile = new ConfigFile(configFileName);
		} catch (Exception e) { return null; };
		return cfgFile;
	}

}
