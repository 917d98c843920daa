/*
 * Builds and posts one notification from the extras of a received broadcast. onReceive resolves
 * resource names through getResourceId, creates the channel on Android 8 and later, and sets a tap
 * action that opens the class named by unity_class. It then either fills two custom layouts
 * through createCustomView and getColor or sets a plain large icon. The notification is posted
 * under the id extra, so a later broadcast with the same id replaces it.
 */
package com.norbevik.localnotif;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.widget.RemoteViews;

import com.fenbenia.Notifications.R;

/**
 * Posts the notification that the extras of the intent describe. Icons, sound and background are
 * named resources of the app; a missing or unknown icon or background falls back to R's default.
 */
public class NotificationReciever extends BroadcastReceiver {

    /**
     * This channel is used when channel_id is missing or empty.
     */
    private static final String DEFAULT_CHANNEL_ID = "default";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Without an id extra the id is 0. The id serves both as the notification id and as the
        // request code of the tap intent.
        int id = intent.getIntExtra("id", 0);
        String title = intent.getStringExtra("title");
        String body = intent.getStringExtra("body");
        String channelId = intent.getStringExtra("channel_id");
        boolean useCustomLayout = intent.getBooleanExtra("use_custom_layout", false);
        // vibro is null when the extra is absent, and it is passed on as null.
        long[] vibro = intent.getLongArrayExtra("vibro");
        String unityClass = intent.getStringExtra("unity_class");

        Logger.Log("NOTIFICATION " + id + " : " + title + " : " + body);

        Resources res = context.getResources();
        String packageName = context.getPackageName();
        int smallIcon = getResourceId(context, intent.getStringExtra("small_icon"), "drawable", R.drawable.small_icon);
        int bigIcon = getResourceId(context, intent.getStringExtra("big_icon"), "drawable", R.drawable.default_icon);
        int background = getResourceId(context, intent.getStringExtra("background"), "drawable", R.drawable.background);
        // A default of 0 stands for no sound resource. soundUri then stays null, and the builder
        // falls back to the default sound.
        int sound = getResourceId(context, intent.getStringExtra("soundKey"), "raw", 0);
        Uri soundUri = sound != 0 ? Uri.parse("android.resource://" + packageName + "/" + sound) : null;

        if (channelId == null || channelId.isEmpty()) {
            channelId = DEFAULT_CHANNEL_ID;
        }

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel must exist before a notification is posted on it
            NotificationChannel channel = new NotificationChannel(channelId, channelId, NotificationManager.IMPORTANCE_DEFAULT);
            channel.setVibrationPattern(vibro);
            if (soundUri != null) {
                channel.setSound(soundUri, Notification.AUDIO_ATTRIBUTES_DEFAULT);
            }
            notificationManager.createNotificationChannel(channel);
            builder = new Notification.Builder(context, channelId);
        } else {
            builder = new Notification.Builder(context);
        }

        // A tap opens the Unity activity
        Intent openIntent = new Intent();
        openIntent.setClassName(context, unityClass);
        // Because the request code is the notification id, FLAG_UPDATE_CURRENT refreshes the
        // pending intent of the same id rather than adding another. FLAG_IMMUTABLE is added only
        // from API 23, where it exists.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        PendingIntent contentIntent = PendingIntent.getActivity(context, id, openIntent, flags);

        // When the when extra is missing, the current time is used as the notification time.
        builder.setSmallIcon(smallIcon)
                .setContentTitle(title)
                .setContentText(body)
                .setContentIntent(contentIntent)
                .setAutoCancel(intent.getBooleanExtra("autocancel", false))
                .setWhen(intent.getLongExtra("when", System.currentTimeMillis()))
                .setOnlyAlertOnce(intent.getBooleanExtra("alertOnce", false))
                .setVibrate(vibro);

        if (soundUri != null) {
            builder.setSound(soundUri);
        } else {
            builder.setDefaults(Notification.DEFAULT_SOUND);
        }

        // largeView is kept outside the branch because before API 24 it is attached only after
        // build.
        RemoteViews largeView = null;
        if (useCustomLayout) {
            int titleColor = getColor(res, intent.getStringExtra("title_color"), R.color.title_color);
            int bodyColor = getColor(res, intent.getStringExtra("body_color"), R.color.body_color);
            // Both views get the same texts, colors and images, and only their layouts differ.
            RemoteViews smallView = createCustomView(packageName, R.layout.custom_small_notification, title, titleColor, body, bodyColor, smallIcon, bigIcon, background);
            largeView = createCustomView(packageName, R.layout.custom_large_notification, title, titleColor, body, bodyColor, smallIcon, bigIcon, background);
            // From API 24 the builder sets both custom views. Older versions set the small one
            // here and the large one after build.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                builder.setCustomContentView(smallView).setCustomBigContentView(largeView);
            } else {
                builder.setContent(smallView);
            }
        } else {
            // Without custom layouts, the big icon resource is decoded into a bitmap for the large
            // icon.
            builder.setLargeIcon(BitmapFactory.decodeResource(res, bigIcon));
        }

        Notification notification = builder.build();
        if (largeView != null && Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            notification.bigContentView = largeView;
        }
        notificationManager.notify(id, notification);
    }

    /**
     * Each layout must contain the views content_title, content_text, small_icon, big_icon and
     * app_background, since they are set by these ids.
     */
    private static RemoteViews createCustomView(String packageName, int layout, String title, int titleColor, String body, int bodyColor, int smallIcon, int bigIcon, int background) {
        RemoteViews view = new RemoteViews(packageName, layout);
        view.setTextViewText(R.id.content_title, title);
        view.setTextColor(R.id.content_title, titleColor);
        view.setTextViewText(R.id.content_text, body);
        view.setTextColor(R.id.content_text, bodyColor);
        view.setImageViewResource(R.id.small_icon, smallIcon);
        view.setImageViewResource(R.id.big_icon, bigIcon);
        view.setImageViewResource(R.id.app_background, background);
        return view;
    }

    /**
     * The app's resource of that name and type, or defaultId when the name is missing or unknown
     */
    private static int getResourceId(Context context, String name, String type, int defaultId) {
        // A null or empty name skips the lookup and returns the default.
        if (name == null || name.isEmpty()) {
            return defaultId;
        }
        // getIdentifier returns 0 for a name it doesn't find, and that case also yields the
        // default.
        int id = context.getResources().getIdentifier(name, type, context.getPackageName());
        return id != 0 ? id : defaultId;
    }

    /**
     * A color such as "#FF8800", or the color resource when the text is missing or no color
     */
    private static int getColor(Resources res, String color, int defaultColor) {
        // A null color goes straight to the default. Text that Color.parseColor rejects, such as
        // "bad", is logged and also falls back to the color resource.
        if (color != null) {
            try {
                return Color.parseColor(color);
            } catch (IllegalArgumentException e) {
                Logger.Log("Wrong color = " + color);
            }
        }
        return res.getColor(defaultColor);
    }
}
