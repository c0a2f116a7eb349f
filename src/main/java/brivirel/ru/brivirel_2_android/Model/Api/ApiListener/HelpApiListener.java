/*
 * Callback that receives the loaded list of FAQ groups; by default it does nothing, so callers
 * override it.
 */
package brivirel.ru.brivirel_2_android.Model.Api.ApiListener;

import java.util.ArrayList;

import brivirel.ru.brivirel_2_android.Model.Faq.FaqGroup;
import brivirel.ru.brivirel_2_android.Model.Utils.BaseListener;

public class HelpApiListener extends BaseListener {
    public void onFaqGroupLoaded(ArrayList<FaqGroup> faqGroups) {};
}
