// Stand-in for the Google Maps client (its calls are carried out by the Play services app, which is not here): how a circle is drawn.
package com.google.android.gms.maps.model;

public final class CircleOptions {

    LatLng center = new LatLng(0, 0);
    double radius;
    float strokeWidth;
    int strokeColor;
    int fillColor;
    boolean clickable;

    public CircleOptions center(LatLng center) {
        this.center = center;
        return this;
    }

    public CircleOptions radius(double radius) {
        this.radius = radius;
        return this;
    }

    public CircleOptions strokeWidth(float width) {
        this.strokeWidth = width;
        return this;
    }

    public CircleOptions strokeColor(int color) {
        this.strokeColor = color;
        return this;
    }

    public CircleOptions fillColor(int color) {
        this.fillColor = color;
        return this;
    }

    public CircleOptions clickable(boolean clickable) {
        this.clickable = clickable;
        return this;
    }
}
