package brivirel.ru.brivirel_2_android.Model.News;

/**
 * A header row: the month and year of a news section, or a title and its value in the request
 * details.
 */
public class SectionTitle {
    private String month;
    private String year;

    public SectionTitle(String month, String year) {
        this.month = month;
        this.year = year;
    }

    public String getMonth() {
        return month;
    }

    public String getYear() {
        return year;
    }
}
