package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for Unity's player, which the game's engine provides at run time. It holds the game's
 * activity and, instead of delivering UnitySendMessage to a scene object, writes each message to
 * the Android log under the tag "Unity" as "gameObject.method(message)".
 */
public class UnityPlayer {
    public static final String LOG_TAG = "Unity";

    public static Activity currentActivity;

    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i(LOG_TAG, gameObject + "." + method + "(" + message + ")");
    }
}
