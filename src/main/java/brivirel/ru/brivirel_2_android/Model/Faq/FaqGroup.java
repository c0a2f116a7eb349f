/*
 * A named FAQ section with its list of questions, exposed only through getters.
 */
package brivirel.ru.brivirel_2_android.Model.Faq;

import java.util.List;

public class FaqGroup {
    private String name;
    private List<FaqQuestion> questions;

    public String getName() {
        return name;
    }

    public List<FaqQuestion> getQuestions() {
        return questions;
    }
}
