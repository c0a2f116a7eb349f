/*
 * Callback that receives a loaded list of Request objects; the default ignores the list, so
 * callers override it to use it.
 */
package brivirel.ru.brivirel_2_android.Model.Api.ApiListener;

import java.util.ArrayList;

import brivirel.ru.brivirel_2_android.Model.Request.Request;
import brivirel.ru.brivirel_2_android.Model.Utils.BaseListener;

public class HistoryApiListener extends BaseListener {
    public void onHistoryListLoaded(ArrayList<Request> requests) {};
}
