/*
 * Builds a display tree from a Properties map in which each entry lists its children as
 * tab-separated tokens, then writes the tree out as sections of a ConfigFile. The constructor
 * calls InitTree, which reads the "RootName" entry and recurses through BuildTree. For each node,
 * BuildTree attaches data read from keys formed as the node id, '%', and a suffix such as "Labels"
 * or "Dialog". saveNewCfgFile then walks the finished tree depth-first through addNewRecords. It
 * names each section by the node's backslash path and links it to its previous sibling or its
 * parent.
 */
package com.fenrelia.MorphCfgConverter;

import com.fenrelia.GuiCommon.BTreeCtrl;
import com.fenrelia.GuiCommon.BTreeNode;
import com.fenrelia.jtn5250.MorphData.ConfigFile;
import com.fenrelia.jtn5250.MorphData.MorphCfgDefines;
import com.fenrelia.jtn5250.MorphData.MyTreeNode;
import com.fenrelia.jtn5250.MorphData.PropertyData;

import java.io.InputStream;
import java.util.Enumeration;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

public class MorphCfgTreeOld extends BTreeCtrl {
	//	CONSTANTS:
	public final String STR_USERDIRPATH = "Morphcfg/Users/";
	public final String STR_TREEIMAGEFILE = "Treeitems.gif";
	public final String STR_DEFAULTCONFIG = "Morphdefaults";
	public final String STR_CONFIGFILENAME = "Morphconfig";
	public final String STR_CONSTCONFIGFILENAME = "Morphconst";
	public final String STR_CONFIGFILEEXTENTION = ".cfg";
	
	/**
	 * Joins a node id to a key suffix, as in "12%Labels"; inside node tokens the same '%' stands
	 * for a space.
	 */
	public final char CHAR_DELIMITER = '%';	// used in config. files
	public final String STR_TOKENDELIM = "\t";
	public final int MAX_NUMBER_OF_NEW_NODES = 25;
	/**
	 * Joins help entries on save, where every other field uses MorphCfgDefines.STR_TOKENDELIM.
	 */
	public final String STR_HELPTOKENDELIM = "_";


	public final String STYLE_BOLD = "Bold";
	public final String STYLE_PLAIN = "Plain";
	public final String STYLE_ITALIC = "Italic";
	public final String STYLE_BOLDITALIC = "Bold Italic";
	//  End Constants

//	Variables
	private int iNodeCount;
	private Vector vecEmptyIDs;

	public final int NIM_ROOT = 2;
	public final int NIM_NODEGROUP = 1;
	/**
	 * Image indexes; a group node whose child list turns out empty is switched to NIM_NODE.
	 */
	public final int NIM_NODE = 3;

	
	private Properties	pTreeDefines;		// persistent properties holds tree structure
	private boolean bGlobalConfiguration;
	private boolean bStandAlone;
	private String sUserName;				// Session User Name
	private Vector vecNewNodeIDs;

	/**
	 * A node whose "<id>%Values" key is present here is left out of the saved file, though its
	 * children are still visited.
	 */
	private Properties treeConstants;

	/**
	 * The tree is built at once, so both Properties maps must already be filled when this runs.
	 */
	public MorphCfgTreeOld(Properties TreeDefines, Properties TreeConstants) {
		super(true);
		pTreeDefines = TreeDefines;
		treeConstants = TreeConstants;
		iNodeCount = 0;
		vecEmptyIDs = new Vector();
		InitTree();
	}

	/**
	 * Loads a classpath resource into the given map and returns true; a missing resource gives a
	 * null stream, so load throws and false is returned after printing the file name.
	 */
	boolean readConfigFile(Properties pProperties, String sFile) {

		InputStream is = null;
		try {
			is = this.getClass().getResourceAsStream(sFile);
			pProperties.load (is);
			is.close();
			is = null;
			return true;
		}
		catch (Exception e) {
			System.out.println (sFile+": "+e.toString());
		}
		finally {
			if (is != null) {
				try {
					is.close();
				}
				catch (Exception e) {
				}
			}
		}
		return false;
	}

	/**
	 * The root gets id 0 from iNodeCount. A RootName of "0%My%Tree" becomes "0 My Tree", and the
	 * root text is "My Tree". Any exception here ends the method quietly, which can leave the tree
	 * without children.
	 */
	public void InitTree() {
		iNodeCount = 0;
		vecEmptyIDs.removeAllElements();
		try {
			// the root entry's value is also the key of its child list
			String sRootEntry = pTreeDefines.getProperty("RootName");
			String s = RemoveDelimiters(new String(sRootEntry));
			String sText = s.substring(s.indexOf(' ') +1);
			MyTreeNode root = new MyTreeNode(this, iNodeCount++, true, NIM_ROOT, sText);
			setRoot(root);
			// The raw root value, '%' included, is the key of its child list, not the cleaned
			// text.
			BuildTree(root, sRootEntry);
			getEmptyIDsFromFile();
			return;
		} 
		catch (Exception e) {
		}
	}

	/**
	 * Reads tab-separated integers; a token that fails to parse stops the loop but keeps the ids
	 * read before it.
	 */
	private void getEmptyIDsFromFile() {
		try {
			String sValue = pTreeDefines.getProperty("EmptyIDs");
			StringTokenizer st = new StringTokenizer(sValue, "\t");
			int nCount = st.countTokens();
			int nID;
			for(int i = 0; i < nCount; i++) {
				nID = Integer.parseInt(st.nextToken());
				vecEmptyIDs.addElement(new Integer(nID));
			}
		}
		catch (Exception e) {
		}
	}

	/**
	 * A token "12%Font%Size" becomes "12 Font Size", giving id 12 and text "Font Size". The raw
	 * token is also the key of that node's own child list. A token with no space makes substring
	 * throw, which abandons its remaining siblings; the caller's loop goes on.
	 */
	private void BuildTree(MyTreeNode nodeParent, String sParent ) {
		String	sValue;
		StringTokenizer	st;
		boolean bExpanded = false;
		try {
			sValue = pTreeDefines.getProperty(sParent);
			if (sValue != null) {
				st = new StringTokenizer(sValue,"\t");
				int nCount = st.countTokens();
				// All tokens are counted before parsing, so getTreeSize includes nodes that later
				// fail.
				iNodeCount += nCount;
				int nID;
				String sText;
				for(int i = 0; i < nCount; i++) {
					String sToken = st.nextToken();
					String sNewToken = RemoveDelimiters(new String(sToken));
					int nPos = sNewToken.indexOf(' ');
					nID = Integer.parseInt(sNewToken.substring(0,nPos));
					sText = sNewToken.substring(nPos +1);
					MyTreeNode node;
					String sSubValue = pTreeDefines.getProperty(sToken);
					if (sSubValue != null) {
						node = new MyTreeNode(this, nID, false, NIM_NODEGROUP, sText);
						BuildTree(node,sToken);
						// A child key whose list parses to nothing still leaves a group node, so
						// it is drawn as a plain node.
						if (node.vChilds == null || node.vChilds.size() == 0)	 {
							node.iImage = NIM_NODE;
						}
					}
					else {
						node = new MyTreeNode(this, nID, bExpanded, NIM_NODE, sText);
					}
					// Children are attached only after their own subtree is complete.
					nodeParent.add(node);
					setNodeData(node);
					setNodePropertyGUI(node);
				}
			}
		} 
		catch (Exception e) {
			System.out.println(e.toString());
		}
	}

	/**
	 * Trims, then turns every '%' into a space; null and "" come back unchanged.
	 */
	private String RemoveDelimiters(String sTxt) {
		final char CHULD = '%';
		if(sTxt != null && !sTxt.equals("")) {
			sTxt = sTxt.trim();
			sTxt = sTxt.replace(CHULD, ' ');
		}
		return sTxt;
	}

	public MyTreeNode getRoot() {
		return (MyTreeNode)root;
	}

	/**
	 * Missing keys become "", and every field but Help has its tabs changed to
	 * MorphCfgDefines.STR_TOKENDELIM.
	 */
	private void setNodeData(MyTreeNode node) {
		String sKey_ID_MaxValues, sKeyHelp, sKey_ID_Values, sKey_ID_Labels, sKey_ID_InputRules,
		sKey_ID_MinValues, sKey_ID_Preview;

		sKey_ID_Labels = Integer.toString(node.iId).concat(String.valueOf(CHAR_DELIMITER)).concat("Labels");
		sKey_ID_Values = Integer.toString(node.iId).concat(String.valueOf(CHAR_DELIMITER)).concat("Values");
		sKey_ID_MaxValues = Integer.toString(node.iId).concat(String.valueOf(CHAR_DELIMITER)).concat("MaxValues");
		sKey_ID_MinValues = Integer.toString(node.iId).concat(String.valueOf(CHAR_DELIMITER)).concat("MinValues");
		sKeyHelp = Integer.toString(node.iId).concat(String.valueOf(CHAR_DELIMITER)).concat("Help");
		sKey_ID_InputRules = Integer.toString(node.iId).concat(String.valueOf(CHAR_DELIMITER)).concat("InputRules");
		sKey_ID_Preview = Integer.toString(node.iId).concat(String.valueOf(CHAR_DELIMITER)).concat("Preview");

		String sTmp = pTreeDefines.getProperty(sKey_ID_Labels);
		String sLabels;
		if(sTmp == null)
			sLabels = "";
		else
			sLabels = replaceSubstring(sTmp, "\t", MorphCfgDefines.STR_TOKENDELIM);

		sTmp = pTreeDefines.getProperty(sKey_ID_Values);
		String sValues;
		if(sTmp == null)
			sValues = "";
		else
			sValues = replaceSubstring(sTmp, "\t", MorphCfgDefines.STR_TOKENDELIM);

		sTmp = pTreeDefines.getProperty(sKey_ID_MaxValues);
		String sMaxValues;
		if(sTmp == null)
			sMaxValues = "";
		else
			sMaxValues = replaceSubstring(sTmp, "\t", MorphCfgDefines.STR_TOKENDELIM);

		sTmp = pTreeDefines.getProperty(sKey_ID_MinValues);
		String sMinValues;
		if(sTmp == null)
			sMinValues = "";
		else
			sMinValues = replaceSubstring(sTmp, "\t", MorphCfgDefines.STR_TOKENDELIM);

		sTmp = pTreeDefines.getProperty(sKeyHelp);
		String sHelp;
		if(sTmp == null)
			sHelp = "";
		else
			sHelp = sTmp;

		sTmp = pTreeDefines.getProperty(sKey_ID_InputRules);
		String sInputRules;
		if(sTmp == null)
			sInputRules = "";
		else
			sInputRules = replaceSubstring(sTmp, "\t", MorphCfgDefines.STR_TOKENDELIM);

		sTmp = pTreeDefines.getProperty(sKey_ID_Preview);
		String sPreview;
		if(sTmp == null)
			sPreview = "";
		else
			sPreview = replaceSubstring(sTmp, "\t", MorphCfgDefines.STR_TOKENDELIM);
			
		// PropertyData takes min values before max values, unlike the order the keys are built in.
		node.InitNodeData(new PropertyData(sLabels, sValues, sMinValues, sMaxValues, sHelp, sInputRules, sPreview));

	}

	public int getTreeSize(){
		return iNodeCount;
	}


/*
 * 	In a given string, the function replaces all occerences of
 *	sOld delimeter with sNew delimeter. The string-tokens are
 *	delimited with sOld delimeter.
 */
	public String replaceSubstring(String s, String sOld, String sNew) {

		// StringTokenizer skips empty tokens, so runs of sOld collapse. With ";" as sNew, "a\t\tb"
		// becomes "a;b;", then "a;b". A leading sOld keeps one leading sNew, but "\t" alone ends
		// as "" because the trailing cut removes it.
		String sResult = "";
		StringTokenizer tokenizer = null;

		if(s == null || sOld == null || sNew == null)
			return s;

		tokenizer = new StringTokenizer(s, sOld);
		if(s.startsWith(sOld))
			sResult = sNew;
			
		while(tokenizer.hasMoreTokens()) {
			String sTmp = (String)tokenizer.nextElement();
			sResult = sResult.concat(sTmp.concat(sNew));			
		}
		sResult = deleteLastDelimeter(sResult, sNew);
			
		return sResult;		
	}


	/**
	 * Cuts at the last occurrence, dropping the delimiter and anything after it; with no
	 * occurrence the text is returned unchanged.
	 */
	private String deleteLastDelimeter(String sText, String sDelim) {
		String sResponse;
		
		int nLastIndex = sText.lastIndexOf(sDelim);
		if(nLastIndex < 0) {
			return sText;
		}
		sResponse = sText.substring(0, nLastIndex);
		return sResponse;
	}






	/**
	 * Turns each space into chDelimeter, the reverse of RemoveDelimiters.
	 */
	private String InsertDelimeters(String sTxt, char chDelimeter) {
		final char CHULD = ' ';
		if(sTxt != null) {
			sTxt.trim();
			sTxt = sTxt.replace(CHULD, chDelimeter);
		}
		return sTxt;
	}


	/**
	 * The "<id>%Dialog" value is stored as the node's GUI description; without it the node is left
	 * as it was.
	 */
	private void setNodePropertyGUI(MyTreeNode node) {

		String sKey;
		sKey = Integer.toString(node.iId).concat(String.valueOf(CHAR_DELIMITER)).concat("Dialog");
		String sTmp = pTreeDefines.getProperty(sKey);
		if(sTmp != null) {
			node.setPropertyGUI(sTmp);
		}

	}


	/**
	 * If the ConfigFile cannot be created, nothing is walked or saved.
	 */
	public void saveNewCfgFile(String sFileName) {
		ConfigFile newCfgFile = null;
		try {
			newCfgFile = new ConfigFile();
			newCfgFile.setName(sFileName);
		} catch (Exception e) {
			System.out.println("Conversion faild!");
			return;
		}
		

		addNewRecords(getRoot(), newCfgFile);
		newCfgFile.saveFileToDisk();		

	}

	/**
	 * Only nodes with a "%Values" entry in pTreeDefines and none in treeConstants produce a
	 * section. The recursion into children runs whether or not the current node was written.
	 */
	private void addNewRecords(MyTreeNode node, ConfigFile newCfg){

		MyTreeNode currentNode, predecessorNode;
		Vector vChilds = node.vChilds;
		
		PropertyData nodeData = null;
		String sValuesPrepend = "%Values";

		for(int i = 0; i < vChilds.size(); i++) {
			currentNode = (MyTreeNode) vChilds.elementAt(i);
			String nodeID = String.valueOf(currentNode.iId).concat(String.valueOf(sValuesPrepend));
			nodeData = currentNode.getNodeData();

			if(treeConstants.get(nodeID) == null) {
				if(pTreeDefines.get(nodeID) != null) { // add everything
					
					// Paths leave out the root. A node "Colors" under "Display" under the root
					// gives "*Display\Colors".
					String currentNodeName = '*' + getNodePath(currentNode);
					String preDecessorNodeName = "";
					// The first child's predecessor is its parent; for direct children of the
					// root, that is "*" plus the root text.
					if(i == 0) { // then parent is predecessor
						preDecessorNodeName = '*' + getNodePath(node);
					} else {
						predecessorNode = (MyTreeNode) vChilds.elementAt(i-1);
						preDecessorNodeName = '*' + getNodePath(predecessorNode);
					}
					
					newCfg.addNewSection(preDecessorNodeName, currentNodeName);

					// Nodes whose text contains "Item" get every non-empty field. All others get
					// only Values, which is written even when empty.
					if(!isConstantNode(currentNode)) {

						String guiElements = currentNode.getPropertyGUI();
						if(!guiElements.equals("")) {
							newCfg.addSectionEntry(currentNodeName, "Dialog", guiElements);
						}

						if(nodeData.getLabels().size() > 0) {
							String labels = convertVectorToString(nodeData.getLabels(), MorphCfgDefines.STR_TOKENDELIM);
							newCfg.addSectionEntry(currentNodeName, "Labels", labels);
						}

						if(nodeData.getValues().size() > 0) {
							String values = convertVectorToString(nodeData.getValues(), MorphCfgDefines.STR_TOKENDELIM);
							newCfg.addSectionEntry(currentNodeName, "Values", values);
						}

						if(nodeData.getMinValues().size() > 0) {
							String minValues = convertVectorToString(nodeData.getMinValues(), MorphCfgDefines.STR_TOKENDELIM);
							newCfg.addSectionEntry(currentNodeName, "MinValues", minValues);
						}

						if(nodeData.getMaxValues().size() > 0) {
							String maxValues = convertVectorToString(nodeData.getMaxValues(), MorphCfgDefines.STR_TOKENDELIM);
							newCfg.addSectionEntry(currentNodeName, "MaxValues", maxValues);
						}

						if(nodeData.getHelp().size() > 0) {
							String help = convertVectorToString(nodeData.getHelp(), STR_HELPTOKENDELIM);
							newCfg.addSectionEntry(currentNodeName, "Help", help);
						}

						if(nodeData.getInputRules().size() > 0) {
							String inputRules = convertVectorToString(nodeData.getInputRules(), MorphCfgDefines.STR_TOKENDELIM);
							newCfg.addSectionEntry(currentNodeName, "InputRules", inputRules);
						}
						if(nodeData.getPreview().size() > 0) {
							String preview = convertVectorToString(nodeData.getPreview(), MorphCfgDefines.STR_TOKENDELIM);
							newCfg.addSectionEntry(currentNodeName, "Preview", preview);
						}

					} else {	// is constant node
						String values = convertVectorToString(nodeData.getValues(), MorphCfgDefines.STR_TOKENDELIM);
						newCfg.addSectionEntry(currentNodeName, "Values", values);
					}
				}
			}

			if((currentNode.vChilds != null) && (currentNode.vChilds.size() > 0)) {
				addNewRecords(currentNode, newCfg);
			}
		}
	}


	/**
	 * Climbs until the node just below the root and prefixes each ancestor's text. The root
	 * itself, having no parent, returns its own text; a null node returns null.
	 */
	public String getNodePath(MyTreeNode node) {
		String path = null;

		if(node != null) {
			if(node.parent != null) {
				String rootName;
				MyTreeNode currentNode = node;
				path = node.sText;

				while(currentNode.parent.parent != null) {
					currentNode = (MyTreeNode)currentNode.parent;
					rootName = currentNode.sText;
					path = rootName + "\\" + path;
				}
			} else return node.sText;

		} else return null;

		return path;
	}

	/**
	 * A case-sensitive substring test: "MenuItem" is not constant, "Menu" is.
	 */
	private boolean isConstantNode(MyTreeNode node) {
		boolean bResponse = true;

		String nodeName = new String(node.sText);
		if(nodeName.indexOf("Item") >= 0) {
			bResponse = false;
		}
		return bResponse;
	}

	/**
	 * Joins elements with the delimiter, and a leading "" element becomes a leading delimiter.
	 * ["", "a", "b"] with ";" gives ";a;b;" and then ";a;b".
	 */
	private String convertVectorToString(Vector vector, String delimiter) {
		String result = "";
		Enumeration vectorElements = vector.elements();
		if((vector.size() > 0) && String.valueOf(vector.firstElement()).equals("")) {
			result = delimiter;
			vectorElements.nextElement();
		}

		while(vectorElements.hasMoreElements()) {
			String nextElement = String.valueOf(vectorElements.nextElement());
			result += nextElement + delimiter;
		}

		if(vector.size() > 0) result = deleteLastDelimeter(result, delimiter);

		// A result starting with a space gets a delimiter in front: [" x", "y"] becomes "; x;y".
		if((result.length() > 0) && (result.charAt(0) == ' ')) {
			result = delimiter + result;
		}
		return result;
	}



}
