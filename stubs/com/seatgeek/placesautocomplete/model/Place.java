// Stand-in for the Places autocomplete library's Place: one suggestion.
package com.seatgeek.placesautocomplete.model;

public class Place {

    public final String place_id;
    public final String description;

    public Place(String place_id, String description) {
        this.place_id = place_id;
        this.description = description;
    }
}
