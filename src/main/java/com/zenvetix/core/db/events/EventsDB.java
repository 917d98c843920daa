/*
 * Keeps the main event queue in its own preferences file, created lazily on the first getInstance
 * call with the Context that LibraryApplication supplies; later calls return that same instance.
 */
package com.zenvetix.core.db.events;

import android.content.Context;

import com.zenvetix.core.library.LibraryApplication;

public class EventsDB extends BaseEventsDB {

    private static EventsDB eventsDB;
    private static final String DATABASE_FILE_NAME = "core_sdk_events_DB";

    public EventsDB(Context context, String databaseFileName) {
        super(context, databaseFileName);
    }

    public static EventsDB getInstance(){
        if (eventsDB == null) {
            eventsDB = new EventsDB(LibraryApplication.getInstance().getContext(), DATABASE_FILE_NAME);
        }
        return eventsDB;
    }
}
