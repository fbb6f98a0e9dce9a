package com.solvavo.vm;

import java.util.Hashtable;

public class LuaTable {
    private final Hashtable<Object, Object> entries = new Hashtable<Object, Object>();

    /** The value of the key, or LuaNil.nil when it has none. */
    public Object getTable(Object key) {
        Object value = entries.get(key);
        // Hashtable rejects null keys and values, so setTable with null throws; a missing key
        // reads as LuaNil.nil.
        return value == null ? LuaNil.nil : value;
    }

    public void setTable(Object key, Object value) {
        entries.put(key, value);
    }
}
