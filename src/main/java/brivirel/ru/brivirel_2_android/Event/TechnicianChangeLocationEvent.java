/*
 * Event carrying a request number and the technician's new latitude and longitude, stored exactly
 * as given with no range checks.
 */
package brivirel.ru.brivirel_2_android.Event;

public class TechnicianChangeLocationEvent {

    public Integer requestId; // номер заявки
    public double latitude;
    public double longitude;

    public TechnicianChangeLocationEvent( Integer requestId, double latitude, double longitude ){
        this.requestId = requestId;
        this.latitude = latitude;
        this.longitude = longitude;
    }

}
