/*
 * Gathers facts about the device, the installed app and the current user, and returns them as
 * strings, numbers or one JSON object for reporting. The constructor keeps the context and option
 * storage, then restores the game user id from private SharedPreferences when none is passed.
 * setGameUserId writes any new id back to the same preferences, so the id outlives the process.
 * Most getters query Android services or Build fields on each call and catch exceptions, returning
 * a placeholder, null, zero or a fallback instead of throwing. initialize starts AdvertiseId and
 * logs every value once, and createMetadata bundles a wider set of values into JSON.
 */
package play.war.backoffice;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.io.RandomAccessFile;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

import play.war.backoffice.utilities.AdvertiseId;
import play.war.backoffice.utilities.Configuration;
import play.war.backoffice.utilities.Log;
import play.war.backoffice.utilities.NetworkUtils;
import play.war.backoffice.utilities.OpenGLUtils;
import play.war.backoffice.utilities.ReferrerReceiver;
import play.war.backoffice.utilities.SystemUtils;

public class DeviceInfoHelper {

	/**
	 * Serves both as the SharedPreferences file name and as the key inside that file, and is read
	 * and written under both roles in this class.
	 */
	public static String GameUserIdKey = "bo_gameUserId";
	
	private Context context;
	private OptionStorage storage;
	
	private String appId;
	private String gameUserId;

	String sendedTrackerId;
	String sendedReferrer;
	String sendedPushNotification;
	String sendedGameUserId;

	public DeviceInfoHelper(Context ct, OptionStorage s, String appid, String gameuserid) {
		Log.log("DeviceInfoHelper: appId = " + appid + " gameUserId = " + gameuserid + "  :  this.gameuserid = " + gameUserId);
		context = ct;
		storage = s;
		setAppId(appid);
		// A non-null id goes through setGameUserId, which also persists it. A null id is instead
		// loaded from preferences below.
		if (gameuserid != null) {
			setGameUserId(gameuserid);
		}
		try {
			SharedPreferences p = context.getSharedPreferences(GameUserIdKey, Context.MODE_PRIVATE);
	        // If preferences hold no stored id, gameUserId stays null, and EventController will
	        // not send queued events until an id is set.
	        if (gameuserid == null) {
				Log.log("DeviceInfoHelper: if (gameUserId == null)");
				this.gameUserId = p.getString(GameUserIdKey, null);
	        	Log.log("DeviceInfoHelper: if (gameUserId == null)  = " + this.gameUserId);
	        	Log.log("Loaded gameUserId = " + this.gameUserId);
	        }
		}
		catch (Exception e) {
			Log.log("[DeviceInfoHelper][DeviceInfoHelper] error = " + e.getLocalizedMessage());
		}
	}

	/**
	 * Apart from starting AdvertiseId with the context, this only computes and logs each reported
	 * value once. It changes no fields here.
	 */
	public void initialize() {
		AdvertiseId.initialize(context);
		Log.log("[DeviceInfoHelper][appOpen]");
		Log.log("[DeviceInfoHelper] GAME_USER_ID = " + this.gameUserId);
		Log.log("[DeviceInfoHelper] CLIENT_TIMESTAMP = " + clientTimestamp());
		Log.log("[DeviceInfoHelper] CLIENT_VERSION = " + clientVersion());
		Log.log("[DeviceInfoHelper] SDK_VERSION = " + SDKVersion());
		Log.log("[DeviceInfoHelper] DEVICE_ID = " + deviceId());
		Log.log("[DeviceInfoHelper] PLATFORM_ID = " + platformId());
		Log.log("[DeviceInfoHelper] DEVICE_NAME = " + deviceName());
		Log.log("[DeviceInfoHelper] OS_VERSION = " + OSVersion());
		Log.log("[DeviceInfoHelper] DIMENSION_X = " + dimensionX());
		Log.log("[DeviceInfoHelper] DIMENSION_Y = " + dimensionY());
		Log.log("[DeviceInfoHelper] IS_OFFLINE = " + isOffline());
		Log.log("[DeviceInfoHelper] RAM_SIZE = " + ramSize());
		Log.log("[DeviceInfoHelper] GPU_TYPE = " + GPUType());
		Log.log("[DeviceInfoHelper] REFERRER = " + referrer());
		Log.log("[DeviceInfoHelper] TRACKER_ID = " + trackerId());
		Log.log("[DeviceInfoHelper] PUSH_TOKEN = " + pushToken());
		Log.log("[DeviceInfoHelper] MAC_ADRESS = " + MACAddress());
		Log.log("[DeviceInfoHelper] RANDOM_UID = " + randomUID());
		Log.log("[DeviceInfoHelper] LANGUAGE = " + language());
		Log.log("[DeviceInfoHelper] BUNDLE_ID = " + clientPackageName());
		Log.log("[DeviceInfoHelper] ADVERTISING_ID = " + advertisingId());
		Log.log("[DeviceInfoHelper] LIMIT_AD_TRACKING = " + limitAdTracking());
	}
	
	public String getAppId() {
		return appId;
	}
	public void setAppId(String appId) {
		this.appId = appId;
	}
	/**
	 * Returns true only when the id actually changes. A null id, or one equal to the current id,
	 * returns false without touching storage. apply() writes asynchronously. If the write throws,
	 * the error is logged, the in-memory id stays updated and the result is still true.
	 */
	public boolean setGameUserId(String gameUserId) {
		Log.log("[DeviceInfoHelper] setGameUserId = " + gameUserId + "  :   this.gameuserid = " + gameUserId);
		if (gameUserId == null || gameUserId.equals(this.gameUserId)) {
			return false;
		}
		
		this.gameUserId = gameUserId;
		
		try {
		    SharedPreferences p =  context.getSharedPreferences(GameUserIdKey, Context.MODE_PRIVATE);
			SharedPreferences.Editor edit = p.edit();
			edit.putString(GameUserIdKey, gameUserId);
			edit.apply();
		}
		catch (Exception e) {
			Log.log("[DeviceInfoHelper][setGameUserId] error = " + e.getLocalizedMessage());
		}
		
		return true;
	}
	public String getGameUserId() {
		return gameUserId;
	}

	/**
	 * Whole seconds since the Unix epoch. The millisecond count is divided by 1000 before the
	 * narrowing cast to int.
	 */
	public int clientTimestamp() {		
	    return (int) (System.currentTimeMillis() / 1000L);
	}

	public String clientPackageName() {
		String result;
	    try {
	       result = context.getPackageName();
	    } catch(Exception e){
	    	Log.log("[DeviceInfoHelper][getPackageName] Error = " + e.getMessage());
	       result = "Unavailable packageName";
	    }
	    return result;
	}
	
	/**
	 * Looks up the versionName of the package named by clientPackageName and returns null if the
	 * lookup throws. If the package name fell back to its placeholder text, that lookup fails and
	 * yields null.
	 */
	public String clientVersion() {
		String version;
		try {
			version = context.getPackageManager().getPackageInfo(clientPackageName(), 0).versionName;
		} catch(Exception e) {
			Log.log("[DeviceInfoHelper][clientVersion] Error = " + e.getMessage());
			version = null;
		}
		return version;
	}

	/**
	 * Returns -1 as the failure marker, so callers can tell a failed lookup from a real version
	 * code.
	 */
	public int clientVersionCode() {
		int version;
		try {
			version = context.getPackageManager().getPackageInfo(clientPackageName(), 0).versionCode;
		} catch(Exception e) {
			Log.log("[DeviceInfoHelper][clientVersionCode] Error = " + e.getMessage());
			version = -1;
		}
		return version;
	}
	
	public String SDKVersion() {
		return Constants.SDK_VERSION;
	}
	
	/**
	 * Reads ANDROID_ID from secure settings. A fixed placeholder string replaces it if the read
	 * throws.
	 */
	public String deviceId() {
		String result;
	    try {
	       result = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	    } catch(Exception e) {
	    	Log.log("[DeviceInfoHelper][deviceId] Error = " + e.getMessage());
	    	result = "Unavailable deviceId";
	    }
	    return result;
	}
	
	/**
	 * Platform code 4 means the Amazon store and 1 means any other store. createMetadata repeats
	 * the same mapping inline for its platform key, so the two must change together.
	 */
	public int platformId() {
		int result;
		if(BackOffice.store == AndroidStore.AmazonAppStore) {
			result = 4;
		}
		else {
			result = 1;
		}
		return result;
	}
	
	public String deviceName() {
		String result;
		try {		
			result = Build.MANUFACTURER + " " + Build.MODEL;
	    } catch(Exception e){
	    	Log.log("[DeviceInfoHelper][deviceName] Error = " + e.getMessage());
	    	result = "Unavailable deviceName";
	    }
	    return result;
	}
	
	public String OSVersion() {
		return "Android " + Build.VERSION.RELEASE;
	}
	/**
	 * Width comes from getMetrics on the default display. Nothing is caught here, so a failure
	 * reaches the caller.
	 */
	public int dimensionX() {
	    DisplayMetrics dm = new DisplayMetrics();
	    WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
	    wm.getDefaultDisplay().getMetrics(dm);
	    int width = dm.widthPixels;
	    return width;
	}
	/**
	 * On API 17 and later, getRealSize gives the full physical height. Earlier versions use
	 * getMetrics. Returns 0 if anything throws.
	 */
	public int dimensionY() {
		int height = 0;
	    try {
		    WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		    Point p = new Point();
		    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {	
	            wm.getDefaultDisplay().getRealSize(p);
	            height = p.y;
	        }
	        else {
			    DisplayMetrics dm = new DisplayMetrics();
			    wm.getDefaultDisplay().getMetrics(dm);
			    height = dm.heightPixels;
	        }
	        return height;
	    }
		catch(Exception e){
	    	Log.log("[DeviceInfoHelper][dimensionY] Error = " + e.getMessage());
	    }
    	return height;
	}

	/**
	 * This is the display density scale factor, such as 1.0 or 2.0, not a dots-per-inch count.
	 */
	public float getScreenDensity() {
		return context.getResources().getDisplayMetrics().density;
	}

	public String advertisingId() {
		return AdvertiseId.getGaid();
	}
	
	/**
	 * True only when there is no active network or it is not connected. If the check throws, false
	 * is returned, so the device is reported as online.
	 */
	public boolean isOffline() {
		try {
			ConnectivityManager cm = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));
			NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
			boolean isConnected = activeNetwork != null && activeNetwork.isConnected();
			return !isConnected;
		}
		catch(Exception e){
	    	Log.log("[DeviceInfoHelper][isOffline] Error = " + e.getMessage());
	    }
		return false;
	}

	/**
	 * On API 16 and later, totalMem in bytes is divided by 1048576 to give whole MiB, e.g.
	 * 2147483648 bytes gives 2048. Older versions parse /proc/meminfo instead. Returns 0 if the
	 * newer path throws.
	 */
	public int ramSize() {
	    int memorySize = 0;
	    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
		    try {
		        ActivityManager actManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		        ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
		        actManager.getMemoryInfo(memInfo);
	   		    memorySize = (int) ((memInfo.totalMem) / 1048576f);
		    }
	        catch(Exception e){
		    	Log.log("[DeviceInfoHelper][ramSize] Error = " + e.getMessage());
		    }
	    }
	    else {
	    	memorySize = getTotalRAM();
	    }
	    return memorySize;
	}
	
	// Needed for less than Jelly Bean
	public int getTotalRAM() {
		// Reads the first line of /proc/meminfo, takes its last run of digits as kB, and divides
		// by 1024, e.g. "MemTotal: 2048000 kB" gives 2000. If there are no digits, parsing the
		// empty string throws and the result is 0.
		double totalRAMDouble = 0;
	    try {
	        RandomAccessFile reader = new RandomAccessFile("/proc/meminfo", "r");
	        String load = reader.readLine();

	        Pattern p = Pattern.compile("(\\d+)");
	        Matcher m = p.matcher(load);

	        String value = "";
	        // Each match overwrites value, so only the last number on the line is kept.
	        while(m.find()) {
	            value = m.group(1);
	        }
	        reader.close();
	        totalRAMDouble = Double.parseDouble(value);
	    }catch(Exception e){
	    	Log.log("[DeviceInfoHelper][getTotalRAM] Error = " + e.getMessage());
	    }
	    double mb = totalRAMDouble/1024.0;
	    return (int) mb;
	}
	
	public String referrer() {
		return ReferrerReceiver.getReferrer(this.context);
	}

	public String trackerId() {
		return storage.getTrackerId();
	}

	public String pushToken() {
		return storage.getPushToken();
	}

	/**
	 * Only the interface named wlan0, matched case-insensitively, is used. Returns an empty string
	 * when it has no hardware address, and null when no such interface exists or enumeration
	 * throws.
	 */
	public String MACAddress(){
	    try {
	        List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
	        for (NetworkInterface intf: interfaces) {
	            if (!intf.getName().equalsIgnoreCase("wlan0"))
	                continue;

	            byte[] mac = intf.getHardwareAddress();
	            if (mac == null)
	                return "";

	            StringBuilder buf = new StringBuilder();
	            for (byte aMac : mac) {
	                // Masking with 0xFF turns a negative byte into 0 to 255, so -1 becomes "ff"
	                // rather than "ffffffff".
	                String hex = Integer.toHexString(aMac & 0xFF);
	                // Pads single hex digits, so byte 0x0A becomes "0a" and bytes {0x0A, 0xFF}
	                // format as "0a:ff".
	                if (hex.length() == 0)
	                    hex = "00";
	                else if (hex.length() == 1)
	                    hex = "0" + hex;
	                buf.append(hex + ":");
	            }

	            // Drops the trailing colon left by the loop.
	            if (buf.length() > 0) 
	                buf.deleteCharAt(buf.length() - 1);

	            return buf.toString();
	        }
	    } 
	    catch(Exception e) {
	    	Log.log("[DeviceInfoHelper][MACAddress] Error = " + e.getMessage());
	    }

	    return null;
	}
	
	/**
	 * The same Build values always produce the same UUID. The fingerprint's hash forms the high 64
	 * bits and the serial's hash forms the low 64 bits. Returns null if building the fingerprint
	 * throws.
	 */
	public String randomUID() {
	    String UID = null;
	    try{
	        // Builds a short device fingerprint from the lengths of several Build fields.
	        String m_szDevIDShort = "" + Build.BOARD.length() % 10 + Build.BRAND.length() % 10
	        + Build.CPU_ABI.length() % 10 + Build.DEVICE.length() % 10
	        + Build.MANUFACTURER.length() % 10 + Build.MODEL.length() % 10
	        + Build.PRODUCT.length() % 10;

	        String serial;

	        try {
	            // SERIAL is read by reflection. A missing field, or a null value whose toString
	            // throws, falls through to the fixed fallback below.
	            serial = android.os.Build.class.getField("SERIAL").get(null).toString();

	            UID = new UUID(m_szDevIDShort.hashCode(), serial.hashCode()).toString();
	        } catch (Exception ignored) {
	            // Fixed fallback when SERIAL is unavailable
	            serial = "serial";

	            UID = new UUID(m_szDevIDShort.hashCode(), serial.hashCode()).toString();
	        }
	    } 
	    catch (Exception e) {
	    	Log.log("[DeviceInfoHelper][randomUID] Error = " + e.getMessage());
	    }
	    return UID;
	}

	/**
	 * Delegates to the Configuration singleton and returns null if that throws.
	 */
	public String installUID() {
		try {
			return Configuration.getInstance().getRandomUID();
		}
		catch(Exception e) {
	    	Log.log("[DeviceInfoHelper][installUID] Error = " + e.getMessage());
		}
		return null;
	}
	
	public String language() {
		try {
			return Locale.getDefault().getLanguage();
		}
		catch(Exception e) {
	    	Log.log("[DeviceInfoHelper][language] Error = " + e.getMessage());
		}
		return null;
	}

	/**
	 * Yields values such as "en_US", with "_Latn" or another script appended on API 21 and later
	 * when the locale has a script. Returns "en" if building the string throws.
	 */
	public String languageWithCountry() {
		try {
			String lang = Locale.getDefault().getLanguage() + "_" + Locale.getDefault().getCountry();
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				String script = Locale.getDefault().getScript();
				if (script != null && !script.isEmpty()) {
					lang += "_" + script;
				}
			}
			return lang;
		}
		catch(Exception e) {
			Log.log("[DeviceInfoHelper][languageWithCountry] Error = " + e.getMessage());
		}
		return "en";
	}

	public boolean limitAdTracking() {
		return AdvertiseId.isLimitAdTracking();
	}
	
	public String bundleId() {
		return clientPackageName();
	}
	
	/**
	 * Static, so every instance shares one value. GPUType returns null until setGPUName is called.
	 */
	private static String GPUName;
	public String GPUType() {
		return GPUName;
	}
	
	public static void setGPUName(String gpuName){
		GPUName = gpuName;
	}
	
	public String getApplicationName() {
	    ApplicationInfo info = context.getApplicationInfo();
	    return info.loadLabel(context.getPackageManager()).toString();
	}

	/**
	 * API 24 and later use the first locale in the configuration's list. Earlier versions read the
	 * single locale field.
	 */
	public String getCurrentCountryCode(){
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
			return context.getResources().getConfiguration().getLocales().get(0).getCountry();
		}
		else {
			return context.getResources().getConfiguration().locale.getCountry();
		}
	}

	/**
	 * Returns the operator name reported by TelephonyManager. Nothing is caught here.
	 */
	public String getCurrentCarrier(){
		TelephonyManager telephonyManager = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
		return telephonyManager.getNetworkOperatorName();
	}

	/**
	 * Wi-Fi is checked first, so it wins if both checks report connected. Returns "none" when
	 * neither does.
	 */
	public String getActiveNetworkType(){
		String stRet = "none";
		if (NetworkUtils.isConnectedWifi(context)){
			stRet = "wifi";
		}
		else if (NetworkUtils.isConnectedMobile(context)){
			stRet = "cellular";
		}
		return stRet;
	}

	/**
	 * Any exception from the lookup, including an unknown package name, yields false.
	 */
	public boolean isAppInstalled(String appUri){
	    try {
	        PackageManager pm = context.getPackageManager();
	        pm.getApplicationInfo(appUri, 0);
	        return true;
	    } catch (Exception e) {
	        return false;
	    }
	}

	/**
	 * One try covers every put, so an exception stops all keys after the failing one and the
	 * partial object is returned. JSONObject.put with a null value removes the key, so a null
	 * version or language leaves that key absent.
	 */
	public JSONObject createMetadata(){
		JSONObject json = new JSONObject();

		try {
			json.put("app_id", clientPackageName());
			json.put("app_version", clientVersion());
			json.put("app_version_code", clientVersionCode());
			json.put("app_name", getAppId());
			json.put("device_model", Build.MODEL);
			json.put("device_manufacturer", Build.MANUFACTURER);
			json.put("opengl_version", OpenGLUtils.getOpenGLVersion(context));
			json.put("battery_level", SystemUtils.getBatteryPercentage(context));
			json.put("space_total", SystemUtils.getTotalInternalMemorySize());
			json.put("space_free", SystemUtils.getAvailableInternalMemorySize());
			json.put("screen_width", dimensionX());
			json.put("screen_height", dimensionY());
			json.put("screen_dpi", getScreenDensity());
			json.put("cpu_model", SystemUtils.getCPUModel());
			json.put("cpu_make", SystemUtils.getCPUMake());
			json.put("device_ram", ramSize());
			json.put("os_version", OSVersion());
			json.put("os_plartform", BackOffice.store == AndroidStore.AmazonAppStore? 4 : 1);
			json.put("network", getActiveNetworkType());
			json.put("carrier", getCurrentCarrier());
			json.put("country", getCurrentCountryCode());
			json.put("language", language());
			json.put("sdk_version", SDKVersion());
		}
		catch (Exception e) {
			e.printStackTrace();
			Log.log("Create metadata exception = " +  e.getMessage());
		}

		return json;
	}
}
