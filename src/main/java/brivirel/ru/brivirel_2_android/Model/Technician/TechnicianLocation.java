/*
 * Holds a technician's latitude and longitude as doubles in a Realm-persisted, serializable object
 * with plain accessors.
 */
package brivirel.ru.brivirel_2_android.Model.Technician;

import io.realm.RealmObject;

import java.io.Serializable;

public class TechnicianLocation extends RealmObject implements Serializable
{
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

    /**
     * Both coordinates default to 0.0 until their setters run.
     */
    private double latitude;
    private double longitude;

}
