// Stand-in for the Google Maps client (its calls are carried out by the Play services app, which is not here): told when the map can be used.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
