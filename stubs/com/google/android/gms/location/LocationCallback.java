// Stand-in for the fused location client (its calls are carried out by the Play services app, which is not here): told of new positions and of availability.
package com.google.android.gms.location;

public abstract class LocationCallback {

    public void onLocationResult(LocationResult result) {
    }

    public void onLocationAvailability(LocationAvailability availability) {
    }
}
