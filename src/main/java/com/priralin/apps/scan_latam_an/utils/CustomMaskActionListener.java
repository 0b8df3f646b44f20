/*
 * Handles actions for the mask gallery. A start-experience scheme, matched case-insensitively,
 * passes the event as an experience id so the gallery returns to scanning after the current
 * experience; every other scheme gets the SDK's default handling.
 */
package com.priralin.apps.scan_latam_an.utils;

import android.app.Activity;

import com.priralin.apps.scan_latam_an.activities.MaskGalleryActivity;
import com.priralin.sdk.PriraLinDefaultActionListener;

public class CustomMaskActionListener extends PriraLinDefaultActionListener {

    private static final String START_EXPERIENCE_SCHEME = "start-experience";

    private MaskGalleryActivity maskActivity;

    public CustomMaskActionListener(Activity activity, MaskGalleryActivity maskActivity) {

        super(activity);

        this.maskActivity = maskActivity;
    }

    @Override
    public void onProcessCustomSchema(String schema, String event) {

        Logger.log("CustomMaskActionListener", "Custom Schema: " + schema + "://" + event);

        if (schema.equalsIgnoreCase(START_EXPERIENCE_SCHEME)) {

            maskActivity.gotToScanAfterCurrentExperience(event);

        } else
            super.onProcessCustomSchema(schema, event);
    }
}
