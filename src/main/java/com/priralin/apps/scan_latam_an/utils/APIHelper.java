/*
 * Fetches app metadata as JSON through HttpUtils. discoverNewExperiences reads a list of objects
 * and turns each "id" into a Mask added to the caller's list. checkMinAppVersion reads one object
 * and returns its "android" string. Both build their address through metadataSetting, so one
 * system property moves every request to another host.
 */
package com.priralin.apps.scan_latam_an.utils;

import android.content.Context;

import com.priralin.apps.scan_latam_an.domain.Mask;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class APIHelper {

    private static final String COA_DISCOVER_URL_PREFIX = "https://metadata.example/discover";
    private static final String COA_APP_REQUIREMENTS_URL = "https://metadata.example/app/requirements.json";

    /**
     * The metadata host is a setting, the system property scan.metadata.host; without it the
     * addresses above are used as they are.
     */
    private static String metadataSetting(String url) {
        String host = System.getProperty("scan.metadata.host");
        // Only the host prefix is swapped, so the path after it stays as written.
        return host == null ? url : url.replace("https://metadata.example", host);
    }

    public static boolean discoverNewExperiences(ArrayList<Mask> masks, Context context) {

        // The address is the discover prefix, a dash, the package name and ".json"; for a package
        // "a.b" that gives "…/discover-a.b.json".
        String requestUrl = metadataSetting(COA_DISCOVER_URL_PREFIX) +"-" + context.getPackageName() + ".json";
        HashMap<String, String> headers = new HashMap<>();

        JSONArray response = HttpUtils.executeArrayGet(requestUrl, headers, false);

        if(response == null) {
            Logger.log(APIHelper.class.getName(), "No response from server");
            return false;
        }

        // Masks are appended as they are parsed. A malformed element stops the loop and returns
        // false, but masks added before it stay in the caller's list.
        for (int i = 0; i < response.length(); i++)
            try {

                String jsonValue = response.getJSONObject(i).getString("id");
                Mask currentMask = new Mask(jsonValue);
                masks.add(currentMask);

            } catch (JSONException e) {

                e.printStackTrace();

                Logger.log(APIHelper.class.getName(), "Error while processing mask...");

                return false;
            }

        return true;
    }

    public static String checkMinAppVersion(){

        try {

            HashMap<String, String> headers = new HashMap<>();

            JSONObject response = HttpUtils.executeGet(metadataSetting(COA_APP_REQUIREMENTS_URL), headers);

            if(response == null) {
                Logger.log(APIHelper.class.getName(), "No response from server");
                return null;
            }

            // An "error" flag set to true in the body is treated like a failed request and yields
            // null.
            if(response.has("error") && response.getBoolean("error"))
                return null;

            // A body without "android" throws here and falls through to the null return below.
            return response.getString("android");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }
}
