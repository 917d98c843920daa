/*
 * Checks which notification a Firebase data message posts under Robolectric. Each test starts a
 * new game through UnityHost and keeps its shadow notification manager. push builds a message from
 * alternating keys and values, passes it to the service the manifest declares, and requires
 * exactly one posted notification. The tests cover the id taken from _k, title and text, channel,
 * icon fallback, custom layouts, vibration and the tap action.
 */
package com.norbevik.localnotif;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cymeza.zoo.UnityHost;
import com.fenbenia.Notifications.R;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.unity3d.player.UnityPlayerNativeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {
    private Activity game;
    private NotificationManager manager;
    private ShadowNotificationManager notifications;

    /**
     * Runs before every test, so each test starts with a new game and no notifications.
     */
    @Before
    public void startGame() throws Exception {
        game = UnityHost.startGame().get();
        manager = game.getSystemService(NotificationManager.class);
        notifications = shadowOf(manager);
    }

    /** Delivers a Firebase data message of key, value pairs and returns the only notification posted. */
    private Notification push(String... data) throws ClassNotFoundException {
        RemoteMessage.Builder message = new RemoteMessage.Builder("zoo@gcm.googleapis.com");
        // Arguments are read in key, value pairs, so an odd count throws when i + 1 runs past the
        // end.
        for (int i = 0; i < data.length; i += 2) {
            message.addData(data[i], data[i + 1]);
        }
        UnityHost.declaredService(game, "com.google.firebase.MESSAGING_EVENT", FirebaseMessagingService.class).onMessageReceived(message.build());
        // Exactly one notification must be posted. Tests that push twice therefore cancel
        // everything in between.
        assertEquals(1, notifications.size());
        return notifications.getAllNotifications().get(0);
    }

    @Test
    public void aDataMessagePostsItsNotificationOnItsChannel() throws Exception {
        // _k "5" becomes notification id 5, which getNotification(5) confirms.
        Notification notification = push("_k", "5", "title", "Feeding time", "alert", "The lions are hungry", "_channel_id", "zoo");

        assertEquals(notification, notifications.getNotification(5));
        assertEquals("Feeding time", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("The lions are hungry", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("zoo", notification.getChannelId());
        assertNotNull(manager.getNotificationChannel("zoo"));
        assertEquals(R.drawable.small_icon, notification.getSmallIcon().getResId());
    }

    @Test
    public void aRefreshedTokenPostsNothing() throws Exception {
        // A token refresh on the declared instance-id service must post nothing.
        UnityHost.declaredService(game, "com.google.firebase.INSTANCE_ID_EVENT", FirebaseInstanceIdService.class).onTokenRefresh();

        assertEquals(0, notifications.size());
    }

    @Test
    public void withoutTitleTheAppNameIsShownAndANonNumericKeyGivesIdZero() throws Exception {
        // "five" is not a number, so the notification is expected under id 0, with the app's name
        // "Zoo" as its title.
        Notification notification = push("_k", "five", "alert", "Hello");

        assertEquals(notification, notifications.getNotification(0));
        assertEquals("Zoo", notification.extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void iconNamesAreTheAppsDrawablesAndUnknownOnesFallBack() throws Exception {
        assertEquals(R.drawable.default_icon, push("_k", "1", "icon", "default_icon").getSmallIcon().getResId());
        // Without cancelAll the first notification would still be posted, and push's check for a
        // single one would fail.
        manager.cancelAll();
        assertEquals(R.drawable.small_icon, push("_k", "1", "icon", "no_such_icon").getSmallIcon().getResId());
    }

    @Test
    public void useCustomLayoutTrueInAnyCaseFillsTheCustomLayouts() throws Exception {
        // "TRUE" in capitals turns custom layouts on. Only the title color is given, so the body
        // falls back to R.color.body_color.
        Notification notification = push("_k", "1", "title", "Feeding time", "alert", "Now", "_useCustomLayout", "TRUE",
                "_title_color", "#FF8800");

        assertEquals(R.layout.custom_small_notification, notification.contentView.getLayoutId());
        assertEquals(R.layout.custom_large_notification, notification.bigContentView.getLayoutId());
        // Inflating the small RemoteViews into a real view lets the test read the text, color and
        // images that were set.
        View view = notification.contentView.apply(game, new FrameLayout(game));
        TextView title = view.findViewById(R.id.content_title);
        TextView text = view.findViewById(R.id.content_text);
        assertEquals("Feeding time", title.getText().toString());
        assertEquals(Color.parseColor("#FF8800"), title.getCurrentTextColor());
        assertEquals("Now", text.getText().toString());
        assertEquals(game.getResources().getColor(R.color.body_color), text.getCurrentTextColor());
        assertNotNull(view.findViewById(R.id.small_icon));
        assertNotNull(view.findViewById(R.id.big_icon));
        assertNotNull(view.findViewById(R.id.app_background));
    }

    @Test
    public void anyOtherUseCustomLayoutGivesThePlainNotification() throws Exception {
        // "yes" is not read as true, so the plain notification with a large icon is expected.
        Notification notification = push("_k", "1", "title", "Feeding time", "_useCustomLayout", "yes");

        assertNull(notification.contentView);
        assertNull(notification.bigContentView);
        assertNotNull(notification.getLargeIcon());
    }

    @Test
    public void vibrationTrueInAnyCaseGivesThePatternAndAnythingElseNone() throws Exception {
        // Vibration "True" must give the pattern {0, 100, 0, 100}, and "no" must give {0}.
        assertArrayEquals(new long[]{0, 100, 0, 100}, push("_k", "1", "_vibration", "True").vibrate);
        manager.cancelAll();
        assertArrayEquals(new long[]{0}, push("_k", "1", "_vibration", "no").vibrate);
    }

    @Test
    public void aTapOpensTheUnityActivity() throws Exception {
        Notification notification = push("_k", "1", "title", "Feeding time");

        // The shadow exposes the intent saved in the pending intent, whose component must be the
        // Unity activity.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(UnityPlayerNativeActivity.class.getName(), tap.getComponent().getClassName());
        assertTrue(shadowOf(notification.contentIntent).isActivity());
    }
}
