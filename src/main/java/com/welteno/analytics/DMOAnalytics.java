/*
 * Provides a process-wide analytics front end: the first constructed instance builds a backend
 * connection and a static analytics connection, stores itself as the shared instance, and a worker
 * thread stores the advertising identifier, or a device-ID fallback, in the system info store.
 * Callers get that instance from sharedAnalyticsManager and log lifecycle, game, money and custom
 * events. Each event is echoed to the log when debug logging is on, and is forwarded to the shared
 * connection unless tracking is restricted or no connection exists. With auto backlog mode on, the
 * connection's queue is restored on start and foreground and saved on background and end. App
 * start and app end are each sent at most once while the class stays loaded.
 */
package com.welteno.analytics;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import com.welteno.mocha.NSURL;
import com.welteno.mocha.support.BacklogRequest;
import com.welteno.mocha.support.Support;
import com.welteno.network.DMOBackendConnection;
import com.welteno.network.DMOBackendResponse;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

/**
 * This is the disney mobile ANDI analytics class.  Use this class to send game analytics data
 * and events that you wish to track.  This is a singleton.
 */
public class DMOAnalytics {

    public static final String TAG = "DMOAnalytics";
    public static final String VERSION = "3.1.13";

    // DMO ANDI predefined event action types
    public static final String APP_START = "app_start";
    public static final String APP_BACKGROUND = "app_background";
    public static final String APP_FOREGROUND = "app_foreground";
    public static final String APP_END = "app_end";
    public static final String GAME_START = "game_start";
    public static final String GAME_ACTION = "game_action";
    public static final String GAME_END = "game_end";
    public static final String MONEY_ACTION = "money";

    /**
     * Shared by every instance and by the static helpers; every send path checks it through
     * connectionVerified, and initWithURLAppKeyAndSecret replaces it each time it runs.
     */
    private static DMOAnalyticsConnection mConnection;
    /**
     * Static one-shot guards, set before the start or end event is attempted, so a call made while
     * tracking is restricted or without a connection still uses up the single chance and later
     * calls return null.
     */
    private static boolean isAppStartSent = false;
    private static boolean isAppEndSent = false;
    /**
     * On by default; the lifecycle loggers read it to decide whether to restore, flush or save the
     * connection's queue.
     */
    private static boolean autoBacklogMode = true;

    private DMOBackendConnection backend;
    /**
     * Filled once by getSysInfo; the constructor's assignment changes nothing after the first
     * pass, because getSysInfo then returns the existing map.
     */
    private static Map<String, Object> sysInfo;

    /**
     * A private static DMOAnalytics instance. Only one instance can be used, hence a singleton.
     */
    private static DMOAnalytics sharedDMOAnalyticsManager;
    private String APP_KEY = "MISSING_APP_KEY";
    private String APP_SECRET = "MISSING_APP_SECRET";
    /**
     * Static, so the GIDA thread and getAdInfo read the context from the most recently constructed
     * instance.
     */
    private static Context _context;
    private boolean debugLogging;
    private boolean restrictedTracking;
    /**
     * Initialization sets it to false, then to true once the analytics connection exists;
     * getCanUseNetwork ignores it while a delegate is set.
     */
    private boolean canUseNetwork;

    private DMOAnalyticsDelegate delegate;


    /**
     * DMOAnalytics constructor. Prepares DMOAnalyticsManager with the given appkey+secret.
     * You must do this before calling DMOAnalytics.sharedAnalyticsManager
     *
     * @param context context is the caller's application context.
     * @param applicationKey is the application key.
     * @param applicationSecret is the application secret.
     */
    public DMOAnalytics(Context context, String applicationKey, String applicationSecret) {

        // Stored before getSysInfo and the reflection lookup run, since both read this static
        // field; Support keeps its own copy for the service start and stop methods.
        _context = context;
        Support.setContext(_context);
        sysInfo = getSysInfo();
        APP_KEY = applicationKey;
        APP_SECRET = applicationSecret;

        // Builds the backend only when no shared instance exists yet; a later construction keeps
        // the first instance as the shared one, and the new object gets no backend of its own.
        initWithAppKeyAndSecret(APP_KEY, APP_SECRET);


        // Field initializers run before this constructor body, so the thread object already exists
        // here; each construction starts its own lookup thread.
        gidaThread.start();
    }

    /**
     * This thread will get GIDA information.
     */
    Thread gidaThread = new Thread(new Runnable() {
        @Override
        public void run() {

            // Define the handler
            Looper.prepare();
            // A Looper is prepared on this worker thread so the Handler binds to it; the message
            // is handled on this same thread once Looper.loop starts, and quitting the looper ends
            // the thread.
            Handler handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    Bundle b = msg.getData();
                    // Null when the lookup failed, because the GIDA key is only put on success;
                    // the fallback branch does not read it.
                    String mgida = b.getString(DMOAnalyticsSysInfo.GIDA);
                    int mislat = b.getInt(DMOAnalyticsSysInfo.ISLAT);

                    // if GIDA information is available, go with it....
                    if(mislat != DMOAnalyticsSysInfo.isLatException) {
                        DMOAnalyticsSysInfo.setGida(_context, mgida);
                    }
                    else {
                        // if GIDA information is unavailable, do our best....
                        String mandid = "";

                        mandid = Settings.Secure.getString(_context.getContentResolver(), Settings.Secure.ANDROID_ID);
                        Log.d(DMOAnalytics.TAG, "an_id should be set to: " + mandid);

                        // If OS returns a null something is wrong.  Create a random UUID and use it instead
                        if (mandid == null) {
                            Log.e(TAG, "OS is returning a 'null' android id. Generate a random android id");
                            mandid = UUID.randomUUID().toString();
                            Log.d(DMOAnalytics.TAG, "generated android id: " + mandid);
                        }
                        DMOAnalyticsSysInfo.setAnID(DMOAnalytics._context, mandid);
                    }
                    // Stored in both branches, so the exception marker itself is recorded when the
                    // fallback ID was used.
                    DMOAnalyticsSysInfo.setIsLat(DMOAnalytics._context, mislat);
                    // Ends the loop started below, so Looper.loop returns and the thread finishes
                    // after this single message.
                    Looper.myLooper().quit();
                }
            };

            // Create a Message
            Message msg = new Message();

            // Create a Bundle and add the list
            Bundle b = new Bundle();
            // The reflection lookup runs here on the worker thread, so any blocking inside it
            // stays off the constructor's thread.
            HashMap <String,Object> hmap = getAdInfo();
            if(!hmap.isEmpty()) {
                // Every path through getAdInfo puts ISLAT, so this unboxing depends on that key
                // being present whenever the map is non-empty.
                final int mislat = (Integer)hmap.get(DMOAnalyticsSysInfo.ISLAT);
                b.putInt(DMOAnalyticsSysInfo.ISLAT, mislat);
                if (hmap.containsKey(DMOAnalyticsSysInfo.GIDA)) {
                    final String mgida = (String) hmap.get(DMOAnalyticsSysInfo.GIDA);
                    b.putString(DMOAnalyticsSysInfo.GIDA, mgida);
                }
            }
            else {
                Log.e(TAG,"AdvertisingIdClient not available");
                b.putInt(DMOAnalyticsSysInfo.ISLAT, DMOAnalyticsSysInfo.isLatException);
            }

            // Add the Bundle to the Message
            msg.setData(b);

            // Send the Message to the Handler
            handler.sendMessage(msg);
            // Blocks until handleMessage calls quit; the message was queued before the loop began,
            // so it is the first one delivered.
            Looper.loop();
        }
    });

    /**
     * getAdInfo will retrieve the Google Ad info using java reflection
     *
     * @return Map of the result data from the getAdvertisingIdInfo method
     */
    public HashMap <String,Object> getAdInfo() {
        // On success the map holds GIDA plus ISLAT set to enabled or disabled; on any failure it
        // holds only ISLAT set to the exception marker, which the GIDA thread takes as the signal
        // to fall back to ANDROID_ID.
        HashMap<String, Object> map = new HashMap<String, Object>();

        try {
            // try and fetch googleAdInfo class from Google Play Services
            Class googleAdInfoClass = Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient");
            Method getAdInfoMethod = googleAdInfoClass.getDeclaredMethod("getAdvertisingIdInfo", Context.class);
            // A static method, hence the null receiver; anything it throws arrives wrapped in
            // InvocationTargetException.
            Object adValue = getAdInfoMethod.invoke(null, _context);
            Class adInfoObject = adValue.getClass();

            // parse out the values from Google Play Services
            Method gidaMethod = adInfoObject.getDeclaredMethod("getId");
            String gidaId = (String)gidaMethod.invoke(adValue);
            Method latMethod = adInfoObject.getDeclaredMethod("isLimitAdTrackingEnabled");
            // Unboxing a null result throws NullPointerException, which the final catch handles
            // like the other failures.
            boolean is_lat = (Boolean)latMethod.invoke(adValue);

            // place Google AdInfo data into a map to return to the caller
            map.put(DMOAnalyticsSysInfo.GIDA, gidaId);
            if(is_lat) {
                map.put(DMOAnalyticsSysInfo.ISLAT, DMOAnalyticsSysInfo.isLatEnabled);
            }
            else {
                map.put(DMOAnalyticsSysInfo.ISLAT, DMOAnalyticsSysInfo.isLatDisabled);
            }
        }
        catch (ClassNotFoundException cnf) {
            Log.e(TAG, "[GIDA] ClassNotFoundException. AdvertisingIdClient not available: " + cnf.getMessage() + String.valueOf(cnf.getCause()));
            map.put(DMOAnalyticsSysInfo.ISLAT, DMOAnalyticsSysInfo.isLatException);
        }
        catch (SecurityException se) {
            Log.e(TAG, "[GIDA] SecurityException. AdvertisingIdClient not available: " + se.getMessage() + String.valueOf(se.getCause()));
            map.put(DMOAnalyticsSysInfo.ISLAT, DMOAnalyticsSysInfo.isLatException);
        }
        catch (NoSuchMethodException mnf) {
            Log.e(TAG, "[GIDA] NoSuchMethodException. AdvertisingIdClient not available: " + mnf.getMessage() + String.valueOf(mnf.getCause()));
            map.put(DMOAnalyticsSysInfo.ISLAT, DMOAnalyticsSysInfo.isLatException);
        }
        catch (IllegalArgumentException ae) {
            Log.e(TAG, "[GIDA] IllegalArgumentException. AdvertisingIdClient not available: " + ae.getMessage() + String.valueOf(ae.getCause()));
            map.put(DMOAnalyticsSysInfo.ISLAT, DMOAnalyticsSysInfo.isLatException);
        }
        catch (IllegalAccessException ace) {
            Log.e(TAG, "[GIDA] IllegalAccessException. AdvertisingIdClient not available: " + ace.getMessage() + String.valueOf(ace.getCause()));
            map.put(DMOAnalyticsSysInfo.ISLAT, DMOAnalyticsSysInfo.isLatException);
        }
        catch (InvocationTargetException it) {
            Log.e(TAG, "[GIDA] InvocationTargetException. AdvertisingIdClient not available: " + it.getMessage() + String.valueOf(it.getCause()));
            map.put(DMOAnalyticsSysInfo.ISLAT, DMOAnalyticsSysInfo.isLatException);
        }
        catch (Exception e) {
            Log.e(TAG, "[GIDA] AdvertisingIdClient not available: " + e.getMessage() + String.valueOf(e.getCause()));
            map.put(DMOAnalyticsSysInfo.ISLAT, DMOAnalyticsSysInfo.isLatException);
        }

        return map;
    }

    /**
     * @return returns if debugLogging is enabled
     */
    public boolean get () {
        return this.debugLogging;
    }

    public void setDebugLogging(boolean e)
    {
        this.debugLogging = e;
    }

    public DMOAnalyticsDelegate getDelegate() {
        return this.delegate;
    }

    public void setDelegate(DMOAnalyticsDelegate newDelegate) {
        this.delegate = newDelegate;
    }

    /**
     * A delegate, when set, decides the answer entirely; the stored flag is used only without one.
     */
    public boolean getCanUseNetwork() {
        if (this.delegate != null)
            return this.delegate.analyticsCanUseNetwork();
        else
            return this.canUseNetwork;
    }

    /**
     * Also pushed to the shared connection's post permission; the delegate is not consulted here.
     */
    public void setCanUseNetwork(boolean b) {
        // Set the instance variable for the dflt case
        this.canUseNetwork = b;
        if(connectionVerified()) {
            mConnection.setCanPost(b);
        }
    }

    public boolean isRestrictedTracking() {
        return this.restrictedTracking;
    }

    /**
     * While true, every event logger skips sending and returns null, but console logging and the
     * foreground queue restore and flush still happen.
     */
    public void setRestrictedTracking(boolean value) {
        this.restrictedTracking = value;
    }

    /**
     * This shared instance gets the one and only DMOAnalyticsManager
     * @return sharedDMOAnalyticsManager, the single instance of this class.
     */
    public static DMOAnalytics sharedAnalyticsManager() {
        // Null both before any constructor call and after a construction whose connection check
        // failed, since initialization clears the shared field in that case.
        if (null == sharedDMOAnalyticsManager) {
            Log.e(TAG, "DMOAnalytics needs to be initialized with one of it's designated initializers, e.g. initWithURL:appKey:secret:");
            throw new IllegalStateException("DMOAnalytics not initialized.");
        }
        return sharedDMOAnalyticsManager;
    }

    private static NSURL endpoint() {
        // A host from system info takes precedence; the built-in default is used only when that
        // returns null.
        String url = DMOAnalyticsSysInfo.getHost();
        if (url == null) {
            url = "https://api.analytics.example/bi/v1";
        }

        return NSURL.URLWithString(url);
    }

    private DMOAnalytics initWithAppKeyAndSecret(String applicationKey, String applicationSecret) {
        // Keeps the first successful instance; if its initialization failed, the field is null
        // again and the next construction retries.
        if (null == sharedDMOAnalyticsManager) {
            sharedDMOAnalyticsManager = initWithURLAppKeyAndSecret(endpoint(),applicationKey,applicationSecret);
        }
        return sharedDMOAnalyticsManager;
    }

    /**
     * The first call with the static context set loads system info; later calls return the same
     * map even after a new context arrives.
     */
    public static Map<String, Object> getSysInfo() {
        if (sysInfo == null) {
            sysInfo = DMOAnalyticsSysInfo.getSysInfo(_context);
        }
        return sysInfo;
    }

    /**
     * This method initializes the backend connection with the URL and application key/secret for DMOAnalytics.
     */
    private DMOAnalytics initWithURLAppKeyAndSecret(NSURL endpoint, String applicationKey, String applicationSecret) {

        // Set first so the shared field points at this object during the checks below; the failure
        // branches clear it again, and the constructor ignores the return value.
        sharedDMOAnalyticsManager = this;

        this.restrictedTracking = false;
        this.debugLogging = false;
        this.canUseNetwork = false;

        this.backend = new DMOBackendConnection();
        this.backend.initWithURLKeyAndSecret(endpoint, applicationKey, applicationSecret);
        // Replaces the static connection that every instance uses.
        mConnection = new DMOAnalyticsConnection().initWithBackendConnection(this.backend);

        if (this.backend == null) {
            Log.e(TAG, "ERROR: No backend connection.");
            sharedDMOAnalyticsManager = null;
        } else if (!connectionVerified()) {
            sharedDMOAnalyticsManager = null;
        } else {
            // Enables posting on the new connection through setCanUseNetwork.
            setCanUseNetwork(true);
        }

        return sharedDMOAnalyticsManager;
    }

    /**
     * Only tests that the static connection exists, logging an error when it does not; every send
     * and queue path uses this as its gate.
     */
    private static boolean connectionVerified() {

        if (mConnection == null) {
            Log.e(TAG, "ERROR: No analytics connection.");
            return false;
        }
        return true;
    }

    private void logToConsole(String eventName) {
        // Only the event name is logged, never its data.
        if (this.debugLogging) {
            Log.d(TAG, "DMOAnalytics Event:\n" + eventName);
        }
    }

    /**
     * This method will restore and send all persisted events in the queue.  Without an analytics connection, this will do nothing.
     */
    public void flushAnalyticsQueue() {
        // Restores first, so persisted events are back in the queue before flushQueue is called.
        if (connectionVerified()) {
            mConnection.restoreQueue();
            mConnection.flushQueue();
        }
    }

    /**
     * This method will persist all events in the queue.  Without an analytics connection, this will do nothing.
     */
    public void persistAnalyticsQueue() {
        if (connectionVerified()) {
            // The automatic background and end saves pass false the same way.
            mConnection.saveQueue(false);
        }
    }

    /**
     * This method sets the autobacklog feature.  If set, the event queue is saved when the app goes to the background or ends,
     * and restored when the app starts or comes to the foreground.
     */
    public void setAutoBacklogMode(boolean b) {
        // Static, so the setting applies to all instances for as long as the class stays loaded.
        DMOAnalytics.autoBacklogMode = b;
    }

    /**
     * This method gets the mode of the autobacklog feature.
     * @return Boolean of backlog mode;  true if backlog mode is active
     */
    public boolean getAutoBacklogMode() {
        return DMOAnalytics.autoBacklogMode;
    }

    /**
     * These void wrappers discard the response; the logAnalyticsEvent methods further down return
     * it.
     */
    public void logAppStart() {
        this.logAppStartInternal();
    }

    public void logAppBackground() {
        this.logAppBackgroundInternal();
    }

    public void logAppForeground() {
        this.logAppForegroundInternal();
    }

    public void logAppEnd() {
        this.logAppEndInternal();
    }

    public void logGameAction(JSONObject eventData) {
        this.logGameActionInternal(eventData);
    }

    public void logEventWithContext(String eventName, JSONObject eventData) {
        this.logEventWithContextInternal(eventName,eventData);
    }

    public void logMoneyAction(JSONObject eventData) {
        this.logMoneyActionInternal(eventData);
    }

    public void logEvent(String eventName) {
        this.logEventInternal(eventName);
    }

    /**
     * Shows a long toast prefixed with "ANDI: " on the given context and does not touch the
     * analytics connection.
     */
    public void appMessage(Context cx, String msg) {
        Toast toast = Toast.makeText(cx, "ANDI: " + msg, Toast.LENGTH_LONG);
        toast.show();
    }

    public DMOBackendResponse logAppStartInternal() {

        DMOBackendResponse rsp = null;

        // Example: the first call with a connection and unrestricted tracking restores the queue,
        // sends app_start and returns its response; every later call returns null without doing
        // anything.
        if (! isAppStartSent) {
            isAppStartSent = true;

            // The queue is restored even when tracking is restricted, but without the flush that
            // the foreground path performs.
            if (autoBacklogMode && connectionVerified()) {
                mConnection.restoreQueue();
            }
            logToConsole(APP_START);

            if (!isRestrictedTracking() && connectionVerified()) {
                rsp = mConnection.analyticsStart(APP_START);
            }
        }

        return rsp;
    }

    public DMOBackendResponse logAppBackgroundInternal() {

        DMOBackendResponse rsp = null;

        logToConsole(APP_BACKGROUND);

        // The save follows the background event send; with restricted tracking or no connection,
        // neither happens.
        if (!isRestrictedTracking() && connectionVerified()) {
            rsp = mConnection.analyticsEvent(APP_BACKGROUND);

            if (autoBacklogMode && connectionVerified()) {
                mConnection.saveQueue(false);
            }
        }

        return rsp;
    }

    public DMOBackendResponse logAppForegroundInternal() {

        DMOBackendResponse rsp = null;

        // Unlike the other lifecycle events, restore and flush run before the tracking check, so
        // with restricted tracking on the queue is still restored and flushed while no foreground
        // event is sent.
        if (autoBacklogMode && connectionVerified()){
            mConnection.restoreQueue();
            mConnection.flushQueue();
        }

        logToConsole(APP_FOREGROUND);

        if (!isRestrictedTracking() && connectionVerified()) {
            rsp = mConnection.analyticsForeground(APP_FOREGROUND);
        }

        return rsp;
    }

    public DMOBackendResponse logAppEndInternal() {

        DMOBackendResponse rsp = null;

        // Like app start, guarded by a static flag that is set before the send is attempted.
        if (! isAppEndSent) {
            isAppEndSent = true;

            logToConsole(APP_END);

            if (!isRestrictedTracking() && connectionVerified()) {
                rsp = mConnection.analyticsEnd(APP_END);

                // Saved only after app_end is handed to the connection, matching the background
                // path.
                if (autoBacklogMode && connectionVerified()) {
                    mConnection.saveQueue(false);
                }
            }
        }
        return rsp;
    }

    public DMOBackendResponse logGameActionInternal(JSONObject eventData) {

        DMOBackendResponse rsp = null;

        logToConsole(GAME_ACTION);

        // The same gate as every event logger: the console line comes first, then the send happens
        // only when tracking is unrestricted and a connection exists; otherwise the result is
        // null.
        if (!isRestrictedTracking() && connectionVerified()) {
            rsp = mConnection.gameAction(eventData);
        }

        return rsp;
    }

    public DMOBackendResponse logMoneyActionInternal(JSONObject eventData) {

        DMOBackendResponse rsp = null;

        logToConsole(MONEY_ACTION);

        if (!isRestrictedTracking() && connectionVerified()) {
            rsp = mConnection.moneyAction(eventData);
        }

        return rsp;
    }

    public DMOBackendResponse logEventInternal(String eventName) {

        DMOBackendResponse rsp = null;

        logToConsole(eventName);

        // Custom names go through the same analyticsEvent call that app_background uses.
        if (!isRestrictedTracking() && connectionVerified()) {
            rsp = mConnection.analyticsEvent(eventName);
        }

        return rsp;
    }

    /**
     * Sends the given backlog request through the analytics connection.
     *
     * @param request the backlog request to send
     */
    public DMOBackendResponse testBackLogEvent(BacklogRequest request) {
        DMOBackendResponse rsp = null;
        // Skips the restricted-tracking check and sends whenever a connection exists.
        if (connectionVerified()) {
            rsp = mConnection.sendBacklogEvent(request);
        }
        return rsp;
    }

    public DMOBackendResponse logEventWithContextInternal(String eventName, JSONObject eventData) {

        DMOBackendResponse rsp = null;

        logToConsole(eventName);

        if (!isRestrictedTracking() && connectionVerified()) {
            rsp = mConnection.analyticsEventWithContext(eventName, eventData);
        }

        return rsp;
    }

    public void stop() {
        this.stopAutoEventService();
    }

    /**
     * Start the auto event services.
     * @deprecated
     */
    @Deprecated
    public void startAutoEventService() {
        // Depends on Support holding the context that the constructor set.
        Context context = Support.getContext();
        context.startService(new Intent(context, DMOAnalyticsService.class));
    }

    /**
     * Stop the auto event services.
     */
    public void stopAutoEventService() {
        Context context = Support.getContext();
        context.stopService(new Intent(context, DMOAnalyticsService.class));
    }

	/**
	 * These aliases return the response, delegating straight to the internal lifecycle and custom
	 * loggers.
	 */
	public DMOBackendResponse logAnalyticsEventAppStart() {
		return this.logAppStartInternal();
	}

	public DMOBackendResponse logAnalyticsEventAppBackground() {
		return this.logAppBackgroundInternal();
	}

	public DMOBackendResponse logAnalyticsEventAppForeground() {
		return this.logAppForegroundInternal();
	}

	public DMOBackendResponse logAnalyticsEventAppEnd() {
		return this.logAppEndInternal();
	}

	public DMOBackendResponse logAnalyticsEvent(String eventName) {
		return this.logEventInternal(eventName);
	}

	public DMOBackendResponse logAnalyticsEventWithContext(String eventName, JSONObject eventData) {
		return this.logEventWithContextInternal(eventName,eventData);
	}

    /**
     * Implemented by the host app to decide at call time whether network use is allowed, which
     * takes priority in getCanUseNetwork.
     */
    public interface DMOAnalyticsDelegate {
        boolean analyticsCanUseNetwork();
    }

}
