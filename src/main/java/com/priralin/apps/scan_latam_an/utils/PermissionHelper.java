/*
 * Handles the camera permission: checking it, requesting it with request code 100, and, once a
 * request result arrives, deciding whether to show a dialog that either asks again or sends the
 * user to the app's system settings. A preference flag remembers that this path ran before;
 * together with the platform's rationale check, it separates a first refusal from later ones.
 * Dialogs are built with the app's AlertDialogCustom style.
 */
package com.priralin.apps.scan_latam_an.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.priralin.apps.scan_latam_an.R;

public class PermissionHelper {

    /**
     * Callers pass their request result code to
     * notifyUserMustGrantPermissionsFromSettingsIfNeeded, which reacts only to this value.
     */
    public final static int DISNEYSCAN_PERMISSION_CAMERA_REQUEST = 100;

    private static final boolean EXPLAIN_PERMISSIONS = true;
    private static final String USER_PERM_PREF = "dsn.user.perm";

    /**
     * True only on API 23 or later, when the camera permission is not currently granted.
     */
    public static boolean needsToRequestCameraPermissions(Activity activity) {
        if (Build.VERSION.SDK_INT < 23) {
            // Before Marshmallow, permissions declared in the manifest
            // are granted at install time
            return false;
        }

        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            return true;
        }

        return false;
    }

    public static void requestCameraPermission(Activity activity) {
        ActivityCompat.requestPermissions(activity, new String[] { Manifest.permission.CAMERA }, PermissionHelper.DISNEYSCAN_PERMISSION_CAMERA_REQUEST);
    }

    public static boolean shouldShowCameraRequestPermissionRationale(Activity activity) {
        return ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.CAMERA);
    }

    /**
     * Any other request code, or an API level below 23, leaves this without effect.
     */
    public static void notifyUserMustGrantPermissionsFromSettingsIfNeeded(Activity activity, int requestCode) {
        if (Build.VERSION.SDK_INT < 23) {
            return;
        }

        if (requestCode == PermissionHelper.DISNEYSCAN_PERMISSION_CAMERA_REQUEST) {
            notifyForCamaraPermissions(activity);
        }
    }

    private static void notifyForCamaraPermissions(final Activity activity) {
        String title;
        String message;
        String positiveText;

        SharedPreferences sp = activity.getSharedPreferences(USER_PERM_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // Read before the flag is written below, so the very first call still sees false.
        boolean cameraPermissionWasRejectedAtLeastOnce = sp.getBoolean("cameraPermissionWasRejectedAtLeastOnce", false);

        // The flag is set on the first call and is never cleared here.
        if (! cameraPermissionWasRejectedAtLeastOnce) {
            editor.putBoolean("cameraPermissionWasRejectedAtLeastOnce", true);
            editor.apply();
        }

        // True only when this path has run before and the platform reports that no rationale
        // should be shown.
        boolean userCheckStopAsking = ! shouldShowCameraRequestPermissionRationale(activity) && cameraPermissionWasRejectedAtLeastOnce;

        // Check custom logic to decide show message or send user to settings directly
        if (! userCheckStopAsking && ! cameraPermissionWasRejectedAtLeastOnce) {
            return;
        }

        title = activity.getString(R.string.permissions_needed_title);
        message = activity.getString( userCheckStopAsking ?
                R.string.camera_permissions_explained_stop_ask :
                R.string.camera_permissions_explained
        );
        positiveText = activity.getString( userCheckStopAsking ?
                R.string.permissions_settings :
                R.string.permissions_retry
        );

        // Show message
        showMessage(activity, title, message, positiveText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (! userCheckStopAsking) {
                    requestCameraPermission(activity);
                } else {
                    openApplicationSettings(activity);
                }
            }
        }, true);
    }

    /**
     * Opens the system details screen for this app's own package, identified by a package: URI.
     */
    public static void openApplicationSettings(Activity activity) {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
        intent.setData(uri);
        activity.startActivity(intent);
    }

    /**
     * Non-cancelable and with a null action, so the single accept button only dismisses the
     * dialog.
     */
    public static void showMessage(Context context, String title, String message) {
        showMessage(context, title, message, context.getString(R.string.permissions_accept), null, false);
    }

    public static void showMessage(Context context,
                                   String title,
                                   String message,
                                   String positiveText,
                                   DialogInterface.OnClickListener positiveAction,
                                   boolean cancelable) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AlertDialogCustom);
        builder.setTitle(title)
                .setMessage(message)
                .setCancelable(cancelable)
                .setPositiveButton(positiveText, positiveAction);

        builder.create().show();
    }
}
