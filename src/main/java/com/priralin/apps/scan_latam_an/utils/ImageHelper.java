package com.priralin.apps.scan_latam_an.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Screenshot helpers: the logo overlay and the JPEG written for sharing.
 */
public class ImageHelper {

    /**
     * The logo takes a quarter of the screenshot's shorter side and sits in the bottom-right
     * corner. Returns null when either bitmap is missing or there is no memory for the copy.
     */
    public static Bitmap applyScreenshotOverlay(Context context, Bitmap screenshot, Bitmap logo, int orientation) {
        if (screenshot == null || logo == null) {
            return null;
        }
        try {
            Bitmap result = screenshot.copy(Bitmap.Config.ARGB_8888, true);
            int margin = Utils.dpToPx(context, 16);
            int logoWidth = Math.min(result.getWidth(), result.getHeight()) / 4;
            int logoHeight = logoWidth * logo.getHeight() / logo.getWidth();
            Rect target = new Rect(result.getWidth() - margin - logoWidth, result.getHeight() - margin - logoHeight,
                    result.getWidth() - margin, result.getHeight() - margin);
            new Canvas(result).drawBitmap(logo, null, target, null);
            return result;
        } catch (OutOfMemoryError e) {
            Logger.log(ImageHelper.class.getName(), "No memory for the screenshot overlay");
            return null;
        }
    }

    /**
     * Writes the bitmap as a JPEG named by the current time into dir and returns its path, or null
     * when it cannot be written.
     */
    public static String saveBitmapToGallery(Bitmap bitmap, int orientation, File dir) {
        File file = new File(dir, "screenshot_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            return file.getAbsolutePath();
        } catch (IOException e) {
            Logger.log(ImageHelper.class.getName(), "Screenshot not saved: " + e.getMessage());
            return null;
        }
    }
}
