package brivirel.ru.brivirel_2_android.Event;

// событие на проверку наличия новостей, заявок, отзывов.
public class NewsAndRequestAvailableEvent {

    /**
     * The three flags are independent public fields, so any combination, including all false, can
     * be carried.
     */
    public boolean isNewNews;  // есть новые новости
    public boolean isNewRequest; // есть новые заявки
    public boolean isNewReviews; // есть новые отзывы

    // конструктор
    public NewsAndRequestAvailableEvent(boolean isNewNews, boolean isNewRequest, boolean isNewReviews){
        this.isNewNews = isNewNews;
        this.isNewRequest = isNewRequest;
        this.isNewReviews = isNewReviews;
    }
}
