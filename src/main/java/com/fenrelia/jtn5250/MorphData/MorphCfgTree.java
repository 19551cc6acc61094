package com.fenrelia.jtn5250.MorphData;

import com.fenrelia.GuiCommon.BGroupBoxPanel;
import com.fenrelia.GuiCommon.BTreeCtrl;
import com.fenrelia.GuiCommon.BTreeNode;
import com.fenrelia.jtn5250.MorphGUI.MorphCfgDialog;
import com.fenrelia.jtn5250.MorphGUI.PropertyDialog;
import com.fenrelia.jtn5250.MorphPreview.PreviewControl;
import com.fenrelia.jtn5250.MorphPreview.PreviewControlExtended;
import com.fenrelia.jtn5250.SessionParam;
import com.fenrelia.jtn5250.jtnuigs.JKeyboard;

import java.awt.Color;
import java.awt.Font;
import java.awt.Toolkit;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JApplet;

public class MorphCfgTree extends BTreeCtrl
{
	final String STR_BLANK = "";
	final char   CHR_SPACE = ' ';

	private MorphCfgDialog dlgContainer;
	private JKeyboard mainApplication;	
	private Hashtable htFuturePropertyData;
	private Vector vecEmptyIDs;
	private JApplet applet;
	private Hashtable htPropertyDialogs;
	
	//constants for NIM_ that indicate the indexes of the different images in the ImageList
	public static final int NIM_ROOT               = 2;
	public static final int NIM_NODEGROUP		   = 1;
	public static final int NIM_NODE			   = 3;

	private boolean bGlobalConfiguration, bStandAlone;
	private String sUserName;
	private Vector vecNewNodeIDs;
	//Files
	private ConfigFile configFile = null;      // Configuration file
	private ConfigFile constFile = null;       // Morphconst file
	private ConfigFile defaultFile = null;     // Morphdefaults file
	private Hashtable  htTreeNodes;

	//names of CFG file constant sections and their corresponding keys
	private final String sDIALOG = "Dialog";
	private final String sLABELS = "Labels";
	private final String sVALUES = "Values";
	private final String sMIN_VALUES = "MinValues";  
	private final String sMAX_VALUES = "MaxValues"; 
	private final String sHELP = "Help";
    private final String sPREVIEW = "Preview";
    private final String sINPUT_RULES = "InputRules";	

	/**
	 * The code page is passed only to files read through the applet.
	 */
	private String sCodePage = null;

	/** 
	* constructor for the tree control
	* @param 		container		 		The paranet dialog
	* @param 		applet		 			The applet that contains all the applet resources
	* @param 		bGlobalConfiguration 	is this global configuration
	* @param 		bStandAlone 			is this a separate dialog
	*/
	public MorphCfgTree(MorphCfgDialog container, JApplet applet, boolean bGlobalConfiguration, boolean bStandAlone)
	{		
		 this.bStandAlone = bStandAlone;
		 this.applet = applet;
		 htTreeNodes = new Hashtable();
		 htFuturePropertyData = new Hashtable();		 
		 htPropertyDialogs = container.getPropertyDialogs();	 
		 dlgContainer = container;
		 sUserName = container.getUserName();		 
		 vecEmptyIDs = new Vector();		 		
		 vecNewNodeIDs = new Vector();	
		 this.bGlobalConfiguration = bGlobalConfiguration;
		 // The container's parent frame must be a JKeyboard, or this cast throws.
		 sCodePage = ((SessionParam)((JKeyboard)(container.getParentFrame())).sessionParams).sCodePage;		
		 initTree(false);
	}
	
	/**
    * Constructor
    */	
	public MorphCfgTree()
	{}

	/** 
	* constructor for the tree control
	* @param 		mainApp		 			Parent application
	* @param 		applet		 			The applet that contains all the applet resources
	* @param 		bGlobalConfiguration 	is this global configuration
	* @param 		bStandAlone 			is this a separate dialog
	*/	
	public MorphCfgTree(JKeyboard mainApp, JApplet applet, boolean bGlobalConfiguration, boolean bStandAlone)
	{		
		 this.bStandAlone = bStandAlone;
		 this.applet = applet;
		 htTreeNodes = new Hashtable();
		 htFuturePropertyData = new Hashtable();		 
		 // This table starts empty, so bindPropertyGUItoNode finds no dialog until entries are put
		 // into it.
		 htPropertyDialogs = new Hashtable();		 
 		 // Without edit permission the user name stays blank, which makes initTree load the shared
 		 // Morphconfig.cfg.
 		 if(mainApp.GUIEditPerm())
			sUserName = mainApp.getUserName();			
		 else
		     sUserName = STR_BLANK;		    
		 vecEmptyIDs = new Vector();		 		
		 vecNewNodeIDs = new Vector();	
		 this.bGlobalConfiguration = bGlobalConfiguration;	
		 sCodePage  = ((SessionParam)mainApp.sessionParams).sCodePage;						
		 initTree(false);
	}
	
	/**
	* This function attempts to read the given file, and if unable to do so returns NULL
	* @param 		fileName		The name of the file to read
	* @return  The parsed file data
	*/		
	private ConfigFile readConfigFile(String fileName)
	{
		// Any failure, including a missing file, is reported as null; callers decide whether to
		// abort.
		try
		{
			return new ConfigFile(fileName);
		}	
		catch(Exception ex)
		{
			return null;
		}
	}
	
	private ConfigFile readConfigFileFromURL(String fileName)
	{
		try
		{
			return new ConfigFile(applet, fileName, sCodePage);	
		}	
		catch(Exception ex)
		{
			return null;
		}
	}
	/** 
	 * This function is responsible for creating the various components of the tree control, by 
	 * reading the infprmation from the three configuration file, the main configuration file, the defaults
	 * configuration file, and the morph constants. The data is in the form of "Section" and "Key".
	 * @param 		blToDefaults 		should the tree be reset to the defaults configuration
	 */
	public void initTree(boolean blToDefaults)
	{	 	
		BTreeNode nodePressedButton = null;
		final String fileDefaultName = "Morphdefaults.cfg";
		// All tables are cleared so a rebuild starts IDs again from the table size, with no stale
		// nodes or recycled IDs.
		htFuturePropertyData.clear();	
		htTreeNodes.clear();					
		vecEmptyIDs.removeAllElements();					
		vecNewNodeIDs.removeAllElements();					
		// Read the defaults configuration file
     if(defaultFile == null){
            // The defaults file is read only once and reused by later calls and by
            // setDefaultsForNode.
            defaultFile = readConfigFile(fileDefaultName);
            if(defaultFile == null)
            {
	        	System.out.println("Unable to read a configuration file!\n" + "Load aborted.: " + fileDefaultName);
            }
            else
	        	defaultFile.setApplet(applet);
        }
        
		if(blToDefaults) 
		{
			// Read the defaults configuration file
			String strFileName;
			try
			{
				// The current file name is kept so that saving after a reset writes to the same
				// file. With no config file loaded yet, the call throws and ".cfg" is used.
				strFileName = configFile.getFileName();
			}
			catch(Exception ex)
			{
				strFileName = ".cfg";
			}
			configFile = null;
			configFile = readConfigFile(fileDefaultName);
			if(configFile == null)
			{
	         	System.out.println("Unable to read a configuration file!\n" + "Load aborted.: " + fileDefaultName);
	            return;
			}
			// The defaults data is loaded under the kept name, so saving never writes over
			// Morphdefaults.cfg.
			configFile.setName(strFileName);
			configFile.setApplet(applet);
		} 
		else 
		{    
			// Read the constant data and set location
			if(constFile == null) 
			{
	           	// The const file is also read only once. Without it no tree is built, and this
	           	// return is silent.
	           	constFile = readConfigFile("Morphconst.cfg");
	         	if(constFile == null)
	            	return;
	    	}
	    	
	    	String fileConfigName = "Morphconfig.cfg";
	    	// Read the global configuration or for a specific user
	    	if (bGlobalConfiguration)
	    	{
	    		configFile = readConfigFileFromURL(fileConfigName);        	
	    		if(configFile == null)
	    		{
	        		System.out.println("Unable to read a configuration file!\n" + "Load aborted.: " + fileConfigName);
	            	return;
	         	}
	    	} 
	    	else 
	    	{
	    		// The reference comparison matches only when sUserName holds the interned empty
	    		// literal, which the JKeyboard constructor assigns when GUIEditPerm() is false; in
	    		// that case the shared Morphconfig.cfg is loaded.
	    		if (sUserName == STR_BLANK)
	    		{
	    			configFile = readConfigFileFromURL(fileConfigName);
	            	if(configFile == null)
	            	{
	        	   	System.out.println("Unable to read a configuration file!\n" + "Load aborted.: " + fileConfigName);
	              	return;
	            	}
	    	 	}
	    	 	else 
	    	 	{
	    	 		// Morph data of given user
    	     	configFile = readConfigFileFromURL("Morphcfg/Users/" + sUserName + ".cfg");
                	// When the user has no file yet, the shared file is loaded, but it is renamed
                	// below so that saving creates the user's own file.
                	if(configFile == null)
                	{
                   		// If there is no such configuration file loads global file
                   		configFile = readConfigFileFromURL(fileConfigName);
                   		if(configFile == null)
                   		{
		         			System.out.println("Unable to read a configuration file!\n" + "Load aborted.: " + fileConfigName);
                      		return;
                   		}
                	}
                
                	// Set the name of the file, so that it could be saved
                	configFile.setName("Morphcfg/Users/" + sUserName + ".cfg");
            	} 
           	}
       	}
    	
       	try 
       	{
       		//create the root using the name from constant file
       		String sRootName = constFile.getStringValue("Root Name", "Value");
       		// The root always has ID 0 and is not taken from getEmptyID.
       		MyTreeNode rootNode = new MyTreeNode(this, 0, true ,NIM_ROOT , sRootName);
       		setRoot(rootNode);
			htTreeNodes.put(sRootName, rootNode);
			setNodeData(sRootName, rootNode, configFile);
			buildTree();            
			// Only an embedded tree has a pressed button to open on.
			if(!bStandAlone)
				nodePressedButton = getNodeMappedToButton(dlgContainer.getPressedButtonName());
			
			// if there was a button to load node, then expand that
     					
            if (nodePressedButton != null){
				getRoot().blOpened = true;
				nodePressedButton.blOpened = true;
				select(nodePressedButton);
				redraw();
            }
            else
			{
				getRoot().blOpened = true;
				select(getRoot());
			}
		}						
		catch(Exception ex) 
		{
        }
           		
    }
    
	/**
    * Builds the configuration tree from the two configuration files and the constants file.
    * The tree has 1 level, which in turn his sons etc.
    */
    protected void buildTree() 
    {   
		BTreeNode nodeNodeGroup = null;
		BTreeNode nodeNodeGroupChild = null;
		BTreeNode nodeSubNode = null;
		BTreeNode nodeSubNodeChild = null;

       // Sections of the const and cinfig file
       Vector vecConstSections;
       Vector vecConfigSections;
       String sSectionConfig;
       String sSectionConst;
       final char STR_NODE_GROUP = '*';
       int iSectionCount = 0;
    
       vecConstSections = constFile.getSectionNames();
       vecConfigSections = configFile.getSectionNames();
            
       try 
       {
       		// Every node must be created and stored in htTreeNodes before the loops below link
       		// children to their parents.
       		buildTreeNodeTable();    
       		//build tree from constant file
           	int iSectionSize = vecConstSections.size();
            for (int iIndex=0; iIndex < iSectionSize; iIndex++) 
            {
          		// Get next section name
         		sSectionConst = (String) vecConstSections.elementAt(iIndex);
            	// Treat only node groups
            	if(sSectionConst.startsWith("" + STR_NODE_GROUP)) 
				{
               		// calc the node path after the '*'
               		String sFullNodePath = sSectionConst.substring(1);
               		// Only paths that buildTreeNodeTable turned into nodes are linked; any other
               		// path is skipped.
               		MyTreeNode childNode = (MyTreeNode) htTreeNodes.get(sFullNodePath);
                    if(childNode != null)
                    {
						// For "A\B\C" the parent path is "A\B". A path with no backslash gives
						// null and is treated as top level.
						String sParentNodePath = extractParentrNodePath(sFullNodePath);
						if(sParentNodePath == null)
						{
							 //this is a  Top level item so check if it is the root itself
		                    if(!sFullNodePath.equals(getRoot().sText))
								 getRoot().add(childNode);
					    }
					    else
						{
	                    	// The parent path must already be in htTreeNodes. If it is not, add
	                    	// throws on null, and the catch below stops attaching every later
	                    	// section.
	                    	BTreeNode nodeParent = (MyTreeNode) htTreeNodes.get(sParentNodePath);
	                    	nodeParent.add(childNode);
	                    	nodeParent.iImage = NIM_NODEGROUP;
        				}
        			}	
            	}
            }

            //build tree from configuration file
           	int iSize = vecConfigSections.size();
            for (int iIndex=0; iIndex < iSize; iIndex++) 
            {
          		// Get next section name
         		sSectionConfig = (String) vecConfigSections.elementAt(iIndex);         	
         		
            	// Config sections that repeat a const section name were already linked by the loop
            	// above.
            	if( !vecConstSections.contains(sSectionConfig) )
					if(sSectionConfig.startsWith("" + STR_NODE_GROUP)) 
					{
               			// calc the node path after the '*'
               			String sFullNodePath = sSectionConfig.substring(1);
               			MyTreeNode childNode = (MyTreeNode) htTreeNodes.get(sFullNodePath);
                    	if(childNode != null)
                    	{
							String sParentNodePath = extractParentrNodePath(sFullNodePath);
							if(sParentNodePath == null)
							{
								 //this is a  Top level item so check if it is the root itself
				                 if(!sFullNodePath.equals(getRoot().sText))
									 getRoot().add(childNode);
						    }
						    else
							{
                       			BTreeNode nodeParent = (MyTreeNode) htTreeNodes.get(sParentNodePath);
                       			nodeParent.add(childNode);
	                    		nodeParent.iImage = NIM_NODEGROUP;
        					}
        				}	
            		}
            	
            }

        }
        catch(Exception ex) 
        {
        	System.out.println(ex.toString());
        	return;
        }
    }
    
    /**
    * Builds the initial "table". The table is a Hashtable with running indexes as keys and the full
    * node paths taken from the "Section" names of the config file and the const file as values.
    */
	private void buildTreeNodeTable()
	{
		  Hashtable htFullPathNodeNames = new Hashtable();
		  Vector vecConstSections;
		  Vector vecConfigSections;
		  String constFileData; 
		  String configFileData;
	      final char STR_NODE_GROUP = '*';     
    
		  vecConstSections = constFile.getSectionNames();
		  vecConfigSections = configFile.getSectionNames();
		  try 
		  {
		    int iSectionSize = vecConstSections.size();
		    for (int iIndex=0; iIndex < iSectionSize; iIndex++) 
		    {
		      // Get next section name
		      constFileData = (String) vecConstSections.elementAt(iIndex);
		      // An empty section name throws here, and the outer catch abandons both loops; nodes
		      // already collected are still created below.
		      if(constFileData.charAt(0) == STR_NODE_GROUP) 
		      {
		        // Chop the leading '*'
		        try 
		        {
		          constFileData = constFileData.substring(1);
		        }
		        catch(Exception ex) 
		        {
		          continue;
		        }
		        // Add section name to the merge list
		        
		        Integer key = new Integer(htFullPathNodeNames.size());
		        htFullPathNodeNames.put(key, constFileData);
		      }
		    }
		    iSectionSize = vecConfigSections.size();
		    for (int iIndex=0; iIndex < iSectionSize; iIndex++) 
		    {
		      // Get next section name
		      configFileData = (String) vecConfigSections.elementAt(iIndex);
		      if(configFileData.charAt(0) == STR_NODE_GROUP) 
		      {
		        // Chop the leading '*'
		        try 
		        {
		          configFileData = configFileData.substring(1);
		        }
		        catch(Exception ex) 
		        {
		          continue;
		        }
		        // Add section name to the merge list only if it does not exist in the other one.
					if(!htFullPathNodeNames.contains(configFileData))
					{
						  Integer key = new Integer(htFullPathNodeNames.size());
						  htFullPathNodeNames.put(key, configFileData);
					}
					
		      }
		    }
		  }
		  catch(Exception ex) 
		  {
		  	System.out.println(ex.toString());
		  }
       	
	       //the table at this point contains the full paths of the nodes	
	       // Create the enumeration
		       Enumeration Sections = htFullPathNodeNames.elements();
		       // Hashtable enumeration order is unspecified, so node IDs are not handed out in
		       // file order; tree order is decided later by buildTree, which walks the section
		       // lists.
		       while (Sections.hasMoreElements()) 
		       {
		           // get next section name (will always be the immediate parent)
		           String sFullNodePath = (String) Sections.nextElement();
				   // A path listed twice in the const file still yields a single node.
				   if(htTreeNodes.get(sFullNodePath) == null)
				   {
						MyTreeNode childNode = createNode(sFullNodePath);
						if(childNode != null)
						{					
				           htTreeNodes.put(sFullNodePath, childNode);
				           setNodeData(sFullNodePath, childNode, configFile);
				            // A stand-alone tree binds no dialogs and stores no templates for new
				            // items, so it cannot add items.
				            if(!bStandAlone)
				            {
							   if(bindPropertyGUItoNode(sFullNodePath, childNode, configFile))
							   		addFuturePropertyDataToTable(sFullNodePath, childNode);
					 		}
			            }		 
				   }               
		      }       
    }
    
	/**
   	* assist in building the tree. Extract the path of the parent by searching for the "\"
   	* starting from the end of the path
   	* @param	sPath		the full path of the node used as key
   	* @return	the path of the parent node
   	*/
	private String extractParentrNodePath(String sPath)
	{
		if(sPath == null)
			return null;
		try
		{
		   	// lastIndexOf returns -1 when there is no backslash, so substring(0, -1) throws and
		   	// null is returned.
		   	return sPath.substring(0,sPath.lastIndexOf("\\"));
		}
		catch(Exception err)
		{
			return null;
		}
	}
		
	/**
   	* assist in building the tree. Extract the node name from the path of the node by searching for the "\"
   	* starting from the end of the path
   	* @param	sPath		the full path of the node used as key
   	* @return	the name of the node
   	*/
	private String getNodeNameFromPath(String sPath)
	{
		if(sPath == null)
			return null;
		try
		{
			// For "A\B\C" this returns "C". With no backslash, -1 + 1 is 0 and the whole string is
			// returned, so the result is never null for non-null input.
			return sPath.substring(sPath.lastIndexOf("\\")+1);
		}
		catch(Exception err)
		{
			return null;
		}
	}
	
	/**
   	* assist in building the tree
   	* @param	sPath		the full path of the node used as key
   	* @return	the created node
   	*/
	private MyTreeNode createNode(String sPath)
	{
		MyTreeNode childNode = null;
		String sNodeName =  getNodeNameFromPath(sPath);
		if(sNodeName != null)
		{					         
			int iNodeID = getEmptyID();
		    childNode = new MyTreeNode(this, iNodeID, false, NIM_NODE ,sNodeName);
		}
	 	return childNode;
	}
	
  /**
   * Binds a property dialog GUI to the specified node.
   * @param sNodeName the path of the node to bind a GUI.
   * @param node the node to bind a GUI.
   * @param conf the configuration file used when the const file has no dialog for the node.
   * @return true if bind succeeded, false otherwise.
   */
   private boolean bindPropertyGUItoNode(String sNodeName, MyTreeNode node, ConfigFile conf)
   {;
       // Get the dialog title and set node GUI
       String sDialogTitle;
       String sSectionConfig;

       sSectionConfig = '*' + sNodeName;
       // Get the dialog title and set node GUI
       sDialogTitle = constFile.getStringValue(sSectionConfig, sDIALOG);
       if(sDialogTitle == null)
           sDialogTitle = conf.getStringValue(sSectionConfig, sDIALOG);

       if(sDialogTitle == null) {
          return false;
       }
       try 
       {
           PropertyDialog dialog = (PropertyDialog) htPropertyDialogs.get(sDialogTitle);
           // Test if we found the dialog and set GUI to the node
           if(dialog != null) 
           {
              node.setPropertyGUI(sDialogTitle);
              return true;
           }
       } 
       catch(Exception ex) 
       {
           return false;
       }
              
       return false;
    }

   	/**
    * Sets the data to the node, for the specified node path, from the specified configuration file
    * by using the constant file for node data not found in it.
    * @param	sNodePath	the node path
    * @param	node	   	the node
    * @param	conf	   	the configuration file
    */
   	private void setNodeData(String sNodePath, MyTreeNode node, ConfigFile conf) 
   	{
       String sSectionConfig;
       // String parts for immediate parent created from Section name
       String sNodeLabels;
       //property values
       String sNodeValues;
       //property maximum values
       String sNodeMaxValues;
       //property minimum values
       String sNodeMinValues;
       //property Help Section
       String sNodeHelp;
       //property preview
       String sNodePreview;
       //input rules for the node
       String sInputRules;
                    
       sSectionConfig = '*' + sNodePath;
       // Get the node labels
       sNodeLabels = constFile.getStringValue(sSectionConfig, sLABELS);
       if(sNodeLabels == null) 
       {
           sNodeLabels = conf.getStringValue(sSectionConfig, sLABELS);
       }

       if(sNodeLabels == null) 
       {
           sNodeLabels = STR_BLANK;
       }
       // Get the node values      
       sNodeValues = constFile.getStringValue(sSectionConfig, sVALUES);
       if(sNodeValues == null) 
       {
           sNodeValues = conf.getStringValue(sSectionConfig, sVALUES);
       }

       if(sNodeValues == null) 
       {
           sNodeValues = STR_BLANK;
       }
       // Get the node max values       
       sNodeMaxValues = constFile.getStringValue(sSectionConfig, sMAX_VALUES);
       if(sNodeMaxValues == null) 
       {
           sNodeMaxValues = conf.getStringValue(sSectionConfig, sMAX_VALUES);
       }

       if(sNodeMaxValues == null) 
       {
           sNodeMaxValues = STR_BLANK ;
       }
       // Get the node min values       
       sNodeMinValues = constFile.getStringValue(sSectionConfig, sMIN_VALUES);
       if(sNodeMinValues == null) 
       {
           sNodeMinValues = conf.getStringValue(sSectionConfig, sMIN_VALUES);
       }

       if(sNodeMinValues == null) 
       {
           sNodeMinValues = STR_BLANK;
       }
       // Get the node help text.
       sNodeHelp = constFile.getStringValue(sSectionConfig, sHELP);
       if(sNodeHelp == null) 
       {
           sNodeHelp = conf.getStringValue(sSectionConfig, sHELP);
       }

       if(sNodeHelp == null) 
       {
           sNodeHelp = STR_BLANK;
       }
       //      Get the node input rules text
    sInputRules = constFile.getStringValue(sSectionConfig, sINPUT_RULES);
    if(sInputRules == null)
    	sInputRules = conf.getStringValue(sSectionConfig, sINPUT_RULES);
       	
        if(sInputRules == null)
            sInputRules = STR_BLANK;
      // Get the node preview text
    sNodePreview = constFile.getStringValue(sSectionConfig, sPREVIEW);
    if(sNodePreview == null)
    	sNodePreview = conf.getStringValue(sSectionConfig, sPREVIEW);
       	
        if(sNodePreview == null)
            sNodePreview = STR_BLANK;    
                                                 	                 
       
       PropertyData propData = new PropertyData(sNodeLabels, sNodeValues, 
      										  sNodeMinValues, sNodeMaxValues, 
      										  sNodeHelp,sInputRules,sNodePreview);
		initPreviews(propData);
        // Set property data to the node
        node.InitNodeData(propData);
    }
    
	/** 
	* needed for tree builing. add property data to hashtable for easy access.
	* @param	sNodePath	the node path
	* @param	node		the node whose data for new items is stored
	*/
	private void addFuturePropertyDataToTable(String sNodePath, MyTreeNode node)
	{
   		String sSectionConfig;
   		// String parts for immediate parent created from Section name
   		String sNodeLabels;
   		//property values
   		String sNodeValues;
   		//property maximum values
   		String sNodeMaxValues;
   		//property minimum values
   		String sNodeMinValues;
   		//property Help Section
   		String sNodeHelp;
   		//property preview
   		String sNodePreview;
    	//input rules for the node
    	String sInputRules;
		
		sSectionConfig = '*' + sNodePath;
  		Vector vecNodeValues = node.getNodeData().getValues();
  		if (vecNodeValues.isEmpty())
  			return;  			
  		String sDialogName;
  		try
  		{
  			// The first of the node's Values names its property dialog. The template for new items
  			// is read from the const file only, in a section named dialog name plus '*' plus path;
  			// for dialog "D" and path "A\B" that is "D*A\B".
  			sDialogName = (String)node.getNodeData().getValues().elementAt(0);
  			if(htPropertyDialogs.get(sDialogName) == null)
  				return;
  		}
  		catch(Exception e)
  		{
  			return;
  		}
  			// Get the node labels
		    sNodeLabels = constFile.getStringValue(sDialogName + sSectionConfig, sLABELS);
		    if(sNodeLabels == null) 
		    {
		    	sNodeLabels = STR_BLANK;
		    }
  
		    // Get the node values
		    sNodeValues = constFile.getStringValue(sDialogName + sSectionConfig, sVALUES);
		    if(sNodeValues == null) 
		    {
		    	sNodeValues = STR_BLANK;
		    }
		    // Get the node max values       
		    sNodeMaxValues = constFile.getStringValue(sDialogName + sSectionConfig, sMAX_VALUES);
		    if(sNodeMaxValues == null) 
			{
		    	sNodeMaxValues = STR_BLANK ;
		    }
		    // Get the node min values       
		    sNodeMinValues = constFile.getStringValue(sDialogName + sSectionConfig, sMIN_VALUES);
		    if(sNodeMinValues == null) 
			{
		        sNodeMinValues = STR_BLANK;
		    }
		    // Get the node help text.
		    sNodeHelp = constFile.getStringValue(sDialogName + sSectionConfig, sHELP);
		    if(sNodeHelp == null) 
		    {
		    	sNodeHelp = STR_BLANK;
		    }
		    //      Get the node input rules text
	 		sInputRules = constFile.getStringValue(sDialogName + sSectionConfig, sINPUT_RULES);
	    	if(sInputRules == null)
				sInputRules = STR_BLANK;
		      // Get the node preview text
	 		sNodePreview = constFile.getStringValue(sDialogName + sSectionConfig, sPREVIEW);                                        	
		    if(sNodePreview == null)
		    	sNodePreview = STR_BLANK;    			
		    PropertyData propData = new PropertyData(sNodeLabels, sNodeValues, 
		   										     sNodeMinValues, sNodeMaxValues, 
		   										     sNodeHelp,sInputRules,sNodePreview);
		  	// Templates are keyed by the parent node's ID, which addNewNodeToCurrentNode uses to
		  	// find them again.
		  	Integer key = new Integer(node.iId);
		  	htFuturePropertyData.put(key,propData);
  } 
    
    /**
    * If the specified property data has preview data set it to its designated preview control.
    * @param 	propData the property data to use as preview data.
    */
    private void initPreviews(PropertyData propData)
    {
        PreviewControl control = null;
        String sPreview;
        
       	Font fontPreview = null;
        if((propData == null) || propData.getPreview().isEmpty())
            return;

        try 
        {
            // Preview element 0 names the preview control and element 1 names the kind of preview.
            // An unknown control name gives null here, and the next use throws into the catch at
            // the end.
            control = (PreviewControl)PropertyDialog.getPreviewControlsTable().get((String)propData.getPreview().elementAt(0));
            sPreview = (String)propData.getPreview().elementAt(1);                        
            if(sPreview.equals("TextFont")) 
            { // Create font and set it to the control.
                String sFontFamily = (String)propData.getValues().elementAt(0);
                // Only the first inner space is removed: "Courier New" becomes "CourierNew", and
                // "A B C" becomes "AB C". A leading space is left as it is.
                if(sFontFamily.indexOf(' ') > 0)
                    sFontFamily = sFontFamily.substring(0, sFontFamily.indexOf(' ')) +
                            sFontFamily.substring(sFontFamily.indexOf(' ') + 1);
                
                // Test for bold and italic (+ bold italic )
                String sFontStyle = (String)propData.getValues().elementAt(1);
                // Test for point size
int                    iFontPointSize = Integer.parseInt((String)propData.getValues().elementAt(2));
                // Values are family, style and point size, in that order. A style other than the
                // four names below leaves fontPreview null, so the control's font is not changed.
                if(sFontStyle.equals("Bold"))
                    fontPreview = new Font(sFontFamily, Font.BOLD, iFontPointSize);
                else if(sFontStyle.equals("Bold Italic"))
                    fontPreview = new Font(sFontFamily, Font.BOLD | Font.ITALIC, iFontPointSize);
                else if(sFontStyle.equals("Italic"))
                    fontPreview = new Font(sFontFamily, Font.ITALIC, iFontPointSize);
                else if(sFontStyle.equals("Plain"))
                    fontPreview = new Font(sFontFamily, Font.PLAIN, iFontPointSize);
                if(fontPreview != null)
                    control.setFont(fontPreview);
                    
            } 
            else if(sPreview.equals("Style")) 
            {
                if(control instanceof PreviewControlExtended) 
                {
                    Color clr;
                    String sValue;
                    ButtonStyle bs;
                    HyperlinkStyle hs;
                    Vector vecStyle = propData.getValues();
                    sValue = (String)vecStyle.elementAt(0);
                    if(sValue.equals("Button")) 
                    {
                        bs = new ButtonStyle();
                        sValue = (String)vecStyle.elementAt(1);
                        // 0 = flat, 1 = 3D
                        if(sValue.equals("Flat"))
                            bs.setStyle(0);
                        else if(sValue.equals("3D"))
                            bs.setStyle(1);
                        else
                            bs.setStyle(1);
                       ((PreviewControlExtended)control).setStyle(bs);
                    } 
                    else if(sValue.equals("Hyperlink")) 
                    {
                        hs = new HyperlinkStyle();
                        // The colour in element 3 is parsed before the styles are read, so a
                        // non-numeric colour abandons the whole hyperlink style.
                        clr = new Color(Integer.parseInt((String)vecStyle.elementAt(3)));
                        // 0 = raised, 1 = inserted, 2 = flat
                        int iMouseOverStyle;
                        int iMouseOutStyle;
                        if(((String)vecStyle.elementAt(1)).equals("Raised"))
                            iMouseOverStyle = 0;
                        else if(((String)vecStyle.elementAt(1)).equals("Inserted"))
                            iMouseOverStyle = 1;
                        else if(((String)vecStyle.elementAt(1)).equals("Flat"))
                            iMouseOverStyle = 2;                    
                        else
                            iMouseOverStyle = 0;
                        
                        if(((String)vecStyle.elementAt(2)).equals("Raised"))
                            iMouseOutStyle = 0;
                       else if(((String)vecStyle.elementAt(2)).equals("Inserted"))
                            iMouseOutStyle = 1;
                        else if(((String)vecStyle.elementAt(2)).equals("Flat"))
                            iMouseOutStyle = 2;
                        else
                            iMouseOutStyle = 0;
                       
                        hs.setStyle(iMouseOverStyle, iMouseOutStyle, clr);
                        ((PreviewControlExtended)control).setStyle(hs);
                    }
                }
                
            }
            else 
            { // Generic color object
                Color clr;
                // Color(int) takes the low 24 bits as RGB with full alpha, so "16711680"
                // (0xFF0000) gives pure red.
                int clrRGB = Integer.parseInt((String)propData.getValues().elementAt(0));
                clr = new Color(clrRGB);              
                control.setColor(sPreview, clr);
            }      
       } catch(Exception ex) {
          return;
       }


    } 
    
    /*
    * Gets the root of the tree.
    * @return the root of the tree cast to MyTreeNode
    */
    public MyTreeNode getRoot() 
    {
    	return (MyTreeNode)root;
    }
   

        /* 
	* Add new item to the given node if possible.
	* This is implemented only for
	* the items from the node group that request  ("Any repetitions of a given node group").
	* This information should come from the const file
	* First the function reads the corresponding Dialog title  
	* Then the function reads the corresponding the properties from constant file.
	* Finally the property dialog with its properties is bound to the newly created node.
	*@param	node	the node that the item will be added to (the parent node)
	*/
    public void addNewNodeToCurrentNode(MyTreeNode node)
    {
        PropertyDialog dialog = null;
        PropertyData     propData;
        String sValue = STR_BLANK;

        // no point to continue if the item does not allow repetitions
 		if(node.vChilds != null)
	       if(node.vChilds.size() == 25)
    	   {
      			 	// Adding is refused once the parent already has 25 children, whether they came
      			 	// from the file or were added here.
      			 	Toolkit.getDefaultToolkit().beep();
		      		dlgContainer.showMessage("The allowed max number of new items is 25", "Error");
      			 	return;
	   		}

        //Get corresponding property title
       	try
        {
        if(node.getNodeData().getValues().isEmpty())
        	return;
        
        String sDialogName = (String)node.getNodeData().getValues().elementAt(0);
        dialog = (PropertyDialog) htPropertyDialogs.get(sDialogName);
        if(dialog == null)
        	return;

        //  Get corresponding property values
	  	Integer key = new Integer(node.iId);
        propData = (PropertyData)htFuturePropertyData.get(key);
        // Without a template stored by addFuturePropertyDataToTable the parent cannot take new
        // items, so nothing is added.
        if    (propData == null)
        {
			propData = null;        	
			return;
        }

       	// calculate the index of the newly added item
       	int iItemNumber = getMinItemIndex(node);       	
		// When the children cannot be parsed, take the lowest index whose name is not yet used.
		if(iItemNumber < 0)
		{
			iItemNumber = 1;
			for(int iChild = 0; iChild < node.vChilds.size(); iChild++)
			{
				if(((MyTreeNode)node.vChilds.elementAt(iChild)).sText.equals(node.sText + ": " + "Item" + " " + iItemNumber))
				{
					iItemNumber++;
					iChild = -1;
				}
			}
		}
		// The name is the parent's text plus ": Item " plus the index, for example "Hotspots: Item
		// 3". getMinItemIndex later parses the number after the last space.
		String sNodeName = new String(node.sText + ": "+ "Item" + " " + iItemNumber);
		
		//set the newly created item ID into the dialog so we can communicate with the dialog itself
		int iNodeID = getEmptyID();
		vecNewNodeIDs.addElement(new Integer(iNodeID));

		// The dialog is shared per title, so it is told the new item's ID before the node exists.
		dialog.setPropertyID(iNodeID);
		// Create new node and add it to the current node
        MyTreeNode newNode = new MyTreeNode(this,iNodeID, false, NIM_NODE, sNodeName);

		newNode.setNodeData(propData);
        //set dialog to the node
        newNode.setPropertyGUI(sDialogName);
        
      	// 	Add this items to our hashtable so it will be permanent repetitions
        node.add(newNode);
        // The path is computed after add because getNodePath needs the parent link.
        htTreeNodes.put(getNodePath(newNode),newNode);
       	node.iImage = NIM_NODEGROUP;

        // Sort the items, so they are displayed in order of their index
        sortNodesByName(node);
        // swapNodes moves ID, text and data between node objects instead of moving the objects, so
        // the new item's ID has to be looked up again after sorting to find which child now
        // carries it.
        MyTreeNode currentchildItem = getChildByID(node, iNodeID);

        // Runs after sorting, because the new section is placed after the previous sibling's
        // section.
        addNodeDiscriptionToFile(currentchildItem);
        ((BGroupBoxPanel)dialog).setTitle(sNodeName);
		node.blOpened = true;
        select(currentchildItem);
        redraw();
        }
        catch(Exception err)
        {
      	}
		return;

    }
    
	/**
	*Gets the first available index for the newly created item
	*This may differ from the actual number of items of the parent childs
	* The index of the each newly created item is used in the node name and text
	* we need to find the minimum index that is not currently used
	*	@param 	node	the node to find minimum index for
	*/
    private int getMinItemIndex(MyTreeNode node)
    {
    	int iItemNumber;
        // Relies on the children being sorted by their trailing number and each text ending in "
        // <number>". Items 1,2,4 give 3; items 2,3 give 1; items 1,2,3 give 4. Any child whose
        // text does not end in an integer makes this return -1.
        try
        {
	        if(node.vChilds == null)
	    		return 1;
	
       		if(node.vChilds.size() == 0)
	    		return 1;

	       	MyTreeNode currentNode = (MyTreeNode)node.vChilds.elementAt(0);
       		String sBuffer = STR_BLANK;
       		int iIndex = currentNode.sText.lastIndexOf(CHR_SPACE);
       		sBuffer = currentNode.sText.substring(iIndex +1 );
       		int iFirstChild = Integer.parseInt(sBuffer.toString());
			// check if there is no child before "Item 1" and assign this name
       		if (iFirstChild > 1)
    	       return 1;
	
	    	int iVectorSize = node.vChilds.size();
			// try to find if there are gaps in the indexes of the buttonsthat are used
	       	for (iIndex= 0; iIndex < iVectorSize - 1; ++iIndex)
	       	{
	         	currentNode = (MyTreeNode)node.vChilds.elementAt(iIndex);       		
	         	int iFirstItem = currentNode.sText.lastIndexOf(CHR_SPACE);
        		sBuffer = currentNode.sText.substring(iFirstItem +1);
	         	MyTreeNode secondNode = (MyTreeNode)node.vChilds.elementAt(iIndex+1);
	         	iFirstItem = secondNode.sText.lastIndexOf(CHR_SPACE);
        		String sSecondBuffer = secondNode.sText.substring(iFirstItem +1);
   	        	int iCurrentNumber = Integer.parseInt(sBuffer.toString());
        		int iNextNumber = Integer.parseInt(sSecondBuffer.toString());
   	    		if (iNextNumber - iCurrentNumber > 1 )  // we found a gap
                		return  iCurrentNumber + 1;
	       	}
     		// there were no gaps, so we need to use the next index
    		iItemNumber =  iVectorSize + 1;
        }
        catch(Exception err)
        {
        	return -1;
        }

		return iItemNumber;        
    }
 
    /**
    *gets the emplty ID from the empty Id VEctor, ot th note tree counter if this vector is empty
    *    @return  the empty Id from the vector
    */   
    private int getEmptyID()
    {
    	// IDs freed by removeNode are reused first-in first-out; otherwise the next ID is the
    	// current table size. The root is stored with ID 0 before any child is created, so the
    	// first child gets ID 1, the next ID 2, and so on.
    	if(vecEmptyIDs.isEmpty())
    		return htTreeNodes.size();
    	else
    	{
    		int iEmptyID = ((Integer)vecEmptyIDs.elementAt(0)).intValue();
    		vecEmptyIDs.removeElementAt(0);
    		return iEmptyID;
    	}
    }
    
    /**
    *simple sort function to sort the child items based on their name using the bubble sort method
    * it return immediately if the name of the child is items are sorted, based on the description
    *    @param node The node that contains the childs to be sorted
    */
    private void sortNodesByName(MyTreeNode node)
    {
		if(node == null)
			return;
		int iLength = node.vChilds.size();
		if(iLength == 0)
			return;
		else if(iLength  ==1)
			return;
		// Names sort shorter-first, and equal lengths sort by compareTo, so "X: Item 9" comes
		// before "X: Item 10". The loop returns early on the first pass that makes no swap.
		for (int iIndex= iLength-1; iIndex > 0; iIndex--)
		{
			boolean bIsSorted = true;

			for(int iSubIndex=0; iSubIndex < iIndex; iSubIndex++)
			{
	          	String sFirsttName = ((MyTreeNode)node.vChilds.elementAt(iSubIndex)).sText;
	          	String sSecondName = ((MyTreeNode)node.vChilds.elementAt(iSubIndex+1)).sText;

				if ((sFirsttName.compareTo(sSecondName) > 0) && 
	    	 		(sFirsttName.length() == sSecondName.length()))         // special sort for string with spaces in them
        		{
					swapNodes((MyTreeNode)node.vChilds.elementAt(iSubIndex), (MyTreeNode) node.vChilds.elementAt(iSubIndex + 1));
	    	 		bIsSorted = false;
				}
	    		// check if lengthe is different
				else if(sFirsttName.length() > sSecondName.length())
				{
					swapNodes((MyTreeNode)node.vChilds.elementAt(iSubIndex), 
	               			  	  (MyTreeNode) node.vChilds.elementAt(iSubIndex + 1)); 
	    	 		bIsSorted = false;
				}
			}
			if (bIsSorted)
				return;			
		}	    	

    } //end of sort
    
   /**
    * returns the child of the current node that has the given ID. It astumes that the IDs are unique
    * for all the items of the tree.
    *   @ID the node ID to find the node object for
    *   @return the found child node
    */
   private MyTreeNode getChildByID(MyTreeNode node ,int iID)
   {
		if(node == null)
			return null;

   		if(node.vChilds == null)
   			return null;
        	
        int iRange = node.vChilds.size();
		for (int iIndex=0; iIndex < iRange; ++iIndex)
		{
   		 	// IDs are expected to be unique across the tree, so the first match is taken.
   		 	if(((MyTreeNode)node.vChilds.elementAt(iIndex)).iId == iID)
   		 		return (MyTreeNode)node.vChilds.elementAt(iIndex);
		}
		
		return null;   		
   }
    /**
    * removes the current node from the tree and its parent reference to it
    * @param 	nodeToRemove 	the node to be deleted
    */

   public void removeNode(MyTreeNode nodeToRemove)
   {
   		// The root has no parent and is never removed. A removed node's ID goes back to the pool
   		// for getEmptyID.
   		if(nodeToRemove.parent != null)  //cannot delete the root
   		{
      		// remove this node from the table
			// its parent  and delete it

        	vecEmptyIDs.addElement(new Integer(nodeToRemove.iId));
		    vecNewNodeIDs.removeElement(new Integer(nodeToRemove.iId));
     		// first remove the node and its children from the table
     		BTreeNode nodeParent = (MyTreeNode)nodeToRemove.parent;
     		// The table entry and the file section are keyed by getNodePath, which walks the
     		// parent chain, so both must be removed while the node is still linked to its parent.
     		htTreeNodes.remove(getNodePath(nodeToRemove));
     		// remove the desription of the items from the file
     		removeNodeDiscriptionFromFile(nodeToRemove);
			nodeParent.remove(nodeToRemove);

	        // A parent left without children gets the plain node image back.
	        if(nodeParent.vChilds == null)
	           nodeParent.iImage = NIM_NODE;
	        else if(nodeParent.vChilds.isEmpty())
	           nodeParent.iImage = NIM_NODE;
      }
   }
   
    /**
    *    @return the size of hashtable of the Nodes
    */
    public int getTreeSize()
    {
        return htTreeNodes.size();
    }
    
	/**
	* Swaps the two nodes by their node ID, node text and node data.
	* It need for adding new nodes and displaying them in sorted order
	* @param	node1	First node
	* @param	node2	Second node
	*/
	
	private void swapNodes(MyTreeNode node1,MyTreeNode node2)
	{
		// Only ID, text and data are exchanged; both node objects stay where they are in vChilds.
		int iFirst = node1.iId;
		node1.iId = node2.iId;
		node2.iId= iFirst;

		String sFirst = node1.sText;
	   	node1.sText  = node2.sText ;
		node2.sText  = sFirst;

     	PropertyData dataFirst = new PropertyData(node1.getNodeData());
	   	node1.setNodeData(node2.getNodeData());
		node2.setNodeData(dataFirst);
			
    }
    // Checks whether the specified node is a new one
   	// first check if this name exist in the default cinfig, then  check if it exist in the constants file
   	//if neither of them exist this is a new node
   public boolean isNewNode(MyTreeNode node)
   {
    final String sNodePath = getNodePath(node);
	// A node counts as new only when its section is in neither the defaults file nor the const
	// file. If the defaults file could not be read, no node counts as new.
	if((defaultFile != null) && !defaultFile.sectionExist('*' + sNodePath)
	&& !constFile.sectionExist('*' + sNodePath))
		return true;
	else
      return false;
   }
   // Update the selected tree node and its descendats to the defaults
   public void setDefaultsForNode(MyTreeNode node)
   {
         // Obtain a reference to the Morphdefaults.cfg
         if(defaultFile == null)
         {
            System.out.println("Unable to read a configuration file!\n" + "Load aborted.: " + "Morphdefaults.cfg");
            return ;
         }
            
         // Check if we have chosen to reset the root node
         if(node == root) {
            // Call init tree with to defaults reset param
            initTree(true);
            // The whole tree has been rebuilt from the defaults file, including the root.
            return;
         }
     	  	// first remove the children from the corresponding hashtable
       	if (node.vChilds == null)
       	{
       		// no need to remove children, the next function wouuld add them again
       	}
       	else
       	{
       		// Existing children are dropped from the table and from the config file first, so the
       		// rebuild below starts from an empty subtree.
       		for(int iIndex = node.vChilds.size()-1; iIndex >= 0; iIndex--)
       			removeSubTree((MyTreeNode)node.vChilds.elementAt(iIndex));
       	}
         // Call function to update node and subtree to defaults recursively.
         updateSubTreeToDefaultsRecurrently(node);
		 //just redraw the tree
        redraw();
   }
    
   // Update the given tree node and its descendats to the defaults recursively.
   private void updateSubTreeToDefaultsRecurrently(MyTreeNode node)
   {
       MyTreeNode childNode ;
       String sFullNodePath;
       final char STR_GROUP_NODE = '*';

       String sSectionConfig;
       Vector vecSubSectionNames;
       
       // Obtain a list with sections in configuration file
         vecSubSectionNames = constFile.getSubSectionNames(STR_GROUP_NODE + getNodePath(node), 1);
         // Children listed in the const file are rebuilt first; the defaults file below adds only
         // paths not already present.
         for(int iIndex = 0; iIndex < vecSubSectionNames.size(); iIndex++) {
             // Get the full node path from the section, without the leading '*'
             sFullNodePath = ((String) vecSubSectionNames.elementAt(iIndex)).substring(1);

		    childNode = createNode(sFullNodePath);
			if(childNode != null)
			{					         			
				node.add(childNode);
				node.iImage = NIM_NODEGROUP;
		   		htTreeNodes.put(sFullNodePath, childNode);
		    	updateSubTreeToDefaultsRecurrently(childNode);
            }		 
       }
       
       // Load nodes from default cfg if any
         vecSubSectionNames = defaultFile.getSubSectionNames(STR_GROUP_NODE + getNodePath(node), 1);
         for(int iIndex = 0; iIndex < vecSubSectionNames.size(); iIndex++) 
         {
         	sFullNodePath = ((String) vecSubSectionNames.elementAt(iIndex)).substring(1);
             //make sure to add the node again ony is does not exist
             if(htTreeNodes.get(sFullNodePath) == null)
             {
		    	childNode = createNode(sFullNodePath);
				if(childNode != null)
				{					         			
					node.add(childNode);
					node.iImage = NIM_NODEGROUP;
			   		htTreeNodes.put(sFullNodePath, childNode);
			    	updateSubTreeToDefaultsRecurrently(childNode);
            	}		 
			
			}
         }
             
            // Set the new node description, get node path name (section name in *Morphconfig.cfg)
           sFullNodePath = getNodePath(node);
            
            // At last Read subsection data from the defaults file and set node data
             setNodeData(sFullNodePath, node, defaultFile);
             // Unlike buildTreeNodeTable, this binds dialogs even for a stand-alone tree, using
             // the defaults file as the fallback source.
             if(bindPropertyGUItoNode(sFullNodePath, node, defaultFile))
            		addFuturePropertyDataToTable(sFullNodePath, node);
            
        sSectionConfig = STR_GROUP_NODE + sFullNodePath;
        // A section is written only when the config file lacks it; an existing section keeps its
        // entries.
        if(configFile.sectionExist(sSectionConfig) == false)
            	addNodeDiscriptionToFile(node);                                        
    }
    
    /**
    * Rmove the children  of the given node from the table associated with the tree. It used mainly in resetting
    *the tree to the defaults (reinitializing the tree)
    *    @param nodeToRemove    the node who's children needs to be removed from the table.
    */
   private void removeSubTree(MyTreeNode nodeToRemove)
   {
       // remove the children items from the table
   	    if (nodeToRemove.vChilds == null)
    	{
    		// no need to remove childern, we removed all the children previously
    	}
       	else
       	{
       		// Children are removed last to first because removeNode takes each one out of vChilds,
       		// which would shift the indexes of a forward loop.
       		for(int iIndex = nodeToRemove.vChilds.size()-1; iIndex >= 0; iIndex--)
       			removeSubTree((MyTreeNode)nodeToRemove.vChilds.elementAt(iIndex));
       	}
       	// first remove the node and its children from the table
       	removeNode(nodeToRemove);
   }

   /**
    *    @return the node path separated by "\" as a string
    *    @param node    the node to get the path for.
    */     
	public String getNodePath(MyTreeNode node)
	{
	   	String sNodePath;
	
	   	if(node != null)
	   	{
	       	// The root's own text is left out of its children's paths: root > "Display" > "Colors"
	       	// gives "Display\Colors". The root alone gives its own text, matching the key it is
	       	// stored under.
	       	if(node.parent != null) 
		   	{ 
	      		sNodePath = node.sText;
        		BTreeNode nextNode = node;
	       		while(nextNode.parent.parent != null)
	       		{
	           		String sParentNodeName = nextNode.parent.sText;
	           		sNodePath = sParentNodeName   + "\\" + sNodePath;
	           		nextNode = (MyTreeNode)nextNode.parent;
	       		}
			} 
			else 
			{
			    sNodePath = node.sText;
			}
		
			return sNodePath;
		}
	
		return null;
	}
	
	/**
	 * Adds node description to config file.
	 * Creates new section for the specified node and adds all the
	 * descriptive node data to the new section.
	 *@param node	Add the node description to configuration file.
	 */
	
	private void addNodeDiscriptionToFile(MyTreeNode node)
	{
	 String sSectionToAdd;
	 String sParentSection;
	
	 sSectionToAdd = '*' + getNodePath(node);
	
	 try {
	 		// The section goes right after the previous sibling's section, or right after the
	 		// parent's section for a first child, so the file keeps the tree order.
	 		int index = node.parent.vChilds.indexOf(node);
	    	if(index > 0)
	       		sParentSection = '*' + getNodePath((MyTreeNode)node.parent.vChilds.elementAt(index - 1));
	    	else
	       		sParentSection = '*' + getNodePath((MyTreeNode)node.parent);
            
	    	configFile.addNewSection(sParentSection,sSectionToAdd);
            
	    	String sGUI = node.getPropertyGUI();
	    	configFile.addSectionEntry(sSectionToAdd, sDIALOG, sGUI);
	    	PropertyData propData = node.getNodeData();
	    	if(propData.getLabels().size() > 0) 
	    	{
	        	String sLabels = convertVectorToString(propData.getLabels(), MorphCfgDefines.STR_TOKENDELIM);
	        	configFile.addSectionEntry(sSectionToAdd, sLABELS, sLabels);
	    	}
	        
	    	String sValues = convertVectorToString(propData.getValues(), MorphCfgDefines.STR_TOKENDELIM);
	    	configFile.addSectionEntry(sSectionToAdd, sVALUES, sValues);
	        
	    	if(propData.getMinValues().size() > 0) 
	    	{
	        	String sMinValues = convertVectorToString(propData.getMinValues(), MorphCfgDefines.STR_TOKENDELIM);
	        	configFile.addSectionEntry(sSectionToAdd, sMIN_VALUES, sMinValues);
	    	}
	        
	    	if(propData.getMaxValues().size() > 0) 
	    	{
	        	String sMaxValues = convertVectorToString(propData.getMaxValues(), MorphCfgDefines.STR_TOKENDELIM);
	        	configFile.addSectionEntry(sSectionToAdd, sMAX_VALUES, sMaxValues);
	    	}
	        
	    	if(propData.getHelp().size() > 0) 
	    	{
	        	// Help text is joined with "_" rather than the token delimiter used for the other
	        	// entries.
	        	String sHelp = convertVectorToString(propData.getHelp(), "_");
	        	configFile.addSectionEntry(sSectionToAdd, sHELP, sHelp);
	    	}
    		if(propData.getInputRules().size() > 0) 
    		{
	        	String sInputRules = convertVectorToString(propData.getInputRules(), MorphCfgDefines.STR_TOKENDELIM);
	        	configFile.addSectionEntry(sSectionToAdd, sINPUT_RULES, sInputRules);
	    	}
	    	if(propData.getPreview().size() > 0) 
	    	{
	        	String sPreview = convertVectorToString(propData.getPreview(), MorphCfgDefines.STR_TOKENDELIM);
	        	configFile.addSectionEntry(sSectionToAdd, sPREVIEW, sPreview);
	    	}	 
		} 
		catch(Exception ex) 
		{
	   }    
	}
	
   /**
    * Removes node description from config file.
    * @param node	Remove the node description from configuration file.
    */
   private void removeNodeDiscriptionFromFile(MyTreeNode node)
   {
      String sSectionToRemove;

      sSectionToRemove = '*' + getNodePath(node);
         configFile.removeSection(sSectionToRemove);
   }
   
   /**
    * Updates the node description data in config file.
    * Updates section for specified node and reflects the node data in this section
    * @param node	Updates nodes description in configuration file.
    */
   public void updateNodeDiscription(MyTreeNode node)
   {
      String sSectionToUpdate;
      if(node != null)
      {
      	sSectionToUpdate = '*' + getNodePath(node);
		String sNodeValues = convertVectorToString(node.getNodeData().getValues(), MorphCfgDefines.STR_TOKENDELIM);
	    // Only the Values entry is written back; labels, limits, help and preview keep what the
	    // file already holds.
	    configFile.updateSectionEntry(sSectionToUpdate, sVALUES, sNodeValues);
   	}
   }
  // Saves the properties data of the current node to configuration file.
   public void savePropertiesToFile()
   {
       // The selected node's values are written into the file data before it is saved to disk.
       updateNodeDiscription((MyTreeNode)selected());
       configFile.saveFileToDisk();
   }
    
   // Creates string of the content ot the specified vector of string by delimiting each content with
   // specified string
   private String convertVectorToString(Vector vec, String sDelim)
   {
      // For ["a","b"] and delimiter "," this builds "a,b," and then cuts it back to "a,b". An
      // empty vector gives the empty string.
      String sNodeValues = STR_BLANK;
        
         // Create vector of string out of values and collapse it to String for easy parsing
         Enumeration valuesEnum = vec.elements();
         while (valuesEnum.hasMoreElements()) {
             sNodeValues += valuesEnum.nextElement() + sDelim;
         }
     
      return deleteLastDelimeter(sNodeValues, sDelim);
    }
   
    /**
    * Deletes the last occurence of specified sDelim in specified sourceStr.
    */
   private String deleteLastDelimeter(String sourceStr, String sDelim)
   {
        int lastIndex;
        String sValues = sourceStr;
        
        // Check if we have occurence of delimeter
        lastIndex = sValues.lastIndexOf(sDelim);
        // Only the empty string has no delimiter here, and it is returned as it is.
        if(lastIndex < 0)
            return sourceStr;
        return sValues.substring(0, lastIndex);    
    }
    /**
     * Selects the given node and then updates the description of the previously selected node.
     *    @param node	The node to select.
     */   
    public void selectNode(BTreeNode node) 
    {
       	// The previous node is taken before selection changes, so its edited values are written to
       	// the file afterwards.
       	MyTreeNode nodePrevious = (MyTreeNode)selected();    
        super.selectNode(node);
        		
        updateNodeDiscription(nodePrevious);
    }
    
    /**
     * Gets the node from the tree that is mapped to one of the submenu buttons.
     * @param	sButtonName	The button to find mapping node for.
     * @return 	MyTreeNode mapped to the specified button
     */
     public MyTreeNode getNodeMappedToButton(String sButtonName)
     {
     
       int iVectorSize;
       MyTreeNode promaryNode;
		BTreeNode rootNode = getRoot();	

       try 
       {
           if(rootNode != null)
           {
          		// Only first-level children are searched, by exact text. A root without children
          		// throws here, and null is returned.
          		iVectorSize = rootNode.vChilds.size();
         		for (int j=0; j<iVectorSize; j++) 
           		{
               		promaryNode = (MyTreeNode)rootNode.vChilds.elementAt(j);
                    if(promaryNode.sText.equals(sButtonName))
                        return promaryNode;
               }

           }
           // No node mapped
           return null;
       } catch(Exception ex) 
       {
         return null;
       }           
    }
       
   	public MyTreeNode getNode(int[] nLastSelection) 
   	{
      	MyTreeNode curNode = getRoot();
        try
        {
		  //Loop through the nodes to find our node
		  int i;
		  // Each entry is a child index, starting at the root: {2, 0} gives the first child of the
		  // root's third child. An empty array gives the root, and a bad index gives null.
		  for (i=0; i<nLastSelection.length; i++)
			curNode = (MyTreeNode)curNode.vChilds.elementAt(nLastSelection[i]);
        }
        catch(Exception ex) 
        {
         	return null;
       	}           

	    return curNode;
	}
}
