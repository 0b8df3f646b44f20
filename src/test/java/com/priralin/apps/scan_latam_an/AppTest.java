package com.priralin.apps.scan_latam_an;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import org.robolectric.RuntimeEnvironment;

import androidx.core.content.FileProvider;

import com.priralin.apps.scan_latam_an.domain.managers.ExperienceManager;
import com.priralin.apps.scan_latam_an.utils.LocationHelper;
import com.welteno.analytics.DMOAnalytics;
import com.welteno.analytics.DMOAnalyticsSysInfo;

import localserver.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Does the host's part for the tests: the local servers the app's host settings point at, the
 * services the app starts, the permissions a user grants, and the process-wide singletons that a
 * real process would lose between runs.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected static LocalServer server;

    /** Runs before the first application of a test class is created, so the app's hosts point here. */
    @BeforeClass
    public static void startLocalServer() throws IOException {
        if (server == null) {
            server = new LocalServer(null);
            server.addApp("scan-latam-key", "scan-latam-secret");
        }
        server.useForApp();
    }

    /** The device: a phone with a back and a front camera. */
    @Before
    public void device() {
        shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FRONT, true);
    }

    protected Application app() {
        return RuntimeEnvironment.getApplication();
    }

    protected void grantCamera() {
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
    }

    /** Runs the main looper's due tasks, then advances the clock by the given time. */
    protected static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The view is seen: shown, opaque, and with a picture that is not transparent. */
    protected static void assertSeen(View view) {
        assertTrue(view.isShown());
        assertEquals(1f, view.getAlpha(), 0f);
        if (view instanceof ImageView) {
            assertNotNull(((ImageView) view).getDrawable());
            assertEquals(255, ((ImageView) view).getImageAlpha());
        } else {
            assertNotNull(view.getBackground());
        }
    }

    /**
     * How many different pictures the views show once the pictures loaded off the main thread
     * have reached them (waits up to 5 s), told apart by their colour above the middle. Needs
     * native graphics.
     */
    protected static int distinctPictures(View... views) throws InterruptedException {
        Set<Integer> colours = new HashSet<>();
        for (int i = 0; i < 100 && colours.size() < views.length; i++) {
            Thread.sleep(50);
            idle(50);
            colours.clear();
            for (View view : views) {
                Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
                view.draw(new Canvas(bitmap));
                colours.add(bitmap.getPixel(view.getWidth() / 2, view.getHeight() / 5));
            }
        }
        return colours.size();
    }

    /** A finger's tap on the middle of the view, delivered to whatever the screen shows on top there. */
    protected static void tapOnScreen(Activity activity, View view) {
        View screen = activity.getWindow().getDecorView();
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        screen.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        screen.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /** Creates, starts and resumes the activity the intent names, as the system would. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T launch(Intent intent) {
        try {
            runStartedServices();
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
            idle();
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    protected <T extends Activity> T launch(Class<T> type) {
        return launch(new Intent(app(), type));
    }

    /** The next screen the given activity asked for, launched. */
    protected <T extends Activity> T next(Activity from) {
        return launch(shadowOf(from).getNextStartedActivity());
    }

    /** Runs the services the app asked to start, as the system would. */
    protected void runStartedServices() {
        Intent intent;
        while ((intent = shadowOf(app()).getNextStartedService()) != null) {
            try {
                Class<? extends Service> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
                Robolectric.buildService(type, intent).create().startCommand(0, 1);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    @After
    public void endProcess() throws Exception {
        reset(ExperienceManager.class, "instance", null);
        reset(LocationHelper.class, "instance", null);
        reset(DMOAnalytics.class, "sharedDMOAnalyticsManager", null);
        reset(DMOAnalytics.class, "mConnection", null);
        reset(DMOAnalytics.class, "sysInfo", null);
        reset(DMOAnalytics.class, "isAppStartSent", false);
        reset(DMOAnalytics.class, "isAppEndSent", false);
        reset(DMOAnalyticsSysInfo.class, "sysInfo", null);
        // The share provider caches its paths, and each test has its own directories.
        Field paths = FileProvider.class.getDeclaredField("sCache");
        paths.setAccessible(true);
        ((Map<?, ?>) paths.get(null)).clear();
    }

    private static void reset(Class<?> type, String field, Object value) throws Exception {
        Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, value);
    }
}
