/*
 * Base activity for the app's screens. It wraps the base context with ViewPump so that the font
 * interceptor set up at app start applies to inflated views. It also provides a toolbar with a
 * back button and a title. Camera permission results go to a single stored OnPermissionRequested
 * callback: checkCameraPermissionAndContinue either calls that callback at once or stores it and
 * requests permission, and onRequestPermissionsResult invokes it later.
 */
package com.priralin.apps.scan_latam_an.activities;

import android.content.Context;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.priralin.apps.scan_latam_an.R;
import com.priralin.apps.scan_latam_an.utils.PermissionHelper;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

public class DisneyScanActivity extends AppCompatActivity {



    /**
     * Expects the current layout to contain the toolbar_back and toolbar_title views, so it must
     * run after setContentView.
     */
    protected void setupToolbar(String title) {
        View back = findViewById(R.id.toolbar_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.toolbar_title)).setText(title);
    }


    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only single-permission results are handled; an empty result array returns early without
        // invoking the callback.
        if (grantResults.length != 1) {
            return;
        }

        int status = grantResults[0];


        if (requestCode == PermissionHelper.DISNEYSCAN_PERMISSION_CAMERA_REQUEST) {
            if (status == PackageManager.PERMISSION_GRANTED) {
                if (onPermissionRequested != null) {
                    onPermissionRequested.onPermissionGranted();
                }
            } else {
                if (onPermissionRequested != null) {
                    onPermissionRequested.onPermissionDenied();
                }
                // Runs only on denial, after the callback has been told.
                PermissionHelper.notifyUserMustGrantPermissionsFromSettingsIfNeeded(this, requestCode);
            }
        }
    }

    /**
     * Holds the callback for the latest pending request; a newer request replaces it, and it is
     * not cleared after use.
     */
    private OnPermissionRequested onPermissionRequested;

    public void checkCameraPermissionAndContinue(OnPermissionRequested onPermissionRequested) {
        if (PermissionHelper.needsToRequestCameraPermissions(this)) {
            this.onPermissionRequested = onPermissionRequested;
            PermissionHelper.requestCameraPermission(this);
        } else {
            // When permission is already held, the callback runs synchronously and is not stored.
            onPermissionRequested.onPermissionGranted();
        }
    }

    public interface OnPermissionRequested {
        void onPermissionGranted();

        void onPermissionDenied();
    }


}
