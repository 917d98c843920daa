/*
 * Checks session start and finish through CoreInteractor. A finish either queues a SessionFinished
 * event at once or holds it as pending. A later start then either drops the pending finish and
 * keeps the session id, or queues it and gets a new id, depending on the inter-session time. The
 * ActivityController is kept so a test can pause and stop the game. queuedSessionFinishedEvents
 * counts SessionFinished events in the main queue, and isSessionFinishedPending checks EventsData
 * for the pending entry.
 */
package com.zenvetix.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.cymeza.zoo.UnityHost;
import com.unity3d.player.UnityPlayerNativeActivity;
import com.zenvetix.core.data.EventsData;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SessionTest {
    private ActivityController<UnityPlayerNativeActivity> game;

    @Before
    public void startGame() throws Exception {
        game = UnityHost.startGame();
    }

    /**
     * The count covers only the batch getNextEvents returns, which holds at most ten events.
     */
    private static int queuedSessionFinishedEvents() throws Exception {
        int count = 0;
        for (String event : CoreInteractor.getNextEvents()) {
            if (new JSONObject(event).getJSONObject("event_json").getString("evn").equals("SessionFinished")) {
                count++;
            }
        }
        return count;
    }

    private static boolean isSessionFinishedPending() {
        return EventsData.getPendingEvent("pendingSessionFinished") != null;
    }

    @Test
    public void finishSessionQueuesSessionFinishedAndEndsTheSession() throws Exception {
        // initCore(false) leaves automatic session management off, and in that mode a finish is
        // expected to queue SessionFinished straight away.
        UnityHost.initCore(false);
        assertFalse(CoreInteractor.isAutoSessionManagementEnabled());
        CoreInteractor.setCurrentToken("token");
        CoreInteractor.startSession();
        String sessionId = CoreInteractor.getSessionId();
        assertNotNull(sessionId);

        CoreInteractor.finishSession(false);

        JSONObject event = new JSONObject(CoreInteractor.getNextEvents()[0]);
        JSONObject eventJson = event.getJSONObject("event_json");
        assertEquals("SessionFinished", eventJson.getString("evn"));
        // The finished event carries the session id as cd.sid, a Duration in ed.i and the token
        // set before the start, and the session id is cleared afterwards.
        assertEquals(sessionId, eventJson.getJSONObject("cd").getString("sid"));
        assertTrue(eventJson.getJSONObject("ed").getJSONObject("i").has("Duration"));
        assertEquals("token", event.getString("current_token"));
        assertNull(CoreInteractor.getSessionId());
    }

    @Test
    public void aStartWithinTheInterSessionTimeDropsThePendingFinishAndContinues() throws Exception {
        // initCore(true) turns on automatic session management, under which a finish only leaves
        // SessionFinished pending.
        UnityHost.initCore(true);
        CoreInteractor.setInterSessionTime(30);
        CoreInteractor.startSession();
        String sessionId = CoreInteractor.getSessionId();

        CoreInteractor.finishSession(false);
        assertTrue(isSessionFinishedPending());
        // Restarting at once, well within an inter-session time of 30, drops the pending finish
        // without queuing it and keeps the same session id.
        CoreInteractor.startSession();

        assertFalse(isSessionFinishedPending());
        assertEquals(0, queuedSessionFinishedEvents());
        assertEquals(sessionId, CoreInteractor.getSessionId());
    }

    @Test
    public void aStartAfterTheInterSessionTimeQueuesThePendingFinishAndStartsAnew() throws Exception {
        UnityHost.initCore(true);
        CoreInteractor.setInterSessionTime(0);
        CoreInteractor.startSession();
        String sessionId = CoreInteractor.getSessionId();

        CoreInteractor.finishSession(false);
        // Sleeping 1100 ms puts the restart clearly past an inter-session time of 0, so the
        // pending finish is queued and a new session id is made.
        Thread.sleep(1100);
        CoreInteractor.startSession();

        assertEquals(1, queuedSessionFinishedEvents());
        assertNotNull(CoreInteractor.getSessionId());
        assertFalse(sessionId.equals(CoreInteractor.getSessionId()));
    }

    @Test
    public void aForcedFinishQueuesThePendingFinish() throws Exception {
        UnityHost.initCore(true);
        CoreInteractor.startSession();
        CoreInteractor.finishSession(false);
        assertEquals(0, queuedSessionFinishedEvents());

        // Passing true forces the pending finish into the queue, clears the pending entry and ends
        // the session.
        CoreInteractor.finishSession(true);

        assertEquals(1, queuedSessionFinishedEvents());
        assertFalse(isSessionFinishedPending());
        assertNull(CoreInteractor.getSessionId());
    }

    @Test
    public void withAutoSessionManagementPausingTheGameMakesThePendingFinish() throws Exception {
        UnityHost.initCore(true);
        assertTrue(CoreInteractor.isAutoSessionManagementEnabled());
        CoreInteractor.startSession();

        // Pausing the activity is expected to leave SessionFinished pending, and stopping it still
        // queues nothing.
        game.pause();

        assertTrue(isSessionFinishedPending());
        assertEquals(0, queuedSessionFinishedEvents());
        game.stop();
        assertEquals(0, queuedSessionFinishedEvents());
    }
}
