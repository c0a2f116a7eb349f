// Stand-in for the Places autocomplete library's AutocompleteHistoryManager: no history is kept.
package com.seatgeek.placesautocomplete.history;

public interface AutocompleteHistoryManager {
}
