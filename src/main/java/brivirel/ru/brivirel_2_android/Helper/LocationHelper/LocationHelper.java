/*
 * Reverse-geocodes a point into one line of text using the device's default locale. It asks
 * Geocoder for at most one match and returns that match's first address line.
 */
package brivirel.ru.brivirel_2_android.Helper.LocationHelper;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import brivirel.ru.brivirel_2_android.Model.StringHelper;

public class LocationHelper {
    public static String getAddressString(Context context, LatLng coordinates) {
        Geocoder geocoder = new Geocoder(context, Locale.getDefault());
        List<Address> addresses = null;

        try {
            addresses = geocoder.getFromLocation(coordinates.latitude, coordinates.longitude, 1);
        } catch (IOException e) {
            e.printStackTrace();
        }

        Address address = null;
        if (addresses != null && !addresses.isEmpty()) {
            address = addresses.get(0);
        }

        // Null means no match or a geocoder error, while an empty string means a match without a
        // first address line.
        if (address == null) {
            return null;
        }

        return !StringHelper.isEmpty(address.getAddressLine(0)) ? address.getAddressLine(0) : "";
    }
}
