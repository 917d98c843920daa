package com.zenvetix.core.managers;

import com.zenvetix.core.data.EventsData;

public class MigrationDBManager {

    /**
     * Drops entries in both stores whose JSON does not contain "ord": followed by their whole key.
     */
    public static void removeUnsyncEventsIfNecessary(){
        EventsData.removeUnsyncEvents();
        EventsData.removeUnsyncGlobalEvents();
    }

}
