package com.priralin.apps.scan_latam_an.utils;

import com.priralin.sdk.PriraLinActivity;

import java.lang.ref.WeakReference;

/**
 * Holds the activity weakly so a stored instance does not keep the scan or mask screen alive.
 */
public class SDKLogHelper {

    private static SDKLogHelper insstance;

    private WeakReference<PriraLinActivity> activity;

    /**
     * Each call replaces the instance. getInstance returns null until init has run.
     */
    public static void init(PriraLinActivity activity) {
        insstance = new SDKLogHelper();
        insstance.activity = new WeakReference<>(activity);
    }

    public static SDKLogHelper getInstance() {
        return insstance;
    }

    public void logCustomEvent(String eventName) {
        // If the activity has been collected, the event is dropped.
        if (activity.get() != null) {
            activity.get().logAnalyticsEvent(eventName);
        }
    }
}
