/*
 * Provides the same switchable debug logging as Logger under its own LOG_ENABLE flag. Also offers
 * pixel and dp conversions, date parsing with one shared pattern, and a colored short Snackbar
 * over an activity's content view.
 */
package com.priralin.apps.scan_latam_an.utils;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.priralin.apps.scan_latam_an.R;
import com.google.android.material.snackbar.Snackbar;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Utils {

    public static boolean LOG_ENABLE;


    private static final String DEFAULT_TAG = "DisneyScan";

    public static void log(String s) {
        log(DEFAULT_TAG, s);
    }

    public static void log(String tag, String s) {
        if (LOG_ENABLE)
            Log.d(tag, s);
    }

    public static int pxToDp(Context context, int px) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // Divides by horizontal dots per inch over the 160 baseline: with xdpi 320, 100 px gives
        // 50.
        return Math.round(px / (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
    }

    public static int dpToPx(Context context, int dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel: density 1.5 and 3 dp give 4.5
        // + 0.5 = 5 px.
        return (int)(dp * density + 0.5f);
    }

    /**
     * Returns null when the text does not match dd-MM-yyyy HH:mm:ss; the text is read in the
     * device's default time zone.
     */
    public static Date stringToDate(String dateString) {
        Date date = null;
        try {
            date = formatter.parse(dateString);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    private static SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");

    public static void showMessage(Activity activity, String message, int textColor, int backColor, Snackbar.Callback callback) {
        Snackbar snackbar = Snackbar.make(activity.findViewById(android.R.id.content), message, Snackbar.LENGTH_SHORT);

        // Added before show, so the callback also receives the shown event.
        snackbar.addCallback(callback);
        View sbView = snackbar.getView();
        TextView textView = sbView.findViewById(R.id.snackbar_text);
        // textColor and backColor are color resource IDs, not color values.
        textView.setTextColor(activity.getResources().getColor(textColor));
        sbView.setBackgroundColor(activity.getResources().getColor(backColor));
        snackbar.show();
    }
}
