/*
 * Wraps two event stores, EventsDB for local events and GlobalEventsDB for global ones, whose
 * entries are keyed by the decimal text of an order number. It also wraps single pending events
 * kept in LocalDB under ids the caller chooses. Callers add an event with its order, read it back
 * in batches through the getNext methods, and delete it by the same order.
 */
package com.zenvetix.core.data;

import com.zenvetix.core.db.LocalDB;
import com.zenvetix.core.db.events.EventsDB;
import com.zenvetix.core.db.events.GlobalEventsDB;

import java.util.List;

@SuppressWarnings("WeakerAccess")
public class EventsData {
    /**
     * Batch size requested from each store by getNextEvents and getNextGlobalEvents.
     */
    private static final int NEXT_QUANTITY_OF_EVENTS = 10;

    /*Local Events*/
    public static void addEvent(int order, String eventData) {
        // The key is String.valueOf(order), so deleteEvent with the same number targets this
        // entry.
        EventsDB.getInstance().addUpdate(String.valueOf(order), eventData);
    }

    public static String[] getNextEvents() {
        List<String> events = EventsDB.getInstance().getEvents(NEXT_QUANTITY_OF_EVENTS);
        // Copies the store's list into a new array sized to the list, so the result can hold fewer
        // than ten events.
        return events.toArray(new String[events.size()]);
    }

    public static void deleteEvent(int order) {
        String id = String.valueOf(order);
        EventsDB.getInstance().delete(id);
    }
    /*Local Events*/

    /*Global Events*/
    public static void addGlobalEvent(int order, String eventData) {
        String id = String.valueOf(order);
        GlobalEventsDB.getInstance().addUpdate(id, eventData);
    }

    public static String[] getNextGlobalEvents() {
        List<String> events = GlobalEventsDB.getInstance().getEvents(NEXT_QUANTITY_OF_EVENTS);
        return events.toArray(new String[events.size()]);
    }

    public static void deleteGlobalEvent(int order) {
        String id = String.valueOf(order);
        GlobalEventsDB.getInstance().delete(id);
    }
    /*Global Events*/

    /*Pending Event*/
    public static void savePendingEvent(String id, String eventData) {
        // Shares the LocalDB key space used by CoreData, so an id equal to one of its keys, such
        // as "sid", would overwrite that field.
        LocalDB.putString(id, eventData);
    }

    public static String getPendingEvent(String id) {
        return LocalDB.getString(id);
    }

    public static void deletePendingEvent(String id) {
        LocalDB.delete(id);
    }
    /*Pending Event*/

    /*EventsData DB*/
    public static void removeUnsyncEvents() {
        EventsDB.getInstance().removeUnsyncEvents();
    }

    public static void removeUnsyncGlobalEvents() {
        GlobalEventsDB.getInstance().removeUnsyncEvents();
    }
    /*EventsData DB*/
}
