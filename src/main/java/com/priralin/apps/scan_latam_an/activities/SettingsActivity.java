/*
 * Builds the settings screen from its layout and toolbar title, then wires three buttons so that
 * each opens its own screen. openOnClick pairs a view id with the activity class it starts.
 */
package com.priralin.apps.scan_latam_an.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.priralin.apps.scan_latam_an.R;

/**
 * Settings screen opened from MainActivity. It leads to the help, privacy policy and terms screens.
 */
public class SettingsActivity extends DisneyScanActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        setupToolbar(getString(R.string.settings_toolbar_title));

        openOnClick(R.id.btnHelp, HelpActivity.class);
        openOnClick(R.id.btnPolicy, PolicyActivity.class);
        openOnClick(R.id.btnTerms, TACActivity.class);
    }

    /**
     * This must run after setContentView. findViewById can only find ids in the layout that is
     * already set, and an id it cannot find gives null, so setOnClickListener would then throw.
     */
    private void openOnClick(int viewId, final Class<?> screen) {
        findViewById(viewId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SettingsActivity.this, screen));
            }
        });
    }
}
