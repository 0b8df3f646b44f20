/*
 * Exercises the geo map in MapActivity by feeding positions through Robolectric's shadow
 * LocationManager and inspecting the GoogleMap's circles and markers. openMap grants location and
 * camera, launches the screen and captures the map through getMapAsync into the shared map field,
 * which each test then reads. Experience markers are told apart only by icon: the "on" icon marks
 * the clickable ones, which the tests expect within about 50 m of the user, and the "off" icon
 * marks the rest. The tests cover first placement, tapping a marker, moving away, a position that
 * arrives before the map is ready, and the completion dialog.
 */
package com.priralin.apps.scan_latam_an;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.SystemClock;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.priralin.apps.scan_latam_an.activities.MapActivity;
import com.priralin.apps.scan_latam_an.activities.ScanActivity;
import com.priralin.apps.scan_latam_an.domain.Experience;
import com.priralin.apps.scan_latam_an.domain.managers.ExperienceManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** The geo map. */
public class MapTest extends AppTest {

    /**
     * The fixed position used as the user's first location in every test.
     */
    private static final double LAT = -34.6037;
    private static final double LNG = -58.3816;

    /**
     * Set by the onMapReady callback and null until it runs; every assertion on markers or circles
     * reads it.
     */
    private GoogleMap map;

    private MapActivity openMap() {
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA);
        MapActivity activity = launch(MapActivity.class);
        SupportMapFragment fragment = (SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map);
        fragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                map = googleMap;
            }
        });
        // Lets the main looper run so that onMapReady has set map before the activity is returned.
        idle();
        return activity;
    }

    private static Location at(double lat, double lng) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        // Both the wall-clock time and the elapsed-realtime stamp are filled in, so the location
        // carries a current timestamp.
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return location;
    }

    private LocationManager locationManager() {
        return (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
    }

    /** The user walks for a while, then the device reports the new position. */
    private void moveTo(double lat, double lng) {
        // The clock advances 6000 ms before each fix, then idle lets the app's location listener
        // and the map updates run.
        idle(6000);
        shadowOf(locationManager()).simulateLocation(at(lat, lng));
        idle();
    }

    /**
     * Distance in metres from the marker to the given point, as computed by
     * Location.distanceBetween into result[0].
     */
    private static float distance(Marker marker, double lat, double lng) {
        float[] result = new float[1];
        Location.distanceBetween(marker.getPosition().latitude, marker.getPosition().longitude, lat, lng, result);
        return result[0];
    }

    /** The experience markers, split into clickable (0) and not clickable (1). */
    private List<List<Marker>> experienceMarkers() {
        // Index 0 holds clickable markers and index 1 the others; markers with any other icon,
        // such as the user's own, go in neither list.
        List<List<Marker>> split = new ArrayList<>();
        split.add(new ArrayList<Marker>());
        split.add(new ArrayList<Marker>());
        for (Marker marker : map.getMarkers()) {
            if (marker.getIconResourceId() == R.drawable.ic_map_marker_mickey_on) {
                split.get(0).add(marker);
            } else if (marker.getIconResourceId() == R.drawable.ic_map_marker_mickey_off) {
                split.get(1).add(marker);
            }
        }
        return split;
    }

    @Test
    public void firstPositionPlacesTheUserTheCircleAndTheExperienceMarkers() {
        MapActivity activity = openMap();
        Dialog welcome = ShadowDialog.getLatestDialog();
        assertNotNull(welcome.findViewById(R.id.popupWelcomeImageView));
        RecyclerView list = activity.findViewById(R.id.experiencesListRecyclerView);
        // Before any position arrives, the list already shows the nine geo experiences, and none
        // of them is enabled.
        assertEquals(9, list.getAdapter().getItemCount());
        for (Experience experience : ExperienceManager.getInstance().getGeoExperiences()) {
            assertFalse(experience.isEnable());
        }

        moveTo(LAT, LNG);
        assertEquals(LAT, map.getCircles().get(0).getCenter().latitude, 1e-9);
        // The circle is centred on the user and has a radius of 50 m.
        assertEquals(50, map.getCircles().get(0).getRadius(), 1e-9);
        int own = 0;
        for (Marker marker : map.getMarkers()) {
            own += marker.getIconResourceId() == R.drawable.ic_map_location ? 1 : 0;
        }
        // Exactly one marker uses the user-location icon.
        assertEquals(1, own);
        List<List<Marker>> markers = experienceMarkers();
        // The experience markers number 100 in total, and at least one of them is clickable at
        // this position.
        assertEquals(100, markers.get(0).size() + markers.get(1).size());
        assertTrue(markers.get(0).size() >= 1);
        for (Marker marker : markers.get(0)) {
            // The bounds 50.5 and 49.5 give half a metre of slack around the 50 m radius, so a
            // marker lying on the edge passes in either list.
            assertTrue(distance(marker, LAT, LNG) <= 50.5);
        }
        for (Marker marker : markers.get(1)) {
            assertTrue(distance(marker, LAT, LNG) > 49.5);
        }
    }

    @Test
    public void tappingAClickableMarkerUnlocksTheNextExperienceAndOpensScan() {
        MapActivity activity = openMap();
        moveTo(LAT, LNG);
        List<List<Marker>> markers = experienceMarkers();
        Marker far = markers.get(1).get(0);
        // A tap on a far marker is consumed (true) but opens nothing.
        assertTrue(map.tapMarker(far));
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Taken before the tap, because the tap enables this experience and Scan must be opened
        // with its id.
        Experience next = ExperienceManager.getInstance().getNextGeoExperienceDisable();
        Marker near = markers.get(0).get(0);
        assertTrue(map.tapMarker(near));
        // The tapped marker is removed from the map.
        assertFalse(map.getMarkers().contains(near));
        assertTrue(next.isEnable());
        Intent scan = shadowOf(activity).getNextStartedActivity();
        assertEquals(ScanActivity.class.getName(), scan.getComponent().getClassName());
        assertEquals(next.getId(), scan.getStringExtra("disneyscan.experience.id"));
        assertEquals("Map", scan.getStringExtra("disneyscan.experience.source"));
        String saved = app().getSharedPreferences("MyPreferences", 0).getString("com.priralin.preferences.geo.experiences", "");
        // Counts occurrences of "enable":true in the saved JSON. Splitting with limit -1 keeps
        // trailing empty pieces, so the number of pieces minus one equals the number of matches;
        // one match gives two pieces, so the result is 1.
        assertEquals(1, saved.split("\"enable\":true", -1).length - 1);
    }

    @Test
    public void movingAwaySwapsWhichMarkersAreClickableAndCentreFollows() {
        MapActivity activity = openMap();
        moveTo(LAT, LNG);
        List<Marker> near = experienceMarkers().get(0);
        // 0.005 degrees of latitude is roughly 556 m, far outside the 50 m circle, so none of the
        // earlier near markers may remain.
        double newLat = LAT + 0.005;
        moveTo(newLat, LNG);
        for (Marker marker : experienceMarkers().get(0)) {
            assertTrue(distance(marker, newLat, LNG) <= 50.5);
        }
        for (Marker marker : near) {
            assertFalse(map.getMarkers().contains(marker));
        }

        activity.findViewById(R.id.mapCenterImageView).performClick();
        idle();
        // The centre button moves the camera to the latest position, at zoom 18.5.
        assertEquals(newLat, map.getCameraPosition().target.latitude, 1e-9);
        assertEquals(18.5f, map.getCameraPosition().zoom, 1e-6);
    }

    /** The device reports a position while the map of a screen opened again is still loading. */
    @Test
    public void aPositionBeforeTheMapIsReadyWaitsForTheMap() {
        openMap();
        // A second instance is built directly; its map has not been requested yet.
        MapActivity again = Robolectric.buildActivity(MapActivity.class).create().start().resume().get();
        // Delivers the position to every registered listener, including the new screen's, before
        // that screen's map exists.
        for (LocationListener listener : shadowOf(locationManager()).getLocationUpdateListeners()) {
            listener.onLocationChanged(at(LAT, LNG));
        }
        ((SupportMapFragment) again.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                map = googleMap;
            }
        });
        moveTo(LAT, LNG);
        // The count is read twice, and each experienceMarkers call rebuilds the split from the
        // map's current markers.
        assertEquals(100, experienceMarkers().get(0).size() + experienceMarkers().get(1).size());
    }

    @Test
    public void completedDialogShowsOnceAllNineAreEnabled() {
        openMap();
        // Closes the welcome popup from the first opening.
        ShadowDialog.getLatestDialog().dismiss();
        for (Experience experience : ExperienceManager.getInstance().getGeoExperiences()) {
            experience.setEnable(true);
        }
        // Saved so that the second openMap reads all nine as enabled.
        ExperienceManager.getInstance().saveGeoExperiences();
        openMap();
        Dialog completed = ShadowDialog.getLatestDialog();
        assertTrue(completed.isShowing());
        assertNotNull(completed.findViewById(R.id.popupCompletedImageView));
    }
}
