// Stand-in for the Google Maps client (its calls are carried out by the Play services app, which is not here): a marker on the map; removing it takes it off the map.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {

    private final MarkerOptions options;
    private final List<Marker> owner;
    private final Runnable onChange;

    public Marker(MarkerOptions options, List<Marker> owner, Runnable onChange) {
        this.options = options;
        this.owner = owner;
        this.onChange = onChange;
    }

    public LatLng getPosition() {
        return options.position;
    }

    public void setPosition(LatLng position) {
        options.position = position;
        onChange.run();
    }

    public int getIconResourceId() {
        return options.icon == null ? 0 : options.icon.resourceId;
    }

    public void remove() {
        owner.remove(this);
        onChange.run();
    }
}
