/*
 * Assembles once per process the map of device, app and identity fields that analytics events
 * carry, then keeps it cached in sysInfo. Identity values are stored in private SharedPreferences.
 * setGida, setAnID and setIsLat write there first, then patch the cached map if it exists, so
 * events built later see the new value. The getters read the preferences through
 * Support.getContext() rather than a passed context.
 */
package com.welteno.analytics;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;

import com.welteno.mocha.support.Support;
import com.welteno.mocha.support.UIDevice;

import java.util.concurrent.ConcurrentHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * What every analytics event says about the device, the app and the advertising identity. The
 * identity values (GIDA, ISLAT, an_id) are kept in SharedPreferences, and setting one also updates
 * the system info that later events carry.
 */
public class DMOAnalyticsSysInfo {

    public static final String GIDA = "GIDA";
    public static final String ISLAT = "ISLAT";
    public static final String ANID = "an_id";
    /**
     * Sent as GIDA while the preferences hold none.
     */
    public static final String defaultGida = "00000000-0000-0000-0000-000000000000";

    public static final int isLatDisabled = 0;
    public static final int isLatEnabled = 1;
    /**
     * Reported as ISLAT while none is stored.
     */
    public static final int isLatException = -1;

    private static final String PREFERENCES = "DMOAnalyticsSysInfo";
    private static final String KEY_SEEN_BEFORE = "seen_before";

    /**
     * Null until the first getSysInfo call. It is a ConcurrentHashMap, so setter puts and event
     * reads can interleave. That map type rejects null values, which is why every field below gets
     * a non-null fallback.
     */
    private static Map<String, Object> sysInfo;

    /**
     * The analytics endpoint is a setting: the system property dmo.analytics.host. Null leaves
     * DMOAnalytics on its own default.
     */
    public static String getHost() {
        return System.getProperty("dmo.analytics.host");
    }

    public static String getCellophaneUsername() {
        return "android";
    }

    public static String getCellophanePassword() {
        return DMOAnalytics.VERSION;
    }

    /**
     * Both this method and update lock the class. A set arriving during the build waits, then
     * patches the published map, so its value is not lost.
     */
    public static synchronized Map<String, Object> getSysInfo(Context context) {
        if (sysInfo != null) {
            return sysInfo;
        }
        SharedPreferences preferences = preferences(context);
        // is_new_user is "1" only for the first build after the key is absent. Example: on the
        // first launch the key is missing, so newUser is true and "1" is sent. Every later process
        // reads true and sends "0".
        boolean newUser = !preferences.getBoolean(KEY_SEEN_BEFORE, false);
        preferences.edit().putBoolean(KEY_SEEN_BEFORE, true).apply();

        Map<String, Object> info = new ConcurrentHashMap<String, Object>();
        // The random UUID without dashes is 32 hex characters. It stays fixed for as long as the
        // cached map lives.
        info.put("session_hash", UUID.randomUUID().toString().replace("-", ""));
        info.put("bundle_id", context.getPackageName());
        info.put("model", UIDevice.currentDevice.getModel());
        info.put("machine", UIDevice.currentDevice.machineIdentifier());
        info.put("os_version", UIDevice.currentDevice.getSystemVersion());
        info.put("os_type", "android");
        info.put("app_version", appVersion(context));
        info.put("app_locale", Locale.getDefault().toString());
        info.put("tag", "");
        info.put("is_new_user", newUser ? "1" : "0");
        info.put("DMOLibVersion", DMOAnalytics.VERSION);
        info.put("source", Build.MANUFACTURER);
        // The masked size is compared against LARGE, so both large and xlarge layouts count as
        // tablet.
        boolean tablet = (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
        info.put("subtype", tablet ? "tablet" : "phone");
        String anId = preferences.getString(ANID, null);
        String gida = preferences.getString(GIDA, null);
        info.put(ANID, anId != null ? anId : "");
        info.put(GIDA, gida != null ? gida : defaultGida);
        info.put(ISLAT, preferences.getInt(ISLAT, isLatException));
        sysInfo = info;
        return sysInfo;
    }

    public static void setGida(Context context, String gida) {
        store(context, GIDA, gida);
    }

    public static void setAnID(Context context, String anId) {
        store(context, ANID, anId);
    }

    public static void setIsLat(Context context, int isLat) {
        preferences(context).edit().putInt(ISLAT, isLat).apply();
        update(ISLAT, isLat);
    }

    /** Null until a GIDA has been set. */
    public static String getGIDA() {
        return preferences(Support.getContext()).getString(GIDA, null);
    }

    /** Null until an an_id has been set. */
    public static String getAnID() {
        return preferences(Support.getContext()).getString(ANID, null);
    }

    /** Null until ISLAT has been set. */
    public static Integer getIsLat() {
        SharedPreferences preferences = preferences(Support.getContext());
        // The contains check tells "never set" (null) apart from a stored -1.
        return preferences.contains(ISLAT) ? preferences.getInt(ISLAT, isLatException) : null;
    }

    /**
     * A null value is ignored, so these setters cannot clear a stored value.
     */
    private static void store(Context context, String key, String value) {
        if (value == null) {
            return;
        }
        preferences(context).edit().putString(key, value).apply();
        update(key, value);
    }

    private static synchronized void update(String key, Object value) {
        if (sysInfo != null) {
            sysInfo.put(key, value);
        }
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    /**
     * Yields "" when versionName is null or the package lookup fails, which keeps the map value
     * non-null.
     */
    private static String appVersion(Context context) {
        try {
            String version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return version != null ? version : "";
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
