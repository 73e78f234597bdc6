/* Stand-in for the host runtime's Lua table: a plain replacement so the library runs; not the real runtime. */
package com.solvavo.vm;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A Lua table: an array part (list; Lua index 1 is list.get(0)) and a hash part (map). Reads of
 * absent keys give LuaNil.nil, never null. Equality is identity.
 */
public class LuaTable implements Serializable, Cloneable {
    public Vector list;
    public Hashtable map;

    public LuaTable() {
        this(0, 0);
    }

    public LuaTable(int arraySize, int hashSize) {
        list = new Vector(Math.max(arraySize, 0));
        map = new Hashtable(Math.max(hashSize, 1));
    }

    public Object getTable(Object key) {
        Object value = null;
        int index = arrayIndex(key);
        if (index >= 0 && index < list.size()) {
            value = list.get(index);
        } else if (key != null) {
            value = map.get(hashKey(key));
        }
        return value == null ? LuaNil.nil : value;
    }

    /** A nil (or null) value removes the key; an integral key one past the array part appends. */
    public void setTable(Object key, Object value) {
        if (key == null) {
            return;
        }
        boolean nil = value == null || value == LuaNil.nil;
        int index = arrayIndex(key);
        int size = list.size();
        if (index >= 0 && index < size) {
            list.set(index, nil ? null : value);
            while (!list.isEmpty() && list.get(list.size() - 1) == null) {
                list.remove(list.size() - 1);
            }
            return;
        }
        Object hashKey = hashKey(key);
        if (nil) {
            map.remove(hashKey);
            return;
        }
        if (index == size) {
            map.remove(hashKey);
            list.add(value);
            // Entries that now continue the array part move over from the hash part.
            Object next;
            while ((next = map.remove(Double.valueOf(list.size() + 1))) != null) {
                list.add(next);
            }
            return;
        }
        map.put(hashKey, value);
    }

    public void add(Object value) {
        list.add(value);
    }

    public int hashSize() {
        return map.size();
    }

    public int size() {
        return list.size();
    }

    /** 0-based array position for an integral number key of at least 1, else -1. */
    private static int arrayIndex(Object key) {
        if (!(key instanceof Number)) {
            return -1;
        }
        double d = ((Number) key).doubleValue();
        if (d < 1 || d > Integer.MAX_VALUE || d != Math.rint(d)) {
            return -1;
        }
        return (int) d - 1;
    }

    /** Lua has one number type, so numeric hash keys are kept as Doubles. */
    private static Object hashKey(Object key) {
        if (key instanceof Number && !(key instanceof Double)) {
            return ((Number) key).doubleValue();
        }
        return key;
    }
}
