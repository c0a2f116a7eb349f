/*
 * Event carrying the boxed id of a request that became unavailable; the id may be null.
 */
package brivirel.ru.brivirel_2_android.Event;

// событие на недоступность заявки
public class RequestNotAvailableEvent {

    public Integer requestId;

    public RequestNotAvailableEvent( Integer requestId ){
        this.requestId = requestId;
    }
}
