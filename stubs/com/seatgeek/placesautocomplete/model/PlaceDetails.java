// Stand-in for the Places autocomplete library's PlaceDetails: a place's address and position.
package com.seatgeek.placesautocomplete.model;

/**
 * Holds only the address and position; the library's PlaceDetails also has name, place_id and
 * more.
 */
public class PlaceDetails {

    public final String formatted_address;
    public final Geometry geometry;

    public PlaceDetails(String formatted_address, double lat, double lng) {
        this.formatted_address = formatted_address;
        geometry = new Geometry(new Location(lat, lng));
    }

    public static class Geometry {
        public final Location location;

        Geometry(Location location) {
            this.location = location;
        }
    }

    public static class Location {
        public final double lat;
        public final double lng;

        Location(double lat, double lng) {
            this.lat = lat;
            this.lng = lng;
        }
    }
}
