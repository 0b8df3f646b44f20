package com.priralin.apps.scan_latam_an.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;

import com.priralin.apps.scan_latam_an.R;
import com.priralin.apps.scan_latam_an.utils.PermissionHelper;
import com.priralin.apps.scan_latam_an.utils.UIHelper;

/**
 * Entry screen: waits 1.5 seconds, then opens the tour or the main screen, carrying any deep link
 * along.
 */
public class SplashActivity extends DisneyScanActivity {

    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash);

        // Set background for legacy Android
        UIHelper.applyBackgroundToView(findViewById(android.R.id.content));

        // Wait for app loading
        handler = new Handler();
        // Routing is delayed 1500 ms on the main thread's handler.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                goToMain();
            }
        }, 1500);
    }

    @Override
    protected void onDestroy() {
        // Leaving before the delay ends cancels the routing.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void goToMain() {

        // Check if this app is opened by a deeplink
        Intent intent = getIntent();
        String experienceId = null;
        if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            Uri uri = intent.getData();
            if (uri != null) {
                // For an ACTION_VIEW link, the last path segment is the experience id; a path
                // ending in "/abc" gives "abc".
                experienceId = uri.getLastPathSegment();
            }
        }

        // Determine if tour has to be shown to the user
        boolean shouldShowTour = false;
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // The tour shows on first run, when the key is absent, or while camera permission still
        // has to be requested.
        if (!sharedPreferences.contains(TourActivity.PREF_TOUR_SHOWN) || PermissionHelper.needsToRequestCameraPermissions(this)) {
            shouldShowTour = true;
        }

        // If tour has to be shown go to Tour screen, otherwise go to Main screen
        Intent mainIntent = new Intent(this, (shouldShowTour) ? TourActivity.class : MainActivity.class);

        // Set the executed deeplink to automatically load in Main
        if (experienceId != null) {
            // These are the keys TourActivity reads and forwards.
            mainIntent.putExtra("disneyscan.experience.id", experienceId);
            mainIntent.putExtra("disneyscan.experience.source", "Link");
        }

        // Open next screen without animation
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

        startActivity(mainIntent);
        // Zero animations in both directions; finishing removes the splash from the back stack.
        overridePendingTransition(0, 0);
        finish();
    }
}
