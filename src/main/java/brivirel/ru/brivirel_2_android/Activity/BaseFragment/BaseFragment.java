/*
 * Supplies fragments with a touch-blocking progress overlay, toasts and snackbars, round avatar
 * loading, two preset animations and a logout flow. onCreateView inflates the overlay once per
 * instance and adds it to the container; BaseNewsFragment calls it through super.onCreateView, and
 * the progress helpers check for null and do nothing before it has run. While started, the
 * fragment listens on the default EventBus for EventLogOut. logout removes all push tokens, clears
 * the app user and restarts at LoginActivity, whether the removal succeeds or fails. The overlay
 * is hidden on pause and on detach.
 */
package brivirel.ru.brivirel_2_android.Activity.BaseFragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import permission.auron.com.marshmallowpermissionhelper.FragmentManagePermission;

import brivirel.ru.brivirel_2_android.Activity.Login.LoginActivity;
import brivirel.ru.brivirel_2_android.Event.EventLogOut;
import brivirel.ru.brivirel_2_android.Helper.CircleTransform.CircleTransform;
import brivirel.ru.brivirel_2_android.Model.Api.ApiListener.PushApiListener;
import brivirel.ru.brivirel_2_android.Model.App.App;
import brivirel.ru.brivirel_2_android.R;

public class BaseFragment extends FragmentManagePermission {

    public static final String BLOCKED_FRAGMENT = "blockedFragment";

    private View progressBar;
    private SwipeRefreshLayout refreshLayout;

    public Animation animShow;
    public Animation animHide;

    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container,
                             @Nullable Bundle savedInstanceState) {


        initAnimation();

        // The null check makes a repeated onCreateView on the same instance reuse the overlay
        // instead of adding a second one.
        if (progressBar == null) {
            progressBar = inflater.inflate(R.layout.progress_bar_layout,
                    null);
            // Swallow touches while the progress overlay is shown
            progressBar.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
            refreshLayout = progressBar.findViewById(R.id.swipe_container);
            refreshLayout.setColorSchemeResources(R.color.colorAccent,
                    R.color.colorPrimary);
            // Added straight to the container, alongside the view the subclass returns.
            container.addView(progressBar);
        }

        return null;
    }

    /**
     * Each step is skipped while the fields are still null, that is, before onCreateView has run.
     */
    public void showProgressBar() {

        if (refreshLayout != null) {
            refreshLayout.setRefreshing(true);
        }

        if (progressBar != null) {
            progressBar.bringToFront();
            progressBar.invalidate();
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Tries the activity first and then getContext(); with neither, as for a detached fragment,
     * the message is dropped silently.
     */
    public void showToast(String message) {
        Context context = getActivity();

        if (context == null) {
            context = getContext();
        }

        if (context != null) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Anchors on the activity's content root, so no view has to be passed in; without an activity
     * it falls back to showToast.
     */
    public void showSnackbar(String message) {
        if (getActivity() != null) {
            Snackbar.make(getActivity().findViewById(android.R.id.content), message, Snackbar
                    .LENGTH_SHORT).show();
        } else {
            showToast(message);
        }
    }

    public void hideProgressBar() {
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Follows the same rules as BaseActivity.setCircleImage: a null or empty URL shows the round
     * placeholder, and so does a failed load.
     */
    public void setCircleImage(ImageView imageView, String avatar) {
        if (avatar != null && avatar.length() > 0) {
            Picasso.get().load(avatar).placeholder(R.drawable.ic_placeholder_profile_round)
                    .error(R.drawable.ic_placeholder_profile_round).transform(new CircleTransform
                            ()).into(imageView);
        } else {
            Picasso.get().load(R.drawable.ic_placeholder_profile_round)
                    .placeholder(R.drawable.ic_placeholder_profile_round).error(R.drawable
                    .ic_placeholder_profile_round).transform(new CircleTransform()).into(imageView);
        }
    }

    /**
     * Clears the overlay before detaching so it is not left spinning; onPause does the same.
     */
    @Override
    public void onDetach() {
        hideProgressBar();
        super.onDetach();
    }

    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Shows the overlay and asks the push API to remove every token. On either outcome it hides
     * the overlay, clears the app user and opens LoginActivity.
     */
    public void logout() {
        showProgressBar();
        // Taken now: the fragment may be detached by the time the answer arrives.
        final Context context = getContext().getApplicationContext();
        App.getInstance().api.getPushApi().removeAllTokens(new PushApiListener() {
            @Override
            public void onSuccess() {
                super.onSuccess();

                hideProgressBar();
                App.getInstance().appUser.logOut();
                // NEW_TASK is required when starting from an application context; together with
                // CLEAR_TASK it replaces the current task, so Back cannot return to the logged-out
                // screens.
                context.startActivity(new Intent(context, LoginActivity.class)
                        .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                Intent.FLAG_ACTIVITY_CLEAR_TASK));

            }

            @Override
            public void onFailure(String error) {
                super.onFailure(error);
                // A refused token cannot remove its push tokens; the session ends all the same.
                onSuccess();
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventLogOut message) {
        // Heard once: the removal below is refused with the same token and posts the event again.
        EventBus.getDefault().unregister(this);
        logout();
    }

    @Override
    public void onPause() {
        hideProgressBar();
        super.onPause();
    }

    /**
     * Loads fade_in_left as the show animation and fade_in as the hide one, afresh on every
     * onCreateView; subclasses play them through startAnimation.
     */
    private void initAnimation(){
        animShow = AnimationUtils.loadAnimation( getActivity(), R.anim.fade_in_left);
        animHide = AnimationUtils.loadAnimation( getActivity(), R.anim.fade_in);
    }

    public void startAnimation(View v, Animation anim) {
        v.startAnimation(anim);
    }
}
