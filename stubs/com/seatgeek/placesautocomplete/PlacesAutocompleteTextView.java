// Stand-in for the Places autocomplete library's PlacesAutocompleteTextView: suggests places from
// its PlacesApi through the app's PlacesAutocompleteAdapter and reports the one picked.
package com.seatgeek.placesautocomplete;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

import com.seatgeek.placesautocomplete.model.Place;
import com.seatgeek.placesautocomplete.model.PlaceDetails;

import brivirel.ru.brivirel_2_android.Activity.Main.Fragment.ChooseAddress.PlacesAutocompleteAdapter;

public class PlacesAutocompleteTextView extends AutoCompleteTextView {

    private final PlacesApi api = new PlacesApi();
    private OnPlaceSelectedListener onPlaceSelectedListener;

    public PlacesAutocompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setAdapter(new PlacesAutocompleteAdapter(context, api, null, null));
        // Also reached straight through getOnItemClickListener() (parent and view may be null)
        setOnItemClickListener((parent, view, position, id) -> {
            Place place = (Place) getAdapter().getItem(position);
            setText(place.description, false);
            setSelection(length());
            if (onPlaceSelectedListener != null) {
                onPlaceSelectedListener.onPlaceSelected(place);
            }
        });
    }

    public void setLanguageCode(String languageCode) {
        api.setLanguageCode(languageCode);
    }

    public void setOnPlaceSelectedListener(OnPlaceSelectedListener listener) {
        onPlaceSelectedListener = listener;
    }

    /** Looks the place up on a background thread; the callback runs on the main looper. */
    public void getDetailsFor(Place place, DetailsCallback callback) {
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            try {
                PlaceDetails details = api.details(place.place_id);
                main.post(() -> callback.onSuccess(details));
            } catch (Exception e) {
                main.post(() -> callback.onFailure(e));
            }
        }).start();
    }
}
