package brivirel.ru.brivirel_2_android.Event;

// событие о том, найден ли техник по заявке
public class TechnicianFoundEvent {

    /**
     * Takes a primitive int, so requestId is never null for this event.
     */
    public TechnicianFoundEvent( int requestId, boolean isFound ){
        this.requestId = requestId;
        this.isFound = isFound;
    }

    public Integer requestId;
    public boolean isFound;
}
