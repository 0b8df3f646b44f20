/*
 * Wraps the fused location provider and the platform geocoder behind one shared instance, created
 * on the first getInstance call. Location updates flow from the provider into a single callback
 * object, which forwards the first location of each batch and each availability change to
 * whichever listener was set last, and records availability in a flag. A request must be supplied
 * once through startLocationUpdates(LocationRequest) before the no-argument form can restart
 * updates with it. Country lookup works separately, reverse-geocoding the provider's last known
 * location.
 */
package com.priralin.apps.scan_latam_an.utils;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Looper;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class LocationHelper {

    public static interface LocationListener {
        void onLocationChanged(Location location);
        void onLocationAvailabilityChanged(boolean available);
    }

    /**
     * Set once and then reused; the geocoder and provider client are built from the Context given
     * on that first call.
     */
    private static LocationHelper instance = null;

    private LocationListener locationListener;
    private LocationRequest locationRequest;
    /**
     * Stays false until the provider first reports availability through the callback.
     */
    private boolean locationServiceAvailable = false;

    /**
     * Kept as a field because removeLocationUpdates must receive the same object that was
     * registered.
     */
    private LocationCallback locationCallback;

    private Geocoder geocoder;
    private FusedLocationProviderClient fusedLocationClient;

    private LocationHelper(Context context) {
        geocoder = new Geocoder(context, Locale.getDefault());
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(context);

        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                // Only the first entry of the batch is forwarded; any further locations delivered
                // with it are dropped.
                Location location = locationResult.getLocations().get(0);
                if (locationListener != null) {
                    locationListener.onLocationChanged(location);
                }
            }

            @Override
            public void onLocationAvailability(LocationAvailability locationAvailability) {
                // Stored before notifying, so a listener that calls isLocationServiceAvailable
                // sees the new value.
                locationServiceAvailable = locationAvailability.isLocationAvailable();
                if (locationListener != null) {
                    locationListener.onLocationAvailabilityChanged(locationAvailability.isLocationAvailable());
                }
            }
        };
    }

    public Task<Location> getLastLocation() {
        return fusedLocationClient.getLastLocation();
    }

    /**
     * Later calls ignore their context argument and return the existing instance.
     */
    public static LocationHelper getInstance(Context context) {
        if (instance == null) {
            instance = new LocationHelper(context);
        }
        return instance;
    }

    /**
     * Replaces any earlier listener; passing null silences forwarding without stopping updates.
     */
    public void setLocationListener(LocationListener locationListener) {
        this.locationListener = locationListener;
    }

    /**
     * The request is remembered so the no-argument overload can later resume with it.
     */
    public void startLocationUpdates(LocationRequest locationRequest) {
        this.locationRequest = locationRequest;
        startLocationUpdates();
    }

    public void startLocationUpdates() {
        Logger.log("startLocationUpdates");

        // With no remembered request this does nothing.
        if (fusedLocationClient != null && locationRequest != null) {
            // Callbacks are delivered on the looper of the thread that calls this.
            fusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, Looper.myLooper());
        }
    }

    public void stopLocationUpdates() {
        if (fusedLocationClient != null) {
            fusedLocationClient.removeLocationUpdates(locationCallback);
        }
    }

    /**
     * The listener is called only with a result: nothing is reported when there is no last known
     * location, when the geocoder returns no address, or when geocoding throws IOException.
     */
    public void getCurrentLocationCountryCode(final Context context, final CountryLocationListener listener) {
        getLastLocation().addOnSuccessListener(new OnSuccessListener<Location>() {
            @Override
            public void onSuccess(Location location) {
                if (location != null) {

                    try {
                        // At most one address is requested, so only index 0 is ever examined.
                        List<Address> locationAddresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                        if (locationAddresses.size() > 0) {
                            String countryCode = locationAddresses.get(0).getCountryCode();
                            if (listener != null) {
                                listener.onCountryDetermined(countryCode);
                            }
                        }
                    } catch (IOException ioException) {
                        // geocoding service not available: no country reported
                    }
                }
            }
        });
    }

    public boolean isLocationServiceAvailable() {
        return locationServiceAvailable;
    }

    public interface CountryLocationListener {
        void onCountryDetermined(String countryCode);
    }
}
