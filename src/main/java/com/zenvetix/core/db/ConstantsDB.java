/*
 * Holds the short string keys shared by LocalDB storage and the JSON the SDK builds, plus a few
 * event names and the numeric platform codes. The System Data keys serve twice: as
 * SharedPreferences keys in SystemData's cached getters and as field names in
 * createSystemDataJson. Renaming one therefore changes both the stored cache and the JSON output.
 * Changing a key's text also leaves values stored under the old text unreachable.
 */
package com.zenvetix.core.db;

public class ConstantsDB {

    public static final String CORE_DATA = "cd";
    public static final String ADVERTISING_ID = "aid";
    public static final String LIMIT_AD_TRACKING = "lat";
    public static final String LANGUAGE = "ln";
    public static final String APP_ID = "app";
    public static final String INSTALL_UID = "iid";
    public static final String BUNDLE_ID = "bid";
    public static final String REFERRER = "ref";
    public static final String LOG_STATE = "log_state";

    // Session
    public static final String SESSION_ID = "sid";
    public static final String CURRENT_TIMESTAMP = "tsc";
    public static final String GAME_USER_ID = "gid";

    /**
     * Unlike the abbreviated keys above, these session keys use full camel-case or snake-case
     * names.
     */
    public static final String SESSION_FINISH_TIME = "finishSessionTime";
    public static final String IS_AUTO_SESSION_MANAGEMENT_ENABLED = "isAutoSessionManagementEnabled";
    public static final String SESSION_TOKEN = "session_token";
    public static final String CURRENT_TOKEN = "current_token";
    public static final String PREVIOUS_TOKEN = "previous_token";
    public static final String INTER_SESSION_TIME = "interSessionTime";
    public static final String PENDING_SESSION_FINISHED = "pendingSessionFinished";
    public static final String NEED_TO_REMOVE_UNSYNC_EVENTS = "needToRemoveUnsyncEvents";

    // ab test
    public static final String AB = "ab";
    public static final String AB_GROUP = "abg";

    // Library
    public static final String STANDARD_EVENTS = "standard_events";
    public static final String GLOBAL_EVENTS = "global_events";
    public static final String EVENT_JSON = "event_json";
    public static final String EVENT_DATA_BODY = "event_data_body";

    /**
     * A language code value, not a storage key.
     */
    public static final String ENGLISH_LANGUAGE = "en";

    /**
     * System Data
     */
    public static final String DEVICE_ID = "did";
    public static final String DEVICE_MODEL = "dm";
    public static final String DEVICE_MANUFACTURER = "dmf";
    public static final String DEVICE_CATEGORY = "dc";
    public static final String OS_VERSION = "os";
    public static final String OPENGL_VERSION = "glv";
    public static final String BATTERY_LEVEL = "bat";
    public static final String SPACE_TOTAL = "spt";
    public static final String SPACE_FREE = "spf";
    public static final String SCREEN_WIDTH = "scw";
    public static final String SCREEN_HEIGHT = "sch";
    public static final String SCREEN_DPI = "scd";
    public static final String CPU_MODEL = "cpu";
    public static final String CPU_MAKE = "cpm";
    public static final String GPU_TYPE = "gpu";
    public static final String DEVICE_RAM = "ram";
    /**
     * OS_PLARTFORM is the key for the int platform code; SystemData stores PLATFORM_ANDROID under
     * it when nothing has been set.
     */
    public static final String OS_PLARTFORM = "pl";
    public static final String NETWORK = "net";
    public static final String CARRIER = "car";
    public static final String OPERATOR = "opr";
    public static final String MAC_ADRESS = "mac";
    public static final String IS_WIFI = "wifi";

    /**
     * Event JSON
     */
    public static final String APP_OPEN = "AppOpen";
    public static final String SYSTEM_DATA = "sd";
    public static final String EVENT_DATA = "ed";
    public static final String EVENT_TIMESTAMP = "tse";
    public static final String EVENT_NAME = "evn";

    public static final String CLIENT_VERSION = "cv";
    public static final String NATIVE_VERSION = "cnv";
    public static final String PLUGIN_VERSION = "pv";
    /**
     * Holds the key already wrapped in JSON quotes with a leading comma, the text ,"pv" as it
     * appears inside serialized JSON, unlike PLUGIN_VERSION, which is the bare key.
     */
    public static final String PLUGIN_VERSION_ABBR = ",\"pv\"";


    /**
     * A version string value rather than a key.
     */
    public static final String CORE_NATIVE_VERSION = "3.0.10";

    /**
     * Order database
     */
    public static final String ORDER = "ord";
    /**
     * Single-letter keys named after the string, integer and double data kinds.
     */
    public static final String STRING_DATA = "s";
    public static final String INTEGER_DATA = "i";
    public static final String DOUBLE_DATA = "d";
    /**
     * The key with JSON quotes and a trailing colon, the text "ord": as it appears in serialized
     * JSON.
     */
    public static final String ORDER_ABBR = "\"ord\":";

    /**
     * Standard events
     */
    public static final String PURCHASE = "Purchase";

    /**
     * Cross session duration tracking events
     */
    public static final String SESSION_FINISHED = "SessionFinished";
    /**
     * "Start" and "Duration" are field names, unlike SESSION_FINISHED, which is an event name.
     */
    public static final String SESSION_START_TIME = "Start";
    public static final String SESSION_DURATION = "Duration";

    /**
     * OS Platform
     */
    public static final int PLATFORM_ANDROID = 1;
    public static final int PLATFORM_AMAZON = 4;



}
