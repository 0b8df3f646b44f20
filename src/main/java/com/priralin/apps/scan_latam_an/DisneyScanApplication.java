/*
 * Sets up process-wide state when the app starts. It stores the Application as a static Context
 * and installs a ViewPump interceptor so that inflated views get the Calligraphy default font. It
 * then starts the analytics auto event service and registers Crashlytics through Fabric.
 * getDMOAnalyticsInstance returns the shared analytics manager, and builds a new one from
 * string-resource credentials when the call for the shared one throws.
 */
package com.priralin.apps.scan_latam_an;

import android.app.Application;
import android.content.Context;

import com.crashlytics.android.Crashlytics;
import com.welteno.analytics.DMOAnalytics;

import io.fabric.sdk.android.Fabric;
import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.calligraphy3.FontMapper;
import io.github.inflationx.viewpump.ViewPump;

public class DisneyScanApplication extends Application {

    /**
     * Set in onCreate, so getContext returns null until the Application object has been created.
     */
    private static Context appContext;

    public static Context getContext() {
        return appContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned first so that static getContext callers made during the rest of startup already
        // see a Context.
        appContext = this;

        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(
                        new CalligraphyConfig.Builder()
                                .setDefaultFontPath("fonts/Quicksand_Regular.ttf")
                                .setFontAttrId(R.attr.fontPath)
                                .setFontMapper(new FontMapper() {
                                    // Returns each font name unchanged, so font paths given in
                                    // layouts are used exactly as written.
                                    @Override
                                    public String map(String font) {
                                        return font;
                                    }
                                })
                                .build()))
                .build());

        // An exception from getting the manager or starting its service is swallowed, so analytics
        // cannot stop startup, and Fabric is still initialized below.
        try {
            this.getDMOAnalyticsInstance().startAutoEventService();
        } catch (Exception ex) {
            //There was an exception while starting the Auto Event Service
        }

        Fabric.with(this, new Crashlytics());
    }

    public com.welteno.analytics.DMOAnalytics getDMOAnalyticsInstance() {
        com.welteno.analytics.DMOAnalytics dmoAnalytics;
        try {
            // If the shared manager call throws, the catch builds a new manager with the
            // application context and two string resources; that new instance is returned to the
            // caller, not stored here.
            dmoAnalytics = com.welteno.analytics.DMOAnalytics.sharedAnalyticsManager();
        } catch (Exception e) {
            //The DMOAnalyticsManager instance has not been initialized, so we will initialize a new one.
            Context context = this.getApplicationContext();
            String accessKey = getString(R.string.dmo_analytics_key);
            String accessSecret = getString(R.string.dmo_analytics_secret);
            dmoAnalytics = new com.welteno.analytics.DMOAnalytics(context, accessKey, accessSecret);
        }
        return dmoAnalytics;
    }
}
