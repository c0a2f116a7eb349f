// Stand-in for Google Maps' Marker: a marker on the stand-in map until remove().
package com.google.android.gms.maps.model;

import java.util.List;

public class Marker {

    private final MarkerOptions options;
    private final List<Marker> onMap;

    /** Made by GoogleMap.addMarker; onMap is the map's marker list. */
    public Marker(MarkerOptions options, List<Marker> onMap) {
        this.options = options;
        this.onMap = onMap;
    }

    public void remove() {
        onMap.remove(this);
    }

    public LatLng getPosition() {
        return options.getPosition();
    }

    public String getTitle() {
        return options.getTitle();
    }

    /** Host hook: the icon the marker was added with. */
    public BitmapDescriptor getIcon() {
        return options.getIcon();
    }
}
