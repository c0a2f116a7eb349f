// Stand-in for the Places autocomplete library's AutocompleteResultType: the back-end stand-in
// takes no result type, so there are none.
package com.seatgeek.placesautocomplete.model;

public enum AutocompleteResultType {
}
