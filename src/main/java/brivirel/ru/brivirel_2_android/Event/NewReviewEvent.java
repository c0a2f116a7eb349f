package brivirel.ru.brivirel_2_android.Event;

// Событие на новый отзыв.
public class NewReviewEvent {
}
