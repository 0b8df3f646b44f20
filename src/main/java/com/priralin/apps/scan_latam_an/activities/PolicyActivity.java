/*
 * Shows the policy screen: inflates its layout and sets the toolbar title through the base
 * activity's setupToolbar.
 */
package com.priralin.apps.scan_latam_an.activities;

import android.os.Bundle;

import com.priralin.apps.scan_latam_an.R;

public class PolicyActivity extends DisneyScanActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView((R.layout.activity_policy));
        setupToolbar(getString(R.string.policy_toolbar_title));
    }
}
