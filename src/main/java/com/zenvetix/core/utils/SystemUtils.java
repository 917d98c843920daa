/*
 * Gathers device facts for the caller: identifiers, OpenGL ES version, battery charge, storage,
 * screen size and density, CPU and RAM details, installed apps and a phone-or-tablet guess. The
 * methods share no state, and several pick between newer and older Android APIs by SDK level. Many
 * turn failures into fallback values such as 0, "-1", null or an "Unavailable" string instead of
 * throwing. Storage sizes are formatted by adaptMemorySize, and getDeviceCategory requires its
 * Context to be an Activity.
 */
package com.zenvetix.core.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.FeatureInfo;
import android.graphics.Point;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Device utils
 */

public class SystemUtils {

    /**
     * Get Device Id of client
     *
     * @param context
     * @return String deviceId
     */
    public static String getDeviceId(Context context) {
        try {
            // ANDROID_ID is read from secure settings; any exception yields the placeholder string
            // below.
            return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            Logger.i("Exception = " + e.getMessage());
            return "Unavailable deviceId";
        }
    }


    /**
     * OpenGL ES version supported by the device
     *
     * @param context
     * @return String OpenGL version
     */
    public static String getOpenGLVersion(Context context) {
        String openGLVersion = "1";
        FeatureInfo[] features = context.getPackageManager().getSystemAvailableFeatures();
        if (features != null && features.length > 0) {
            for (FeatureInfo feature : features) {
                // The GL ES entry in the feature list is the one with a null name and a nonzero
                // reqGlEsVersion, and getGlEsVersion formats it like "3.0"; if no entry matches,
                // the default "1" is returned.
                if (feature.name == null)
                    if (feature.reqGlEsVersion != 0) {
                        openGLVersion = feature.getGlEsVersion();
                        break; // found
                    }
            }
        }
        return openGLVersion;
    }

    /**
     * Battery charge
     *
     * @param context
     * @return String battery charge
     */
    public static String getBatteryPercentage(Context context) {

        // Registering a null receiver for this sticky broadcast just returns the last battery
        // intent, without subscribing to later updates.
        Intent batteryStatus = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

        int level = batteryStatus != null ? batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1) : -1;
        int scale = batteryStatus != null ? batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1) : -1;

        // Without the battery broadcast the charge is unknown, reported as "-1".
        if (level < 0 || scale <= 0) {
            return "-1";
        }

        // Float division, then truncation: level 45 of scale 100 gives "45", and level 1 of scale
        // 3 gives 0.333, then "33".
        float batteryPct = level / (float) scale;

        return String.valueOf((int) (batteryPct * 100));
    }

    /**
     * Internal storage total
     *
     * @return String StorageTotal
     */
    public static String getTotalInternalMemorySize() {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize;
        long totalBlocks;
        // The long-returning StatFs getters exist only from API 18, so older devices use the int
        // versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            blockSize = stat.getBlockSizeLong();
            totalBlocks = stat.getBlockCountLong();
        } else {
            blockSize = stat.getBlockSize();
            totalBlocks = stat.getBlockCount();
        }
        // Block count times block size in bytes: 4,000,000 blocks of 4096 bytes is 16,384,000,000
        // bytes, which adaptMemorySize formats as "15,625MB".
        long memSize = totalBlocks * blockSize;
        return adaptMemorySize(memSize);
    }

    /**
     * Internal storage free
     *
     * @return String StorageFree
     */
    public static String getAvailableInternalMemorySize() {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize;
        long availableBlocks;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            blockSize = stat.getBlockSizeLong();
            availableBlocks = stat.getAvailableBlocksLong();
        } else {
            blockSize = stat.getBlockSize();
            availableBlocks = stat.getAvailableBlocks();
        }
        // Counts only the blocks available to apps, which can be fewer than the free blocks on the
        // file system.
        long freeSize = availableBlocks * blockSize;
        return adaptMemorySize(freeSize);
    }

    /**
     * Screen width
     *
     * @param context
     * @return screen width
     */
    public static int getScreenWidth(Context context) {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // getMetrics reports the app's usable display area, which can exclude system bars, unlike
        // the real size used for height on API 17 and later.
        windowManager.getDefaultDisplay().getMetrics(displaymetrics);
        return displaymetrics.widthPixels;

    }

    /**
     * Screen height
     *
     * @param context
     * @return screen height
     */
    public static int getScreenHeight(Context context) {
        try {
            WindowManager w = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Point point = new Point();
            // From API 17 the real size includes system decorations, so the height can exceed what
            // getMetrics reports on older versions; any failure returns 0.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                w.getDefaultDisplay().getRealSize(point);
                return point.y;
            } else {
                DisplayMetrics displayMetrics = new DisplayMetrics();
                w.getDefaultDisplay().getMetrics(displayMetrics);
                return displayMetrics.heightPixels;
            }
        } catch (Exception e) {
            Logger.i("Exception = " + e.getMessage());
            return 0;
        }
    }

    /**
     * Screen density
     *
     * @param context
     * @return String - screen density
     */
    public static String getScreenDensity(Context context) {
        // This is the rounded horizontal physical dots per inch, not the density scale factor or
        // bucket.
        int dens = Math.round(context.getResources().getDisplayMetrics().xdpi);
        return String.valueOf(dens);
    }

    /**
     * CPU model
     *
     * @return String CPU model
     */
    public static String getCPUModel() {
        try {
            // Returns the primary ABI from Build, not a processor model name.
            return Build.CPU_ABI;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * CPU make
     *
     * @return CPU make
     */
    public static String getCPUMake() {
        Map<String, String> cpuInfo;
        try {
            cpuInfo = getCPUInfo();

            // Keys come from getCPUInfo, so only a line whose key is exactly "Hardware" matches; a
            // read failure propagates here and gives null.
            for (String key : cpuInfo.keySet()) {
                if (key.equals("Hardware")) {
                    return cpuInfo.get(key);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // null when no "Hardware" line exists or the file cannot be read.
        return null;
    }

    /**
     * Read /proc/cpuinfo
     *
     * @return map cpu info
     * @throws IOException
     */
    private static Map<String, String> getCPUInfo() throws IOException {
        // Each line is split on colons, and the key is trimmed with inner spaces turned into
        // underscores, so "cpu model : X" becomes key "cpu_model". Repeated keys, such as per-core
        // lines, keep the last value, and text after a second colon is dropped. Lines that yield
        // fewer than two parts, such as those without a colon, are skipped.
        BufferedReader reader = new BufferedReader(new FileReader("/proc/cpuinfo"));
        Map<String, String> cpuinfo = new HashMap<String, String>();
        for (String line = reader.readLine(); line != null; line = reader.readLine()) {
            String[] lineSplit = line.split(":");
            if (lineSplit.length > 1) {
                cpuinfo.put(lineSplit[0].trim().replace(" ", "_"), lineSplit[1].trim());
            }
        }
        reader.close();
        return cpuinfo;
    }

    /**
     * Get RAM Size
     *
     * @param context
     * @return int size(MB)
     */
    public static int getRamSize(Context context) {
        // From API 16 this reads MemoryInfo.totalMem in bytes and divides by 1,048,576 to get MB,
        // so 3,221,225,472 bytes gives 3072; older versions parse /proc/meminfo instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            try {
                ActivityManager actManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
                actManager.getMemoryInfo(memInfo);
                long mem = memInfo.totalMem;
                return (int) (mem / (1024.0f * 1024.0f));
            } catch (Exception e) {
                Logger.i("Error = " + e.getMessage());
                return 0;
            }
        } else {
            return getAlterTotalRAM();
        }

    }

    /**
     * Read /proc/meminfo
     *
     * @return int total memory
     */
    private static int getAlterTotalRAM() {
        String load;
        double totRam = 0;
        try {
            // Only the first line is read, taken to be the total in kB, and the last run of digits
            // on it is used, so "MemTotal: 2048000 kB" gives 2048000, then 2000 MB. An unreadable
            // file or a line with no digits ends in 0.
            RandomAccessFile reader = new RandomAccessFile("/proc/meminfo", "r");
            load = reader.readLine();

            Pattern p = Pattern.compile("(\\d+)");
            Matcher m = p.matcher(load);
            String value = "";
            while (m.find()) {
                value = m.group(1);
            }
            reader.close();

            totRam = Double.parseDouble(value);

        } catch (Exception ex) {
            Logger.i("Error = " + ex.getMessage());
            return 0;
        }

        return (int) (totRam / 1024.0);
    }

    /**
     * Is app installed
     *
     * @param context
     * @param appName
     * @return true if installed, otherways false
     */
    public static boolean isAppInstalled(Context context, String appName) {
        try {
            // The lookup returns normally only when the package exists; NameNotFoundException and
            // any other exception both count as not installed.
            context.getPackageManager().getApplicationInfo(appName, 0);
            return true;
        } catch (Exception ex) {
            Logger.i("Exception = " + ex.getMessage());
            return false;
        }
    }

    /**
     * Open installed app
     *
     * @param context
     * @param appName
     */
    public static void openInstalledApp(Context context, String appName) {
        try {
            // getLaunchIntentForPackage yields null when the package is missing or has no launcher
            // activity, and the resulting startActivity failure is only caught and logged.
            Intent i = context.getPackageManager().getLaunchIntentForPackage(appName);
            context.startActivity(i);
        } catch (Exception ex) {
            Logger.i("Error = " + ex.getMessage());
        }

    }

    /**
     * Get package name of client app
     *
     * @param context
     * @return String package name
     */
    public static String getPackageName(Context context) {

        try {
            return context.getPackageName();
        } catch (Exception ex) {
            Logger.i("Error = " + ex.getMessage());
            return "Unavailable packageName";
        }
    }

    /**
     * Generate random UID
     *
     * @return String random uid
     */
    public static String generateRandomUid() {
        // Gives epoch seconds, a hyphen, then a random UUID, so ids created in the same second
        // still differ.
        return DateUtils.getCurrentTimeSeconds() + "-" + UUID.randomUUID();
    }

    /**
     * Adapt memory size
     *
     * @param size
     * @return adapted memory size
     */
    private static String adaptMemorySize(long size) {
        String suffix = null;
        // Units step up at most twice, so MB is the largest suffix and sizes below 1024 bytes get
        // none; each division truncates, so 1536 bytes becomes "1KB".
        if (size >= 1024) {
            suffix = "KB";
            size /= 1024;
            if (size >= 1024) {
                suffix = "MB";
                size /= 1024;
            }
        }
        StringBuilder resultBuffer = new StringBuilder(Long.toString(size));

        // Commas go in every three digits from the right, and moving leftward keeps the earlier
        // offsets valid, so 2097152 becomes "2,097,152".
        int commaOffset = resultBuffer.length() - 3;
        while (commaOffset > 0) {
            resultBuffer.insert(commaOffset, ',');
            commaOffset -= 3;
        }

        if (suffix != null) resultBuffer.append(suffix);
        return resultBuffer.toString();
    }

    /**
     * Measure device size
     *
     * @return tablet or phone
     */
    public static String getDeviceCategory(Context context) {
        // The context must be an Activity, or the cast throws ClassCastException. Each axis is
        // converted to inches as pixels over dpi, so 1080 by 1920 pixels at 400 dpi gives 2.7 and
        // 4.8 inches, about 5.5 diagonal, which is "phone"; a diagonal of 6.9 inches or more is
        // "tablet".
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int height = displayMetrics.heightPixels;
        int width = displayMetrics.widthPixels;


        float yInches = height / displayMetrics.ydpi;
        float xInches = width / displayMetrics.xdpi;
        double diagonalInches = Math.sqrt(xInches * xInches + yInches * yInches);
        if (diagonalInches >= 6.9) {
            // 6.9inch device or bigger
            return "tablet";
        } else {
            // smaller device
            return "phone";

        }

    }

}
