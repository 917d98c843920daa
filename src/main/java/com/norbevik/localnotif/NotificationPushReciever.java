/*
 * Converts Firebase data messages into an Intent of notification extras. onMessageReceived reads
 * the message's data map and pulls each field through a stateless getter that maps one payload key
 * to a value, with fallbacks where lookup or parsing can fail. It then adds fixed flags and passes
 * the Intent straight to a new NotificationReciever's onReceive.
 */
package com.norbevik.localnotif;

import android.content.Intent;
import android.content.res.Resources;
import android.support.annotation.Nullable;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public class NotificationPushReciever extends FirebaseMessagingService {

    public NotificationPushReciever() {
        super();
    }

    /**
     * A missing "_k" or a non-numeric value makes parseInt throw, and the empty catch leaves the
     * default, so "42" gives 42 but "abc" gives 0.
     */
    public int getSystemId(Map<String,String> msgData) {
        int systemId = 0;

        try {
            systemId = Integer.parseInt(msgData.get("_k"));
        } catch (Exception ex) {}

        return systemId;
    }

    /**
     * Without a payload "title", falls back to this package's "app_name" string resource found by
     * name; if that lookup throws, null is returned.
     */
    public String getTitle(Map<String,String> msgData) {
        String title = msgData.get("title");
        if (title == null) {
            try
            {
                Resources resources = getResources();
                title = resources.getText(resources.getIdentifier("app_name", "string", getPackageName())).toString();
            } catch (Exception e) {
                //do nothing...
            }
        }

        return title;
    }

    /**
     * This and the other plain getters return null when their key is absent.
     */
    public String getBody(Map<String,String> msgData) {
        return msgData.get("alert");
    }

    @Nullable
    public String getLargeIcon(Map<String,String> msgData) {
        return msgData.get("_largeIcon");
    }

    @Nullable
    public String getSound(Map<String,String> msgData) {
        return msgData.get("sound");
    }

    @Nullable
    public String getBigPicture(Map<String,String> msgData) {
        return msgData.get("_banner");
    }

    public String getSmallIcon(Map<String,String> msgData) {
        return msgData.get("icon");
    }

    /**
     * A missing or empty "_vibration" gives {0}. parseBoolean ignores case, so "TRUE" gives {0,
     * 100, 0, 100}, while "yes" or "1" gives {0}.
     */
    public long[] getVibrationPatterns(Map<String,String> msgData) {
        long[] vibrationPatterns = {0};
        String vibration = msgData.get("_vibration");
        if (vibration != null && !vibration.isEmpty())
        {
            boolean isAllowVibration = Boolean.parseBoolean(vibration);
            if (isAllowVibration)
            {
                vibrationPatterns = new long[]{0, 100, 0, 100};
            } else {
                vibrationPatterns = new long[]{0};
            }
        }

        return vibrationPatterns;
    }

    public String getChannel(Map<String,String> msgData) {
        return msgData.get("_channel_id");
    }

    public String getBackground(Map<String,String> msgData) {
        return msgData.get("_background");
    }

    /**
     * Only a case-insensitive "true" yields true; a missing or empty value yields false.
     */
    public boolean getUseCustomLayout(Map<String,String> msgData)
    {
        String useCustomLayout = msgData.get("_useCustomLayout");

        boolean result = false;

        if (useCustomLayout != null && !useCustomLayout.isEmpty()) {
            result = Boolean.parseBoolean(useCustomLayout);
        }

        return result;
    }

    public String getTitleColor(Map<String,String> msgData) {

        return msgData.get("_title_color");
    }

    public String getBodyColor(Map<String,String> msgData) {
        return msgData.get("_body_color");
    }



    /**
     * The base handler runs first, and the Intent is built only when a data map is present.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        Logger.Log("RECEIVED MESSAGE FROM FIREBASE");

        Map<String,String> data = remoteMessage.getData();

        if (data != null)
        {
            Intent intent = new Intent(this, NotificationReciever.class);

            intent.putExtra("id",           getSystemId(data));
            intent.putExtra("title",        getTitle(data));
            intent.putExtra("title_color",        getTitleColor(data));
            intent.putExtra("body",         getBody(data));
            intent.putExtra("body_color",         getBodyColor(data));
            intent.putExtra("small_icon",   getSmallIcon(data));
            intent.putExtra("big_icon",   getLargeIcon(data));
            intent.putExtra("background",   getBackground(data));
            intent.putExtra("channel_id",   getChannel(data));
            intent.putExtra("use_custom_layout", getUseCustomLayout(data));
            // These extras are fixed rather than read from the payload; "when" is the arrival time
            // in epoch milliseconds.
            intent.putExtra("autocancel",   false);
            intent.putExtra("soundKey",     getSound(data));
            intent.putExtra("vibro",        getVibrationPatterns(data));
            intent.putExtra("when",         System.currentTimeMillis());
            intent.putExtra("alertOnce",    true);
            intent.putExtra("unity_class", "com.unity3d.player.UnityPlayerNativeActivity");

            // onReceive is called directly, not through a broadcast, on a fresh receiver with this
            // service as its context.
            NotificationReciever receiver = new NotificationReciever();
            receiver.onReceive(this, intent);
        }
    }
}
