/*
 * Home screen with four buttons that open settings, the scanner, the experience grid and the mask
 * gallery. Each button disables itself on click so that a double tap cannot start two activities,
 * and onResume re-enables all four. When the intent carries an experience id, at creation or
 * through onNewIntent, checkExtrasAndStartActivity forwards the id and optional source to
 * ScanActivity and strips them from the intent. A debug footer with language and version appears
 * when logging is enabled.
 */
package com.priralin.apps.scan_latam_an.activities;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.priralin.apps.scan_latam_an.R;
import com.priralin.apps.scan_latam_an.utils.Logger;
import com.priralin.apps.scan_latam_an.utils.UIHelper;

public class MainActivity extends DisneyScanActivity {

    private boolean animating = false;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        View background = findViewById(android.R.id.content);
        UIHelper.applyBackgroundToView(background);

        findViewById(R.id.btnSettings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setEnabled(false);
                startActivity(new Intent(MainActivity.this, SettingsActivity.class));
            }
        });

        findViewById(R.id.btnScan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setEnabled(false);
                Intent intent = new Intent(MainActivity.this, ScanActivity.class);
                // Marks this launch with the Scan source, whereas the grid uses History.
                intent.putExtra("disneyscan.experience.source", "Scan");
                startActivity(intent);
            }
        });

        findViewById(R.id.btnGeo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setEnabled(false);
                // No favorite-mode extra is set, so the grid opens in history mode.
                startActivity(new Intent(MainActivity.this, ExperienceGridActivity.class));
            }
        });
        findViewById(R.id.btnMasks).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setEnabled(false);
                startActivity(new Intent(MainActivity.this, MaskGalleryActivity.class));
            }
        });

        // A failure while reading package info is swallowed, leaving the footer as the layout
        // defines it.
        if (Logger.LOG_ENABLE) {
            try {
                PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                String version = packageInfo.versionName;
                int buildCode = packageInfo.versionCode;

                TextView infoView = findViewById(R.id.debug_info_footer);
                infoView.setText("Lang: " + getString(R.string.lang) +
                        " Version: " + version + "(" + buildCode + ")");
                infoView.setVisibility(View.VISIBLE);

            } catch (Exception e) {
                //sorry we tried
            }
        }

        String locale;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            locale = getResources().getConfiguration().getLocales().get(0).getCountry();
        } else {
            locale = getResources().getConfiguration().locale.getCountry();
        }

        // Handles an experience id forwarded by CameraPermissionActivity on first creation.
        checkExtrasAndStartActivity(getIntent());
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Re-enables the buttons that disabled themselves on click, so they work again when the
        // user comes back.
        findViewById(R.id.btnSettings).setEnabled(true);
        findViewById(R.id.btnScan).setEnabled(true);
        findViewById(R.id.btnMasks).setEnabled(true);
        findViewById(R.id.btnGeo).setEnabled(true);

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Handles launches that reach an existing instance the same way as onCreate; getIntent is
        // not replaced by this intent.
        checkExtrasAndStartActivity(intent);
    }

    void checkExtrasAndStartActivity(Intent intent){
        // Extras are removed after reading, so a later call with the same Intent object finds no
        // id and does nothing.
        if (intent.hasExtra("disneyscan.experience.id")) {
            String id = intent.getStringExtra("disneyscan.experience.id");
            intent.removeExtra("disneyscan.experience.id");
            Intent scanIntent = new Intent(MainActivity.this, ScanActivity.class);
            scanIntent.putExtra("disneyscan.experience.id", id);
            // The source is optional; without it ScanActivity receives only the id.
            if (intent.hasExtra("disneyscan.experience.source")) {
                String source = intent.getStringExtra("disneyscan.experience.source");
                scanIntent.putExtra("disneyscan.experience.source", source);
                intent.removeExtra("disneyscan.experience.source");
            }
            startActivity(scanIntent);
        }
    }
}
