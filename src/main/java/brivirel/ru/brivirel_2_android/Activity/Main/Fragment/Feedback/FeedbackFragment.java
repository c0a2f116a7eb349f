/*
 * Shows the feedback screen with two actions: emailing support and opening the app's store page to
 * leave a rating. On creation the form is hidden behind textViewCap while the user's profile
 * loads. Once the profile arrives the form appears, and the points label is hidden if the user's
 * activated promotions include "promoReviewGooglePlay". The email recipient depends on whether the
 * running package name ends in "technician". The rating button falls back from the store app URI
 * to the web page.
 */
package brivirel.ru.brivirel_2_android.Activity.Main.Fragment.Feedback;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import brivirel.ru.brivirel_2_android.Activity.BaseFragment.BaseFragment;
import brivirel.ru.brivirel_2_android.Model.Api.ApiListener.ProfileApiListener;
import brivirel.ru.brivirel_2_android.Model.App.App;
import brivirel.ru.brivirel_2_android.Model.User.User;
import brivirel.ru.brivirel_2_android.R;

public class FeedbackFragment extends BaseFragment {

    /**
     * Set only by the profile-load callback; it stays null until then, and after a failure.
     */
    private User user;

    private Button buttonWriteEmail, buttonRateOnGPlay;
    private TextView textViewPoints, textViewCap;
    private View layoutFeedbackForm;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_feedback, container, false);
        prepareViews(view);
        getActivity().setTitle(getResources().getText(R.string.navigation_feedback_text));
        loadMyProfile();
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onStop() {
        super.onStop();

    }


    private void prepareViews(View rootView) {

        layoutFeedbackForm = rootView.findViewById(R.id.feedback_form);
        // The form stays hidden and textViewCap visible until setComponentsValues runs, so a
        // failed profile load leaves the user on textViewCap.
        layoutFeedbackForm.setVisibility(View.GONE);

        buttonWriteEmail = rootView.findViewById(R.id.button_write_email);
        buttonRateOnGPlay = rootView.findViewById(R.id.button_rate_on_market);
        textViewPoints = rootView.findViewById(R.id.text_view_points);
        textViewCap = rootView.findViewById(R.id.text_view_cap);
        textViewCap.setVisibility(View.VISIBLE);
        buttonWriteEmail.setOnClickListener(onButtonWriteEmailClick);
        buttonRateOnGPlay.setOnClickListener(onButtonRateOnGPlayClick);

    }



    /**
     * The progress indicator shown here is hidden in both callbacks. The failure path shows a
     * fixed message rather than the errorMessage it receives.
     */
    private void loadMyProfile() {

        showProgressBar();

        App
                .getInstance()
                .api
                .getProfileApi()
                .getProfile(new ProfileApiListener() {
                    @Override
                    public void onProfileLoaded(User thisUser) {
                        super.onProfileLoaded(thisUser);
                        user = thisUser;
                        setComponentsValues();
                        hideProgressBar();
                    }

                    @Override
                    public void onFailure(String errorMessage) {
                        super.onFailure(errorMessage);
                        hideProgressBar();
                        showSnackbar("Не удалось загрузить профиль");
                    }
                });
    }

    private void setComponentsValues() {
        // The form is revealed even when user is null; in that case the points label keeps its
        // default visibility.
        layoutFeedbackForm.setVisibility(View.VISIBLE);
        textViewCap.setVisibility(View.GONE);

        if (user != null) {

            // Matching is case-insensitive, so an entry such as "PROMOREVIEWGOOGLEPLAY" also hides
            // the points label. The loop continues after a match, which has no further effect.
            for (String activatedPromotion : user.getAccountClient().getActivatedPromotions()) {
                if (activatedPromotion.equalsIgnoreCase("promoReviewGooglePlay")) {
                    textViewPoints.setVisibility(View.GONE);
                }
            }

        }
    }


    private View.OnClickListener onButtonWriteEmailClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent emailIntent = new Intent(Intent.ACTION_SEND);
            // The message/rfc822 type narrows the chooser to apps that handle email messages.
            emailIntent.setType("message/rfc822");
            String packageName = getActivity().getPackageName();

            // A package name such as "x.technician" gets the technician support address from the
            // app user's settings; any other package gets the client support address.
            if (packageName.endsWith("technician")) {
                emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{App.getInstance().getAppUser().getSettings().getTechnicanSupportEmail()});
            } else {
                emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{App.getInstance().getAppUser().getSettings().getClientSupportEmail()});
            }
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Brivirel 2 - Проблема");
            emailIntent.putExtra(Intent.EXTRA_TEXT, "");

            // createChooser wraps the intent. If no activity can handle it, the
            // ActivityNotFoundException is caught and a toast tells the user no sending client is
            // installed.
            try {
                startActivity(Intent.createChooser(emailIntent, "Отправить через..."));
            } catch (ActivityNotFoundException ex) {
                showToast("Не установлен клиент для отправки.");
            }
        }
    };

    private View.OnClickListener onButtonRateOnGPlayClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String packageName = getActivity().getPackageName();

            // Tries the market: scheme first so a store app opens directly. If no activity handles
            // it, ActivityNotFoundException sends control to the catch, which opens the same
            // package id as a Google Play web URL.
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
            } catch (ActivityNotFoundException anfe) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
            }
        }
    };

}
