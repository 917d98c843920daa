/*
 * Keeps the SDK's identity, session and versioning fields in LocalDB under short string keys and
 * assembles them into the JSON object attached to outgoing data. init stores the values passed in,
 * creates an install id if none is stored, records the package name, then starts two asynchronous
 * lookups: advertising info and install referrer. Both completions share a static counter, so the
 * caller's callback runs once both have reported. Getters read LocalDB on every call, so a value
 * set anywhere is seen by every later getter and by createCoreDataJson. Most storage keys match
 * the JSON keys used there.
 */
package com.zenvetix.core.data;

import android.content.Context;

import com.zenvetix.core.db.ConstantsDB;
import com.zenvetix.core.db.LocalDB;
import com.zenvetix.core.library.LibraryApplication;
import com.zenvetix.core.managers.InitialiseManager;
import com.zenvetix.core.utils.AdvertiseUtils;
import com.zenvetix.core.utils.Logger;
import com.zenvetix.core.utils.ReferrerUtils;
import com.zenvetix.core.utils.SystemUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class CoreData {

    /**
     * Counts finished asynchronous parts of init. init resets it to 0, so the first completion
     * only raises it to 1 and the second one fires the caller's callback.
     */
    private static int initAsyncPartsCounter;

    /**
     * Needs LibraryApplication to already hold a context, because setBundleId and both
     * asynchronous lookups read it. The short appId is widened to int for storage.
     */
    public static void init(short appId, boolean isAutoSessionManagementEnabled, String pluginVersion, String clientVersion, final InitialiseManager.Callback callback) {
        initAsyncPartsCounter = 0;
        setAppId(appId);
        setAutoSessionManagementEnabled(isAutoSessionManagementEnabled);
        setPluginVersion(pluginVersion);
        setClientVersion(clientVersion);
        generateInstallUidIfNecessary();
        setBundleId();

        // The callback fires once both asynchronous parts (advertise info and referrer) have finished
        updateAdvertiseInfo(new InitialiseManager.Callback() {
            @Override
            public void onInitFinished() {
                // Both anonymous callbacks are identical, so it does not matter which lookup
                // finishes first. Whichever reports second runs the caller's callback and then
                // logs the fields, which by then include the advertising id and referrer.
                if (initAsyncPartsCounter > 0) {
                    callback.onInitFinished();
                    logCoreData();
                } else {
                    initAsyncPartsCounter++;
                }
            }
        });

        updateReferrer(new InitialiseManager.Callback() {
            @Override
            public void onInitFinished() {
                if (initAsyncPartsCounter > 0) {
                    callback.onInitFinished();
                    logCoreData();
                } else {
                    initAsyncPartsCounter++;
                }
            }
        });
    }

    /**
     * Logs the tokens only as set or not set rather than their values; getLanguage called here may
     * also write the "en" default.
     */
    private static void logCoreData() {
        Logger.i("getAppId() = " + getAppId());
        Logger.i("isAutoSessionManagementEnabled() = " + isAutoSessionManagementEnabled());
        Logger.i("getSessionId() = " + getSessionId());
        Logger.i("getInstallUid() = " + getInstallUid());
        Logger.i("getAdvertiseId() = " + getAdvertiseId());
        Logger.i("getGameUserId() = " + getGameUserId());
        Logger.i("getBundleId() = " + getBundleId());
        Logger.i("isLimitAdTracking() = " + isLimitAdTracking());
        Logger.i("getLanguage() = " + getLanguage());
        Logger.i("getOrder() = " + getOrder());
        Logger.i("getPluginVersion() = " + getPluginVersion());
        Logger.i("getCoreNativeVersion() = " + getCoreNativeVersion());
        Logger.i("getClientVersion() = " + getClientVersion());
        Logger.i("getReferrer() = " + getReferrer());
        Logger.i("getAb() = " + getAb());
        Logger.i("getAbGroup() = " + getAbGroup());
        Logger.i("getCurrentToken() is set = " + (getCurrentToken() != null));
        Logger.i("getSessionToken() is set = " + (getSessionToken() != null));
    }

    /*App Id*/
    public static void setAppId(int appId) {
        // Stored under "app", the same key createCoreDataJson puts in the JSON.
        LocalDB.putInt("app", appId);
    }

    public static int getAppId() {
        return LocalDB.getInt("app");
    }
    /*App Id*/

    /*Auto Session Management*/
    private static void setAutoSessionManagementEnabled(boolean isAutoSessionManagementEnabled) {
        LocalDB.putBoolean("isAutoSessionManagementEnabled", isAutoSessionManagementEnabled);
    }

    public static boolean isAutoSessionManagementEnabled() {
        return LocalDB.getBoolean("isAutoSessionManagementEnabled");
    }
    /*Auto Session Management*/

    /*Session Id*/
    public static void setSessionId(String sessionId) {
        LocalDB.putString("sid", sessionId);
    }

    public static String getSessionId() {
        return LocalDB.getString("sid");
    }

    /**
     * Replaces any previous session id with a fresh random uid on every call.
     */
    public static void generateSessionId() {
        setSessionId(SystemUtils.generateRandomUid());
    }
    /*Session Id*/

    /*Install User Id*/
    private static void setInstallUid(String installUid) {
        LocalDB.putString("iid", installUid);
    }

    public static String getInstallUid() {
        return LocalDB.getString("iid");
    }

    /**
     * Creates a random id only when the stored one is null, so later init calls keep the existing
     * install id.
     */
    public static void generateInstallUidIfNecessary() {
        String installUid = getInstallUid();
        if (installUid == null) {
            setInstallUid(SystemUtils.generateRandomUid());
        }
    }
    /*Install User Id*/

    /*Advertise Id*/
    private static void updateAdvertiseInfo(final InitialiseManager.Callback callback) {
        Context context = LibraryApplication.getInstance().getContext();
        AdvertiseUtils.getAdvertiseInfo(context, new AdvertiseUtils.Callback() {
            @Override
            public void onSuccess(String advertiseId, boolean isLimitAdTracking) {
                CoreData.setAdvertiseId(advertiseId);
                CoreData.setLimitAdTracking(isLimitAdTracking);
                callback.onInitFinished();
            }

            @Override
            public void onFailure(String errorMessage) {
                Logger.i("Fail getting advertise id = " + errorMessage);
                callback.onInitFinished();
            }
        });
    }

    private static void setAdvertiseId(String advertiseId) {
        LocalDB.putString("aid", advertiseId);
    }

    public static String getAdvertiseId() {
        return LocalDB.getString("aid");
    }
    /*Advertise Id*/

    /*Game User Id*/

    public static void setGameUserId(String gameUserId) {
        LocalDB.putString("gid", gameUserId);
    }

    public static String getGameUserId() {
        return LocalDB.getString("gid");
    }
    /*Game User Id*/

    /*Bundle Id*/
    private static void setBundleId() {
        LocalDB.putString("bid", SystemUtils.getPackageName(LibraryApplication.getInstance().getContext()));
    }

    public static String getBundleId() {
        return LocalDB.getString("bid");
    }
    /*Bundle Id*/

    /*Limit Ad Tracking*/
    private static void setLimitAdTracking(boolean isLimitAdTracking) {
        LocalDB.putBoolean("lat", isLimitAdTracking);
    }

    public static boolean isLimitAdTracking() {
        return LocalDB.getBoolean("lat");
    }
    /*Limit Ad Tracking*/

    /*Language*/
    public static void setLanguage(String language) {
        LocalDB.putString("ln", language);
    }

    /**
     * When LocalDB hands back its DEFAULT_STRING_VALUE object itself, "en" is written back and
     * returned. The test compares references, so later reads return the stored "en".
     */
    public static String getLanguage() {
        String lang = LocalDB.getString("ln");
        if (lang == LocalDB.DEFAULT_STRING_VALUE) {
            setLanguage("en");
            lang = "en";
        }
        return lang;
    }
    /*Language*/

    /*Order*/
    private static void setOrder(int order) {
        LocalDB.putInt("ord", order);
    }

    public static int getOrder() {
        return LocalDB.getInt("ord");
    }

    /**
     * Reads "ord" fresh, adds one, stores the result and returns it. For example, stored 5 gives
     * 6. A stored 0, a negative value or Integer.MAX_VALUE gives 1, so the returned order is
     * always at least 1.
     */
    public static int generateNextOrder() {
        int order = LocalDB.getInt("ord");
        // Wraps back to 1 when unset or at Integer.MAX_VALUE
        if (order > 0 && order != Integer.MAX_VALUE) {
            order++;
        } else {
            order = 1;
        }
        setOrder(order);
        return order;
    }


    /*Order*/

    /*Plugin Version*/
    public static void setPluginVersion(String pluginVersion) {
        LocalDB.putString("pv", pluginVersion);
    }

    public static String getPluginVersion() {
        return LocalDB.getString("pv");
    }
    /*Plugin Version*/

    /*Core Native Version*/
    public static String getCoreNativeVersion() {
        // Comes from a compile-time constant, not LocalDB, so it is never stored or overwritten.
        return ConstantsDB.CORE_NATIVE_VERSION;
    }


    /*Core Native Version*/

    /*Client Version*/
    public static void setClientVersion(String clientVersion) {
        LocalDB.putString("cv", clientVersion);
    }

    public static String getClientVersion() {
        return LocalDB.getString("cv");
    }
    /*Client Version*/

    /*Referrer*/
    public static void updateReferrer(final InitialiseManager.Callback callback) {
        Context context = LibraryApplication.getInstance().getContext();
        ReferrerUtils.getReferrer(context, new ReferrerUtils.Callback() {
            @Override
            public void onSuccess(String referrer) {
                // A referrer starting with utm_source is stored as empty
                if (referrer.startsWith("utm_source=")) {
                    // For example, "utm_source=x&utm_medium=y" is stored as "". A referrer that
                    // only contains utm_source later on is kept as is.
                    referrer = "";
                }
                Logger.i("Referrer has been updated successfully = " + referrer);
                CoreData.setReferrer(referrer);
                callback.onInitFinished();
            }

            @Override
            public void onFailure(String error) {
                Logger.i("Fail getting referrer = " + error);
                callback.onInitFinished();
            }
        });
    }

    public static void setReferrer(String referrer) {
        LocalDB.putString("ref", referrer);
    }

    public static String getReferrer() {
        return LocalDB.getString("ref");
    }
    /*Referrer*/

    /*Ab Test*/
    public static void setAb(int ab) {
        LocalDB.putInt("ab", ab);
    }

    public static int getAb() {
        return LocalDB.getInt("ab");
    }
    /*Ab Test*/

    /*Ab Test Group*/
    public static void setAbGroup(int abGroup) {
        LocalDB.putInt("abg", abGroup);
    }

    public static int getAbGroup() {
        return LocalDB.getInt("abg");
    }
    /*Ab Test Group*/

    /*Current Token*/
    public static void setCurrentToken(String currentToken) {
        LocalDB.putString("current_token", currentToken);
    }

    public static String getCurrentToken() {
        return LocalDB.getString("current_token");
    }
    /*Current Token*/

    /*Start Session Time*/
    public static void setStartSessionTime(long sessionStartTime) {
        LocalDB.putLong("Start", sessionStartTime);
    }

    public static long getStartSessionTime() {
        return LocalDB.getLong("Start");
    }
    /*Start Session Time*/

    /*Finish Session Time*/
    public static void setFinishSessionTime(long sessionFinishTime) {
        LocalDB.putLong("finishSessionTime", sessionFinishTime);
    }

    public static long getFinishSessionTime() {
        return LocalDB.getLong("finishSessionTime");
    }
    /*Finish Session Time*/

    /*Session Time*/
    public static void setInterSessionTime(int sessionInterTime) {
        LocalDB.putInt("interSessionTime", sessionInterTime);
    }

    public static int getInterSessionTime() {
        return LocalDB.getInt("interSessionTime");
    }
    /*Session Time*/

    /*Session Token*/
    public static void setSessionToken(String sessionToken) {
        LocalDB.putString("session_token", sessionToken);
    }

    public static String getSessionToken() {
        return LocalDB.getString("session_token");
    }
    /*Session Token*/

    /*Previous Token*/
    public static void setPreviousToken(String previousToken) {
        LocalDB.putString("previous_token", previousToken);
    }

    public static String getPreviousToken() {
        return LocalDB.getString("previous_token");
    }
    /*Previous Token*/

    /*Core Json Data*/
    public static JSONObject createCoreDataJson(int order) {
        JSONObject json = new JSONObject();
        try {
            json.put("app", getAppId());
            json.put("sid", getSessionId());
            json.put("iid", getInstallUid());
            json.put("aid", getAdvertiseId());
            json.put("gid", getGameUserId());
            json.put("bid", getBundleId());
            json.put("lat", isLimitAdTracking());
            json.put("ln", getLanguage());
            json.put("ord", order);
            json.put("pv", getPluginVersion());
            json.put("cnv", getCoreNativeVersion());
            json.put("cv", getClientVersion());
            json.put("ref", getReferrer());
            // Both ids must be nonzero. For example, ab 3 with abg 0 adds neither key.
            if (getAb() != 0 && getAbGroup() != 0) {
                json.put("ab", getAb());
                json.put("abg", getAbGroup());
            }
        } catch (JSONException e) {
            Logger.i("Exception when creating coreDataJson = " + e);
            e.printStackTrace();
        }
        return json;
    }
    /*Core Json Data*/
}
