// Stand-in for the Places autocomplete library's AbstractPlacesAutocompleteAdapter: lists the
// PlacesApi's suggestions for the typed text; subclasses draw the rows.
package com.seatgeek.placesautocomplete.adapter;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import com.seatgeek.placesautocomplete.PlacesApi;
import com.seatgeek.placesautocomplete.history.AutocompleteHistoryManager;
import com.seatgeek.placesautocomplete.model.AutocompleteResultType;
import com.seatgeek.placesautocomplete.model.Place;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractPlacesAutocompleteAdapter extends BaseAdapter implements Filterable {

    private final PlacesApi api;
    private List<Place> places = new ArrayList<>();

    private final Filter filter = new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            List<Place> found = new ArrayList<>();
            if (constraint != null && constraint.length() > 0) {
                try {
                    found = api.autocomplete(constraint.toString());
                } catch (Exception e) {
                    Log.w("PlacesApi", "autocomplete failed", e);
                }
            }
            FilterResults results = new FilterResults();
            results.values = found;
            results.count = found.size();
            return results;
        }

        @Override
        @SuppressWarnings("unchecked")
        protected void publishResults(CharSequence constraint, FilterResults results) {
            places = (List<Place>) results.values;
            notifyDataSetChanged();
        }

        @Override
        public CharSequence convertResultToString(Object resultValue) {
            return ((Place) resultValue).description;
        }
    };

    /**
     * context, resultType and historyManager are ignored in this stub, while the library's adapter
     * uses the result type and the history manager for its suggestions.
     */
    public AbstractPlacesAutocompleteAdapter(Context context, PlacesApi api,
                                             AutocompleteResultType resultType,
                                             AutocompleteHistoryManager historyManager) {
        this.api = api;
    }

    protected abstract View newView(ViewGroup parent);

    protected abstract void bindView(View view, Place place);

    @Override
    public int getCount() {
        return places.size();
    }

    @Override
    public Place getItem(int position) {
        return places.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : newView(parent);
        bindView(view, getItem(position));
        return view;
    }

    @Override
    public Filter getFilter() {
        return filter;
    }
}
