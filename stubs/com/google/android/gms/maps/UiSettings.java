// Stand-in for Google Maps' UiSettings: the stand-in map has no controls to switch.
package com.google.android.gms.maps;

public class UiSettings {

    public void setMapToolbarEnabled(boolean enabled) {
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
    }

    public void setCompassEnabled(boolean enabled) {
    }
}
