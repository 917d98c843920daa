/*
 * Exposes the core SDK to Unity through static methods that forward each call to CoreData,
 * SystemData, SessionManager, AnalyticsManager, ValidationManager or SystemUtils, mostly logging
 * the arguments or result through Logger. Apart from initSDK, setLogEnabled and setOsPlatform,
 * every method catches any exception, logs only its message and returns a fixed fallback: an empty
 * string, 0, false or an empty array, or nothing for void methods. The end of initialisation and
 * the purchase validation status come back through callbacks rather than return values. Both are
 * pushed to the Unity object named by unityObjectName with UnitySendMessage.
 */
package com.zenvetix.core;

import com.unity3d.player.UnityPlayer;
import com.zenvetix.core.data.CoreData;
import com.zenvetix.core.data.SystemData;
import com.zenvetix.core.library.LibraryApplication;
import com.zenvetix.core.managers.AnalyticsManager;
import com.zenvetix.core.managers.InitialiseManager;
import com.zenvetix.core.managers.MigrationDBManager;
import com.zenvetix.core.managers.SessionManager;
import com.zenvetix.core.managers.ValidationManager;
import com.zenvetix.core.utils.Logger;
import com.zenvetix.core.utils.SystemUtils;

/*
 * This class is wrapper for call core methods
 */
public class CoreInteractor {

    /**
     * Name of the Unity GameObject that receives the onInitFinished and
     * receivePurchaseValidationStatus messages. UnitySendMessage finds its target by this name, so
     * renaming the scene object requires changing this value.
     */
    private static String unityObjectName = "CoreInteractor";

    /**
     * Passes the app id, session mode, version strings and GPU type to InitialiseManager;
     * completion is reported through the callback rather than a return value. There is no
     * try/catch here, so an exception thrown by InitialiseManager.init reaches the caller instead
     * of being logged. The only message sent to Unity from this method is "success" from the
     * callback.
     */
    public static void initSDK(final short appId, final boolean isAutoSessionManagementEnabled, final String pluginVersion, final String clientVersion, final String gpuType) {
        Logger.i("initSDK : appId = " + appId + " : isAutoSessionManagementEnabled = " + isAutoSessionManagementEnabled + " : pluginVersion = " + pluginVersion + " : clientVersion = " + clientVersion + " : gpuType = " + gpuType);
        InitialiseManager.init(appId, isAutoSessionManagementEnabled, pluginVersion, clientVersion, gpuType, new InitialiseManager.Callback() {
            @Override
            public void onInitFinished() {
                Logger.i("onInitFinished()");
                // Runs before the Unity notification, so this step has returned by the time Unity
                // receives onInitFinished; an exception here would stop that message from being
                // sent.
                MigrationDBManager.removeUnsyncEventsIfNecessary();
                UnityPlayer.UnitySendMessage(unityObjectName, "onInitFinished", "success");
            }
        });
    }

    /**
     * Assigns the public static Logger.LOG_ENABLED field directly, with no exception handling and
     * no log line for the change itself.
     */
    public static void setLogEnabled(final boolean isLogEnabled) {
        Logger.LOG_ENABLED = isLogEnabled;
    }

    /**
     * Starts a session through SessionManager. Any exception is caught and only its message
     * logged, so a failed start looks like a successful one to the caller, which gets no return
     * value.
     */
    public static void startSession() {
        try {
            Logger.i("startSession");
            SessionManager.startSession();
        }
        catch (Exception e) {
            Logger.i("Exception = " + e.getMessage());
        }
    }

    /**
     * The flag is passed to SessionManager unchanged; as with startSession, an exception is logged
     * and not rethrown.
     */
    public static void finishSession(final boolean isInterSessionTimerDisabled) {
        try {
            Logger.i("finishSession : isInterSessionTimerDisabled = " + isInterSessionTimerDisabled);
            SessionManager.finishSession(isInterSessionTimerDisabled);
        } catch (Exception e) {
            Logger.i("Exception = " + e.getMessage());
        }
    }

    /**
     * Reads the stored mode from CoreData; if that throws, false is returned, which the caller
     * cannot tell apart from a stored false.
     */
    public static boolean isAutoSessionManagementEnabled() {
        try {
            boolean isAutoSessionManagementEnabled = CoreData.isAutoSessionManagementEnabled();
            Logger.i("isAutoSessionManagementEnabled = " + isAutoSessionManagementEnabled);
            return isAutoSessionManagementEnabled;
        } catch (Exception e) {
            Logger.i("Exception = " + e.getMessage());
        }
        return false;
    }

    /**
     * Stores the value in CoreData as given; nothing in this wrapper checks its range, so zero or
     * negative values are passed straight through.
     */
    public static void setInterSessionTime(final int interSessionTime) {
        try {
            Logger.i("setInterSessionTime : interSessionTime = " + interSessionTime);
            CoreData.setInterSessionTime(interSessionTime);
        } catch (Exception e) {
            Logger.i("Exception = " + e.getMessage());
        }
    }

    /**
     * The parameters arrive as one string and are logged under the label eventData. eventName,
     * eventParams and sendWithPreviousToken all go unchanged to
     * AnalyticsManager.createAndSaveEvent, and failures are only logged.
     */
    public static void saveEvent(final String eventName, final String eventParams, final boolean sendWithPreviousToken) {
        try {
            Logger.i("saveEvent : eventName = " + eventName + " : eventData = " + eventParams + " : sendWithPreviousToken = " + sendWithPreviousToken);
            AnalyticsManager.createAndSaveEvent(eventName, eventParams, sendWithPreviousToken);
        } catch (Exception e) {
            Logger.i("Exception = " + e.getMessage());
        }
    }

    /**
     * Returns whatever AnalyticsManager.getEventsFromQueue yields. On exception the method returns
     * a new empty array rather than null, so on that path the caller can iterate the result
     * directly; a null from the queue call itself would still be returned as is.
     */
    public static String[] getNextEvents() {
        try {
            String[] nextEvents = AnalyticsManager.getEventsFromQueue();
            Logger.i("getNextEvents", nextEvents);
            return nextEvents;
        }
        catch (Exception e) {
            Logger.i("Exception = " + e.getMessage());
        }
        return new String[]{};
    }

    /**
     * order is forwarded unchecked to AnalyticsManager.deleteEvent, and any exception that call
     * raises is logged and swallowed.
     */
    public static void deleteEvent(final int order) {
        try {
            Logger.i("deleteEvent : order = " + order);
            AnalyticsManager.deleteEvent(order);
        } catch (Exception e) {
            Logger.i("Exception = " + e.getMessage());
        }
    }

    /**
     * Same contract as getNextEvents but reads the separate global queue through
     * AnalyticsManager.getGlobalEventsFromQueue; the exception path again returns an empty array.
     */
    public static String[] getNextGlobalEvents() {
        try {
            String[] events = AnalyticsManager.getGlobalEventsFromQueue();
            Logger.i("getNextGlobalEvents", events);
            return events;
        }
        catch (Exception e) {
            Logger.i("Exception = " + e.getMessage());
        }
        return new String[]{};
    }

    /**
     * Deletes from the global queue by order, with the same unchecked forwarding as deleteEvent.
     */
    public static void deleteGlobalEvent(final int order) {
        try {
            Logger.i("deleteGlobalEvent : order = " + order);
            AnalyticsManager.deleteGlobalEvent(order);
        } catch (Exception e) {
            Logger.i("Exception = " + e.getMessage());
        }
    }

    /*
        init DATA
    */

    public static int getAppId() {
        // initSDK receives the app id as a short, while this getter returns an int. The value is
        // whatever CoreData.getAppId yields, and 0 is returned if that call throws.
        try {
            int appId = CoreData.getAppId();
            Logger.i("getAppId : appId = " + appId);
            return appId;
        } catch (Exception e) {
            Logger.i("Exception = " + e.getMessage());
        }
        return 0;
    }

    /**
     * Returns the session id held by CoreData, or an empty string if reading it throws.
     */
    public static String getSessionId() {
        try {
            String sessionId = CoreData.getSessionId();
            Logger.i("getSessionId : sessionId = " + sessionId);
            return sessionId;
        } catch (Exception e) {
            Logger.i("Exception = " + e.getMessage());
        }
        return "";
    }

    public static String getInstallUid() {
        try {
            String uid = CoreData.getInstallUid();
            Logger.i("getInstallUid : installUid = " + uid);
            return uid;
        } catch (Exception e) {
            Logger.i("Exception = " + e.getMessage());
        }
        return "";
    }

    /**
     * The value comes from CoreData.getAdvertiseId and is returned unchanged, or an empty string
     * on exception.
     */
    public static String getAdvertisingId() {
        try {
            String advertisingId = CoreData.getAdvertiseId();
            Logger.i("getAdvertisingId : advertiseId = " + advertisingId);
            return advertisingId;
        } catch (Exception e) {
            Logger.i("Exception = " + e.getMessage());
        }
        return "";
    }

    /**
     * The id is forwarded to CoreData.setGameUserId without any null or empty check in this
     * wrapper; it is written to the log in full first.
     */
    public static void setGameUserId(final String gameUserId) {
        try {
            Logger.i("setGameUserId : gameUserId = " + gameUserId);
            CoreData.setGameUserId(gameUserId);
        }
        catch (Exception e) {
            Logger.i("Exception = " + e.getMessage());
        }
    }

    public static String getGameUserId() {
        try {
            String gameUserId = CoreData.getGameUserId();
            Logger.i("getGameUserId : gameUserId = " + gameUserId);
            return gameUserId;
        }
        catch (Exception e) {
            Logger.i("Exception = " + e.getMessage());
        }
        return "";
    }

    public static String getBundleId() {
        try {
            String bundleId = CoreData.getBundleId();
            Logger.i("getBundleId : bundleId = " + bundleId);
            return bundleId;
        } catch (Exception e) {
            Logger.i("Exception = " + e.getMessage());
        }
        return "";
    }

    /**
     * Returns CoreData's flag; false is the fallback on exception, the same value as when the flag
     * is off.
     */
    public static boolean isLimitAdTracking() {
        try {
            boolean isLimitAdTracking = CoreData.isLimitAdTracking();
            Logger.i("isLimitAdTracking = " + isLimitAdTracking);
            return isLimitAdTracking;
        } catch (Exception e) {
            Logger.i("Exception = " + e.getMessage());
        }
        return false;
    }

    /**
     * The language string is stored as given; no format check happens in this wrapper.
     */
    public static void setLanguage(final String language) {
        try {
            Logger.i("setLanguage : language = " + language);
            CoreData.setLanguage(language);
        } catch (Exception e) {
            Logger.i("Exception = " + e.getMessage());
        }
    }

    public static String getLanguage() {
        try {
            String language = CoreData.getLanguage();

            Logger.i("setLanguage : language = " + language);
            return language;
        } catch (Exception e) {
            Logger.i("Exception = " + e.getMessage());
        }
        return "";
    }

    public static String getPluginVersion() {
        try {
            String version = CoreData.getPluginVersion();
            Logger.i("getPluginVersion : version = " + version);
            return version;
        } catch (Exception e) {
            Logger.i("Exception = " + e.getMessage());
        }
        return "";
    }

    public static String getCoreNativeVersion() {
        try {
            String version = CoreData.getCoreNativeVersion();
            Logger.i("getCoreNativeVersion : version = " + version);
            return version;
        } catch (Exception e) {
            Logger.i("Exception = " + e.getMessage());
        }
        return "";
    }

    public static String getClientVersion() {
        try {
            String version = CoreData.getClientVersion();
            Logger.i("getClientVersion : version = " + version);
            return version;
        } catch (Exception e) {
            Logger.i("Exception = " + e.getMessage());
        }
        return "";
    }

    /**
     * Reads the referrer through CoreData.getReferrer, not through ReferrerReceiver or
     * ReferrerApi. The result is returned as given, and an empty string replaces it only when the
     * call throws.
     */
    public static String getReferrer() {
        try {
            String referrer = CoreData.getReferrer();
            Logger.i("getReferrer : referrer = " + referrer);
            return referrer;
        } catch (Exception e) {
            Logger.i("Exception = " + e.getMessage());
        }
        return "";
    }

    /**
     * Writes ab and then abGroup as two separate CoreData calls. If setAbGroup throws after setAb
     * succeeded, the new ab stays stored alongside the previous group and the exception is only
     * logged; for example setAbInfo(3, 2) could leave ab 3 with the old group.
     */
    public static void setAbInfo(final int ab, final int abGroup) {
        try {
            Logger.i("setAbInfo : ab = " + ab + " : abGroup = " + abGroup);
            CoreData.setAb(ab);
            CoreData.setAbGroup(abGroup);
        } catch (Exception e) {
            Logger.i("Exception = " + e.getMessage());
        }
    }

    /**
     * Returns the stored ab value, with 0 as the fallback on exception; getAbGroup below does the
     * same for the group.
     */
    public static int getAb() {
        try {
            int ab = CoreData.getAb();
            Logger.i("getAb : ab = " + ab);
            return ab;
        } catch (Exception e) {
            Logger.i("Exception = " + e.getMessage());
        }
        return 0;
    }

    public static int getAbGroup() {
        try {
            int abGroup = CoreData.getAbGroup();
            Logger.i("getAbGroup : abGroup = " + abGroup);
            return abGroup;
        } catch (Exception e) {
            Logger.i("Exception = " + e.getMessage());
        }
        return 0;
    }

    /**
     * Stores the token through CoreData; the full token string is passed to Logger.i first.
     */
    public static void setCurrentToken(final String token) {
        try {
            Logger.i("setCurrentToken : token = " + token);
            CoreData.setCurrentToken(token);
        } catch (Exception e) {
            Logger.i("Exception = " + e.getMessage());
        }
    }

    public static String getCurrentToken() {
        try {
            String token = CoreData.getCurrentToken();
            Logger.i("getCurrentToken : token = " + token);
            return token;
        } catch (Exception e) {
            Logger.i("Exception = " + e.getMessage());
        }
        return "";
    }

    /**
     * Stores the previous token through CoreData, logging it in full, and swallows any exception.
     */
    public static void setPreviousToken(final String token) {
        try {
            Logger.i("setPreviousToken : token = " + token);
            CoreData.setPreviousToken(token);
        }
        catch (Exception e) {
            Logger.i("Exception = " + e.getMessage());
        }
    }

    public static String getPreviousToken() {
        try {
            String token = CoreData.getPreviousToken();
            Logger.i("getPreviousToken : token = " + token);
            return token;
        } catch (Exception e) {
            Logger.i("Exception = " + e.getMessage());
        }
        return "";
    }

    /*
        system data
    */

    public static String getDeviceId() {
        // The device getters below read SystemData instead of CoreData. Each returns SystemData's
        // value as is, with an empty string, 0 or false on exception.
        try {
            String deviceId = SystemData.getDeviceId();
            Logger.i("getDeviceId : id = " + deviceId);
            return deviceId;
        }
        catch (Exception e) {
            Logger.i("Exception = " + e.getMessage());
        }
        return "";
    }

    public static String getDeviceModel() {
        try {
            String deviceModel = SystemData.getDeviceModel();
            Logger.i("getDeviceModel : model = " + deviceModel);
            return deviceModel;
        }
        catch (Exception e) {
            Logger.i("Exception = " + e.getMessage());
        }
        return "";
    }

    public static String getDeviceManufacturer() {
        try {
            String manufacturer = SystemData.getDeviceManufacturer();
            Logger.i("getDeviceManufacturer : manufacturer = " + manufacturer);
            return manufacturer;
        } catch (Exception e) {
            Logger.i("Exception = " + e.getMessage());
        }
        return "";
    }

    public static String getDeviceCategory() {
        try {
            String category = SystemData.getDeviceCategory();
            Logger.i("getDeviceCategory() : category = " + category);
            return category;
        } catch (Exception e) {
            Logger.i("Exception = " + e.getMessage());
        }
        return "";
    }

    public static String getOsVersion() {
        try {
            String osVersion = SystemData.getOsVersion();
            Logger.i("getOsVersion : osVersion = " + osVersion);
            return osVersion;
        } catch (Exception e) {
            Logger.i("Exception = " + e.getMessage());
        }
        return "";
    }

    public static String getOpenGLVersion() {
        try {
            String openGLVersion = SystemData.getOpenGLVersion();
            Logger.i("getOpenGLVersion : openGLVersion = " + openGLVersion);
            return openGLVersion;
        } catch (Exception e) {
            Logger.i("Exception = " + e.getMessage());
        }
        return "";
    }

    /**
     * The battery level comes back as a String and is returned without parsing, so its format is
     * whatever SystemData produces.
     */
    public static String getBatteryLevel() {
        try {
            String batteryLevel = SystemData.getBatteryLevel();
            Logger.i("getBatteryLevel : batteryLevel = " + batteryLevel);
            return batteryLevel;
        } catch (Exception e) {
            Logger.i("Exception = " + e.getMessage());
        }
        return "";
    }

    /**
     * Storage sizes are also strings, passed through without conversion; getSpaceFree follows the
     * same pattern.
     */
    public static String getSpaceTotal() {
        try {
            String spaceTotal = SystemData.getSpaceTotal();
            Logger.i("getSpaceTotal : spaceTotal = " + spaceTotal);
            return spaceTotal;
        } catch (Exception e) {
            Logger.i("Exception = " + e.getMessage());
        }
        return "";
    }

    public static String getSpaceFree() {
        try {
            String spaceFree = SystemData.getSpaceFree();
            Logger.i("getSpaceFree : spaceFree = " + spaceFree);
            return spaceFree;
        } catch (Exception e) {
            Logger.i("Exception = " + e.getMessage());
        }
        return "";
    }

    /**
     * Screen dimensions are ints, and 0 is the fallback when SystemData throws. A 0 here means
     * either SystemData threw or it returned 0 itself.
     */
    public static int getScreenWidth() {
        try {
            int screenWidth = SystemData.getScreenWidth();
            Logger.i("getScreenWidth : screenWidth = " + screenWidth);
            return screenWidth;
        } catch (Exception e) {
            Logger.i("Exception = " + e.getMessage());
        }
        return 0;
    }

    public static int getScreenHeight() {
        try {
            int screenHeight = SystemData.getScreenHeight();
            Logger.i("getScreenHeight : screenHeight = " + screenHeight);
            return screenHeight;
        } catch (Exception e) {
            Logger.i("Exception = " + e.getMessage());
        }
        return 0;
    }

    public static String getScreenDpi() {
        try {
            String screenDpi = SystemData.getScreenDpi();
            Logger.i("getScreenDpi : screenDpi = " + screenDpi);
            return screenDpi;
        } catch (Exception e) {
            Logger.i("Exception = " + e.getMessage());
        }
        return "";
    }

    public static String getCpuModel() {
        try {
            String cpuModel = SystemData.getCpuModel();
            Logger.i("getCpuModel : cpuModel = " + cpuModel);
            return cpuModel;
        } catch (Exception e) {
            Logger.i("Exception = " + e.getMessage());
        }
        return "";
    }

    public static String getCpuMake() {
        try {
            String cpuMake = SystemData.getCpuMake();
            Logger.i("getCpuMake : cpuMake = " + cpuMake);
            return cpuMake;
        } catch (Exception e) {
            Logger.i("Exception = " + e.getMessage());
        }
        return "";
    }

    public static String getGpuType() {
        try {
            String gpuType = SystemData.getGpuType();
            Logger.i("getGpuType : gpuType = " + gpuType);
            return gpuType;
        } catch (Exception e) {
            Logger.i("Exception = " + e.getMessage());
        }
        return "";
    }

    /**
     * RAM is returned as an int from SystemData, with 0 on exception; its unit is whatever
     * SystemData uses.
     */
    public static int getDeviceRam() {
        try {
            int deviceRam = SystemData.getDeviceRam();
            Logger.i("getDeviceRam : deviceRam = " + deviceRam);
            return deviceRam;
        } catch (Exception e) {
            Logger.i("Exception = " + e.getMessage());
        }
        return 0;
    }

    public static int getOsPlatform() {
        try {
            int osPlatform = SystemData.getOsPlatform();
            Logger.i("getOsPlatform : osPlatform = " + osPlatform);
            return osPlatform;
        } catch (Exception e) {
            Logger.i("Exception = " + e.getMessage());
        }
        return 0;
    }

    /**
     * Writes the platform through SystemData.setOsPlatform with no try/catch, unlike the getter
     * above, so any exception from SystemData reaches the caller.
     */
    public static void setOsPlatform(final int osPlatform) {
        Logger.i("setOsPlatform : osPlatform = " + osPlatform);
        SystemData.setOsPlatform(osPlatform);
    }

    public static String getNetwork() {
        try {
            String network = SystemData.getNetwork();
            Logger.i("getOsPlatform : getNetwork() = " + network);
            return network;
        } catch (Exception e) {
            Logger.i("Exception = " + e.getMessage());
        }
        return "";
    }

    public static String getCarrier() {
        try {
            String carrier = SystemData.getCarrier();
            Logger.i("getCarrier : carrier = " + carrier);
            return carrier;
        } catch (Exception e) {
            Logger.i("Exception = " + e.getMessage());
        }
        return "";
    }

    public static String getOperator() {
        try {
            String operator = SystemData.getOperator();
            Logger.i("getOperator : operator = " + operator);
            return operator;
        } catch (Exception e) {
            Logger.i("Exception = " + e.getMessage());
        }
        return "";
    }

    public static String getMacAddress() {
        try {
            String macAddress = SystemData.getMacAddress();
            Logger.i("getMacAddress : macAddress = " + macAddress);
            return macAddress;
        } catch (Exception e) {
            Logger.i("Exception = " + e.getMessage());
        }
        return "";
    }

    /**
     * false is both the result SystemData gives when isWiFi is off and the fallback on exception.
     */
    public static boolean isWiFi() {
        try {
            boolean isWiFi = SystemData.isWiFi();
            Logger.i("isWiFi = " + isWiFi);
            return isWiFi;
        } catch (Exception e) {
            Logger.i("Exception = " + e.getMessage());
        }
        return false;
    }

    public static String getLocale() {
        try {
            String locale = SystemData.getLocale();
            Logger.i("getLocale = " + locale);
            return locale;
        } catch (Exception e) {
            Logger.i("Exception = " + e.getMessage());
        }
        return "";
    }

    public static String getCountry() {
        try {
            String country = SystemData.getCountry();
            Logger.i("getCountry = " + country);
            return country;
        } catch (Exception e) {
            Logger.i("Exception = " + e.getMessage());
        }
        return "";
    }

    /**
     * Checks the package with SystemUtils, using the context from
     * LibraryApplication.getInstance(). Any exception, including one raised while obtaining that
     * context, is logged and reported as false, so a failed check reads the same as an app that is
     * not installed.
     */
    public static boolean isAppInstalled(final String bundleId) {
        try {
            Logger.i("isAppInstalled : packageName = " + bundleId);
            return SystemUtils.isAppInstalled(LibraryApplication.getInstance().getContext(), bundleId);
        }
        catch (Exception e) {
            Logger.i("Exception = " + e.getMessage());
        }
        return false;
    }

    /**
     * Asks SystemUtils to open the package with the library's application context. If that throws,
     * the exception is logged and the caller gets no indication.
     */
    public static void openInstalledApp(final String bundleId) {
        try {
            Logger.i("openInstalledApp : packageName = " + bundleId);
            SystemUtils.openInstalledApp(LibraryApplication.getInstance().getContext(), bundleId);
        } catch (Exception e) {
            Logger.i("Exception = " + e.getMessage());
        }
    }

    /**
     * Hands the signed data and signature to ValidationManager and reports the outcome to Unity
     * from the listener, not as a return value. The message body is the purchase id, a newline,
     * then the ordinal of the status enum constant. For purchase id "p1" and the constant at
     * position 1 it is "p1\n1". Because the ordinal is sent, reordering or inserting
     * ValidationStatus constants changes the numbers Unity receives.
     */
    public static void validatePurchase(final String signedData, final String signature) {
        try {
            ValidationManager.validatePurchase(signedData, signature, new ValidationManager.ValidatePurchaseListener() {
                @Override
                public void onValidatePurchase(String purchaseId, ValidationManager.ValidationStatus status) {
                    try {
                        // status.ordinal() throws if status is null. That exception, or one from
                        // UnitySendMessage, is caught below, so nothing is sent to Unity for that
                        // result.
                        String statusString = purchaseId + "\n" + status.ordinal();
                        UnityPlayer.UnitySendMessage(unityObjectName, "receivePurchaseValidationStatus", statusString);
                        Logger.i("TEST 1 = " + statusString);
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                        Logger.i("TEST 2 = " + e.getMessage());
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            Logger.i("TEST 3 = " + e.getMessage());
        }
    }
}
