/*
 * Wraps one private SharedPreferences file in static typed getters and setters through a lazily
 * created singleton. Every write goes through the single shared editor and is committed
 * synchronously before the call returns. Missing keys read as the DEFAULT_* values, which is why
 * callers such as SystemData treat null or 0 as "not stored yet". String lists and doubles are
 * encoded on top of the plain types.
 */
package com.zenvetix.core.db;

import android.content.Context;
import android.content.SharedPreferences;

import com.zenvetix.core.library.LibraryApplication;

import java.util.ArrayList;
import java.util.List;

public class LocalDB {

    /**
     * These defaults double as "absent" markers: a stored 0 reads the same as no entry at all.
     */
    public static final String DEFAULT_STRING_VALUE = null;
    public static final long DEFAULT_LONG_VALUE = 0;
    public static final int DEFAULT_INT_VALUE = 0;
    public static final double DEFAULT_DOUBLE_VALUE = 0d;

    private static final String DATABASE_FILE_NAME = "core_sdk_local_DB";

	private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    private static LocalDB localDB;

	private LocalDB(){}

    /**
     * Created on first use from LibraryApplication's context, so the library application must be
     * set up before any LocalDB call; the same editor is reused for all later writes.
     */
    private static LocalDB getInstance(){
        if(localDB == null){
            Context c = LibraryApplication.getInstance().getContext();
            localDB = new LocalDB();
            localDB.preferences = c.getSharedPreferences(DATABASE_FILE_NAME, Context.MODE_PRIVATE);
            localDB.editor = localDB.preferences.edit();
        }
        return localDB;
    }
    
    public static void putBoolean(String key, boolean valor)
    {
    	getInstance().editor.putBoolean(key, valor);
        getInstance().editor.commit();
    }

    public static boolean getBoolean(String key)
    {
        return getInstance().preferences.getBoolean(key, false);
    }

    public static void putString(String key, String valor)
    {
    	getInstance().editor.putString(key, valor);
        getInstance().editor.commit();
    }

    public static String getString(String key)
    {
        return getInstance().preferences.getString(key, DEFAULT_STRING_VALUE);
    }
    
    public static void putInt(String key, int valor)
    {
    	getInstance().editor.putInt(key, valor);
        getInstance().editor.commit();
    }

    public static int getInt(String key)
    {
        return getInstance().preferences.getInt(key, DEFAULT_INT_VALUE);
    }
    
    public static void putLong(String key, long valor)
    {
    	getInstance().editor.putLong(key, valor);
        getInstance().editor.commit();
    }

    public static long getLong(String key)
    {
        return getInstance().preferences.getLong(key, DEFAULT_LONG_VALUE);
    }

    /**
     * Doubles are stored as their String.valueOf text, e.g. 1.5 becomes "1.5", so getString on the
     * same key returns that text.
     */
    public static void putDouble(String key, double valor)
    {
    	getInstance().editor.putString(key, String.valueOf(valor));
        getInstance().editor.commit();
    }

    /**
     * The empty string marks an absent key and yields 0.0.
     */
    public static double getDouble(String key)
    {
        String valor = getInstance().preferences.getString(key, "");
        if (valor.equals(""))
        {
            return DEFAULT_DOUBLE_VALUE;
        }
        else
        {
            return Double.parseDouble(valor);
        }
    }

    /**
     * A list is spread over a "<key>_count" entry plus one entry per item. For example, key "ev"
     * with ["a","b"] stores ev_count=2, ev_0="a" and ev_1="b". The old entries are cleared first
     * so a shorter list leaves no stale items.
     */
    public static void putStringList(String key, List<String> stringList) {
        clearStringList(key);
        getInstance().editor.putInt(key + "_count", stringList.size());
        for (int i = 0; i < stringList.size(); i++) {
            getInstance().editor.putString(key + "_" + i, stringList.get(i));
        }
        getInstance().editor.commit();
    }

    private static void clearStringList(String key) {
        List<String> stringList = getStringList(key);
        if(stringList != null){
            getInstance().editor.remove(key + "_count");
            for (int i = 0; i < stringList.size(); i++) {
                getInstance().editor.remove(key + "_" + i);
            }
            getInstance().editor.commit();
        }
    }

    /**
     * Returns null, not an empty list, when the count is 0 or absent, so storing an empty list
     * reads back as null.
     */
    public static List<String> getStringList(String key) {
        List<String> stringList = new ArrayList<>();
        int count = getInstance().preferences.getInt(key + "_count", 0);
        if(count == 0){
            return null;
        }
        for (int i = 0; i < count; i++) {
            String data = getInstance().preferences.getString(key + "_" + i, DEFAULT_STRING_VALUE);
            stringList.add(data);
        }
        return stringList;
    }

    /**
     * Removes only the exact key, so for a list stored by putStringList the _count and indexed
     * entries stay.
     */
    public static void delete(String key){
        getInstance().editor.remove(key);
        getInstance().editor.commit();
    }

    /**
     * Wipes every key in the file, including cached SystemData values, which are then fetched
     * again on their next access.
     */
    public static void clearDB(){
        getInstance().editor.clear();
        getInstance().editor.commit();
    }

}
