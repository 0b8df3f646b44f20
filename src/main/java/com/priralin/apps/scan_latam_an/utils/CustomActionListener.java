/*
 * Extends the SDK's default action listener to route app-specific schemes and files to screens.
 * mask-unlock unlocks the listed masks through MaskUtils and asks the scan screen to show the mask
 * list after the current experience. start-experience hands an id to the scan screen and leaves
 * scanning mode, and video360 opens VideoActivity. Wallpaper files go to the share screen, and
 * anything else falls back to the parent class.
 */
package com.priralin.apps.scan_latam_an.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.priralin.apps.scan_latam_an.activities.ScanActivity;
import com.priralin.apps.scan_latam_an.activities.ShareScreenshotActivity;
import com.priralin.apps.scan_latam_an.utils.video360.VideoActivity;
import com.priralin.sdk.PriraLinDefaultActionListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;

public class CustomActionListener extends PriraLinDefaultActionListener {

    public static final String MASK_UNLOCK_SCHEMA = "mask-unlock";
    public static final String START_EXPERIENCE_SCHEME = "start-experience";
    public static final String VIDEO_360 = "video360";

    private ScanActivity scanActivity;

    public CustomActionListener(Activity activity, ScanActivity scanActivity) {

        super(activity);

        this.scanActivity = scanActivity;
    }

    @Override
    public void onProcessCustomSchema(String schema, String event) {

        Logger.log("CustomActionListener", "Custom Schema: " + schema + "://" + event);

        // Unlike the other two schemes, this one is matched case-sensitively.
        if(schema.equals(MASK_UNLOCK_SCHEMA)) {

            //event is a string of masks id
            //separate each id and unlock every mask in the list
            //we want to unlock the mask and then leave the current experience to go to the mask list

            List<String> items = Arrays.asList(event.split(","));

            try {

                // An unlock error is only printed; the switch to the mask list still happens.
                MaskUtils.unlockMasks(new ArrayList<>(items));

            } catch (JSONException e) {

                e.printStackTrace();
            }

            this.scanActivity.gotToMaskListAfterCurrentExperience();

        } else if (schema.equalsIgnoreCase(START_EXPERIENCE_SCHEME)) {

            this.scanActivity.setExperienceSource("Experience");

            this.scanActivity.setInitialExperienceId(event);

            this.scanActivity.removeCurrentExperienceAndLeaveScanningMode();

        } else if (schema.equalsIgnoreCase(VIDEO_360)) {

            Intent intent = new Intent(scanActivity, VideoActivity.class);

            intent.setData(Uri.parse("https://" + event));

            scanActivity.startActivity(intent);

        } else
            super.onProcessCustomSchema(schema, event);
    }

    @Override
    public void onProcessFile(String fileName, String fileType) {

        if(fileType.equals("wallpaper")) {

            // The wallpaper is looked up in the app's private files directory under the given
            // name, and that full path is passed to the share screen as an extra.
            String fileUrl = getContext().getFilesDir().getAbsolutePath() + "/" + fileName;

            //The file is a wallpaper, let's process it
            Intent intent = new Intent(getContext(), ShareScreenshotActivity.class);

            intent.putExtra("SHARE_IMAGE_URL", fileUrl);
            intent.putExtra("SHARE_BUTTON_ACTION", "SHARE_BUTTON_ACTION_WALLPAPER");

            getContext().startActivity(intent);

        } else
            super.onProcessFile(fileName, fileType);
    }
}
