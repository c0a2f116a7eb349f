/*
 * Event pairing a request id with a status code; both fields are public, mutable and may be null.
 */
package brivirel.ru.brivirel_2_android.Event;

// событие на изменение заявки.

public class RequestUpdatedEvent {

    public Integer requestId;
    public Integer status;

    public RequestUpdatedEvent( Integer requestId, Integer status ){
        this.requestId = requestId;
        this.status = status;
    }

}
