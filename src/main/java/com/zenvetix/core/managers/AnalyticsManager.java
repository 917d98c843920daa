/*
 * Builds each analytics event as a JSON string, stamps it with the next order number, and files it
 * either straight into the event queue or under a named pending slot to be moved in later. AppOpen
 * and Purchase events are stored a second time in the global queue, with the same string and
 * order. Reading and deleting queued events is passed through to EventsData.
 */
package com.zenvetix.core.managers;

import com.zenvetix.core.data.CoreData;
import com.zenvetix.core.data.EventsData;
import com.zenvetix.core.data.SystemData;
import com.zenvetix.core.db.ConstantsDB;
import com.zenvetix.core.utils.DateUtils;
import com.zenvetix.core.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class AnalyticsManager {

    public static void createAndSavePendingEvent(String pendingEventName, String eventName, String eventData, boolean excludeCurrent){
        String event = createEvent(eventName, eventData, excludeCurrent);
        EventsData.savePendingEvent(pendingEventName, event);
    }

    public static boolean isExistPendingEvent(String pendingEventName) {
        return (EventsData.getPendingEvent(pendingEventName) != null);
    }

    /**
     * A pending event must exist under this name, since its text is parsed for an order. The order
     * was fixed when the event was created, so the event sorts ahead of any event created after
     * it, however late the move happens.
     */
    public static void movePendingEventIntoQueue(String pendingEventName) {
        String event = EventsData.getPendingEvent(pendingEventName);

        saveEventIntoQueue(event);
        deletePendingEvent(pendingEventName);
    }

    private static int getOrderFromEvent(String event){
        // Reads the text between the end of the first ORDER_ABBR match and the start of the first
        // PLUGIN_VERSION_ABBR match. That span must be a bare integer, or parseInt throws.
        int indexOrderStart = event.indexOf(ConstantsDB.ORDER_ABBR) + ConstantsDB.ORDER_ABBR.length();
        int indexOrderEnd = event.indexOf(ConstantsDB.PLUGIN_VERSION_ABBR);
        String orderString = event.substring(indexOrderStart, indexOrderEnd);
        return Integer.parseInt(orderString);
    }

    public static void deletePendingEvent(String pendingEventName) {
        EventsData.deletePendingEvent(pendingEventName);
    }

    public static void createAndSaveEvent(String eventName, String eventData, boolean excludeCurrent){
        String event = createEvent(eventName, eventData, excludeCurrent);

        saveEventIntoQueue(event);

        if (eventName.equals("AppOpen") || eventName.equals("Purchase")) {
            saveGlobalEventIntoQueue(event);
        }
    }

    private static void saveEventIntoQueue(String event) {
        int orderFromEvent = getOrderFromEvent(event);
        EventsData.addEvent(orderFromEvent, event);

    }

    public static String[] getEventsFromQueue() {
        return EventsData.getNextEvents();
    }

    public static void deleteEvent(int order) {
        EventsData.deleteEvent(order);
    }

    private static void saveGlobalEventIntoQueue(String event) {
        int orderFromEvent = getOrderFromEvent(event);
        EventsData.addGlobalEvent(orderFromEvent, event);
    }

    public static String[] getGlobalEventsFromQueue() {
        return EventsData.getNextGlobalEvents();
    }

    public static void deleteGlobalEvent(int order) {
        EventsData.deleteGlobalEvent(order);
    }

    private static String createEvent(String eventName, String eventData, boolean excludeCurrent){
        JSONObject systemData = SystemData.createSystemDataJson();

        int newOrder = CoreData.generateNextOrder();
        JSONObject coreData = CoreData.createCoreDataJson(newOrder);

        // The current token is used by default and the previous one when excludeCurrent is set.
        // For SessionFinished the session token is used, whatever excludeCurrent says.
        String prevToken = CoreData.getCurrentToken();

        if (excludeCurrent) {
            prevToken = CoreData.getPreviousToken();
        }

        if (eventName.equals("SessionFinished")) {
            prevToken = CoreData.getSessionToken();
        }

        JSONObject eventJSONObject = new JSONObject();
        try {
            eventJSONObject.put("evn", eventName);
            eventJSONObject.put("tse", DateUtils.getCurrentTimeSeconds());
            eventJSONObject.put("tsc", DateUtils.getCurrentTimeSeconds());
            eventJSONObject.put("sd", systemData);
            eventJSONObject.put("cd", coreData);
            // A placeholder string is stored here because putting eventData in as a string would
            // quote and escape it. The raw text must itself be valid JSON for the finished event
            // to parse.
            eventJSONObject.put("ed", "event_data_body");
        } catch (JSONException e) {
            // JSON errors are only logged, so the event is still returned, possibly missing
            // fields.
            Logger.i("ERROR CREATION EVENT JSON BODY = " + e);
            e.printStackTrace();
        }

        JSONObject bodyEventJSONObject = new JSONObject();
        try {
            bodyEventJSONObject.put("event_json", eventJSONObject);
            bodyEventJSONObject.put("current_token", prevToken);
            bodyEventJSONObject.put("ord", newOrder);
        } catch (JSONException e) {
            Logger.i("ERROR CREATION EVENT JSON = " + e);
            e.printStackTrace();
        }
        // The placeholder is swapped for the raw event data JSON, or {} when there is none
        String event = bodyEventJSONObject.toString().replace("\"event_data_body\"", eventData != null ? eventData : "{}");
        Logger.i("CREATED EVENT : " + eventName +" :\n " +  event.replaceAll(",", ",\n"));
        return event;
    }
}
