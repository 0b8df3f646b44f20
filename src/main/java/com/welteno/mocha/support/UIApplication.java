/*
 * Holds the running Activity and a delegate, and exposes a shared instance that each constructor
 * call overwrites. openURL offers a URL to the delegate first, then falls back to an ACTION_VIEW
 * intent, and shows an alert if no app can open it. Push registration asks the user once and keeps
 * the answer in NSUserDefaults. The delegate hears at most once per instance, and only after both
 * that answer and a device token are stored. setActivity and setDelegate must be called before
 * openURL or registration, since both are dereferenced there. The badge, status bar and activity
 * indicator methods have no effect.
 */
package com.welteno.mocha.support;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.welteno.mocha.NSObject;
import com.welteno.mocha.NSURL;
import com.welteno.mocha.NSUserDefaults;

public class UIApplication extends NSObject {

    /**
     * Set by the constructor, so the most recently constructed instance wins.
     */
    private static UIApplication sharedApplication;

    /**
     * Throws rather than returning null, so use before construction fails at once.
     */
    public static UIApplication sharedApplication() {
        if (sharedApplication != null) {
            return sharedApplication;
        } else {
            throw new IllegalStateException("Application has not yet been created");
        }
    }

    /**
     * Returns the shared application without checking that it has been created; may return null.
     */
    public static UIApplication unsafeSharedApplication() {
        return sharedApplication;
    }

    public static final String DidEnterBackgroundNotification = "UIApplicationDidEnterBackgroundNotification";
    public static final String DidFinishLaunchingNotification = "UIApplicationDidFinishLaunchingNotification";
    public static final String WillEnterForegroundNotification = "UIApplicationWillEnterForegroundNotification";
    public static final String WillTerminateNotification = "UIApplicationWillTerminateNotification";

    public static final String LaunchOptionsRemoteNotificationKey = "UIApplicationLaunchOptionsRemoteNotificationKey";

    private UIApplicationDelegate delegate;
    private Activity activity;
    /**
     * Only stored and reported back; no other code here reads it.
     */
    private boolean idleTimerDisabled;

    public UIApplication() {
        sharedApplication = this;
    }

    public UIApplication init() {
        return this;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public final Activity getActivity() {
        return activity;
    }

    public UIApplicationDelegate delegate() {
        return this.delegate;
    }

    public void setDelegate(UIApplicationDelegate delegate) {
        this.delegate = delegate;
    }

    public boolean idleTimerDisabled() {
        return idleTimerDisabled;
    }

    /**
     * The number is not kept; applicationIconBadgeNumber always returns 0.
     */
    public void setApplicationIconBadgeNumber(int number) {}

    public int applicationIconBadgeNumber() {
        return 0;
    }

    public void setIdleTimerDisabled(boolean disabled) {
        if (idleTimerDisabled == disabled) {
            return;
        }

        idleTimerDisabled = disabled;
    }

    public void setNetworkActivityIndicatorVisible(boolean visible) {}

    public void setStatusBarHidden(boolean hidden) {}

    public void openURL(NSURL url) {
        // A false return means the delegate did not handle the URL, so the system is asked to open
        // it.
        if (!delegate.applicationHandleOpenURL(this, url)) {
            try {
                Uri uri = Uri.parse(url.toString());
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                // Throws ActivityNotFoundException when no installed app handles the URI, which
                // leads to the alert below.
                activity.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                new AlertDialog.Builder(activity)
                        .setTitle("App name goes here")
                        .setMessage("Could not open " + url.toString())
                        .setCancelable(false)
                        .setPositiveButton(android.R.string.ok, null)
                        .create()
                        .show();
            }
        }
    }

    /**
     * Absent means the user was never asked; once present, the stored Boolean is the user's
     * answer.
     */
    private static final String PREFS_NOTIFICATIONS = "prefs_notifications_enabled";
    /**
     * Key under which the device token is expected to be stored; onNotificationSettingChange waits
     * until it exists.
     */
    public static final String PREFS_DEVICETOKEN = "prefs_device_token";

    /**
     * The types argument is ignored; only the stored yes or no answer matters.
     */
    public void registerForRemoteNotificationTypes(int types) {
        NSUserDefaults prefs = NSUserDefaults.standardUserDefaults();
        Boolean val = prefs.booleanForKey(PREFS_NOTIFICATIONS);
        if (val == null) { // first time - ask user

            // Not cancelable, so the user must press yes or no; each button stores the answer and
            // then tries to notify the delegate.
            Dialog alert = new AlertDialog.Builder(activity)
                    .setTitle("App name goes here")
                    .setMessage("May we send you push notifications? These can be configured in Settings.")
                    .setCancelable(false)
                    .setPositiveButton(android.R.string.yes,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    NSUserDefaults.standardUserDefaults().setBooleanForKey(Boolean.TRUE, PREFS_NOTIFICATIONS);
                                    onNotificationSettingChange();
                                }
                            })
                    .setNegativeButton(android.R.string.no,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    NSUserDefaults.standardUserDefaults().setBooleanForKey(Boolean.FALSE, PREFS_NOTIFICATIONS);
                                    onNotificationSettingChange();
                                }
                            })
                    .create();
            alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                }
            });
            alert.show();
        } else {
            // Still called on every later registration, but it does nothing once the delegate has
            // been told.
            onNotificationSettingChange(); // user already answered
        }
    }

    /**
     * Maps the stored answer to All or None; the individual types are never distinguished.
     */
    public int enabledRemoteNotificationTypes() {
        NSUserDefaults prefs = NSUserDefaults.standardUserDefaults();
        return prefs.boolForKey(PREFS_NOTIFICATIONS)
                ? UIRemoteNotificationType.All
                : UIRemoteNotificationType.None;
    }

    /**
     * Per instance, so a newly constructed UIApplication would notify its delegate again.
     */
    private boolean haveToldDelegate = false;
    /**
     * Returns without effect, and without setting the flag, until both keys exist, so a later call
     * can still deliver the result.
     */
    public void onNotificationSettingChange() {
        if (haveToldDelegate) {
            return; // ignore subsequent calls
        }
        NSUserDefaults prefs = NSUserDefaults.standardUserDefaults();
        if ( prefs.contains(PREFS_DEVICETOKEN) // are we ready? is device registered?
          && prefs.contains(PREFS_NOTIFICATIONS) ) { // did user set val?

            String token = prefs.stringForKey(PREFS_DEVICETOKEN);
            // Success needs a yes answer and a non-null token. A yes answer with the token stored
            // as null takes the failure callback with a null error.
            if (enabledRemoteNotificationTypes() != UIRemoteNotificationType.None
                    && token != null) {
                delegate.applicationDidRegisterForRemoteNotificationsWithDeviceToken(this, token);
            } else { // disabled or problem
                delegate.applicationDidFailToRegisterForRemoteNotificationsWithError(this, null);
            }
            haveToldDelegate = true; // the delegate is only notified once

        } // not ready yet
    }

}
