/*
 * Collects the experience folders found under a directory, each paired with a flag read from its
 * metadata.txt, in a static list that stays until cleared. Callers fill it with
 * setPendingBundleExperienceInstall, read it, and reset it with clearPendingExperienceInstall.
 */
package com.priralin.apps.scan_latam_an.utils;

import android.util.Pair;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONObject;

public class PendingExperienceInstallHelper {

    // <experience folder name> -> <isOffline>
    private static ArrayList<Pair<String, Boolean>> pendingExperiences = new ArrayList<>();

    /**
     * Returns the live list, not a copy; a clear points the field at a new list, so references
     * taken earlier keep their old entries.
     */
    public static ArrayList<Pair<String, Boolean>> getPendingBundleExperienceInstall() {
        return pendingExperiences;
    }

    /**
     * Entries are appended, so scanning the same path twice without a clear lists each folder
     * twice. Plain files and the "__shared" directory are skipped.
     */
    public static void setPendingBundleExperienceInstall(String path) {
        File internalStorage = new File(path);
        for (File foundFile : internalStorage.listFiles()) {
            if (foundFile.isDirectory() && ! foundFile.getName().equals("__shared")) {
                pendingExperiences.add(new Pair<>(foundFile.getName(), pendingExperienceIsOffline(foundFile.getAbsolutePath())));
            }
        }
    }

    public static void clearPendingExperienceInstall() {
        pendingExperiences = new ArrayList<>();
    }

    /**
     * Only a target_type of exactly 5 under v2.experience gives true; any failure, such as a
     * missing file, unreadable JSON or an absent key, yields false.
     */
    private static boolean pendingExperienceIsOffline(String bundlePath) {
        boolean result = false;
        try {
            InputStream is = new FileInputStream(bundlePath + "/metadata.txt");
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            String json = new String(buffer, "UTF-8");
            JSONObject obj = new JSONObject(json);
            JSONObject expObject = obj.getJSONObject("v2");
            expObject = expObject.getJSONObject("experience");
            if (expObject.getInt("target_type") == 5) {
                result = true;
            }
        } catch (Exception ignore) {
            ignore.printStackTrace();
        }
        return result;
    }
}
