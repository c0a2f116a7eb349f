package brivirel.ru.brivirel_2_android.Event;

// событие на наличие доступных заявок
public class RequestAvailableEvent {
}
