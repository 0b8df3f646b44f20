// Stand-in for the Google Maps client (its calls are carried out by the Play services app, which is not here): the fragment shows the map as a plain drawing (circles and marker dots around the camera,
// in the Web Mercator scale of the camera's zoom) and maps a touch to the nearest marker.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

/**
 * Draws no map tiles, unlike the real fragment; map changes redraw the view once it exists.
 */
public class SupportMapFragment extends Fragment {

    private MapView mapView;
    private GoogleMap map;

    public void getMapAsync(final OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(map());
            }
        });
    }

    private GoogleMap map() {
        if (map == null) {
            map = new GoogleMap(new Runnable() {
                @Override
                public void run() {
                    if (mapView != null) {
                        mapView.invalidate();
                    }
                }
            });
        }
        return map;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mapView = new MapView(inflater.getContext());
        return mapView;
    }

    private class MapView extends View {

        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        MapView(Context context) {
            super(context);
            setBackgroundColor(Color.rgb(232, 234, 214));
        }

        private float[] toScreen(LatLng position) {
            LatLng center = map().getCameraPosition().target;
            double metresPerPixel = 156543.03 * Math.cos(Math.toRadians(center.latitude))
                    / Math.pow(2, map().getCameraPosition().zoom) * getResources().getDisplayMetrics().density;
            double dx = (position.longitude - center.longitude) * 111320 * Math.cos(Math.toRadians(center.latitude));
            double dy = (position.latitude - center.latitude) * 110540;
            return new float[] {(float) (getWidth() / 2f + dx / metresPerPixel), (float) (getHeight() / 2f - dy / metresPerPixel),
                    (float) (1 / metresPerPixel)};
        }

        @Override
        protected void onDraw(Canvas canvas) {
            for (Circle circle : map().getCircles()) {
                float[] p = toScreen(circle.getCenter());
                paint.setColor(circle.getFillColor());
                // Only fills are drawn; the options' stroke width and colour are ignored.
                canvas.drawCircle(p[0], p[1], (float) (circle.getRadius() * p[2]), paint);
            }
            int size = (int) (getResources().getDisplayMetrics().density * 24);
            for (Marker marker : map().getMarkers()) {
                float[] p = toScreen(marker.getPosition());
                Drawable icon = ContextCompat.getDrawable(getContext(), marker.getIconResourceId());
                if (icon != null) {
                    icon.setBounds((int) p[0] - size / 2, (int) p[1] - size, (int) p[0] + size / 2, (int) p[1]);
                    icon.draw(canvas);
                }
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Only a lifted touch acts, so drags and pinches neither pan nor zoom, unlike the real
            // map.
            if (event.getAction() != MotionEvent.ACTION_UP) {
                return true;
            }
            float reach = getResources().getDisplayMetrics().density * 24;
            for (Marker marker : map().getMarkers()) {
                float[] p = toScreen(marker.getPosition());
                if (Math.hypot(p[0] - event.getX(), p[1] - reach / 2 - event.getY()) < reach) {
                    // The first marker within reach, in list order, wins; a false listener result
                    // brings no default centring or info window here.
                    return map().tapMarker(marker);
                }
            }
            return true;
        }
    }
}
