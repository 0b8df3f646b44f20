// Stand-in for the AR SDK's default action listener (the SDK is not served): web links open in
// the browser, anything else is only logged.
package com.priralin.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

public class PriraLinDefaultActionListener {

    private final Activity activity;

    public PriraLinDefaultActionListener(Activity activity) {
        this.activity = activity;
    }

    public Context getContext() {
        return activity;
    }

    public void onProcessCustomSchema(String schema, String event) {
        if ("http".equalsIgnoreCase(schema) || "https".equalsIgnoreCase(schema)) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(schema + "://" + event)));
        } else {
            Log.w("PriraLinSDK", "Unhandled schema " + schema + "://" + event);
        }
    }

    public void onProcessFile(String fileName, String fileType) {
        Log.w("PriraLinSDK", "Unhandled file " + fileName + " of type " + fileType);
    }
}
