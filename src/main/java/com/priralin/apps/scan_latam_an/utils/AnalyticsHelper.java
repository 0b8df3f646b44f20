/*
 * Sends one analytics event, EXPERIENCE_DETECTED, carrying the experience id under
 * "experience_id", through the analytics instance held by the application object; a JSON error is
 * printed and the event is dropped.
 */
package com.priralin.apps.scan_latam_an.utils;

import com.priralin.apps.scan_latam_an.DisneyScanApplication;

import org.json.JSONException;
import org.json.JSONObject;

public class AnalyticsHelper {

    private static final String EVENT_EXPERIENCE_DETECTED = "EXPERIENCE_DETECTED";


    public static void logExperienceStarted(DisneyScanApplication application, String experienceId) {

        try {

            JSONObject customData = new JSONObject();

            customData.put("experience_id", experienceId);

            application.getDMOAnalyticsInstance().logAnalyticsEventWithContext(EVENT_EXPERIENCE_DETECTED, customData);

        } catch (JSONException e) {

            e.printStackTrace();
        }
    }
}
