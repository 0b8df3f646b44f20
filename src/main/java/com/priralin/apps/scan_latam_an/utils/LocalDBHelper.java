/*
 * Finds downloaded experiences waiting to be installed. Each subfolder of the download directory,
 * except "__shared", that holds a parsable metadata.txt becomes a pending entry. The entry pairs
 * the folder name with a quiet-install flag and goes into one static list, which the getter hands
 * out as is.
 */
package com.priralin.apps.scan_latam_an.utils;

import android.util.Pair;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class LocalDBHelper {

    /**
     * Shared by every caller; setup appends to it and nothing here clears it, so a second setup
     * call adds the same ids again.
     */
    private static ArrayList<Pair<String, Boolean>> pendingExperiences = new ArrayList<>();


    public static ArrayList<Pair<String, Boolean>> getPendingBundleExperienceInstall() {

        return pendingExperiences;
    }

    public static void setupPendingBundleExperienceInstall(String downloadDirectory) {

        File rootDirectory = new File(downloadDirectory);

        // Null when the directory is missing or unreadable: nothing is pending then.
        File[] experienceDirectories = rootDirectory.listFiles();
        if (experienceDirectories == null)
            return;

        for(File experienceDirectory : experienceDirectories) {

            if(!experienceDirectory.isDirectory() || experienceDirectory.getName().equals("__shared"))
                continue;

            String experienceId = experienceDirectory.getName();

            String metadataFilePath = downloadDirectory + "/" + experienceId + "/metadata.txt";

            File metadataFile = new File(metadataFilePath);

            if(!metadataFile.exists())
                continue;

            JSONObject metadata = parseFileAndGetRoot(metadataFilePath);

            if(metadata == null)
                continue;

            try {

                // Quiet install is flagged when v2.experience.target_type equals 5; a missing key
                // throws, and that folder is left out.
                boolean installQuiet = metadata.getJSONObject("v2").getJSONObject("experience").getInt("target_type") == 5;

                pendingExperiences.add(new Pair<>(experienceId, installQuiet));

            } catch (JSONException e) {

                e.printStackTrace();
            }
        }
    }

    private static JSONObject parseFileAndGetRoot(String filePath) {

        try {

            InputStream is = new FileInputStream(filePath);

            // The buffer is sized by available() and filled by a single read, then decoded as
            // UTF-8; any failure, such as invalid JSON, yields null and the folder is skipped.
            int size = is.available();

            byte buffer[] = new byte[size];

            is.read(buffer);

            is.close();

            String json = new String(buffer, "UTF-8");

            return new JSONObject(json);

        } catch (Exception e) {

            e.printStackTrace();
        }

        return null;
    }
}
