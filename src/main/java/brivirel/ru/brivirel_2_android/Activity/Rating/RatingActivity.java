/*
 * Shows the rating criteria for the current request, lets the user adjust each one and sends them
 * with an optional review. onCreate sets up the toolbar and views, takes the request from the App
 * singleton, then loads the criteria asynchronously. Each criterion starts at its maximum value,
 * and the adapter's bars write changes back into the same list. Pressing the rate button averages
 * the values, checkRating validates the review text against that average, and sendRating posts the
 * request and ratings. On success it restarts MainActivity in a cleared task.
 */
package brivirel.ru.brivirel_2_android.Activity.Rating;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;

import brivirel.ru.brivirel_2_android.Activity.BaseActivity.BaseActivity;
import brivirel.ru.brivirel_2_android.Activity.Main.MainActivity;
import brivirel.ru.brivirel_2_android.Model.Api.ApiListener.RatingApiListener;
import brivirel.ru.brivirel_2_android.Model.Api.ApiListener.RequestApiListener;
import brivirel.ru.brivirel_2_android.Model.App.App;
import brivirel.ru.brivirel_2_android.Model.Rating.Rating;
import brivirel.ru.brivirel_2_android.Model.Request.Request;
import brivirel.ru.brivirel_2_android.R;

public class RatingActivity extends BaseActivity {
    /**
     * Averages below this value make a non-empty review mandatory in checkRating.
     */
    private static final double MINIMUM_RATING = 4;

    private RatingGroupAdapter ratingGroupAdapter;
    private App app;
    private ArrayList<Rating> ratingList;
    private Request thisRequest;

    private LinearLayout content;

    private EditText editTextCommentary;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rating);
        setTitle(getResources().getString(R.string.title_rate_work));



        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Views, including the adapter, must exist before loadList, because its callback hands the
        // list to ratingGroupAdapter and hides the progress bar shown in prepareViews.
        prepareViews();

        app = App.getInstance();
        thisRequest = app.getRequest();
        loadList();
    }

    private void prepareViews() {
        Button rateWorkButton = findViewById(R.id.rateWorkButton);
        editTextCommentary = findViewById(R.id.edit_text_commentary);
        rateWorkButton.setOnClickListener(onRateWorkButtonClick);
        ListView ratingListView = findViewById(R.id.ratingListView);
        ratingGroupAdapter = new RatingGroupAdapter(getApplicationContext());
        ratingListView.setAdapter(ratingGroupAdapter);
        content = findViewById(R.id.content_rating_activity);
        // The progress bar stays up until loadList's callback hides it, on success or on failure.
        showProgressBar();
    }

    private View.OnClickListener onRateWorkButtonClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // This averages the values the adapter's bar listeners wrote back into ratingList,
            // which stays null until the criteria have loaded.
            if (ratingList == null) return;
            float sum = 0;
            for (Rating rating : ratingList) {
                sum += rating.getValue();
            }
            float average;
            // The sum is zero both for an empty list and for all-zero values, so the division
            // never runs on an empty list and the average becomes 0, which falls below
            // MINIMUM_RATING; with values 5, 3 and 3 the average is 11 / 3 ≈ 3.67, which also
            // requires a review.
            if (sum != 0) {
                average = sum / ratingList.size();
            } else {
                average = sum;
            }
            if (average < MINIMUM_RATING) {
                checkRating(true);
            } else {
                checkRating(false);
            }
        }
    };


    private void loadList() {
        app.api.getRatingApi().getRatingList(new RatingApiListener() {
            @Override
            public void onRatingListLoaded(ArrayList<Rating> ratingArrayList) {
                super.onRatingListLoaded(ratingArrayList);
                // setRatingList runs first, so every criterion is already at its maximum when the
                // adapter receives this same list object, whose Rating objects the adapter then
                // edits in place.
                setRatingList(ratingArrayList);
                ratingGroupAdapter.setRatingArrayList(ratingList);
                hideProgressBar();
            }

            @Override
            public void onFailure(String message) {
                super.onFailure(message);
                Snackbar.make(content, message, Snackbar.LENGTH_SHORT).show();
                hideProgressBar();
            }
        });
    }

    private void setRatingList(ArrayList<Rating> ratingArrayList) {
        ratingList = ratingArrayList;
        for (Rating rating : ratingList) {
            // Criteria the user never touches therefore count as full marks in the average: three
            // criteria with maximum 5 give 15 / 3 = 5.
            rating.setValue(rating.getMaxValue());
        }
    }


    /**
     * A one-word review is rejected with a dialog; an empty one only when the average is low.
     */
    private void checkRating(boolean withComment) {
        // The word count is checked before withComment, so a single word is rejected even when the
        // average needs no review; empty text counts as 0 words and passes this check.
        String comment = editTextCommentary.getText().toString();
        int wordsCount = calculateWordsCount(comment);
        if (wordsCount == 1){
            showAlertDialogCommentaryError();
        }
        else if (withComment) {
            if (comment.length() > 0) {
                thisRequest.setReview(comment);
                sendRating();
            } else {
                Snackbar.make(content, "Для среднего рейтинга меньше 4 сообщение обязательно!", Snackbar.LENGTH_LONG).show();
            }
        } else {
            thisRequest.setReview(comment);
            sendRating();
        }
    }

    private int calculateWordsCount(String string) {
        // Trimming first keeps leading blanks from producing an empty first token: "  good  job "
        // becomes "good  job", and splitting on runs of whitespace gives 2.
        string = string.trim();
        if (string.isEmpty()) {
            return 0;
        }
        return string.split("\\s+").length;
    }

    private void showAlertDialogCommentaryError() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("В отзыве должно быть не менее 2-х слов")
                .setCancelable(false)
                .setPositiveButton("Ок",
                        new DialogInterface.OnClickListener() {
                            // The button only closes the dialog, and the user stays on this screen
                            // to edit the review.
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        });

        AlertDialog alert = builder.create();

        alert.show();
    }

    private void sendRating() {
        app.api.getRequestApi().setRating(thisRequest, ratingList, new RequestApiListener() {
            @Override
            public void onRequestLoaded(Request request) {
                super.onRequestLoaded(request);

                thisRequest = request;
                Toast.makeText(getApplicationContext(), "Спасибо за оценку!", Toast.LENGTH_SHORT).show();

                // NEW_TASK together with CLEAR_TASK discards the existing task, so back navigation
                // cannot return to this rating screen after a successful submit.
                Intent intent = new Intent(RatingActivity.this, MainActivity.class)
                        .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                Intent.FLAG_ACTIVITY_CLEAR_TASK);

                startActivity(intent);
            }

            @Override
            public void onFailure(String message) {
                // On failure the screen stays open with the entered values, so the user can press
                // the rate button again.
                super.onFailure(message);
                Log.d("error", message);
                Snackbar.make(findViewById(R.id.content_rating_activity), message, Snackbar.LENGTH_SHORT).show();
            }
        });
    }
}
