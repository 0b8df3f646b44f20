/*
 * Shows a map pinned at one zoom level around the user, scatters random markers near the first
 * location fix, and switches each marker between clickable and not as the user moves. Updates from
 * the LocationHelper singleton drive this. The first update after the map is ready creates the
 * markers. Each update moves the user's marker and circle, recenters the camera on steps over 5
 * meters, and re-checks clickability. Tapping a clickable marker asks for camera permission,
 * removes the marker, enables and saves a geo experience, scrolls the horizontal list to it and
 * opens ScanActivity. mMap stays null until onMapReady, so the location listener and the center
 * button check it first.
 */
package com.priralin.apps.scan_latam_an.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import com.priralin.apps.scan_latam_an.R;
import com.priralin.apps.scan_latam_an.adapters.ExperiencesRecyclerViewAdapter;
import com.priralin.apps.scan_latam_an.domain.Experience;
import com.priralin.apps.scan_latam_an.domain.managers.ExperienceManager;
import com.priralin.apps.scan_latam_an.utils.LocationHelper;
import com.priralin.apps.scan_latam_an.utils.Logger;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.tasks.OnSuccessListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/**
 * Implements all the map like logic, with markers, center button, consuming and completed dialogs
 */
public class MapActivity extends DisneyScanActivity
        implements OnMapReadyCallback {
    /**
     * Name of the SharedPreferences file that holds the one-time dialog flags read and cleared in
     * onResume.
     */
    private static final String USER_PERM_PREF = "dsn.user.perm";
    private static final boolean ALLOW_MOVE_OUT_OF_BOUNDS = true;
    /**
     * The minimum, initial and maximum zoom are equal, so once onMapReady sets them as min and max
     * preferences the map cannot zoom in or out.
     */
    private static final float ZOOM_MIN = 18.5f;
    private static final float ZOOM_INITIAL = 18.5f;
    private static final float ZOOM_MAX = 18.5f;

    /**
     * Radius of the translucent circle around the user, the distance within which a marker is
     * clickable, and the spread used for the first two generated markers.
     */
    private static final int CLICKABLE_RADIUS_IN_METERS = 50;
    /**
     * Spread radius for every generated marker after the first two.
     */
    private static final int DS_ALL_EXPERIENCES_RADIUS_IN_METERS = 1000;

    /**
     * Number of markers that populateMarkers creates, once, on the first handled location.
     */
    private static final int MAX_MARKERS = 100;

    private ExperiencesRecyclerViewAdapter experiencesRecyclerViewAdapter;
    private RecyclerView experiencesRecyclerView;
    
    private GoogleMap mMap;
    /**
     * Set while updateMarkers runs so that a second call returns at once instead of working on the
     * same map.
     */
    private boolean updatingMarkers = false;
    private List<Experience> experiences = new ArrayList<>();
    /**
     * Links each marker on the map to its experience id and clickable state. updateMarkers
     * replaces the Marker object when its icon changes, so entries are re-keyed there.
     */
    private Map<Marker, MarkerInfo> markers;
    /**
     * Created in onMapReady at (0, 0), then moved onto the user by
     * updateMyCurrentLocationLandmark, which dereferences it.
     */
    private Circle clickableArea = null;
    private Marker myLocationMarker = null;
    /**
     * Last location handled with the map ready. While it is null the next update also calls
     * populateMarkers.
     */
    private Location previousLocation = null;

    private RecyclerView.SmoothScroller smoothScroller;


    /**
     * Per-marker state. updateMarkers skips entries flagged consumed, and it flips clickable in
     * place so the experience id stays with the marker when it is redrawn.
     */
    class MarkerInfo {
        public String experienceId;
        public boolean clickable;
        public boolean consumed = false;

        public MarkerInfo(String experienceId, boolean clickable) {
            this.experienceId = experienceId;
            this.clickable = clickable;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);

        findViewById(R.id.map_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        findViewById(R.id.mapCenterImageView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button does nothing until onMapReady has supplied the map.
                if (mMap != null) {
                    LocationHelper.getInstance(MapActivity.this).getLastLocation()
                            .addOnSuccessListener(new OnSuccessListener<Location>() {
                                @Override
                                public void onSuccess(Location location) {
                                    // getLastLocation can succeed with a null location when none
                                    // is known yet, so that case is ignored.
                                    if (location != null){
                                        updateMyCurrentLocationLandmark(location);
                                        LatLng center = new LatLng(location.getLatitude(), location.getLongitude());
                                        CameraPosition.Builder builder = new CameraPosition.Builder();
                                        builder.zoom(ZOOM_INITIAL);
                                        builder.target(center);
                                        mMap.animateCamera(CameraUpdateFactory.newCameraPosition(builder.build()));

                                    }
                                }
                            });
                }
            }
        });

        markers = new HashMap<>();

        // Registered on a singleton; onDestroy clears it so the helper stops calling into this
        // activity.
        LocationHelper.getInstance(this).setLocationListener(new LocationHelper.LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                Logger.log(ScanActivity.class.getName(), "onLocationResult");
                // Until onMapReady there is nothing to draw on; the first update after it places
                // the markers.
                if (mMap == null) {
                    return;
                }
                updateMyCurrentLocationLandmark(location);

                // The first update yields 0 and never moves the camera. For example, a 3 m step
                // leaves the view as it is, while a 6 m step recenters at the current zoom.
                float distance = previousLocation != null ? location.distanceTo(previousLocation) : 0;
                if (distance > 5.0f) {
                    mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), mMap.getCameraPosition().zoom));
                }

                // Markers are created before updateMarkers runs, so the new markers are checked in
                // the same update.
                if (previousLocation == null) {
                    populateMarkers(location);
                }
                updateMarkers(location);
                // This is stored last, so the next update measures its step from this one.
                previousLocation = location;
            }

            @Override
            public void onLocationAvailabilityChanged(boolean available) {
                Logger.log("onLocationAvailabilityChanged available:" + available);
            }
        });

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);

        experiences = ExperienceManager.getInstance().getGeoExperiences();
        experiencesRecyclerViewAdapter = new ExperiencesRecyclerViewAdapter(experiences, new ExperiencesRecyclerViewAdapter.Listener() {
            @Override
            public void onExperienceSelected(final int position, final Experience experience, View view) {
                // Taps on disabled experiences are ignored.
                if (!experience.isEnable()) {
                    return;
                }

                // Despite its name, this holds the tapped item's id. It becomes the selected item,
                // starts a scan when not null, and then the list is redrawn and scrolled to the
                // item.
                String prevSelection = experience.getId();
                experiencesRecyclerViewAdapter.setSelectedItemId(prevSelection);
                if (prevSelection != null) {
                    startScanWithExperienceId(experience.getId());
                }

                experiencesRecyclerViewAdapter.notifyDataSetChanged();

                LinearLayoutManager llm = (LinearLayoutManager) experiencesRecyclerView.getLayoutManager();
                smoothScroller.setTargetPosition(position);
                llm.startSmoothScroll(smoothScroller);
            }
        });

        experiencesRecyclerView = findViewById(R.id.experiencesListRecyclerView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);

        experiencesRecyclerView.setLayoutManager(linearLayoutManager);
        experiencesRecyclerView.setAdapter(experiencesRecyclerViewAdapter);

        // SNAP_TO_END makes the smooth scroll stop with the target item aligned to the end of the
        // horizontal list.
        smoothScroller = new  LinearSmoothScroller(this){
            @Override protected int getHorizontalSnapPreference() {
                return LinearSmoothScroller.SNAP_TO_END;
            }
        };
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the singleton's listener so it no longer reaches this activity's map and views.
        LocationHelper.getInstance(this).setLocationListener(null);
    }

    public void onResume() {
        super.onResume();

        // Updates are started here and stopped in onPause. initLocationUpdates also starts them,
        // with its own request, once the map is ready.
        LocationHelper.getInstance(this).startLocationUpdates();

        SharedPreferences sp = getSharedPreferences(USER_PERM_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sp.edit();

        // Both flags default to true. The welcome dialog wins on the first resume. The completed
        // dialog is considered only on later resumes and shows once getNextGeoExperienceDisable
        // returns null.
        boolean showCompleted = sp.getBoolean("showCompletedDialog", true);

        boolean showWelcomeDialog = sp.getBoolean("showWelcomeDialog", true);
        if (showWelcomeDialog) {
            showWelcome();
            ed.putBoolean("showWelcomeDialog", false);
            ed.apply();
        }
        else if (showCompleted && ExperienceManager.getInstance().getNextGeoExperienceDisable() == null) {
            showMapExperiencesCompleted();
            ed.putBoolean("showCompletedDialog", false);
            ed.apply();
        }
    }
    public void onPause() {
        super.onPause();
        LocationHelper.getInstance(this).stopLocationUpdates();

    }

    @Override
    public void onMapReady(GoogleMap googleMap) {

        mMap = googleMap;

        // Min and max zoom are equal, so pinch and double-tap cannot change the zoom.
        mMap.setMinZoomPreference(ZOOM_MIN);
        mMap.setMaxZoomPreference(ZOOM_MAX);
        mMap.getUiSettings().setMyLocationButtonEnabled(false);

        mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            public boolean onMarkerClick(final Marker marker) {
                // Returning true consumes the click, so the map's default marker behaviour never
                // runs, even for unknown or non-clickable markers.
                final MarkerInfo markerInfo = markers.get(marker);
                if (markerInfo == null || !markerInfo.clickable) {
                    return true;
                }

                checkCameraPermissionAndContinue(new DisneyScanActivity.OnPermissionRequested() {
                    @Override
                    public void onPermissionGranted() {
                        // The tapped marker is removed from the map and from markers before an
                        // experience is picked.
                        MapActivity.this.setMarkerAsConsumed(marker);

                        // The next disabled experience is preferred. The marker's own random
                        // experience id is only the fallback.
                        Experience experience = ExperienceManager.getInstance().getNextGeoExperienceDisable();
                        if (experience == null) {
                            Logger.log("selecting random experience");
                            experience = ExperienceManager.getInstance().getGeoExperienceById(markerInfo.experienceId);
                        }
                        // A newly enabled experience is saved, redrawn in the list, scrolled into
                        // view and scanned. If it is null or already enabled, the scan opens with
                        // the marker's id.
                        if (experience != null && !experience.isEnable()) {
                            experience.setEnable(true);

                            ExperienceManager.getInstance().saveGeoExperiences();
                            experiencesRecyclerViewAdapter.notifyDataSetChanged();

                            int position = ExperienceManager.getInstance().getPositionForExperience(experience);
                            LinearLayoutManager llm = (LinearLayoutManager) experiencesRecyclerView.getLayoutManager();
                            smoothScroller.setTargetPosition(position);
                            llm.startSmoothScroll(smoothScroller);

                            startScanWithExperienceId(experience.getId());
                        } else {
                            startScanWithExperienceId(markerInfo.experienceId);
                        }
                    }

                    @Override
                    public void onPermissionDenied() {
                    }
                });

                return true;
            }
        });

        // Placed at (0, 0) with the clickable radius. The first call to
        // updateMyCurrentLocationLandmark moves it onto the user.
        CircleOptions options  = new CircleOptions()
                .center(new LatLng(0, 0))
                .radius(CLICKABLE_RADIUS_IN_METERS)
                .strokeWidth(0.0f)
                .strokeColor(Color.argb(64, 88, 56, 99))
                .fillColor(Color.argb(64, 88, 56, 99))
                .clickable(true);

        clickableArea = mMap.addCircle(options);

        // Puts the user marker on the last known position before any fresh update arrives.
        LocationHelper.getInstance(this).getLastLocation()
                .addOnSuccessListener(new OnSuccessListener<Location>() {
                    @Override
                    public void onSuccess(Location location) {
                        if (location != null) {
                            updateMyCurrentLocationLandmark(location);
                        }
                    }
                });

        initLocationUpdates();

    }

    /**
     * Opens ScanActivity, passing the experience id and the source tag "Map" as extras.
     */
    private void startScanWithExperienceId(String experinceId) {
        Intent intent = new Intent(MapActivity.this, ScanActivity.class);
        intent.putExtra("disneyscan.experience.id", experinceId);
        intent.putExtra("disneyscan.experience.source", "Map");
        startActivity(intent);
    }

    /**
     * Drops 100 markers around the given location, each given a random geo experience id, so ids
     * can repeat. Clickability is measured with distBetween rather than assumed. The first two
     * fall within about 50 m, but one near the rim can measure just over 50 m and start
     * non-clickable. A far marker is clickable only if it lands within 50 m by chance.
     */
    private void populateMarkers(Location location) {
        Logger.log(MapActivity.class.getName(), "populateMarkers");

        Random random = new Random();
        for (int i = 0; i < MAX_MARKERS; i++) {

            LatLng randomLatLng = (i == 0 || i == 1) ? getRandomLocationNearby(location, CLICKABLE_RADIUS_IN_METERS) // first 2 are clickable
                    : getRandomLocationNearby(location, DS_ALL_EXPERIENCES_RADIUS_IN_METERS); // others within RADIUS metters

            double latitude =  randomLatLng.latitude;
            double longitude =  randomLatLng.longitude;

            float distance = distBetween(latitude, longitude, location.getLatitude(), location.getLongitude());
            boolean clickable = !(distance > CLICKABLE_RADIUS_IN_METERS);

            int resourceId = clickable ? R.drawable.ic_map_marker_mickey_on : R.drawable.ic_map_marker_mickey_off;

            LatLng latLng = new LatLng(latitude, longitude);
            Marker marker = mMap.addMarker(new MarkerOptions().position(latLng).icon(BitmapDescriptorFactory.fromResource(resourceId)));
            markers.put(marker, new MarkerInfo(ExperienceManager.getInstance().getRandomGeoExperienceId(), clickable));
        }

    }

    /**
     * Gets a random lat lang value at an approx distance from a location
     *
     * @param location lat, long where we want to get a random location nearby
     * @param radiusInMeters maximum distance from the location
     */
    public LatLng getRandomLocationNearby(Location location, int radiusInMeters) {
        // One degree of latitude is taken as 111 km, so 50 m gives about 0.00045 degrees and 1000
        // m about 0.009 degrees.
        double latRadius = radiusInMeters / 111000f;

        Random random = new Random();

        double u = random.nextDouble();
        double d = random.nextDouble() ;

        // Taking the square root of u spreads points evenly over the disc's area instead of
        // bunching them at the center. t is a uniform angle from 0 to 2π.
        double w = latRadius * Math.sqrt(u);
        double t = 2 * Math.PI * d;

        double lngDelta = w * Math.cos(t);
        double latDelta = w * Math.sin(t);
        // actually the offset lng is a function of LAT as well, so
        // and also take into account the latitude
        double newlng = location.getLongitude() + lngDelta / Math.cos( Math.toRadians(location.getLatitude()));
        double newlat = location.getLatitude() + latDelta;
        return new LatLng(newlat, newlng);
    }

    /**
     * Once removed from markers, the marker is never visited by updateMarkers again.
     */
    private void setMarkerAsConsumed(Marker marker) {
        marker.remove();

        markers.remove(marker);
    }

    /**
     * Compares each marker's stored clickable flag with its current distance from the user. A
     * marker whose state changed is removed and re-added with the other icon, and its MarkerInfo
     * is moved to the new Marker. Removals and additions are gathered in side maps and applied
     * after the loop, because changing markers while iterating its entry set would throw
     * ConcurrentModificationException.
     */
    private void updateMarkers(Location location) {
        if (updatingMarkers) return;
        updatingMarkers = true;

        Set<Map.Entry<Marker, MarkerInfo>> entries = markers.entrySet();
        Iterator<Map.Entry<Marker, MarkerInfo>> itr = entries.iterator();

        Map<Marker, MarkerInfo> markersToRemove = new HashMap<>();
        Map<Marker, MarkerInfo> markersToAdd = new HashMap<>();

        while (itr.hasNext()) {
            Map.Entry<Marker, MarkerInfo> en = itr.next();
            Marker marker = en.getKey();
            MarkerInfo markerInfo = en.getValue();

            if (markerInfo.consumed) {
                continue;
            }

            boolean clickable = markerInfo.clickable;
            float distance = distBetween(marker.getPosition().latitude, marker.getPosition().longitude, location.getLatitude(), location.getLongitude());
            // Exactly 50 m still counts as clickable; only distances strictly greater than 50 m do
            // not.
            boolean shouldBeClickable = !(distance > CLICKABLE_RADIUS_IN_METERS);

            if (clickable != shouldBeClickable) {
                marker.remove();
                markersToRemove.put(marker, markerInfo);

                int resourceId = R.drawable.ic_map_marker_mickey_on;
                if (!shouldBeClickable) {
                    resourceId = R.drawable.ic_map_marker_mickey_off;
                }

                markerInfo.clickable = shouldBeClickable;

                Marker newMarker = mMap.addMarker(new MarkerOptions().position(marker.getPosition()).icon(BitmapDescriptorFactory.fromResource(resourceId)));
                markersToAdd.put(newMarker, markerInfo);
            }
        }

        for (Map.Entry<Marker, MarkerInfo> en : markersToRemove.entrySet()) {
            Marker marker = en.getKey();
            markers.remove(marker);
        }
        for (Map.Entry<Marker, MarkerInfo> en : markersToAdd.entrySet()) {
            Marker marker = en.getKey();
            MarkerInfo markerInfo = en.getValue();
            markers.put(marker, markerInfo);
        }

        updatingMarkers = false;
    }

    /**
     * Haversine great-circle distance: the result in miles is converted at 1609 m per mile. For
     * example, a 0.001° latitude gap at the same longitude gives c ≈ 1.745e-5 rad, then ≈ 0.0691
     * miles, then ≈ 111.2 m.
     */
    private float distBetween(double lat1, double lon1, double lat2, double lon2) {
        final double RADIUS_OF_EARTH_MILES = 3958.75;

        double dLat = Math.toRadians(lat2-lat1);
        double dLng = Math.toRadians(lon2-lon1);

        double sindLat = Math.sin(dLat / 2);
        double sindLng = Math.sin(dLng / 2);

        double a = Math.pow(sindLat, 2) + Math.pow(sindLng, 2)
                * Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2));

        // atan2 of sqrt(a) and sqrt(1 - a) gives the central angle and stays well-conditioned for
        // the tiny values that nearby points produce.
        double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1-a));
        double dist = RADIUS_OF_EARTH_MILES * c; // in miles

        float distMeters = (float) (dist * 1609); // after mul its  in meters

        return distMeters;
    }

    /**
     * Shows an untitled dialog with a transparent background, closed by tapping its image. It is
     * skipped while the activity is finishing, so no dialog is attached to a window that is going
     * away.
     */
    public void showMapExperiencesCompleted() {
        if (isFinishing()) return;

        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        dialog.setContentView(R.layout.dialog_map_experiences_completed);

        ImageView popupCompletedImageView = dialog.findViewById(R.id.popupCompletedImageView);
        popupCompletedImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Same construction as the completed dialog, with the welcome layout and image. onResume shows
     * it only while its preference flag is still true.
     */
    public void showWelcome() {
        if (isFinishing()) return;

        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        dialog.setContentView(R.layout.dialog_map_experiences_welcome);

        ImageView popupWelcomeImageView = dialog.findViewById(R.id.popupWelcomeImageView);
        popupWelcomeImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Asks for high-accuracy fixes about every 10 seconds and accepts them no more often than
     * every 5 seconds.
     */
    private void initLocationUpdates() {
        LocationRequest locationRequest = LocationRequest.create()
                .setInterval(10000)
                .setFastestInterval(5000)
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        LocationHelper.getInstance(this).startLocationUpdates(locationRequest);
    }

    /**
     * Creates the user marker on the first call and moves it on later calls. If adding the marker
     * throws, the field stays null so the next call tries again. The clickable circle is then
     * re-centered on the same point, so it tracks the user.
     */
    public void updateMyCurrentLocationLandmark(Location location) {
        if (myLocationMarker == null) {
            try {
                myLocationMarker = mMap.addMarker(new MarkerOptions().position(new LatLng(location.getLatitude(), location.getLongitude())).icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_map_location)));
            } catch (Exception e) {
                myLocationMarker = null;
            }
        } else {
            myLocationMarker.setPosition(new LatLng(location.getLatitude(), location.getLongitude()));
        }
        clickableArea.setRadius(CLICKABLE_RADIUS_IN_METERS);
        clickableArea.setCenter(new LatLng(location.getLatitude(), location.getLongitude()));
    }
}
