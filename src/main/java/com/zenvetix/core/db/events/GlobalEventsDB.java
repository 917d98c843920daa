/*
 * Holds a second event queue in a preferences file separate from EventsDB's, so entries and order
 * keys in the two never mix; getInstance builds it lazily on first use from LibraryApplication's
 * Context.
 */
package com.zenvetix.core.db.events;

import android.content.Context;

import com.zenvetix.core.library.LibraryApplication;

public class GlobalEventsDB extends BaseEventsDB {

    private static GlobalEventsDB globalEventsDB;
    private static String DATABASE_FILE_NAME = "core_sdk_global_events_DB";

    public GlobalEventsDB(Context context, String databaseFileName) {
        super(context, databaseFileName);
    }

    public static GlobalEventsDB getInstance(){
        if (globalEventsDB == null) {
            globalEventsDB = new GlobalEventsDB(LibraryApplication.getInstance().getContext(), DATABASE_FILE_NAME);
        }
        return globalEventsDB;
    }
}
