/*
 * Renders one row per Rating, with a title and a RatingBar, and writes the user's bar changes back
 * into the Rating objects it was given. setRatingArrayList keeps the caller's list rather than a
 * copy, so the owning screen reads the edited values straight from its own list. getView reuses
 * recycled rows and treats the view fields as scratch state for the row being bound.
 */
package brivirel.ru.brivirel_2_android.Activity.Rating;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import java.util.ArrayList;

import brivirel.ru.brivirel_2_android.Model.Rating.Rating;
import brivirel.ru.brivirel_2_android.R;

class RatingGroupAdapter extends BaseAdapter {

    /**
     * Starts empty so getCount returns 0 before any data arrives.
     */
    private ArrayList<Rating> ratingArrayList = new ArrayList<>();

    private LayoutInflater layoutInflater;

    /**
     * Holds only the row currently being bound; prepareViews reads it, so getView must assign it
     * first.
     */
    private View ratingGroupView;

    private TextView textViewRatingTitle;

    private RatingBar ratingBar;

    RatingGroupAdapter(Context context) {
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    @Override
    public int getCount() {
        return ratingArrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return ratingArrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    void setRatingArrayList(ArrayList<Rating> ratingArrayList){
        this.ratingArrayList = ratingArrayList;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ratingGroupView = convertView;
        if (ratingGroupView == null){
            ratingGroupView = layoutInflater.inflate(R.layout.list_view_rating_items,parent,false);
        }
        Rating rating = ratingArrayList.get(position);

        prepareViews();
        textViewRatingTitle.setText(rating.getTitle());
        ratingBar.setNumStars(rating.getMaxValue());
        // A recycled row still holds its old position's listener, which must not hear this value.
        ratingBar.setOnRatingBarChangeListener(null);
            try {
                // If setting the stored value throws, the bar falls back to the criterion's
                // maximum.
                ratingBar.setRating(rating.getValue());
            } catch (Exception e){
                ratingBar.setRating(rating.getMaxValue());
            }
        ratingBar.setStepSize(1);

        RatingBar.OnRatingBarChangeListener ratingBarChangeListener = prepareRatingBarChangeListener(position);

          ratingBar.setOnRatingBarChangeListener(ratingBarChangeListener);

        LinearLayout ratingContent = ratingGroupView.findViewById(R.id.ratingContent);
        ratingContent.setTag(position);

        return ratingGroupView;
    }

    private RatingBar.OnRatingBarChangeListener prepareRatingBarChangeListener(final int position) {
        return
                new RatingBar.OnRatingBarChangeListener() {
                    @Override
                    public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                        // The listener captures the row position rather than the row view and
                        // truncates the float to an int; with step size 1, a bar at 4.0 stores 4.
                        ratingArrayList.get(position).setValue((int) rating);
                    }
                };
    }

    private void prepareViews() {
        textViewRatingTitle = ratingGroupView.findViewById(R.id.text_view_rating_title);
        ratingBar = ratingGroupView.findViewById(R.id.rating_bar_rating);
    }
}
