/*
 * Launch entry point that keeps all of SplashActivity's behaviour unchanged.
 */
package com.priralin.apps.scan_latam_an.activities;

public class CustomSchemeLaunchActivity extends SplashActivity {
}
