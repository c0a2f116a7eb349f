package brivirel.ru.brivirel_2_android.Event;

// эвент на поимку инета
// ставишь / снимаешь  - получаешь событие
public class EventInternetFound {

    /**
     * Holds the connectivity state at creation time; it cannot be changed afterwards.
     */
    public EventInternetFound(boolean isInternetAvailable){
        this.isInternetAvailable = isInternetAvailable;
    }
    public boolean isInternetAvailable() {
        return isInternetAvailable;
    }

    // флаг доступности инета - будет меняться в зависимости от наличия инета
    private boolean isInternetAvailable;

}
