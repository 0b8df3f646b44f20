package com.priralin.apps.scan_latam_an;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.priralin.apps.scan_latam_an.activities.SplashActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The app's start (README): Robolectric is the Android host. This does the host's part only: it
 * starts the local servers and the services the app asks for, launches SplashActivity as the
 * launcher icon would, lets the main looper run so the app routes itself, and opens each screen
 * the app asks for. It prints every screen it reaches with the texts it shows and writes a PNG of
 * it under target/screens. The first start is a first run (the tour); the second comes after the
 * user has granted the camera (home). Not part of the test run.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Launcher extends AppTest {

    private int screenNumber = 0;

    @Test
    public void start() throws IOException {
        runStartedServices();
        System.out.println("== First start");
        follow(launch(SplashActivity.class));

        System.out.println("== The user grants the camera; second start");
        grantCamera();
        follow(launch(SplashActivity.class));
    }

    private void follow(Activity activity) throws IOException {
        while (activity != null) {
            show(activity);
            idle(2000);
            Intent next = shadowOf(activity).getNextStartedActivity();
            activity = next == null ? null : launch(next);
        }
    }

    private void show(Activity activity) throws IOException {
        View root = activity.getWindow().getDecorView();
        StringBuilder texts = new StringBuilder();
        collectTexts(root, texts);
        System.out.println("Screen " + (++screenNumber) + ": " + activity.getClass().getSimpleName() + texts);

        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        File png = new File(dir, screenNumber + "-" + activity.getClass().getSimpleName() + ".png");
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
