/*
 * Gives activities a shared toolkit: a full-screen progress overlay with a swipe-refresh spinner
 * that setContentView layers over each layout, toasts and snackbars, keyboard helpers, round
 * avatar loading and push-token upload. While started, the activity is registered on the default
 * EventBus, so an EventLogOut posted then is handled on the main thread by logging the app user
 * out. The overlay fields are filled only in setContentView, so showProgressBar, hideProgressBar,
 * setProgressOffset and the failure path of sendPushToken depend on setContentView having been
 * called first.
 */
package brivirel.ru.brivirel_2_android.Activity.BaseActivity;

import android.app.Activity;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.firebase.iid.FirebaseInstanceId;
import com.squareup.picasso.Picasso;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import permission.auron.com.marshmallowpermissionhelper.ActivityManagePermission;

import brivirel.ru.brivirel_2_android.Event.EventLogOut;
import brivirel.ru.brivirel_2_android.Helper.CircleTransform.CircleTransform;
import brivirel.ru.brivirel_2_android.Model.Api.ApiListener.PushApiListener;
import brivirel.ru.brivirel_2_android.Model.App.App;
import brivirel.ru.brivirel_2_android.R;

public class BaseActivity extends ActivityManagePermission {

    /**
     * Overlay inflated from progress_bar_layout; it stays null until setContentView runs, and it
     * also serves as the snackbar anchor in sendPushToken.
     */
    View progressView;
    /**
     * The swipe_container inside progressView, driven only through setRefreshing and
     * setProgressViewOffset here.
     */
    private SwipeRefreshLayout refreshLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setContentView(int layoutResID) {

        super.setContentView(layoutResID);
        // Inflated with a null parent because addContentView below attaches it with its own
        // MATCH_PARENT params, laying the overlay on top of the layout just set.
        progressView = getLayoutInflater().inflate(R.layout.progress_bar_layout, null);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER;
        refreshLayout = progressView.findViewById(R.id.swipe_container);
        refreshLayout.setColorSchemeResources(R.color.colorAccent,
                R.color.colorPrimary);
        addContentView(progressView, params);
    }

    /**
     * Applies the spinner offset first, then raises the overlay above its siblings and shows it,
     * so it covers whatever content was added since setContentView.
     */
    public void showProgressBar() {
        setProgressOffset();

        refreshLayout.setRefreshing(true);
        progressView.bringToFront();
        progressView.setVisibility(View.VISIBLE);
    }

    public void showToast(String message) {
        Toast.makeText(BaseActivity.this, message, Toast.LENGTH_SHORT)
                .show();
    }

    /**
     * A null anchor falls back to a toast, since Snackbar.make needs a view to find its parent.
     */
    public void showSnackbar(String message, View view) {
        if (view != null) {
            Snackbar.make(view, message, Snackbar.LENGTH_SHORT).show();
        } else {
            showToast(message);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Paired with unregister in onStop, so only started activities receive EventLogOut;
        // EventBus throws if the same subscriber is registered twice without an unregister in
        // between.
        EventBus.getDefault().register(this);

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventLogOut message) {
        logout();
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);

    }

    /**
     * Only clears the app user's session; unlike BaseFragment.logout, it removes no push tokens
     * and starts no activity.
     */
    private void logout() {
        App.getInstance().appUser.logOut();
    }

    public void showKeyboard(View v) {
        v.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(this.INPUT_METHOD_SERVICE);
        imm.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
    }

    public void hideKeyboard() {
        InputMethodManager inputManager = (InputMethodManager) getSystemService(
                Activity.INPUT_METHOD_SERVICE);
        // getCurrentFocus() is null when no view has focus; the resulting exception is caught and
        // ignored, so the call then does nothing.
        try {
            inputManager.hideSoftInputFromWindow(getCurrentFocus()
                    .getWindowToken(), 0);
        } catch (Exception e) {
        }
    }

    /**
     * A null or empty avatar URL loads the placeholder drawable itself through the same
     * CircleTransform, so the image is round either way; a failed URL load also ends on the
     * placeholder.
     */
    public void setCircleImage(ImageView imageView, String avatar) {
        if (avatar != null && avatar.length() > 0) {
            Picasso.get()
                    .load(avatar)
                    .placeholder(R.drawable.ic_placeholder_profile_round)
                    .error(R.drawable.ic_placeholder_profile_round)
                    .transform(new CircleTransform()).into(imageView);
        } else {
            Picasso.get()
                    .load(R.drawable.ic_placeholder_profile_round)
                    .placeholder(R.drawable.ic_placeholder_profile_round)
                    .error(R.drawable.ic_placeholder_profile_round)
                    .transform(new CircleTransform()).into(imageView);
        }
    }

    protected void hideKeyboard(View view) {
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public void hideProgressBar() {
        refreshLayout.setRefreshing(false);
        progressView.setVisibility(View.GONE);
    }

    public void setFocusOnEditText(final EditText editText) {
        editText.requestFocus();
        // Showing the keyboard is posted on the field itself and runs 300 ms after requestFocus,
        // later on the main thread rather than at once.
        editText.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager mgr = (InputMethodManager) getSystemService(BaseActivity.INPUT_METHOD_SERVICE);
                mgr.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
            }
        }, 300);
    }

    public void setProgressOffset() {
        // The spinner's end offset is 200 pixels from the top, starting from 0; showProgressBar
        // applies this on every call.
        refreshLayout.setProgressViewOffset(false, 0, 200);
    }

    public void sendPushToken() {
        // The token is read from FirebaseInstanceId and sent to the push API; success does nothing
        // beyond the base listener.
        String token = FirebaseInstanceId.getInstance().getToken();
        App.getInstance().api.getPushApi().sendPushToken(token,
                new PushApiListener() {

                    @Override
                    public void onTokenSend() {
                        super.onTokenSend();
                    }

                    @Override
                    public void onFailure(String error) {
                        super.onFailure(error);
                        // Anchored on progressView, so this path depends on setContentView having
                        // run.
                        Snackbar.make(progressView, error, Snackbar.LENGTH_SHORT)
                                .show();
                    }
                });
    }

}
