// Stand-in for the Places autocomplete library's OnPlaceSelectedListener.
package com.seatgeek.placesautocomplete;

import com.seatgeek.placesautocomplete.model.Place;

public interface OnPlaceSelectedListener {

    void onPlaceSelected(Place place);
}
