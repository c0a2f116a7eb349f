/*
 * Callback for rating lists and error text. Unlike the other listener classes, it extends no base
 * class, so these two hooks are all it has.
 */
package brivirel.ru.brivirel_2_android.Model.Api.ApiListener;

import java.util.ArrayList;

import brivirel.ru.brivirel_2_android.Model.Rating.Rating;

public class RatingApiListener {
    public void onRatingListLoaded(ArrayList<Rating> ratingList) {};
    public void onFailure(String error) {};
}
