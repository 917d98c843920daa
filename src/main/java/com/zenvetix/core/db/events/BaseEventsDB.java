/*
 * Stores event JSON strings in a private SharedPreferences file, each under its decimal order as
 * key, and hands them back sorted by that number. Subclasses pick the file name. One editor, made
 * in the constructor, serves every write, and each write commits at once. Writes are refused once
 * the store is over its size cap, and removeUnsyncEvents drops entries whose JSON does not carry
 * their own key as order.
 */
package com.zenvetix.core.db.events;

import android.content.Context;
import android.content.SharedPreferences;

import com.zenvetix.core.db.ConstantsDB;
import com.zenvetix.core.utils.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

abstract class BaseEventsDB {
    public static final String DEFAULT_STRING_VALUE = null;
    public static final int DEFAULT_INT_VALUE = 0;

    /**
     * Adds are refused only when more than this many entries are already stored, so a write still
     * goes through at exactly 10000. A batch is checked once, before any of its entries is
     * written.
     */
    private static final int MAX_QUANTITY_OF_EVENTS = 10000;

    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;

    public BaseEventsDB(Context context, String databaseFileName){
        preferences = context.getSharedPreferences(databaseFileName, Context.MODE_PRIVATE);
        editor = preferences.edit();
    }

    public void addUpdate(String eventOrder, String eventJson) {
        if (isMaxQuantityReached()){
            Logger.i("ERROR! The maximum value of events in the database has been reached");
            return;
        }
        putString(eventOrder, eventJson);
    }

    public void addUpdate(Map<String, String> events) {
        if (isMaxQuantityReached()){
            Logger.i("ERROR! The maximum value of events in the database has been reached");
            return;
        }
        putStrings(events);
    }

    public void delete(String eventOrder) {
        removeString(eventOrder);
    }

    /**
     * Takes the lowest orders first. With orders 3, 7 and 12 stored and 2 asked for, it returns
     * the JSON for 3 and 7, and asking for more than are stored returns all of them. A negative
     * count makes subList throw.
     */
    public List<String> getEvents(int needableQuantity){
        List<String> events = getAllEvents();
        return events.subList(0, Math.min(needableQuantity, events.size()));
    }

    // Returns stored events sorted by their numeric order key
    private List<String> getAllEvents(){
        List<String> eventsJSON = new ArrayList<>();
        Map<String, ?> everyEvent = preferences.getAll();
        List<Integer> keyList = new ArrayList<>();
        for (String key : everyEvent.keySet()){
            // Keys are parsed as ints so that 10 sorts after 9 rather than before it as text
            // would. Every key must be a decimal integer, or valueOf throws.
            keyList.add(Integer.valueOf(key));
        }
        Collections.sort(keyList);
        for (Integer value : keyList){
            eventsJSON.add(everyEvent.get(String.valueOf(value)).toString());
        }
        return eventsJSON;
    }

    private void putString(String eventOrder, String eventJson){
        editor.putString(eventOrder, eventJson);
        editor.commit();
    }

    private void putStrings(Map<String, String> eventsMap){
        for (String key : eventsMap.keySet()){
            editor.putString(key, eventsMap.get(key));
        }
        editor.commit();
    }

    private String getString(String key) {
        return preferences.getString(key, DEFAULT_STRING_VALUE);
    }

    private void removeString(String key){
        editor.remove(key);
        editor.commit();
    }

    private boolean isMaxQuantityReached() {
        return preferences.getAll().size() > MAX_QUANTITY_OF_EVENTS;
    }
    
    // Removes events whose stored order does not match their key
    public void removeUnsyncEvents() {
        Logger.i("remove unsync events");
        List<String> removesKeyList = new ArrayList<>();

        Map<String, ?> everyEvent = preferences.getAll();
        for (String key : everyEvent.keySet()){
            String eventJSON = String.valueOf(everyEvent.get(key));
            // The order must end where the number ends, so key 1 does not match "ord":12.
            if (!eventJSON.contains(ConstantsDB.ORDER_ABBR + key + ",") && !eventJSON.contains(ConstantsDB.ORDER_ABBR + key + "}")){
                removesKeyList.add(key);
            }
        }
        for (String removeKey : removesKeyList){
            removeString(removeKey);
        }
    }
}
