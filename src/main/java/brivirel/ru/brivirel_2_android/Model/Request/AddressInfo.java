/*
 * Realm-persisted, serializable address for a request: a text form plus latitude and longitude,
 * which stay 0.0 until set and are kept apart from the text.
 */
package brivirel.ru.brivirel_2_android.Model.Request;

import io.realm.RealmObject;

import java.io.Serializable;

public class AddressInfo extends RealmObject implements Serializable {

    private String addressString;
    private double latitude;
    private double longitude;

    public String getAddressString() {
        return addressString;
    }

    public void setAddressString(String addressString) {
        this.addressString = addressString;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
}
