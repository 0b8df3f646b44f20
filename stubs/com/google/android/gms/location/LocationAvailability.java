// Stand-in for the fused location client (its calls are carried out by the Play services app, which is not here): whether positions can be had.
package com.google.android.gms.location;

public final class LocationAvailability {

    private final boolean available;

    LocationAvailability(boolean available) {
        this.available = available;
    }

    public boolean isLocationAvailable() {
        return available;
    }
}
