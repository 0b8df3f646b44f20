/*
 * Static help screen that inflates the help layout and sets the shared toolbar title, whose back
 * button finishes the activity.
 */
package com.priralin.apps.scan_latam_an.activities;

import android.os.Bundle;

import com.priralin.apps.scan_latam_an.R;

public class HelpActivity extends DisneyScanActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        setupToolbar(getString(R.string.help_toolbar_title));
    }

}
