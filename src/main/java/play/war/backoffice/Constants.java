/*
 * Collects fixed strings and numbers the SDK shares: endpoints, the SDK version, custom parameter
 * keys, platform ids, saved-state keys, delays and size limits. SDK_VERSION, CacheDirectory,
 * CurrentVersion and OrientationKey are not final, so any code can reassign them at run time.
 */
package play.war.backoffice;

/**
 * Constants
 */

public class Constants {
    public static final String INTERNAL_TAG = "backOfficeDebug";


    /**
     * Three of these four endpoints share one host and differ only in path.
     */
    public static final String HOST_NAME = "https://events.example/HandleEvent.php";
    public static final String NEW_HOST_NAME_POST = "https://events.example/Entry.php";

    public static final String HOST_NAME_POST = "https://events.example/Event.php";
    public static final String HOST_NAME_VALIDATE_PURCHASE = "https://validation.example/validateandroid.php";

    public static String SDK_VERSION = "2.2.2";
    public static String CacheDirectory = "bo-files";
    public static int CurrentVersion = 10400;
    public static String OrientationKey = "orientationKey";
    /**
     * Key names for custom parameters; the type labels cover String, Integer and Double values.
     */
    public static final String PARAMETER_NAME = "name";
    public static final String PARAMETER_TYPE = "type";
    public static final String PARAMETER_VALUE = "value";
    public static final String PARAMETER_TYPE_STRING = "String";
    public static final String PARAMETER_TYPE_INTEGER = "Integer";
    public static final String PARAMETER_TYPE_DOUBLE = "Double";
    public static final char PARAMETER_PREFIX = 'p';

    public static final int PLATFORM_ID_GOOGLE_PLAY = 1;
    public static final int PLATFORM_ID_AMAZON = 4;

    /**
     * Changing these keys would leave values saved under the old names unread.
     */
    public static final String SAVED_KEY_START_TIME = "startTime";
    public static final String SAVED_KEY_LAST_RUNNING_TIME = "lastRunningTime";
    public static final String SAVED_KEY_START_SYSTEM_TIME = "startSystemTime";

    public static final int MAX_DELAY_RESEND_EVENT = 100000;
    public static final int DELAY_RESEND_EVENT = 1000;
    public static final int DELAY_CHECK_SESSION_FOREGROUND = 2;

    /**
     * 10485760 equals 10 × 1024 × 1024, matching the 10 Mb note.
     */
    public static final int MAX_EVENT_FILE_SIZE = 10485760; // 10 Mb

    public static final int TIME_SWITCH_PAUSE = 30;
    public static final String SESSION_ID_SAVED = "sessionId";
    public static final String TAG = "backOffice";
    public static final String SUPPORT_URL = "https://support.example/api/v2";
}
