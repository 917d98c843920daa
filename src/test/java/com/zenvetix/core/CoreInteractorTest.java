/*
 * Checks CoreInteractor's static settings, device, network and package getters, the core data
 * stamped on events, event order wrapping, the log switch and the external file database, each
 * against a game started under Robolectric. Most tests call init() first, which clears the shadow
 * log, starts the SDK with app id 42 and waits for Unity's success message. lastEvent() reads the
 * newest queued event. Robolectric shadows of the activity, package, memory, connectivity and
 * telephony services set the device state before the getters are read.
 */
package com.zenvetix.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;

import org.robolectric.RuntimeEnvironment;

import com.cymeza.zoo.PlayStore;
import com.cymeza.zoo.UnityHost;
import com.unity3d.player.UnityPlayerNativeActivity;
import com.zenvetix.core.db.ExternalFileDB;
import com.zenvetix.core.db.LocalDB;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowTelephonyManager;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class CoreInteractorTest {
    private Activity game;

    @Before
    public void startGame() throws Exception {
        game = UnityHost.startGame().get();
    }

    /**
     * Clearing the log first means any log check after init sees only lines written from here on.
     */
    private static void init() throws InterruptedException {
        ShadowLog.clear();
        // The three strings come back as plugin version, client version and GPU type in the first
        // test.
        CoreInteractor.initSDK((short) 42, false, "1.2", "3.4", "Adreno");
        assertEquals("CoreInteractor.onInitFinished(success)", UnityHost.awaitMessage("CoreInteractor.onInitFinished"));
    }

    private static JSONObject lastEvent() throws Exception {
        // An empty queue makes the index below -1 and throws ArrayIndexOutOfBoundsException, so
        // callers must have saved an event first.
        String[] events = CoreInteractor.getNextEvents();
        return new JSONObject(events[events.length - 1]);
    }

    @Test
    public void initStoresSettingsAndReportsSuccessWithoutPlayServicesOrPlayStore() throws Exception {
        init();

        assertEquals(42, CoreInteractor.getAppId());
        assertEquals("1.2", CoreInteractor.getPluginVersion());
        assertEquals("3.4", CoreInteractor.getClientVersion());
        assertEquals("Adreno", CoreInteractor.getGpuType());
        assertEquals("com.cymeza.zoo", CoreInteractor.getBundleId());
        // With no Play services in the test app, no advertising id is expected.
        assertNull(CoreInteractor.getAdvertisingId());
        String installUid = CoreInteractor.getInstallUid();
        // The install id is expected to be a run of digits, a dash, then 36 hex digits and dashes,
        // the length of a textual UUID.
        assertTrue(installUid, installUid.matches("\\d+-[0-9a-f-]{36}"));

        // A second init must reuse the stored install id rather than make a new one.
        init();
        assertEquals(installUid, CoreInteractor.getInstallUid());
    }

    @Test
    public void initStoresThePlayStoreReferrerAndBlanksAUtmSourceOne() throws Exception {
        PlayStore.install(RuntimeEnvironment.getApplication(), "gclid=abc");
        init();
        // A referrer without utm_source is kept as given.
        assertEquals("gclid=abc", CoreInteractor.getReferrer());

        PlayStore.install(RuntimeEnvironment.getApplication(), "utm_source=google&utm_medium=cpc");
        init();
        // A referrer carrying utm_source is expected to be stored as an empty string.
        assertEquals("", CoreInteractor.getReferrer());
    }

    @Test
    public void setLogEnabledSilencesTheCoreLog() {
        try {
            CoreInteractor.setLogEnabled(false);
            // getAppId is called only for the log line it writes; with logging off nothing appears
            // under the core's tag.
            CoreInteractor.getAppId();
            assertTrue(ShadowLog.getLogsForTag("[ZENVETIX_CORE_NATIVE]").isEmpty());

            CoreInteractor.setLogEnabled(true);
            CoreInteractor.getAppId();
            assertFalse(ShadowLog.getLogsForTag("[ZENVETIX_CORE_NATIVE]").isEmpty());
        } finally {
            // Logging is switched back on even when an assert fails, in case the setting outlives
            // this test.
            CoreInteractor.setLogEnabled(true);
        }
    }

    @Test
    public void coreDataSettersAreReadBackAndSentWithEachEvent() throws Exception {
        init();
        CoreInteractor.setGameUserId("player-7");
        CoreInteractor.setLanguage("de");
        CoreInteractor.setAbInfo(3, 2);
        CoreInteractor.setCurrentToken("current");
        CoreInteractor.setPreviousToken("previous");

        assertEquals("player-7", CoreInteractor.getGameUserId());
        assertEquals("de", CoreInteractor.getLanguage());
        assertEquals(3, CoreInteractor.getAb());
        assertEquals(2, CoreInteractor.getAbGroup());
        assertEquals("current", CoreInteractor.getCurrentToken());
        assertEquals("previous", CoreInteractor.getPreviousToken());
        assertEquals("3.0.10", CoreInteractor.getCoreNativeVersion());
        assertFalse(CoreInteractor.isLimitAdTracking());

        // With false, the event is stamped with the current token; its core data object "cd"
        // carries gid, ln, app, ab and abg.
        CoreInteractor.saveEvent("Level", "{}", false);
        JSONObject event = lastEvent();
        JSONObject coreData = event.getJSONObject("event_json").getJSONObject("cd");
        assertEquals("current", event.getString("current_token"));
        assertEquals("player-7", coreData.getString("gid"));
        assertEquals("de", coreData.getString("ln"));
        assertEquals(42, coreData.getInt("app"));
        assertEquals(3, coreData.getInt("ab"));
        assertEquals(2, coreData.getInt("abg"));

        // With true, the previous token is used as the event's current_token.
        CoreInteractor.saveEvent("Level", "{}", true);
        assertEquals("previous", lastEvent().getString("current_token"));
    }

    @Test
    public void languageDefaultsToEnglishAndAbIsSentOnlyWhenBothAreSet() throws Exception {
        init();
        assertEquals("en", CoreInteractor.getLanguage());

        // A group of 0 counts as unset, so neither ab nor abg is sent even though ab is 3.
        CoreInteractor.setAbInfo(3, 0);
        CoreInteractor.saveEvent("Level", "{}", false);
        JSONObject coreData = lastEvent().getJSONObject("event_json").getJSONObject("cd");
        assertFalse(coreData.has("ab"));
        assertFalse(coreData.has("abg"));
    }

    @Test
    public void eventOrderWrapsToOneAfterIntegerMaxValue() throws Exception {
        init();
        // Seeding the stored order at MAX_VALUE - 1 makes the first save take MAX_VALUE and the
        // next wrap to 1 instead of overflowing to a negative number. Because the queue comes back
        // in numeric order, the wrapped event is first.
        LocalDB.putInt("ord", Integer.MAX_VALUE - 1);
        CoreInteractor.saveEvent("Level", "{}", false);
        CoreInteractor.saveEvent("Level", "{}", false);

        String[] events = CoreInteractor.getNextEvents();
        assertEquals(1, new JSONObject(events[0]).getInt("ord"));
        assertEquals(Integer.MAX_VALUE, new JSONObject(events[1]).getInt("ord"));
    }

    @Test
    public void systemDataGettersReadTheDevice() {
        assertEquals(Build.MODEL, CoreInteractor.getDeviceModel());
        assertEquals(Build.MANUFACTURER, CoreInteractor.getDeviceManufacturer());
        assertEquals("Android " + Build.VERSION.RELEASE, CoreInteractor.getOsVersion());
        // Robolectric's default screen is expected to be classed as phone.
        assertEquals("phone", CoreInteractor.getDeviceCategory());
        assertEquals(game.getResources().getDisplayMetrics().widthPixels, CoreInteractor.getScreenWidth());
        assertTrue(CoreInteractor.getScreenHeight() > 0);
        assertEquals(Build.CPU_ABI, CoreInteractor.getCpuModel());
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // 3L << 30 bytes is 3 GiB, and reported in megabytes that is 3 × 1024 = 3072.
        memory.totalMem = 3L << 30;
        shadowOf(game.getSystemService(ActivityManager.class)).setMemoryInfo(memory);
        assertEquals(3072, CoreInteractor.getDeviceRam());
        // Total space is expected as digits with optional thousands commas and an optional KB or
        // MB suffix.
        assertTrue(CoreInteractor.getSpaceTotal().matches("[\\d,]+(KB|MB)?"));
        // These match Robolectric's default en_US locale.
        assertEquals("en_US", CoreInteractor.getLocale());
        assertEquals("US", CoreInteractor.getCountry());
    }

    @Test
    public void networkDataFollowsTheActiveNetworkAndTelephony() {
        // The active network the test starts with is expected to read as cellular and not as
        // Wi-Fi.
        assertEquals("cellular", CoreInteractor.getNetwork());
        assertFalse(CoreInteractor.isWiFi());

        ShadowConnectivityManager connectivity = shadowOf(game.getSystemService(ConnectivityManager.class));
        connectivity.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals("wifi", CoreInteractor.getNetwork());
        assertTrue(CoreInteractor.isWiFi());
        // With no active network at all, the network is reported as "none".
        connectivity.setActiveNetworkInfo(null);
        assertEquals("none", CoreInteractor.getNetwork());

        ShadowTelephonyManager telephony = shadowOf(game.getSystemService(TelephonyManager.class));
        // The carrier comes from the operator name and the operator from the numeric operator
        // code, each passed through unchanged.
        telephony.setNetworkOperatorName("Zoo Mobile");
        telephony.setNetworkOperator("310260");
        assertEquals("Zoo Mobile", CoreInteractor.getCarrier());
        assertEquals("310260", CoreInteractor.getOperator());
    }

    @Test
    public void osPlatformDefaultsToAndroidAndKeepsASetPlatform() {
        // The platform starts at 1, and setting 0 is treated as unset, so it falls back to 1.
        assertEquals(1, CoreInteractor.getOsPlatform());
        CoreInteractor.setOsPlatform(4);
        assertEquals(4, CoreInteractor.getOsPlatform());
        CoreInteractor.setOsPlatform(0);
        assertEquals(1, CoreInteractor.getOsPlatform());
    }

    @Test
    public void isAppInstalledAndOpenInstalledAppUseThePackageManager() {
        // The test app's own package counts as installed; an unknown package does not.
        assertTrue(CoreInteractor.isAppInstalled("com.cymeza.zoo"));
        assertFalse(CoreInteractor.isAppInstalled("com.example.missing"));

        CoreInteractor.openInstalledApp("com.cymeza.zoo");
        Intent started = shadowOf(game).getNextStartedActivity();
        // Opening the game's own package is expected to launch its Unity activity.
        assertEquals(UnityPlayerNativeActivity.class.getName(), started.getComponent().getClassName());

        CoreInteractor.openInstalledApp("com.example.missing");
        // For a package that is not installed, no activity is started.
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    @Test
    public void theExternalFileDbReportsAWriteThatFails() {
        // Both storage permissions are marked as granted in the package info, so the
        // WithPermissions methods go ahead instead of giving up.
        PackageInfo app = shadowOf(game.getPackageManager()).getInternalMutablePackageInfo(game.getPackageName());
        app.requestedPermissions = new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        app.requestedPermissionsFlags = new int[] {PackageInfo.REQUESTED_PERMISSION_GRANTED, PackageInfo.REQUESTED_PERMISSION_GRANTED};
        assertTrue(ExternalFileDB.addUpdateWithPermissions("iid", "a"));
        assertEquals("a", ExternalFileDB.getDataWithPermissions("iid"));

        // A folder where the database file was: the file can be neither read nor written.
        File file = new File(Environment.getExternalStorageDirectory(), ".external_core_sdk_db_folder/.external_core_sdk_main_file_db");
        // Replacing the database file with a folder of the same name makes the next write fail.
        assertTrue(file.delete() && file.mkdir());
        // The failed write is expected to be reported as false rather than thrown.
        assertFalse(ExternalFileDB.addUpdateWithPermissions("iid", "b"));
    }
}
