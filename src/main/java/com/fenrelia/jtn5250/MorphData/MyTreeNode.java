/*
 * Keeps one PropertyData record and one GUI string on a tree node, and finds a node by its text
 * anywhere in the subtree below it. The record is either swapped whole by InitNodeData or refilled
 * with copied lists by setNodeData. Update and clear calls go straight to the record's own
 * methods.
 */
package com.fenrelia.jtn5250.MorphData;

import com.fenrelia.GuiCommon.BTreeCtrl;
import com.fenrelia.GuiCommon.BTreeNode;

import java.util.Vector;

//*****************************************************************************************************
// Class MyTreeNode
//
// Extends the BTreeNode Class, to hold a PropertyData object
//
// private :PropertyData

public class MyTreeNode extends BTreeNode {


    /**
     * Starts as an empty record, so the update and clear methods work even before InitNodeData is
     * called.
     */
    private PropertyData property_data = new PropertyData();
    private String sPropertyGUI = new String();


    // Constructor, with the proper associated data for the node
    public MyTreeNode(BTreeCtrl obj, int id, boolean islist, int ioffset, String strdt) {

        super(obj, id, islist, ioffset, strdt);

    }

    public MyTreeNode() {


    }


    public void InitNodeData(PropertyData new_data) {
        // Stores the caller's object itself, not a copy, so changes made through this node are
        // seen by every other holder of that object.
        property_data = new_data;

    }

    public void setNodeData(PropertyData new_data) {

        // Unlike InitNodeData, this keeps the current record and replaces its lists with clones
        // taken from new_data; a null argument leaves the record unchanged.
        property_data.setData(new_data);

    }

    public void UpdateNodeData(String str) {

        property_data.UpdateValues(str);
    }

    public void UpdateNodeData(Vector vtData) {

        property_data.UpdateValues(vtData);
    }


    public void clearNodeData() {

        property_data.ClearData();
    }


    public PropertyData getNodeData() {
        return property_data;
    }

    public void setPropertyGUI(String str_property_gui) {

        sPropertyGUI = new String(str_property_gui);

    }

    public String getPropertyGUI() {
        return new String(sPropertyGUI);

    }

    public MyTreeNode getNodeByName(String str_node_name) {
        MyTreeNode tree_node_result = null;
        int i = 0;

        // Pre-order depth-first search: this node is tested first, then each child's subtree in
        // turn, and the loop stops at the first match.
        if (sText.equals(str_node_name)) return this;

        if (vChilds == null) return null;
        while (i < vChilds.size() && tree_node_result == null) {
            // The cast expects every child in vChilds to be a MyTreeNode.
            tree_node_result = ((MyTreeNode) vChilds.elementAt(i)).getNodeByName(str_node_name);
            i++;
        }
        return tree_node_result;

    }


}
