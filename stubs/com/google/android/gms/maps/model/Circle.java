// Stand-in for the Google Maps client (its calls are carried out by the Play services app, which is not here): a circle on the map.
package com.google.android.gms.maps.model;

public final class Circle {

    private final CircleOptions options;
    private final Runnable onChange;

    public Circle(CircleOptions options, Runnable onChange) {
        this.options = options;
        this.onChange = onChange;
    }

    public void setRadius(double radius) {
        options.radius = radius;
        onChange.run();
    }

    public void setCenter(LatLng center) {
        options.center = center;
        onChange.run();
    }

    public double getRadius() {
        return options.radius;
    }

    public LatLng getCenter() {
        return options.center;
    }

    public int getFillColor() {
        return options.fillColor;
    }
}
