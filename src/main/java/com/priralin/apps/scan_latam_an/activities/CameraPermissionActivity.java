/*
 * Gate screen that waits for camera permission before opening MainActivity. Tapping the button
 * asks for permission through the base class's checkCameraPermissionAndContinue. On a grant, and
 * on any onResume where permission is already held, the button is shown as activated and
 * checkPermissionsAndGoToMain schedules MainActivity one second later. Experience id and source
 * extras received at launch are kept in fields and forwarded, and a flag stops the launch from
 * being scheduled twice.
 */
package com.priralin.apps.scan_latam_an.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.priralin.apps.scan_latam_an.R;
import com.priralin.apps.scan_latam_an.utils.PermissionHelper;
import com.priralin.apps.scan_latam_an.utils.UIHelper;

public class CameraPermissionActivity extends DisneyScanActivity {

    TextView camera;

    /**
     * Set when the delayed launch is scheduled, not when it runs, so a second call during the
     * one-second wait does nothing.
     */
    private boolean mainActivityAlreadyLaunched = false;

    /**
     * Copied from the launching intent in onCreate; while it is null nothing is forwarded for it.
     */
    private String initialExperienceId = null;

    private String initialExperienceSource = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Check if the app was opened with a ExperienceId to show
        Intent source = getIntent();
        // The null check guards against a missing intent; the two extras are read independently,
        // so either may be present without the other.
        if (source != null && source.hasExtra("disneyscan.experience.id")) {
            this.initialExperienceId = source.getStringExtra("disneyscan.experience.id");
        }
        if (source != null && source.hasExtra("disneyscan.experience.source")) {
            this.initialExperienceSource = source.getStringExtra("disneyscan.experience.source");
        }

        setContentView(R.layout.activity_camera_permission);


        camera = findViewById(R.id.btnActivateCamera);

        View image = findViewById(R.id.itemImageBackground);
        UIHelper.applyBackgroundToView(image);

        // Denial needs no handling here: the button stays clickable, and the base class handles
        // the settings notice.
        camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkCameraPermissionAndContinue(new OnPermissionRequested() {
                    @Override
                    public void onPermissionGranted() {
                        disableButton(camera, getString(R.string.camera_permission_activated),
                                R.id.imgCameraActivated);
                        checkPermissionsAndGoToMain();
                    }

                    @Override
                    public void onPermissionDenied() {
                    }
                });
            }
        });
    }


    @Override
    public void onResume() {
        super.onResume();
        // Covers returning from system settings after granting permission, and a relaunch with
        // permission already held, so the screen moves on without a tap.
        if (!PermissionHelper.needsToRequestCameraPermissions(this)) {
            disableButton(camera, getString(R.string.camera_permission_activated),
                    R.id.imgCameraActivated);
            checkPermissionsAndGoToMain();
        } else {
            enableButton(camera, getString(R.string.camera_permission_activate),
                    R.id.imgCameraActivated);
        }
    }

    /**
     * The activated state and the activated image together show whether the camera step is done;
     * this resets both and makes the text tappable again.
     */
    private void enableButton(TextView t, String text, int imgId) {
        t.setActivated(false);
        t.setClickable(true);
        t.setText(text);
        findViewById(imgId).setVisibility(View.GONE);
    }

    private void disableButton(TextView t, String text, int imgId) {
        t.setActivated(true);
        t.setClickable(false);
        t.setText(text);
        findViewById(imgId).setVisibility(View.VISIBLE);
    }


    /**
     * Both onResume and the grant callback call this; the flag makes only the first qualifying
     * call schedule a launch.
     */
    private synchronized void checkPermissionsAndGoToMain() {
        if (!PermissionHelper.needsToRequestCameraPermissions(this) && !mainActivityAlreadyLaunched) {
            // The Handler uses the calling thread's looper, here the main thread, and runs the
            // launch after 1000 ms.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    Intent intent = new Intent(CameraPermissionActivity.this, MainActivity.class);
                    if (initialExperienceId != null) {
                        intent.putExtra("disneyscan.experience.id", initialExperienceId);
                    }
                    if (initialExperienceSource != null) {
                        intent.putExtra("disneyscan.experience.source", initialExperienceSource);
                    }
                    startActivity(intent);

                    // Finishing removes this screen, so pressing back in MainActivity does not
                    // return to it.
                    finish();
                }
            }, 1000);
            mainActivityAlreadyLaunched = true;
        }
    }
}
