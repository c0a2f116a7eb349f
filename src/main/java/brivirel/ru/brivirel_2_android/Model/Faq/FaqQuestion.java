/*
 * One FAQ entry. toString returns the question, so widgets that print items through toString show
 * the question text.
 */
package brivirel.ru.brivirel_2_android.Model.Faq;

public class FaqQuestion {
    private String question;
    private String answer;

    public String getQuestion() {
        return question;
    }

    public String getAnswer() {
        return answer;
    }

    @Override
    public String toString() {
        return question;
    }
}
