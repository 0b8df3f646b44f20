// Stand-in for the Google Maps client (its calls are carried out by the Play services app, which is not here): a marker icon, kept as its drawable resource.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    public final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
