package com.priralin.apps.scan_latam_an;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.priralin.apps.scan_latam_an.activities.MainActivity;
import com.priralin.apps.scan_latam_an.activities.MapActivity;
import com.priralin.apps.scan_latam_an.activities.ScanActivity;
import com.priralin.apps.scan_latam_an.activities.SplashActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The app's start (README): Robolectric is the Android host. This does the host's part only: it
 * starts the local servers and the services the app asks for, launches SplashActivity as the
 * launcher icon would, lets the main looper run so the app routes itself, and opens each screen
 * the app asks for. It prints every screen it reaches with the texts it shows and writes a PNG of
 * it under target/screens. The first start is a first run (the tour); the second comes after the
 * user has granted the camera (home), from where the user opens Scan, History and Masks. Not part
 * of the test run.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Launcher extends AppTest {

    private int screenNumber = 0;

    @Test
    public void start() throws IOException, InterruptedException {
        runStartedServices();
        System.out.println("== First start");
        follow(launch(SplashActivity.class));

        System.out.println("== The user grants the camera; second start");
        grantCamera();
        Activity home = follow(launch(SplashActivity.class));

        System.out.println("== Twice, the user scans a target (the SDK stand-in's detectTarget; the experience enables capture), stops it and goes back");
        for (String target : new String[] {"poster-castle", "poster-ground"}) {
            home.findViewById(R.id.btnScan).performClick();
            ScanActivity scan = next(home);
            scan.detectTarget(target);
            scan.emitCustomEvent("enableScreenshot", null);
            idle(1000);
            show(scan);
            if (target.equals("poster-ground")) {
                System.out.println("== The user holds the capture button: a video records");
                scan.findViewById(R.id.imgScreenshotContainer).performLongClick();
                idle(2000);
                show(scan);
                scan.findViewById(R.id.imgScreenshotContainer).performClick();
                idle(1000);
            }
            scan.findViewById(R.id.imgStopExperience).performClick();
            idle(1000);
            show(scan);
            scan.findViewById(R.id.imgBack).performClick();
            home = launch(new Intent(app(), MainActivity.class));
        }

        System.out.println("== History, then Masks with a mask on");
        home.findViewById(R.id.btnGeo).performClick();
        show(settle(next(home)));
        home.findViewById(R.id.btnMasks).performClick();
        Activity gallery = settle(next(home));
        show(gallery);
        ((RecyclerView) gallery.findViewById(R.id.rvMaskList)).getChildAt(1).performClick();
        show(settle(gallery));

        System.out.println("== MapActivity, which no screen opens, started directly");
        Activity map = launch(MapActivity.class);
        show(map);
        show("MapActivity-popup", ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    /**
     * Draws the screen's frames for 2 s, so pictures and lists that load off the main thread
     * arrive and their cross-fades end.
     */
    private static Activity settle(Activity activity) throws InterruptedException {
        View root = activity.getWindow().getDecorView();
        Bitmap frame = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 20; i++) {
            Thread.sleep(100);
            idle(100);
            root.draw(new Canvas(frame));
        }
        return activity;
    }

    /** Shows each screen the app opens by itself, and returns the last. */
    private Activity follow(Activity activity) throws IOException {
        while (true) {
            show(activity);
            idle(2000);
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next == null) {
                return activity;
            }
            activity = launch(next);
        }
    }

    private void show(Activity activity) throws IOException {
        show(activity.getClass().getSimpleName(), activity.getWindow().getDecorView());
    }

    private void show(String name, View root) throws IOException {
        StringBuilder texts = new StringBuilder();
        collectTexts(root, texts);
        System.out.println("Screen " + (++screenNumber) + ": " + name + texts);

        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        File png = new File(dir, screenNumber + "-" + name + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  picture: " + png.getPath());
    }

    private static void collectTexts(View view, StringBuilder texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append("\n  \"").append(((TextView) view).getText()).append('"');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
