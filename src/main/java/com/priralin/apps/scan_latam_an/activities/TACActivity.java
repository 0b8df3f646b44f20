/*
 * Shows the static terms-and-conditions layout under a toolbar titled from a string resource; it
 * keeps no state and reads no extras.
 */
package com.priralin.apps.scan_latam_an.activities;

import android.os.Bundle;

import com.priralin.apps.scan_latam_an.R;

public class TACActivity extends DisneyScanActivity {

    //Activities lifecycle methods
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set up activity
        setContentView(R.layout.activity_tac);

        // Toolbar
        setupToolbar(getString(R.string.tac_toolbar_title));
    }
}
