package brivirel.ru.brivirel_2_android.Event;

// Событие на разлогин
public class EventLogOut {
}
