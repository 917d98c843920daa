/*
 * Gathers device, screen, hardware, network and locale facts for the SDK and packs most of them
 * into one JSON object under the short keys from ConstantsDB. Values that do not change while the
 * app runs are looked up once and then cached in LocalDB under the same key they get in the JSON.
 * These are the device id, category, OpenGL version, screen size and density, CPU and RAM.
 * Battery, storage and network values are read fresh on every call. init must run before
 * getGpuType returns anything, since the GPU type only enters LocalDB through setGpuType.
 */
package com.zenvetix.core.data;

import android.os.Build;

import com.zenvetix.core.db.ConstantsDB;
import com.zenvetix.core.db.LocalDB;
import com.zenvetix.core.library.LibraryApplication;
import com.zenvetix.core.utils.LocalUtils;
import com.zenvetix.core.utils.Logger;
import com.zenvetix.core.utils.NetworkUtils;
import com.zenvetix.core.utils.SystemUtils;

import org.json.JSONException;
import org.json.JSONObject;

import static com.zenvetix.core.db.ConstantsDB.*;
import static com.zenvetix.core.db.LocalDB.DEFAULT_INT_VALUE;

public class SystemData {

    /**
     * Stores the GPU type first so that the log written next already shows it instead of null.
     */
    public static void init(String gpuType){
        setGpuType(gpuType);
        logSystemData();
    }

    /**
     * Logs every getter, including locale and country, which createSystemDataJson leaves out; a
     * side effect is that the LocalDB cache gets filled for all cached values.
     */
    private static void logSystemData(){
        Logger.i("getDeviceId() = " + getDeviceId());
        Logger.i("getDeviceModel() = " + getDeviceModel());
        Logger.i("getDeviceManufacturer() = " + getDeviceManufacturer());
        Logger.i("getDeviceCategory() = " + getDeviceCategory());
        Logger.i("getOsVersion() = " + getOsVersion());
        Logger.i("getOpenGLVersion() = " + getOpenGLVersion());
        Logger.i("getBatteryLevel() = " + getBatteryLevel());
        Logger.i("getSpaceTotal() = " + getSpaceTotal());
        Logger.i("getSpaceFree() = " + getSpaceFree());
        Logger.i("getScreenWidth() = " + getScreenWidth());
        Logger.i("getScreenHeight() = " + getScreenHeight());
        Logger.i("getScreenDpi() = " + getScreenDpi());
        Logger.i("getCpuModel() = " + getCpuModel());
        Logger.i("getCpuMake() = " + getCpuMake());
        Logger.i("getGpuType() = " + getGpuType());
        Logger.i("getDeviceRam() = " + getDeviceRam());
        Logger.i("getOsPlatform() = " + getOsPlatform());
        Logger.i("getNetwork() = " + getNetwork());
        Logger.i("getCarrier() = " + getCarrier());
        Logger.i("getOperator() = " + getOperator());
        Logger.i("getMacAddress() = " + getMacAddress());
        Logger.i("isWiFi() = " + isWiFi());
        Logger.i("getLocale() = " + getLocale());
        Logger.i("getCountry() = " + getCountry());
    }

    /**
     * Cached lookup: a null from LocalDB means nothing is stored yet, so the id is read once from
     * SystemUtils and saved, and later calls return the stored value.
     */
    public static String getDeviceId(){
        String deviceId = LocalDB.getString(DEVICE_ID);
        if(deviceId == null){
            deviceId = SystemUtils.getDeviceId(LibraryApplication.getInstance().getContext());
            LocalDB.putString(DEVICE_ID, deviceId);
        }
        return deviceId;
    }

    public static String getDeviceModel(){
        return Build.MODEL;
    }

    public static String getDeviceManufacturer(){
        return Build.MANUFACTURER;
    }

    /**
     * Same read-once-then-cache pattern as getDeviceId, keyed by DEVICE_CATEGORY.
     */
    public static String getDeviceCategory(){
        String deviceCategory = LocalDB.getString(ConstantsDB.DEVICE_CATEGORY);
        if(deviceCategory == null){
            deviceCategory = SystemUtils.getDeviceCategory(LibraryApplication.getInstance().getContext());
            LocalDB.putString(DEVICE_CATEGORY, deviceCategory);
        }
        return deviceCategory;
    }

    public static String getOpenGLVersion(){
        String openGLVersion = LocalDB.getString(OPENGL_VERSION);
        if(openGLVersion == null){
            openGLVersion = SystemUtils.getOpenGLVersion(LibraryApplication.getInstance().getContext());
            LocalDB.putString(OPENGL_VERSION, openGLVersion);
        }
        return openGLVersion;
    }

    /**
     * Not cached, because battery and storage figures change over time, so each call asks
     * SystemUtils again.
     */
    public static String getBatteryLevel(){
        return SystemUtils.getBatteryPercentage(LibraryApplication.getInstance().getContext());
    }

    public static String getSpaceTotal(){
        return SystemUtils.getTotalInternalMemorySize();
    }

    public static String getSpaceFree(){
        return SystemUtils.getAvailableInternalMemorySize();
    }

    /**
     * The cache marker is DEFAULT_INT_VALUE (0), so a width that really is 0 never counts as
     * cached and SystemUtils is queried again on each call.
     */
    public static int getScreenWidth(){
        int screenWidth = LocalDB.getInt(SCREEN_WIDTH);
        if(screenWidth == DEFAULT_INT_VALUE){
            screenWidth = SystemUtils.getScreenWidth(LibraryApplication.getInstance().getContext());
            LocalDB.putInt(SCREEN_WIDTH, screenWidth);
        }
        return screenWidth;
    }

    public static int getScreenHeight(){
        int screenHeight = LocalDB.getInt(SCREEN_HEIGHT);
        if(screenHeight == DEFAULT_INT_VALUE){
            screenHeight = SystemUtils.getScreenHeight(LibraryApplication.getInstance().getContext());
            LocalDB.putInt(SCREEN_HEIGHT, screenHeight);
        }
        return screenHeight;
    }

    /**
     * The density is stored and returned as a String, unlike width and height, which are ints.
     */
    public static String getScreenDpi(){
        String screenDensity = LocalDB.getString(SCREEN_DPI);
        if(screenDensity == null){
            screenDensity = SystemUtils.getScreenDensity(LibraryApplication.getInstance().getContext());
            LocalDB.putString(SCREEN_DPI, screenDensity);
        }
        return screenDensity;
    }

    public static String getCpuModel(){
        String cpu = LocalDB.getString(CPU_MODEL);
        if(cpu == null){
            cpu = SystemUtils.getCPUModel();
            LocalDB.putString(CPU_MODEL, cpu);
        }
        return cpu;
    }

    public static String getCpuMake(){
        String cpuMake = LocalDB.getString(CPU_MAKE);
        if(cpuMake == null){
            cpuMake = SystemUtils.getCPUMake();
            LocalDB.putString(CPU_MAKE, cpuMake);
        }
        return cpuMake;
    }

    public static void setGpuType(String gpuType){
        LocalDB.putString(GPU_TYPE, gpuType);
    }

    /**
     * Returns null until setGpuType, normally reached through init, has stored a value.
     */
    public static String getGpuType(){
        return LocalDB.getString(GPU_TYPE);
    }

    /**
     * Uses the same zero-marker cache as the screen size; the unit is whatever
     * SystemUtils.getRamSize returns.
     */
    public static int getDeviceRam(){
        int ram = LocalDB.getInt(DEVICE_RAM);
        if(ram == DEFAULT_INT_VALUE){
            ram = SystemUtils.getRamSize(LibraryApplication.getInstance().getContext());
            LocalDB.putInt(DEVICE_RAM, ram);
        }
        return ram;
    }

    public static String getOsVersion(){
        return "Android " + Build.VERSION.RELEASE;
    }

    /**
     * With nothing stored, this falls back to PLATFORM_ANDROID (1) and persists it. A value
     * written earlier by setOsPlatform, e.g. PLATFORM_AMAZON (4), is returned instead. Storing 0
     * through setOsPlatform would look unset and be replaced by 1.
     */
    public static int getOsPlatform(){
        int platform = LocalDB.getInt(ConstantsDB.OS_PLARTFORM);
        if(platform == DEFAULT_INT_VALUE){
            platform = ConstantsDB.PLATFORM_ANDROID;
            setOsPlatform(platform);
        }
        return platform;
    }

    public static void setOsPlatform(int platform){
        LocalDB.putInt(OS_PLARTFORM, platform);
    }

    /**
     * Network details are read fresh through NetworkUtils on every call and are never cached.
     */
    public static String getNetwork(){
        return NetworkUtils.getActiveNetworkType(LibraryApplication.getInstance().getContext());
    }

    public static String getCarrier(){
        return NetworkUtils.getCurrentCarrier(LibraryApplication.getInstance().getContext());
    }

    public static String getOperator(){
        return NetworkUtils.getCurrentOperator(LibraryApplication.getInstance().getContext());
    }

    public static String getMacAddress(){
        return NetworkUtils.getMacAddress();
    }

    public static boolean isWiFi(){
        return NetworkUtils.isConnectedWifi(LibraryApplication.getInstance().getContext());
    }

    /**
     * Locale and country are not part of createSystemDataJson; they only appear in the log.
     */
    public static String getLocale(){
        return LocalUtils.getLocale().toString();
    }

    public static String getCountry(){
        return LocalUtils.getCountry(LibraryApplication.getInstance().getContext());
    }

    /**
     * Builds a new JSON object on each call. Its keys are the same ConstantsDB constants the
     * cached getters use in LocalDB, so screen width, for example, is "scw" in both places.
     */
    public static JSONObject createSystemDataJson(){
        JSONObject json = new JSONObject();
        try {
            json.put(DEVICE_ID, getDeviceId());
            json.put(DEVICE_MODEL, getDeviceModel());
            json.put(DEVICE_MANUFACTURER, getDeviceManufacturer());
            json.put(DEVICE_CATEGORY, getDeviceCategory());
            json.put(OS_VERSION, getOsVersion());
            json.put(OPENGL_VERSION, getOpenGLVersion());
            json.put(BATTERY_LEVEL, getBatteryLevel());
            json.put(SPACE_TOTAL, getSpaceTotal());
            json.put(SPACE_FREE, getSpaceFree());
            json.put(SCREEN_WIDTH, getScreenWidth());
            json.put(SCREEN_HEIGHT, getScreenHeight());
            json.put(SCREEN_DPI, getScreenDpi());
            json.put(CPU_MODEL, getCpuModel());
            json.put(CPU_MAKE, getCpuMake());
            // org.json's put drops the key when the value is null, so if init has not yet stored a
            // GPU type the object has no "gpu" entry.
            json.put(GPU_TYPE, getGpuType());
            json.put(DEVICE_RAM, getDeviceRam());
            json.put(OS_PLARTFORM, getOsPlatform());
            json.put(NETWORK, getNetwork());
            json.put(CARRIER, getCarrier());
            json.put(OPERATOR, getOperator());
            json.put(MAC_ADRESS, getMacAddress());
            json.put(IS_WIFI, isWiFi());
        } catch (JSONException e) {
            Logger.i("Exception when creating systemDataJson = " + e);
            e.printStackTrace();
        }
        return json;
    }

}
