package com.cymeza.zoo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerNativeActivity;
import com.zenvetix.core.CoreInteractor;
import com.zenvetix.core.db.LocalDB;
import com.zenvetix.core.db.events.EventsDB;
import com.zenvetix.core.db.events.GlobalEventsDB;
import com.zenvetix.core.library.LibraryApplication;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Plays Unity's part under Robolectric: starts the game's activity in a fresh process state and
 * reads the messages that Unity received through UnityPlayer.UnitySendMessage.
 */
public final class UnityHost {
    private UnityHost() {
    }

    /**
     * Each Robolectric test is a new app process, so the plug-ins' singletons from an earlier test
     * are dropped before the game's activity starts.
     */
    public static ActivityController<UnityPlayerNativeActivity> startGame() throws ReflectiveOperationException {
        clearStatic(LibraryApplication.class, "libraryApplication");
        clearStatic(LocalDB.class, "localDB");
        clearStatic(EventsDB.class, "eventsDB");
        clearStatic(GlobalEventsDB.class, "globalEventsDB");
        return Robolectric.buildActivity(UnityPlayerNativeActivity.class).setup();
    }

    /** Unity's initSDK call, waiting for its onInitFinished; earlier messages are dropped. */
    public static void initCore(boolean isAutoSessionManagementEnabled) throws InterruptedException {
        ShadowLog.clear();
        CoreInteractor.initSDK((short) 1, isAutoSessionManagementEnabled, "1.0", "1.0", "gpu");
        awaitMessage("CoreInteractor.onInitFinished");
    }

    /** The only service that the manifest declares for the action, created as Android creates it. */
    public static <T extends Service> T declaredService(Context context, String action, Class<T> type) throws ClassNotFoundException {
        List<ResolveInfo> services = context.getPackageManager().queryIntentServices(new Intent(action).setPackage(context.getPackageName()), 0);
        assertEquals(1, services.size());
        return Robolectric.buildService(Class.forName(services.get(0).serviceInfo.name).asSubclass(type)).create().get();
    }

    private static void clearStatic(Class<?> owner, String name) throws ReflectiveOperationException {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    /** Every message Unity received so far, as "gameObject.method(message)". */
    public static List<String> messages() {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(UnityPlayer.LOG_TAG)) {
            messages.add(item.msg);
        }
        return messages;
    }

    /** Runs the main looper until Unity has received a message that starts with prefix. */
    public static String awaitMessage(String prefix) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            for (String message : messages()) {
                if (message.startsWith(prefix)) {
                    return message;
                }
            }
            Thread.sleep(10);
        }
        throw new AssertionError("Unity received no " + prefix + " message; it received " + messages());
    }
}
