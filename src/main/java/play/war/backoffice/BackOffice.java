/*
 * Exposes the SDK to a game through static calls. appOpen builds the single instance, wires its
 * helpers and queues an initialization task, then an app-open task that also posts
 * onInitialize(true) to the main thread. Most later calls check for the instance and hand their
 * work to the same single-thread executor, so each one runs after initialization and after every
 * call submitted earlier. The referrer, tracker id and push token setters can start a delayed
 * settings update through a Timer, which feeds back into that executor. A few getters, setAbInfo
 * and setZenvetixId run directly on the caller's thread.
 */
package play.war.backoffice;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

import play.war.backoffice.net.requests.OrderId;
import play.war.backoffice.support.SupportManager;
import play.war.backoffice.utilities.ActivityFactory;
import play.war.backoffice.utilities.Configuration;
import play.war.backoffice.utilities.Log;
import play.war.backoffice.utilities.Migration;
import play.war.backoffice.utilities.ReferrerReceiver;
import play.war.backoffice.utilities.ValidatePurchase;

/**
 * Static facade over one lazily created instance. Most public entry points need that instance and
 * do nothing, or return a fallback, until appOpen has run. The exceptions are setListener,
 * setLogEnable, setAbInfo and setZenvetixId. Queued work runs on one single-thread executor, one
 * task at a time, in submission order.
 */
@SuppressWarnings("WeakerAccess")
public final class BackOffice {

    /**
     * Set from the first appOpen; later appOpen calls leave it as is and only update the app id
     * and game user id.
     */
    private Context context;

    /**
     * Null until initSDK has run, which appOpen does only for a non-null context; the null checks
     * below test exactly this.
     */
    private static BackOffice instance;

    /**
     * Static, so it can be set before appOpen; it is read when the app-open task runs, so a
     * listener set after that task has passed its check gets no onInitialize call.
     */
    private static BackOfficeListener listener;
    /**
     * Created lazily on the executor thread from the context's main looper, then reused by later
     * app-open tasks.
     */
    private Handler mainHandler;

    private OptionStorage optionStorage;
    private DeviceInfoHelper deviceInfoHelper;
    private EventSender eventSender;
    private EventController eventController;
    private ValidatePurchase validationPurchase;
    private SupportManager supportManager;

    /**
     * Becomes true at the end of the first queued task; getInstallUID reports not ready until
     * then.
     */
    private boolean initialized;

    /**
     * Public, static and writable by callers; it starts as GooglePlay.
     */
    public static AndroidStore store = AndroidStore.GooglePlay;

    /**
     * Created in the constructor; because it has one thread, helpers touched only from queued
     * tasks never see two tasks at once.
     */
    private ExecutorService service;

    /**
     * Replaces instance unconditionally, so a second call builds a new set of helpers and a new
     * executor.
     */
    public static void initSDK(final Context context, String appId, String gameUserId) {
        instance = new BackOffice(context, appId, gameUserId);
        instance.internalInit();
    }

    /**
     * Perform App Open
     *
     * @param context        Application Context
     * @param appId          Backoffice app id
     */
    public static void appOpen(final Context context, String appId) {
        Log.log("appOpen(Context context, String appId) = " + appId);
        // Passes null as gameUserId; on an instance that already exists, that null is written to
        // deviceInfoHelper and replaces any id set before.
        BackOffice.appOpen(context, appId, null);
    }


    /**
     * Perform App Open
     *
     * @param context        Application Context
     * @param appId          Backoffice app id
     * @param gameUserId     ID of user
     */
    public static synchronized void appOpen(final Context context, String appId, String gameUserId) {
        Log.log("[BackOfficeUnity][appOpen] : appID= "+appId+" gameUserId : "+gameUserId);

        if (context == null) {
            return;
        }

        // The first call builds everything; later calls only refresh the app id and game user id
        // and then send app open again.
        if (instance == null) {
            initSDK(context, appId, gameUserId);
        } else {
            instance.deviceInfoHelper.setAppId(appId);
            instance.deviceInfoHelper.setGameUserId(gameUserId);
        }

        // Queued after internalInit's task on the same executor, so the app-open event and the
        // onInitialize callback follow the completed initialization.
        instance.sendInitialize();
    }

    /**
     * Set listener
     *
     * @param listener Initialize listener
     */
    public static void setListener(BackOfficeListener listener) {
        BackOffice.listener = listener;
    }




    /**
     * Send Purchase event to Back Office
     *
     * @param price         sum of money (fiat or virtual currency)
     * @param currency      currency
     * @param productId     product name
     * @param transactionId transaction id
     * @param triggerId     trigger id (for events)
     * @param triggerSourceId trigger source id (for events)
     */
    public static void purchase(final double price, final String currency, final String productId, final String transactionId, final String triggerId, final String triggerSourceId) {
        // Without an instance the purchase is dropped after a warning; it is not kept for later.
        if (instance == null) {
            Log.warning("[BackOffice][purchase] Error: before sending an event, you need to call the method \"appOpen\"");
            return;
        }

        instance.service.submit(new Runnable() {
            @Override
            public void run() {
                // externalValidate runs on the executor thread before the event is handed over,
                // the same order sendEvent and the settings update use.
                SessionManager.getInstance().externalValidate();
                instance.eventSender.purchase(price, currency, productId, transactionId, triggerId, triggerSourceId);
            }
        });
    }

    /**
     * This method validates Google Play In-App Purchase.
     *
     * @param originJson json request
     * @param signature  base64 signature
     * @param listener   listen result
     */
    public static void validatePurchase(final String originJson, final String signature, final ValidatePurchaseListener listener) {
        try {
            if (instance == null) {
                Log.warning("[BackOffice][validatePurchase] Error: before validation, you need to call the method \"appOpen\"");
                return;
            }

            instance.service.submit(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Checked inside the task, so a null listener still takes a queued task
                        // and produces only a log line.
                        if (listener == null) {
                            Log.warning("[BackOffice][validatePurchase] Error, listener is null!");
                            return;
                        }

                        JSONObject json = new JSONObject(originJson);
                        // JSON without orderId is reported as NotValid with a null order id; text
                        // that cannot be parsed throws in the constructor and lands in the inner
                        // catch, where the listener is not called.
                        if (!json.has("orderId")) {
                            Log.warning("[BackOffice][validatePurchase] Error, originJson hasn't orderId key!");
                            listener.onValidatePurchase(null, ValidationStatus.NotValid);
                            return;
                        }
                        String orderId = json.getString("orderId");

                        if (originJson == null) {
                            Log.warning("[BackOffice][validatePurchase] Error, listener is null!");
                            listener.onValidatePurchase(orderId, ValidationStatus.NotValid);
                            return;
                        }

                        // A null signature is rejected with the parsed order id before
                        // internalValidatePurchase is reached.
                        if (signature == null) {
                            Log.warning("[BackOffice][validatePurchase] Error, signature is null!");
                            listener.onValidatePurchase(orderId, ValidationStatus.NotValid);
                            return;
                        }

                        // internalValidatePurchase parses originJson a second time for the order
                        // id and passes listener on to ValidatePurchase.
                        instance.internalValidatePurchase(originJson, signature, listener);

                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.warning("[BackOffice][validatePurchase] Exception!");
                    }
                }
            });
        } catch (Exception e) {
            // This outer catch only sees failures from submit itself; errors inside the task are
            // handled by the inner catch.
            e.printStackTrace();
            Log.warning("[BackOffice][validatePurchase] Exception!");
        }
    }

    /**
     * Set Game User ID
     * When Game User ID changed to another we automatic send Event with App Open. When no Game User ID was set before, the queued events are sent
     *
     * @param gameUserId game user id
     */
    public static void setGameUserId(final String gameUserId) {
        Log.log("setGameUserId = " + gameUserId);
        if (instance == null) {
            Log.warning("[BackOffice][setGameUserId] Error: you need to call the method \"appOpen\"");
            return;
        }

        instance.service.submit(new Runnable() {
            @Override
            public void run() {
                // A null id is ignored entirely, leaving the stored id and the session untouched.
                if (gameUserId == null) {
                    return;
                }

                // Three cases. With no stored id (null or empty), the new id is taken and queued
                // events are flushed. With a different id, compared ignoring case, the session
                // stops, the user switches, app open is sent and the session restarts. With the
                // same id nothing happens. For example, a stored "Player1" and a new "player1"
                // count as the same user, so no app open is sent.
                if(instance.deviceInfoHelper.getGameUserId() == null || instance.deviceInfoHelper.getGameUserId().isEmpty()){
                    instance.deviceInfoHelper.setGameUserId(gameUserId);
                    //отправка текущей накопленной очереди событий
                    instance.eventController.trySendEvent();
                }else if (!instance.deviceInfoHelper.getGameUserId().equalsIgnoreCase(gameUserId)) {
                    //stop save timer
                    SessionManager.getInstance().stop();
                    //change user to new
                    instance.deviceInfoHelper.setGameUserId(gameUserId);
                    //send appOpen
                    instance.eventSender.sendAppOpen();
                    //clear saved timer and start new one
                    SessionManager.getInstance().restart();
                }
            }
        });
    }

    /**
     * Set Language In Game
     *
     * @param language in game
     */
    public static void setLanguageInGame(final String language) {
        if (instance == null) {
            Log.warning("[BackOffice][setLanguageInGame] Error: you need to call the method \"appOpen\"");
            return;
        }

        try {
            instance.service.submit(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Null is skipped, so Configuration is not touched; the same holds for the
                        // Facebook setters below.
                        if (language != null) {
                            Configuration.getInstance().setLanguageInGame(language);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Set Facebook Id
     *
     * @param facebookId id Facebook
     */
    public static void setFacebookId(final String facebookId) {
        if (instance == null) {
            Log.warning("[BackOffice][setFacebookId] Error: you need to call the method \"appOpen\"");
            return ;
        }


        try {
            instance.service.submit(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (facebookId != null) {
                            Configuration.getInstance().setFacebookId(facebookId);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Set Facebook Token
     *
     * @param facebookToken Facebook token
     */
    public static void setFacebookToken(final String facebookToken){
        if (instance == null) {
            Log.warning("[BackOffice][setFacebookToken] Error: you need to call the method \"appOpen\"");
            return ;
        }


        try {
            instance.service.submit(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (facebookToken != null) {
                            Configuration.getInstance().setFacebookToken(facebookToken);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });


        } catch (Exception e) {
            e.printStackTrace();
        }
    }





    /**
     * Set referrer
     *
     * @param referrer referrer
     */
    public static void setReferrer(final String referrer) {
        if (instance == null) {
            Log.warning("[BackOffice][setReferrer] Error: you need to call the method \"appOpen\"");
            return;
        }

        instance.service.submit(new Runnable() {
            @Override
            public void run() {
                // A settings update is scheduled only when ReferrerReceiver.setReferrer returns
                // true; otherwise nothing is sent.
                if (ReferrerReceiver.setReferrer(instance.context, referrer)) {
                    instance.sendUpdateSettings();
                }
            }
        });
    }

    /**
     * Set tracker id
     *
     * @param trackerId tracker id
     */
    public static void setTrackerId(final String trackerId) {
        if (instance == null) {
            Log.warning("[BackOffice][setTrackerId] Error: you need to call the method \"appOpen\"");
            return;
        }

        instance.service.submit(new Runnable() {
            @Override
            public void run() {
                // The same pattern as setReferrer: the update is scheduled only when
                // optionStorage.setTrackerId returns true.
                if (instance.optionStorage.setTrackerId(trackerId)) {
                    instance.sendUpdateSettings();
                }
            }
        });
    }

    /**
     * Works like setTrackerId but for the push token; there is no null check here, so token
     * reaches optionStorage as given.
     */
    public static void setPushToken(final String token){
        if (instance == null){
            Log.warning("[BackOffice][setPushToken] Error: you need to call the method \"appOpen\"");
            return;
        }

        instance.service.submit(new Runnable() {
            @Override
            public void run() {
                if (instance.optionStorage.setPushToken(token)) {
                    instance.sendUpdateSettings();
                }
            }
        });
    }

    /**
     * Sends the event with null params.
     */
    public static void sendEvent(final String eventName){
        sendEvent(eventName, null);
    }

    /**
     * Send Custom Event with using custom parameters
     *
     * @param eventName event name
     * @param params    event parameters
     */
    public static void sendEvent(final String eventName, final CustomParams params) {
        // Events sent before appOpen are dropped with a warning, not buffered.
        if (instance == null) {
            Log.warning("[BackOffice][sendEvent] Error: before sending an event, you need to call the method \"appOpen\"");
            return;
        }

        Log.log("send custom event = " + eventName);
        instance.service.submit(new Runnable() {
            @Override
            public void run() {
                SessionManager.getInstance().externalValidate();
                instance.eventSender.sendEvent(eventName, params);
            }
        });
    }


    /**
     * Set log enable or not
     *
     * @param enableLogs - flag to enable(disable) logs
     */
    public static void setLogEnable(boolean enableLogs) {
        // A static flag on Log, so it takes effect before appOpen and applies to every later log
        // call.
        Log.enableLogs = enableLogs;
    }

    /**
     * Get Install UID
     *
     * @return Install UID
     */
    public static String getInstallUID() {
        // Instead of an id, this can return one of three fixed strings: sdk_is_not_initialized
        // before appOpen, sdk_is_not_ready until the init task has finished, and error_in_sdk when
        // the lookup throws. Callers must not treat these as real ids.
        try {
            if (instance == null) {
                Log.warning("[BackOffice][getInstallUID] Error: you need to call the method \"appOpen\"");
                return "sdk_is_not_initialized";
            }

            if (!isInitialized()) {
                return "sdk_is_not_ready";
            }

            return instance.deviceInfoHelper.installUID();
        } catch (Exception e) {
            e.printStackTrace();
            return "error_in_sdk";
        }
    }

    /**
     * True only after the first queued task has set initialized; false before appOpen or on any
     * exception.
     */
    public static boolean isInitialized() {
        try {
            if (instance == null) {
                return false;
            }

            return instance.initialized;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }


    /**
     *
     * Initialize Support
     *
     */
    public static void initSupport() {
        // Support calls are queued like events, so initSupport runs after initialization and
        // before any showFAQ or showCreateTicket submitted later.
        if (instance == null) {
            Log.warning("[BackOffice][initSupport] Error: you need to call the method \"appOpen\"");
            return;
        }

        instance.service.submit(new Runnable() {
            @Override
            public void run() {
                instance.supportManager.initSupport();
            }
        });
    }

    /**
     * Show FAQ Support
     */
    public static void showFAQ() {
        if (instance == null) {
            Log.warning("[BackOffice][showFAQ] Error: you need to call the method \"appOpen\"");
            return;
        }

        instance.service.submit(new Runnable() {
            @Override
            public void run() {
                instance.supportManager.showSupport();
            }
        });
    }

    /**
     * Show Create Ticket Support
     */
    public static void showCreateTicket() {
        if (instance == null) {
            Log.warning("[BackOffice][show\u0421reateTicket] Error: you need to call the method \"appOpen\"");
            return;
        }

        instance.service.submit(new Runnable() {
            @Override
            public void run() {
                instance.supportManager.showCreateTicket();
            }
        });
    }

    /**
     * Runs on the caller's thread, not on the executor, so it can be asked before a queued
     * initSupport has run; any exception yields false.
     */
    public static boolean isReadyFAQ(){
        try {
            if (instance == null) {
                Log.warning("[BackOffice][isReadyFAQ] Error: you need to call the method \"appOpen\"");
                return false;
            }

            return instance.supportManager.isReady();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }




    /**
     * The order of construction matters: Configuration and ActivityFactory are initialized and
     * Migration is run first; DeviceInfoHelper then needs optionStorage, and EventSender and
     * SupportManager in turn need deviceInfoHelper.
     */
    private BackOffice(Context context, String appId, String gameUserId) {
        this.context = context;
        service = Executors.newSingleThreadExecutor();

        ActivityFactory.getInstance().initialize(context);

        Configuration.getInstance().initialize(context);

        new Migration().migrate(context);

        eventController = new EventController();

        optionStorage = new OptionStorage(context);
        deviceInfoHelper = new DeviceInfoHelper(context, optionStorage, appId, gameUserId);
        eventSender = new EventSender(deviceInfoHelper, eventController);
        validationPurchase = new ValidatePurchase();
        supportManager = new SupportManager(context, deviceInfoHelper);

        // Points the SessionManager singleton at this instance's sender, which is what
        // externalValidate, stop and restart in queued tasks go through; a later initSDK replaces
        // it.
        SessionManager.getInstance().setEventSender(eventSender);
    }

    /**
     * The setup work runs on the executor, not on the caller; initialized turns true only after
     * deviceInfoHelper, eventController and OrderId are set up.
     */
    private void internalInit() {
        service.submit(new Runnable() {
            @Override
            public void run() {
                deviceInfoHelper.initialize();
                // eventController.initialize receives deviceInfoHelper, so it must run after
                // deviceInfoHelper.initialize.
                eventController.initialize(context, deviceInfoHelper);

                OrderId.initialize(context);

                initialized = true;
            }
        });
    }

    /**
     * Reached from validatePurchase's task after the orderId and signature checks. A null context
     * or deviceInfoHelper is reported as NotValid; any other exception is only printed, and
     * listener is then not called.
     */
    public void internalValidatePurchase(String originJson, String signature, final ValidatePurchaseListener listener) {
        try {
            JSONObject json = new JSONObject(originJson);
            final String orderId = json.getString("orderId");

            if (context == null) {
                Log.warning("[BackOffice][validatePurchase] Error, context is null!");
                listener.onValidatePurchase(orderId, ValidationStatus.NotValid);
                return;
            }

            if (deviceInfoHelper == null) {
                listener.onValidatePurchase(orderId, ValidationStatus.NotValid);
                Log.warning("[BackOffice][validatePurchase] Error, deviceInfoHelper is null!");
                return;
            }

            validationPurchase.validatePurchase(deviceInfoHelper, orderId, originJson, signature, listener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Queued once per appOpen call, so every appOpen sends its own app-open event and its own
     * onInitialize(true).
     */
    private void sendInitialize() {
        service.submit(new Runnable() {
            @Override
            public void run() {
                SessionManager.getInstance().appOpen(context, deviceInfoHelper.clientPackageName());
                eventSender.sendAppOpen();

                try {
                    if (listener != null) {
                        if (mainHandler == null) {
                            // Bound to the main looper, so onInitialize runs on the UI thread
                            // rather than on the executor.
                            mainHandler = new Handler(context.getMainLooper());
                        }

                        Runnable initializeRunnable = new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // The callback always receives true; no path here calls it
                                    // with false.
                                    listener.onInitialize(true);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        };

                        mainHandler.post(initializeRunnable);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Each call makes its own Timer that fires after 2000 ms and then queues the update on the
     * executor. Calls are not merged, so setting the referrer and the tracker id in quick
     * succession sends two updates.
     */
    private void sendUpdateSettings() {
        try {
            final Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // The Timer's thread ends after this one task.
                    timer.cancel();
                    service.submit(new Runnable() {
                        @Override
                        public void run() {
                            SessionManager.getInstance().externalValidate();
                            eventSender.sendUpdateSettings();
                        }
                    });
                }
            }, 2000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null before appOpen, without a warning.
     */
    public static DeviceInfoHelper getDeviceInfoHelper(){
        if (instance != null)
            return instance.deviceInfoHelper;
        return null;
    }

    /**
     * Get device id
     *
     * @return device id
     */
    public static String getDeviceId() {
        // An empty string is returned both when instance is null and when the lookup throws; the
        // same appOpen warning is logged in both cases.
        String value = "";
        try {
            value = instance.deviceInfoHelper.deviceId();
        } catch (Exception e) {
            Log.warning("[BackOffice][getDeviceId] Error: you need to call the method \"appOpen\""); }
        return value;
    }

    /**
     * Get advertise id
     *
     * @return advertise id
     */
    public static String getAdvertiseId() {
        String value = "";
        try {
            value = instance.deviceInfoHelper.advertisingId();
        } catch (Exception e) {
            Log.warning("[BackOffice][getAdvertiseId] Error: you need to call the method \"appOpen\""); }
        return value;
    }

    /**
     * Returns false before appOpen or on any error from the lookup.
     */
    public static boolean isAppInstalled(String packageName) {
        boolean status = false;
        try {
            status = instance.deviceInfoHelper.isAppInstalled(packageName);
        } catch (Exception e) {
            Log.warning("[BackOffice][isAppInstalled] Error: you need to call the method \"appOpen\""); }
        return status;
    }

    /**
     * Any exception, including the one from a null instance, is logged with the same appOpen
     * warning; no value reports the failure to the caller.
     */
    public static void openInstalledApp(String packageName) {
        try {
            Intent launchIntent = instance.context.getPackageManager().getLaunchIntentForPackage(packageName);
            instance.context.startActivity(launchIntent);
        } catch (Exception e) {
            Log.warning("[BackOffice][openInstalledApp] Error: you need to call the method \"appOpen\""); }
    }

    /**
     * Needs no instance, because Configuration is a separate singleton, so ab_group and ab can be
     * set before appOpen.
     */
    public static void setAbInfo(int ab_group, int ab){
        try {
            Configuration.getInstance().setAbInfo(ab_group, ab);
        } catch (Exception e) {
            Log.warning("[BackOffice][setAbInfo] Error: you need to call the method \"appOpen\"");
        }
    }

    /**
     * Also goes straight to Configuration on the caller's thread, without checking for an
     * instance.
     */
    public static void setZenvetixId(long zenvetixId) {
        try {
            Configuration.getInstance().setZenvetixId(zenvetixId);
        } catch (Exception e) {
            Log.warning("[BackOffice][setZenvetixId] Error: you need to call the method \"appOpen\"");
        }
    }
}
