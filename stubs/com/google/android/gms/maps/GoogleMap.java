// Stand-in for the Google Maps client (its calls are carried out by the Play services app, which is not here): the map keeps the circles and markers added to it, moves its camera within the zoom
// preferences, and hands taps on a marker to the marker click listener.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private final List<Circle> circles = new ArrayList<>();
    private final Runnable onChange;
    private OnMarkerClickListener markerClickListener;
    private CameraPosition cameraPosition = new CameraPosition(new com.google.android.gms.maps.model.LatLng(0, 0), 2);
    private float minZoom = 2;
    private float maxZoom = 21;

    GoogleMap(Runnable onChange) {
        this.onChange = onChange;
    }

    public void setMinZoomPreference(float zoom) {
        minZoom = zoom;
    }

    public void setMaxZoomPreference(float zoom) {
        maxZoom = zoom;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public Circle addCircle(CircleOptions options) {
        Circle circle = new Circle(options, onChange);
        circles.add(circle);
        onChange.run();
        return circle;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, markers, onChange);
        markers.add(marker);
        onChange.run();
        return marker;
    }

    public void animateCamera(CameraUpdate update) {
        float zoom = update.zoom == null ? cameraPosition.zoom : update.zoom;
        cameraPosition = new CameraPosition(update.target, Math.max(minZoom, Math.min(maxZoom, zoom)));
        onChange.run();
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public List<Marker> getMarkers() {
        return new ArrayList<>(markers);
    }

    public List<Circle> getCircles() {
        return new ArrayList<>(circles);
    }

    /** A tap on a marker: the listener decides, as on the real map. */
    public boolean tapMarker(Marker marker) {
        return markerClickListener != null && markers.contains(marker) && markerClickListener.onMarkerClick(marker);
    }
}
