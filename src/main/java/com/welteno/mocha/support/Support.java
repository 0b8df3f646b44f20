/*
 * Holds process-wide static state (an Android Context given to setContext, fixed feature flags and
 * proxy settings) and builds storage paths from that context. setContext must run before any path
 * helper or openFile, because they all dereference the shared context. openFile sends paths under
 * the assets pseudo-directory to the asset manager and every other path to the file system.
 */
package com.welteno.mocha.support;

import android.content.Context;
import android.os.Environment;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class Support {
    /**
     * Shared by every path helper and by openFile; while it is null those calls throw
     * NullPointerException.
     */
    private static Context context = null;

    public static void setContext(Context ctx) {
        context = ctx;
    }

    public static final Context getContext() {
        return context;
    }

    public static final boolean DMO_USE_ANALYTICS_DEBUG_FLAG = false;

    public static final boolean USE_DEVELOPER_OPTIONS = true;
    public static final boolean SHOW_SPONSOR = true;
    public static final boolean USE_DEV_SDCARD_FOR_INTERNAL_STORAGE = false;
    public static final boolean USE_DEV_SELECTOR_VALIDATION = false;
    public static final boolean ADS_ENABLED = true;
    public static final boolean DEBUG_CONNECTION = false;
    public static final boolean DEBUG_NSURL_CONNECTION = false;
    public static final boolean DEBUG_RESPONSES = false;
    public static final boolean DEBUG_TO_FILE = false;

    // AirMail keys
    public static final String AIRMAIL_APP_KEY = "YOUR_AIRMAIL_APP_KEY";

    public static String prefs_proxy_host = null;
    /**
     * Starts at 0 rather than null, so useProxy becomes true as soon as a host is set.
     */
    public static Integer prefs_proxy_port = 0;

    /**
     * Needs both values non-null; because the port defaults to 0, in practice the host alone
     * decides unless the port is set to null.
     */
    public static boolean useProxy() {
        return (getProxyHost() != null
                && getProxyPort() != null);
    }

    public static String getProxyHost() {
        return prefs_proxy_host;
    }


    public static void setProxyHost(String proxyHost) {
        prefs_proxy_host = proxyHost;
    }


    public static Integer getProxyPort() {
        return prefs_proxy_port;
    }


    public static void setProxyPort(Integer port) {
        prefs_proxy_port = port;
    }


    public static String getInternalFilesDir() {
        return context.getFilesDir().getAbsolutePath();
    }


    public static String getInternalCacheDir(String sub) {
        return PathUtils.combine(context.getCacheDir().getAbsolutePath(), sub);
    }


    /**
     * Builds the path by hand: external storage root, then "Android/data", then the package name.
     */
    public static String getExternalDir() {
        return PathUtils.combine(Environment.getExternalStorageDirectory().getAbsolutePath(),
                "Android/data", context.getPackageName());
    }


    public static String getExternalFilesDir() {
        return PathUtils.combine(getExternalDir(), "files");
    }


    public static String getExternalCacheDir(String sub) {
        return PathUtils.combine(getExternalDir(), "cache", sub);
    }


    /**
     * Not a real directory: appends "assets" to the APK path to form a prefix that openFile
     * recognises.
     */
    public static String getAssetsFalseDir() {
        return PathUtils.combine(context.getPackageResourcePath(), "assets");
    }


    /**
     * Opens a path either from the APK's assets (when it starts with the assets pseudo-directory)
     * or from the file system.
     */
    public InputStream openFile(String path) throws IOException {
        String assetsDir = getAssetsFalseDir();
        // For example, with assetsDir "<apk>/assets", the path "<apk>/assets/img/a.png" opens
        // asset "img/a.png"; the +1 drops the one character after the prefix, expected to be the
        // separator.
        if (path.startsWith(assetsDir)) {
            // strip the pseudo-directory prefix and read from the assets
            return context.getAssets().open(path.substring(assetsDir.length() + 1));
        } else {
            // assume it's a local file
            return new FileInputStream(path);
        }
    }

}
