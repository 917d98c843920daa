/*
 * Holds the fixed key strings used to name event and device fields; the class only declares public
 * static final String constants, so their values are inlined wherever they are referenced. Most
 * keys share the bo_ prefix, but the session timing keys and the purchase keys below do not.
 */
package play.war.backoffice;

public class ArgumentConstants {
    /**
     * Renaming a constant only changes Java code, while changing its string value changes the key
     * itself.
     */
    public static final String INSTALL_UID = "bo_InstallUID";
    public static final String CLIENT_TIMESTAMP = "bo_Timestamp";
    public static final String LANGUAGE = "bo_Language";
    public static final String LIMIT_AD_TRACKING = "bo_LimitAdTracking";
    public static final String CLIENT_VERSION = "bo_ClientVersion";
    public static final String GPU_TYPE = "bo_GpuType";
    public static final String BUNDLE_ID = "bo_BundleId";
    public static final String OS_VERSION = "bo_OSVersion";
    public static final String DEVICE_NAME = "bo_DeviceName";
    public static final String PLATFORM_ID = "bo_PlatformId";
    public static final String RAM_SIZE = "bo_RamSize";
    public static final String MAC_ADRESS = "bo_MACAdress";
    public static final String PUSH_TOKEN = "bo_PushToken";
    public static final String DEVICE_ID = "bo_DeviceId";
    public static final String ADVERTISING_ID = "bo_AdvertisingId";
    public static final String REFERRER = "bo_Referrer";
    public static final String TRACKER_ID = "bo_TrackerId";
    public static final String EVENT_NAME = "bo_Name";
    public static final String SESSION_ID = "bo_SessionId";
    public static final String CLIENT_TIME = "bo_ClientTime";
    public static final String AB_GROUP = "bo_ABGrp";
    public static final String AB = "bo_AB";
    public static final String DIMENSION_X = "bo_DimensionX";
    public static final String DIMENSION_Y = "bo_DimensionY";
    public static final String APP_ID = "bo_AppId";
    public static final String SDK_VERSION = "bo_SDKVersion";
    public static final String GAME_USER_ID = "bo_GameUserId";
    public static final String RANDOM_UID = "bo_RandomUID";
    public static final String ZENVETIX_ID = "bo_ZenvetixID";
    /**
     * Start and Duration carry no bo_ prefix, unlike the keys above.
     */
    public static final String START_SESSION_TIME = "Start";
    public static final String SESSION_TIME_DURATION = "Duration";
    public static final String HASH_SUM = "bo_HashSum";

    /**
     * These six unprefixed keys match by name the currency, price, product, transaction, trigger
     * and trigger-source arguments that BackOffice.purchase accepts.
     */
    public static final String CURRENCY = "Currency";
    public static final String AMOUNT = "Amount";
    public static final String PRODUCT_ID = "ProductId";
    public static final String TRANSACTION_ID = "TransactionId";
    public static final String TRIGGER_ID = "TriggerId";
    public static final String TRIGGER_SOURCE_ID = "TriggerSourceId";


    public static final String ORDER = "bo_Order";
}
