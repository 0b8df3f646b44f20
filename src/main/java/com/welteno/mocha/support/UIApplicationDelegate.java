/*
 * Callbacks an app implements for application events. UIApplication calls applicationHandleOpenURL
 * from openURL and expects false for an unhandled URL. It calls the two registration methods from
 * onNotificationSettingChange, passing a null error on failure.
 */
package com.welteno.mocha.support;

import com.welteno.mocha.NSError;
import com.welteno.mocha.NSURL;

import java.util.HashMap;

public interface UIApplicationDelegate {

    public boolean applicationDidFinishLaunchingWithOptions(UIApplication application, HashMap<String, Object> options);
    
    public boolean applicationHandleOpenURL(UIApplication application, NSURL url);

    public void applicationDidReceiveRemoteNotification(UIApplication application, HashMap<String, Object> userInfo);

    public void applicationDidRegisterForRemoteNotificationsWithDeviceToken(UIApplication application, String deviceToken);

    public void applicationDidFailToRegisterForRemoteNotificationsWithError(UIApplication application, NSError error);

}
