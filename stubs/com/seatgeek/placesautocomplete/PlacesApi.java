// Stand-in for the Places autocomplete library's PlacesApi: asks the back-end stand-in's places
// service (http://<Config.getServerDomain()>/places/...) over HTTP. Call it off the main thread.
package com.seatgeek.placesautocomplete;

import com.seatgeek.placesautocomplete.model.Place;
import com.seatgeek.placesautocomplete.model.PlaceDetails;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import brivirel.ru.brivirel_2_android.Model.Utils.Config;

/**
 * Sends no API key, unlike the library, whose Google Places web service requests carry one;
 * replies are parsed in that service's JSON shape.
 */
public class PlacesApi {

    private String languageCode = "en";

    public void setLanguageCode(String languageCode) {
        this.languageCode = languageCode;
    }

    /**
     * Takes only the input text, with none of the library's result type or location filters.
     */
    public List<Place> autocomplete(String input) throws IOException, JSONException {
        JSONArray predictions = get("autocomplete?input=" + encode(input)).getJSONArray("predictions");
        List<Place> places = new ArrayList<>();
        for (int i = 0; i < predictions.length(); i++) {
            JSONObject p = predictions.getJSONObject(i);
            places.add(new Place(p.getString("place_id"), p.getString("description")));
        }
        return places;
    }

    public PlaceDetails details(String placeId) throws IOException, JSONException {
        JSONObject result = get("details?placeid=" + encode(placeId)).getJSONObject("result");
        JSONObject location = result.getJSONObject("geometry").getJSONObject("location");
        return new PlaceDetails(result.getString("formatted_address"),
                location.getDouble("lat"), location.getDouble("lng"));
    }

    private JSONObject get(String query) throws IOException, JSONException {
        URL url = new URL("http://" + Config.getServerDomain() + "/places/" + query
                + "&language=" + encode(languageCode));
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + " from " + url);
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    body.write(buffer, 0, n);
                }
            }
            return new JSONObject(body.toString("UTF-8"));
        } finally {
            connection.disconnect();
        }
    }

    private static String encode(String value) throws IOException {
        return URLEncoder.encode(value, "UTF-8");
    }
}
