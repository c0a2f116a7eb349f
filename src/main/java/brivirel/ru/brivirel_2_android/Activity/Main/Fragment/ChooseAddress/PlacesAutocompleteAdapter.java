/*
 * Renders rows for the places autocomplete dropdown on top of the library's
 * AbstractPlacesAutocompleteAdapter. The adapter is constructed with a Places API client, an
 * optional result type and an optional history manager, all passed straight to the base class.
 */
package brivirel.ru.brivirel_2_android.Activity.Main.Fragment.ChooseAddress;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.seatgeek.placesautocomplete.PlacesApi;
import com.seatgeek.placesautocomplete.adapter.AbstractPlacesAutocompleteAdapter;
import com.seatgeek.placesautocomplete.history.AutocompleteHistoryManager;
import com.seatgeek.placesautocomplete.model.AutocompleteResultType;
import com.seatgeek.placesautocomplete.model.Place;

import brivirel.ru.brivirel_2_android.R;

public class PlacesAutocompleteAdapter extends AbstractPlacesAutocompleteAdapter {
    public PlacesAutocompleteAdapter(@NonNull Context context, @NonNull PlacesApi placesApi, @Nullable AutocompleteResultType resultType, @Nullable AutocompleteHistoryManager historyManager) {
        super(context, placesApi, resultType, historyManager);
    }

    /**
     * Inflates a new row from places_autocomplete_item with attachToRoot false, leaving the
     * dropdown list to attach it.
     */
    @Override
    protected View newView(ViewGroup parent) {
        final LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());

        return layoutInflater.inflate(R.layout.places_autocomplete_item, parent, false);
    }

    /**
     * Fills each row with the place's description text only.
     */
    @Override
    protected void bindView(View view, Place place) {
        final TextView text = view.findViewById(R.id.dropdown_text);
        text.setText(place.description);
    }
}
