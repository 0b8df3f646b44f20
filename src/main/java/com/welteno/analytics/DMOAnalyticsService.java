package com.welteno.analytics;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.welteno.mocha.support.Support;
import com.welteno.mocha.support.UIDevice;

import java.util.HashSet;
import java.util.Set;

/**
 * The auto event service that DMOAnalytics.startAutoEventService starts. It sends app start when it
 * starts, app background when the app's last visible activity stops, app foreground when one
 * becomes visible again, and app end when the service is destroyed. It also sets up the device's
 * reachability, which every request reads.
 */
public class DMOAnalyticsService extends Service {

    /** Activities started and not yet stopped, by identity. An activity started before the
     * service was created is never in the set, so its stop alone cannot look like background. */
    private final Set<Integer> startedActivities = new HashSet<Integer>();
    private boolean inBackground = false;

    private final Application.ActivityLifecycleCallbacks lifecycle = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityStarted(Activity activity) {
            startedActivities.add(System.identityHashCode(activity));
            if (inBackground) {
                inBackground = false;
                DMOAnalytics.sharedAnalyticsManager().logAppForeground();
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
            startedActivities.remove(System.identityHashCode(activity));
            if (startedActivities.isEmpty() && !activity.isChangingConfigurations()) {
                inBackground = true;
                DMOAnalytics.sharedAnalyticsManager().logAppBackground();
            }
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        UIDevice.currentDevice.init();
        getApplication().registerActivityLifecycleCallbacks(lifecycle);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        DMOAnalytics.sharedAnalyticsManager().logAppStart();
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        getApplication().unregisterActivityLifecycleCallbacks(lifecycle);
        DMOAnalytics.sharedAnalyticsManager().logAppEnd();
        UIDevice.currentDevice.cleanUp(Support.getContext());
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
