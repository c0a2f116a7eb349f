/*
 * Event object carrying the message about an invalid access token; its getter never returns null.
 */
package brivirel.ru.brivirel_2_android.Event;

// эвент на невалидный токен доступа

public class InvalidAccessTokenEvent {

    public InvalidAccessTokenEvent( String message  ){
        this.message = message;
    }

    public String getMessage() {
        return this.message != null ? this.message : "";
    }

    private String message;
}
