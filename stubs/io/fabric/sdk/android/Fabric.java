// Stand-in for the crash reporting host (io.fabric.sdk.android is not served): it only keeps the kits it is given.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    private static Object[] kits = new Object[0];

    public static void with(Context context, Object... givenKits) {
        kits = givenKits;
    }

    public static boolean isInitialized() {
        return kits.length > 0;
    }
}
