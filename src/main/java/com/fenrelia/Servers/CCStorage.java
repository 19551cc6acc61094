/*
 * Hashtable whose get, put and remove all go through one synchronized dispatcher, which is
 * selected by an operation code.
 */
package com.fenrelia.Servers;

import java.util.Hashtable;

class CCStorage extends Hashtable {
    static final int GET = 1;
    static final int PUT = 2;
    static final int REMOVE = 3;

    public CCStorage() {
    }
    /**
     * Uses the super methods because calling the overridden ones here would recurse back into
     * access; an unknown op returns null.
     */
    private synchronized Object access(int op,Object key,Object val){
        Object res = null;
        switch(op) {
            case GET:
                res = super.get(key);
                break;
            case PUT:
                res = super.put(key,val);
                break;
            case REMOVE:
                res = super.remove(key);
                break;
        }
        return res;
    }

    public Object put(Object key,Object val){
        return access(PUT,key,val);
    }
    public Object get(Object key){
        return access(GET,key,null);
    }
    public Object remove(Object key){
        return access(REMOVE,key,null);
    }
}
