/*
 * Map that also keeps a lower-cased, sorted list of the keys passed through its String overload of
 * put.
 */
package com.fenrelia.servlets.jtnconfigdata;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * HashMap that also keeps a sorted list of its keys.
 */
public class SortHashMap extends HashMap{

    ArrayList alSortedKeys = new ArrayList();

    /**
     * Sorts the key into the list first, then stores the entry; if sorting throws, the exception
     * is printed and the entry still goes into the map. put with a non-String key, putAll and
     * remove leave the list unchanged.
     */
    public Object put(String key, Object value){
        Object o = null;
        try{
            MainFunctions.QuickSort(key,alSortedKeys);
        }catch(Exception e){
            e.printStackTrace();
        }
        o = super.put(key, value);
        return o;
    }

    public ArrayList getSortedKeys(){
        return alSortedKeys;
    }

}
