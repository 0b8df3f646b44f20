// Stand-in for the Google Maps client (its calls are carried out by the Play services app, which is not here): how a marker is drawn.
package com.google.android.gms.maps.model;

public final class MarkerOptions {

    LatLng position = new LatLng(0, 0);
    BitmapDescriptor icon;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }
}
