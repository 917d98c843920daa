/*
 * Tracks one session at a time through CoreData's session id, start time and token. Finishing
 * either queues a SessionFinished event and clears that state, or, under automatic management
 * without force, keeps the state and parks the event as pending. The next startSession settles a
 * pending finish first. If the inter-session time has passed, the event is queued and the state
 * cleared so a fresh session begins; otherwise the event is thrown away and the old session
 * continues.
 */
package com.zenvetix.core.managers;

import com.zenvetix.core.data.CoreData;
import com.zenvetix.core.utils.DateUtils;
import com.zenvetix.core.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class SessionManager {

    public static void startSession() {
        checkAndSaveOrDeletePendingFinishSessionEvent();

        // A session continued from a dropped pending finish keeps its id, so no new id is made and
        // its start time stays as it was.
        if (CoreData.getSessionId() == null){
            long startSessionTime = DateUtils.getCurrentTimeSeconds();
            CoreData.setStartSessionTime(startSessionTime);

            CoreData.generateSessionId();
            CoreData.setSessionToken(CoreData.getCurrentToken());

            Logger.i("start session : start time = " + startSessionTime + " : sessionId = " + CoreData.getSessionId() + " : sessionToken = " + CoreData.getSessionToken());
        }
    }

    public static void finishSession(boolean force) {
        String sessionId = CoreData.getSessionId();

        if (sessionId == null){
            Logger.i("There is no data about any session");
            return;
        }

        // A second non-forced call returns here without creating a new event. A forced call queues
        // the parked event, so its duration is the one taken at the earlier finish.
        if (AnalyticsManager.isExistPendingEvent("pendingSessionFinished")){
            Logger.i("Session finish event already have been created");

            if (force) {
                movePendingFinishSessionEventIntoQueue();
            }
            return;
        }

        long startSessionTime = CoreData.getStartSessionTime();
        long finishSessionTime = DateUtils.getCurrentTimeSeconds();

        // This duration only feeds the log lines; the event data works out its own.
        long duration = finishSessionTime - startSessionTime;

        // With auto session management the finish event stays pending so the session can be resumed
        if (CoreData.isAutoSessionManagementEnabled() && !force){
            Logger.i("Successfully session finish event have been pending : duration = " + duration + " : sessionId = " + sessionId + " : sessionToken = " + CoreData.getSessionToken());
            AnalyticsManager.createAndSavePendingEvent("pendingSessionFinished", "SessionFinished", createSessionFinishedEventData(), false);
            CoreData.setFinishSessionTime(finishSessionTime);

        } else {
            Logger.i("Successfully session finish event have been created : duration = " + duration + " : sessionId = " + sessionId + " : sessionToken = " + CoreData.getSessionToken());
            // The event is built before the start time is reset because its data reads that time;
            // resetting first would report Start 0.
            AnalyticsManager.createAndSaveEvent("SessionFinished", createSessionFinishedEventData(), false);
            CoreData.setSessionId(null);
            CoreData.setStartSessionTime(0L);
            CoreData.setSessionToken(null);
        }
    }

    private static void checkAndSaveOrDeletePendingFinishSessionEvent(){
        if (AnalyticsManager.isExistPendingEvent("pendingSessionFinished")){
            long finishSessionTime = CoreData.getFinishSessionTime();
            long checkTime = DateUtils.getCurrentTimeSeconds();

            // With a finish at 1000 and an inter-session time of 30, a start at 1020 drops the
            // pending event and resumes the session, while a start at 1031 queues the event. A
            // start at exactly 1030 still resumes.
            if (checkTime > (finishSessionTime + CoreData.getInterSessionTime())){
                movePendingFinishSessionEventIntoQueue();
            } else {
                AnalyticsManager.deletePendingEvent("pendingSessionFinished");
                Logger.i("Successfully continued session with session id = " + CoreData.getSessionId());
            }
        }
    }

    private static void movePendingFinishSessionEventIntoQueue() {
        Logger.i("Successfully save pending session finished event with session id = " + CoreData.getSessionId());
        AnalyticsManager.movePendingEventIntoQueue("pendingSessionFinished");

        CoreData.setSessionId(null);
        CoreData.setStartSessionTime(0L);
        CoreData.setSessionToken(null);
    }


    private static String createSessionFinishedEventData(){
        JSONObject sessionData = new JSONObject();
        JSONObject insideSessionData = new JSONObject();
        long startSessionTime = CoreData.getStartSessionTime();
        long duration = DateUtils.getCurrentTimeSeconds() - startSessionTime;
        try {
            sessionData.put("Start", startSessionTime);
            sessionData.put("Duration", duration);
            insideSessionData.put("i", sessionData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return insideSessionData.toString();
    }

}
