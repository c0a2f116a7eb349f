// Stand-in for Google Maps' GoogleMap: draws nothing, keeps its markers, camera and click
// listener, readable by getters, and can be tapped with click(LatLng).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    private final List<Marker> markers = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private OnMapClickListener onMapClickListener;
    private LatLng cameraTarget;
    private float cameraZoom;
    private boolean myLocationEnabled;

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, markers);
        markers.add(marker);
        return marker;
    }

    public void animateCamera(CameraUpdate update) {
        cameraTarget = update.target;
        if (update.zoom != null) {
            cameraZoom = update.zoom;
        }
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        onMapClickListener = listener;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /** Host hook: the markers added and not removed, oldest first. */
    public List<Marker> getMarkers() {
        return new ArrayList<>(markers);
    }

    /** Host hook: where the camera was last moved (null before any move). */
    public LatLng getCameraTarget() {
        return cameraTarget;
    }

    /** Host hook: the camera's zoom (0 until a zooming update). */
    public float getCameraZoom() {
        return cameraZoom;
    }

    /** Host hook: a tap on the map at point; false if no click listener is set. */
    public boolean click(LatLng point) {
        if (onMapClickListener == null) {
            return false;
        }
        onMapClickListener.onMapClick(point);
        return true;
    }
}
