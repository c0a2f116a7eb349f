/*
 * Robolectric tests of the rating screen shown for a finished request. acceptedRequest builds a
 * completed request of cost 1500 and accepts it through the app's RequestApi, so the backend is at
 * status 10 and App holds the request. open() launches RatingActivity and waits for its three
 * criterion rows. bar() reaches a row's five-star RatingBar through the list's visible child at
 * that position. rateWorkButton averages the scores, applies the review rules, sends avgRating and
 * review, then starts MainActivity with the task cleared.
 */
package brivirel.ru.brivirel_2_android.Activity.Rating;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import brivirel.ru.brivirel_2_android.Activity.Main.MainActivity;
import brivirel.ru.brivirel_2_android.AppTestBase;
import brivirel.ru.brivirel_2_android.Model.App.App;
import brivirel.ru.brivirel_2_android.Model.Rating.Rating;
import brivirel.ru.brivirel_2_android.Model.Request.Request;
import brivirel.ru.brivirel_2_android.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RatingActivityTest extends AppTestBase {

    @Test
    public void criteriaAreScoredAndTheReviewIsSentThenTheMainScreenOpens() {
        int id = acceptedRequest();
        RatingActivity rating = open();
        ListView list = rating.findViewById(R.id.ratingListView);
        assertEquals("Качество работы", ((TextView) list.getChildAt(0).findViewById(R.id.text_view_rating_title)).getText().toString());
        assertEquals(5, bar(rating, 0).getNumStars());
        assertEquals(5f, bar(rating, 0).getRating(), 0); // untouched bars count as full marks
        // Scores 5, 2 and 4 average 11/3 = 3.67, sent as 3.7; that is under 4, so a review is
        // required and one is given here.
        bar(rating, 1).setRating(2);
        bar(rating, 2).setRating(4);
        ((EditText) rating.findViewById(R.id.edit_text_commentary)).setText("Мастер опоздал");
        click(rating, R.id.rateWorkButton);
        // Sending the rating is asynchronous; the start of MainActivity marks its end.
        waitFor(() -> shadowOf(rating).peekNextStartedActivity() != null);

        Intent main = shadowOf(rating).peekNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertEquals("Спасибо за оценку!", ShadowToast.getTextOfLatestToast());
        JsonObject r = backend.request(id);
        assertEquals(3.7, r.get("avgRating").getAsDouble(), 0);
        assertEquals("Мастер опоздал", r.get("review").getAsString());
    }

    @Test
    public void aReviewNeedsTwoWordsAndIsRequiredOnlyWhenTheAverageIsUnder4() {
        int id = acceptedRequest();
        RatingActivity rating = open();
        EditText review = rating.findViewById(R.id.edit_text_commentary);
        bar(rating, 2).setRating(1); // 5, 5, 1: average 3.67
        click(rating, R.id.rateWorkButton);
        // Under 4 with an empty review, the screen shows a snackbar and opens no dialog.
        waitFor(() -> "Для среднего рейтинга меньше 4 сообщение обязательно!".equals(snackbar(rating)));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // Surrounding spaces don't count, so " Плохо " is one word and the two-words dialog opens.
        review.setText(" Плохо ");
        click(rating, R.id.rateWorkButton);
        assertTwoWordsAsked();
        bar(rating, 2).setRating(2); // 5, 5, 2: average exactly 4
        // At exactly 4 a review is no longer required, but a non-empty one must still have two
        // words.
        click(rating, R.id.rateWorkButton);
        assertTwoWordsAsked();
        assertNull(shadowOf(rating).peekNextStartedActivity());

        // An empty review at average 4 is accepted; the backend gets avgRating 4.0 and no review
        // field at all.
        review.setText("");
        click(rating, R.id.rateWorkButton);
        waitFor(() -> shadowOf(rating).peekNextStartedActivity() != null);
        JsonObject r = backend.request(id);
        assertEquals(4.0, r.get("avgRating").getAsDouble(), 0);
        assertNull(r.get("review"));
    }

    @Test
    public void aRecycledRowKeepsTheScoreOfItsFormerCriterion() {
        acceptedRequest();
        RatingActivity rating = open();
        bar(rating, 1).setRating(2);
        ListView list = rating.findViewById(R.id.ratingListView);
        // A row created for criterion 0 is reused for criterion 1, as scrolling would do; binding
        // must neither write the row's stars into criterion 0 nor reset criterion 1.
        View row = list.getAdapter().getView(0, null, list);
        list.getAdapter().getView(1, row, list); // the row scrolled out is bound to criterion 1
        assertEquals(5, (int) ((Rating) list.getItemAtPosition(0)).getValue());
        assertEquals(2, (int) ((Rating) list.getItemAtPosition(1)).getValue());
    }

    @Test
    public void rateBeforeTheCriteriaHaveLoadedDoesNothing() {
        acceptedRequest();
        backend.reset(); // the criteria can't be loaded: the session is gone
        RatingActivity rating = launch(RatingActivity.class);
        // The snackbar reports that the criteria failed to load.
        waitFor(() -> snackbar(rating) != null);
        // With no criteria loaded, the tap must start nothing.
        click(rating, R.id.rateWorkButton);
        assertNull(shadowOf(rating).peekNextStartedActivity());
    }

    private static void assertTwoWordsAsked() {
        // The latest dialog must be showing; its positive button closes it, and the wait makes
        // sure the next tap starts with no dialog open.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("В отзыве должно быть не менее 2-х слов", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> !dialog.isShowing());
    }

    private RatingActivity open() {
        RatingActivity rating = launch(RatingActivity.class);
        ListView list = rating.findViewById(R.id.ratingListView);
        // The criteria load asynchronously from the backend; three rows mean the list is filled.
        waitFor(() -> list.getChildCount() == 3);
        return rating;
    }

    private static RatingBar bar(Activity a, int row) {
        // getChildAt indexes the visible children, which holds here because all three rows fit on
        // the screen.
        return ((ListView) a.findViewById(R.id.ratingListView)).getChildAt(row).findViewById(R.id.rating_bar_rating);
    }

    /** A finished request whose cost the client accepted (status 10), with the app's RequestApi.applyRequest. */
    private int acceptedRequest() {
        int id = completedRequest(1500);
        Request accepted = App.getInstance().request;
        // Applying the request moves the backend to status 10, the state the rating screen is
        // opened for.
        call(l -> App.getInstance().api.getRequestApi().applyRequest(accepted, l));
        assertEquals(10, backend.request(id).get("status").getAsInt());
        return id;
    }
}
