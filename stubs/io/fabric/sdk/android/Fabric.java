// Stand-in for the crash reporting host (io.fabric.sdk.android is not served): the kits it is given report nothing.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    public static void with(Context context, Object... kits) {
    }
}
