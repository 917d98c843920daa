/*
 * Checks the event queue and the global event queue through CoreInteractor. It covers the stored
 * shape of an event, empty data, batch size and order, which names also go to the global queue,
 * deletion by order, and pruning at init of entries whose stored ord differs from their key. Each
 * test starts the game and initialises the core. order() and name() pull the ord and evn fields
 * from a queued event's JSON.
 */
package com.zenvetix.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cymeza.zoo.UnityHost;
import com.zenvetix.core.db.events.EventsDB;
import com.zenvetix.core.db.events.GlobalEventsDB;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EventsTest {

    @Before
    public void startGameAndInit() throws Exception {
        UnityHost.startGame();
        UnityHost.initCore(false);
    }

    private static int order(String event) throws Exception {
        return new JSONObject(event).getInt("ord");
    }

    private static String name(String event) throws Exception {
        return new JSONObject(event).getJSONObject("event_json").getString("evn");
    }

    @Test
    public void aSavedEventIsQueuedWithItsDataUntilDeleted() throws Exception {
        CoreInteractor.saveEvent("Level", "{\"i\":{\"n\":1}}", false);

        String[] events = CoreInteractor.getNextEvents();
        assertEquals(1, events.length);
        // An event wraps its body in event_json: evn holds the name, ed the given data, sd system
        // data and cd core data, and cd repeats the outer ord.
        JSONObject eventJson = new JSONObject(events[0]).getJSONObject("event_json");
        assertEquals("Level", eventJson.getString("evn"));
        assertEquals(1, eventJson.getJSONObject("ed").getJSONObject("i").getInt("n"));
        assertEquals("gpu", eventJson.getJSONObject("sd").getString("gpu"));
        assertEquals(order(events[0]), eventJson.getJSONObject("cd").getInt("ord"));
        // A Level event is not expected in the global queue.
        assertEquals(0, CoreInteractor.getNextGlobalEvents().length);

        // An event is deleted by its ord value.
        CoreInteractor.deleteEvent(order(events[0]));
        assertEquals(0, CoreInteractor.getNextEvents().length);
    }

    @Test
    public void anEventWithoutDataIsStoredWithAnEmptyObject() throws Exception {
        CoreInteractor.saveEvent("Level", null, false);

        String[] events = CoreInteractor.getNextEvents();
        assertEquals(1, events.length);
        // Null data is stored as an empty JSON object rather than left out.
        assertEquals(0, new JSONObject(events[0]).getJSONObject("event_json").getJSONObject("ed").length());
    }

    @Test
    public void atMostTenEventsComeBackInNumericOrder() throws Exception {
        for (int i = 0; i < 12; i++) {
            CoreInteractor.saveEvent("Level", "{}", false);
        }

        // Twelve saves give ords 1 to 12, but only ten are returned, in ascending numeric order.
        // String order would put 10 right after 1.
        String[] events = CoreInteractor.getNextEvents();
        assertEquals(10, events.length);
        for (int i = 0; i < 10; i++) {
            assertEquals(i + 1, order(events[i]));
        }
    }

    @Test
    public void appOpenAndPurchaseAlsoGoToTheGlobalQueue() throws Exception {
        CoreInteractor.saveEvent("AppOpen", "{}", false);
        CoreInteractor.saveEvent("Level", "{}", false);
        CoreInteractor.saveEvent("Purchase", "{}", false);

        // AppOpen and Purchase go to both queues, so the main queue holds all three events and the
        // global queue holds two.
        assertEquals(3, CoreInteractor.getNextEvents().length);
        String[] global = CoreInteractor.getNextGlobalEvents();
        assertEquals(2, global.length);
        assertEquals("AppOpen", name(global[0]));
        assertEquals("Purchase", name(global[1]));

        // Deleting from the global queue leaves the main queue untouched, as the last assert
        // shows.
        CoreInteractor.deleteGlobalEvent(order(global[0]));
        global = CoreInteractor.getNextGlobalEvents();
        assertEquals(1, global.length);
        assertEquals("Purchase", name(global[0]));
        assertEquals(3, CoreInteractor.getNextEvents().length);
    }

    @Test
    public void initPrunesEventsWhoseOrderDoesNotMatchTheirKey() throws Exception {
        CoreInteractor.saveEvent("Purchase", "{}", false);
        // Entries stored under keys 7 and 8 carry ords 3 and 4, so neither key matches its ord.
        EventsDB.getInstance().addUpdate("7", "{\"ord\":3}");
        GlobalEventsDB.getInstance().addUpdate("8", "{\"ord\":4}");
        assertEquals(2, CoreInteractor.getNextEvents().length);

        // Re-initialising is expected to drop both mismatched entries and keep the Purchase event,
        // which has ord 1 in each queue.
        UnityHost.initCore(false);

        String[] events = CoreInteractor.getNextEvents();
        assertEquals(1, events.length);
        assertEquals("Purchase", name(events[0]));
        String[] global = CoreInteractor.getNextGlobalEvents();
        assertEquals(1, global.length);
        assertTrue(global[0].contains("\"ord\":1"));
    }
}
