// Stand-in for the fused location client (its calls are carried out by the Play services app, which is not here): hands out the location client.
package com.google.android.gms.location;

import android.content.Context;

public final class LocationServices {

    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(context);
    }
}
