/*
 * Holds the process-wide Context that the event stores read through getInstance, and listens to
 * Activity lifecycle callbacks. If no Context was set, getContext falls back to Unity's current
 * Activity and registers the callbacks at that point. When automatic session management is on,
 * pausing, stopping or destroying an Activity each ask SessionManager to finish the session
 * without forcing it.
 */
package com.zenvetix.core.library;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.unity3d.player.UnityPlayer;
import com.zenvetix.core.data.CoreData;
import com.zenvetix.core.managers.SessionManager;
import com.zenvetix.core.utils.Logger;

public class LibraryApplication implements Application.ActivityLifecycleCallbacks {
    private static LibraryApplication libraryApplication;
    private Context context;

    public static LibraryApplication getInstance(){
        if (libraryApplication == null) {
            libraryApplication = new LibraryApplication();
        }
        return libraryApplication;
    }

    public Context getContext() {
        // Only the first call made with no Context reaches the Unity fallback and the
        // registration. UnityPlayer.currentActivity must then be a non-null Activity for the cast
        // to work.
        if (context == null) {
            Logger.i("UnityPlayer.currentActivity");
            context = UnityPlayer.currentActivity;

            ((Activity)context).getApplication().registerActivityLifecycleCallbacks(this);
        }

        return context;
    }

    public void setContext(Context context) {
        // The cast requires an Activity. The callbacks are registered once, however often this runs.
        getInstance().context = context;

        ((Activity)context).getApplication().unregisterActivityLifecycleCallbacks(this);
        ((Activity)context).getApplication().registerActivityLifecycleCallbacks(this);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        Logger.i("onActivityCreated");
    }

    @Override
    public void onActivityStarted(Activity activity) {
        Logger.i("onActivityStarted");
    }

    @Override
    public void onActivityResumed(Activity activity) {
        Logger.i("onActivityResumed");
    }

    @Override
    public void onActivityPaused(Activity activity) {
        Logger.i("onActivityPaused");

        // Pause, stop and destroy often fire in a row. Only the first of them creates a pending
        // finish event, since finishSession returns early once one exists.
        if (CoreData.isAutoSessionManagementEnabled()) {
            SessionManager.finishSession(false);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        Logger.i("onActivityStopped");

        if (CoreData.isAutoSessionManagementEnabled()) {
            SessionManager.finishSession(false);
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        Logger.i("onActivitySaveInstanceState");
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        Logger.i("onActivityDestroyed");

        if (CoreData.isAutoSessionManagementEnabled()) {
            SessionManager.finishSession(false);
        }
    }
}
