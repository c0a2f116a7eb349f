/*
 * Loads the signed-in user's profile from the profile API when the view is created, then fills the
 * contact fields and, if the user has an account client, the level, balance and cashback block.
 * The result goes into thisUser, which stays null until the first successful load and is then read
 * by the menu handler, the rendering code and the level-list click. The static IS_UPDATED flag
 * lets other code ask for a refresh: onCreateView clears it, and onResume reloads and clears it
 * when it is true. The review button opens the store listing and claims a one-time bonus, and
 * hides itself once the claim succeeds.
 */
package brivirel.ru.brivirel_2_android.Activity.Main.Fragment.Profile;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import brivirel.ru.brivirel_2_android.Activity.BaseFragment.BaseFragment;
import brivirel.ru.brivirel_2_android.Activity.LevelList.LevelsListActivity;
import brivirel.ru.brivirel_2_android.Activity.Main.MainActivity;
import brivirel.ru.brivirel_2_android.Activity.UserProfile.EditUserPhoneNumber.EditUserPhoneNumberActivity;
import brivirel.ru.brivirel_2_android.Activity.UserProfile.EditUserProfile.EditUserProfileActivity;
import brivirel.ru.brivirel_2_android.Model.AccountClient.AccountClientLevel;
import brivirel.ru.brivirel_2_android.Model.Api.ApiListener.AccountClientApiListener;
import brivirel.ru.brivirel_2_android.Model.Api.ApiListener.ProfileApiListener;
import brivirel.ru.brivirel_2_android.Model.App.App;
import brivirel.ru.brivirel_2_android.Model.User.User;
import brivirel.ru.brivirel_2_android.R;

public class ProfileFragment extends BaseFragment {

  //=== VARIABLES ===

  //== UI ==

  private Context context;
  private View rootView;
  private TextView textViewUserName;
  private TextView textViewUserPhoneNumber;
  private TextView textViewBirthDate;
  private TextView textViewEmail;
  private LinearLayout layoutContentUserProfile;
  private TextView textViewUserProfileCap;
  ///account client
  private LinearLayout layoutAccountClient;
  private ImageView imageViewUserPhoto;
  private TextView textViewLevelName;
  private TextView textViewAccumulatedAmount;
  private TextView textViewLevelDescription;
  private TextView textViewPoints;
  private Button buttonNavigateToGooglePlay;

  //== LOGIC ==

  private User thisUser;

  //== STATIC ==

  public static boolean IS_UPDATED = false;

  //=== LIFECYCLE ===

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    super.onCreateView(inflater, container, savedInstanceState);

    // attachToRoot is false because the fragment manager adds the returned view to the container
    // itself.
    rootView = inflater.inflate(R.layout.fragment_profile, container, false);
    context = getActivity();
    // Clearing the flag before the first load keeps the onResume that follows view creation from
    // starting a second, duplicate load.
    IS_UPDATED = false;

    getActivity().setTitle("Профиль");
    setHasOptionsMenu(true);

    // prepareViews must run before loadMyProfile, because the load callbacks write into the view
    // fields it assigns.
    prepareViews(rootView);
    loadMyProfile();

    return rootView;
  }

  @Override
  public void onResume() {
    super.onResume();

    // The flag is static, so code outside this fragment can set it. On return this fragment
    // reloads its own copy and asks MainActivity to refresh its copy; the cast requires the host
    // to be MainActivity.
    if (IS_UPDATED) {
      loadMyProfile();
      ((MainActivity)getActivity()).loadProfile();
      IS_UPDATED = false;
    }
  }

  //=== INTERNAL ===

  //== BUSINESS ==

  private void loadMyProfile(){

    // Both callbacks hide the progress bar again, so it never stays on after a success or a
    // failure.
    showProgressBar();

    App.getInstance().api.getProfileApi().getProfile(new ProfileApiListener(){

      @Override
      public void onProfileLoaded(User profile) {
        super.onProfileLoaded(profile);
        thisUser = profile;
        setComponentsValues();
        // The placeholder text is swapped for the real content only on success. On failure the
        // content stays hidden, as prepareViews left it, and the placeholder shows the error text.
        textViewUserProfileCap.setVisibility(View.GONE);
        layoutContentUserProfile.setVisibility(View.VISIBLE);
        hideProgressBar();
      }

      @Override
      public void onFailure(String message) {
        super.onFailure(message);
        hideProgressBar();
        textViewUserProfileCap.setText("Не удалось загрузить профиль");
        showSnackbar("Не удалось загрузить профиль");
      }
    });
  }

  private void prepareViews(View rootView){
    layoutContentUserProfile = rootView.findViewById(R.id.content_user_profile);
    // Hidden until a profile arrives, so empty fields are never shown.
    layoutContentUserProfile.setVisibility(View.GONE);
    textViewUserProfileCap = rootView.findViewById(R.id.text_view_user_profile_cap);
    textViewUserPhoneNumber = rootView.findViewById(R.id.text_view_user_phone_number);
    textViewUserName = rootView.findViewById(R.id.text_view_user_name);
    textViewBirthDate = rootView.findViewById(R.id.text_view_birth_date);
    textViewEmail = rootView.findViewById(R.id.text_view_email);

    imageViewUserPhoto = rootView.findViewById(R.id.image_view_user_photo);
    textViewLevelName = rootView.findViewById(R.id.text_view_level_name);
    textViewAccumulatedAmount = rootView.findViewById(R.id.text_view_accumulated_amount);
    textViewLevelDescription = rootView.findViewById(R.id.text_view_level_description);
    textViewPoints = rootView.findViewById(R.id.text_view_points);
    layoutAccountClient = rootView.findViewById(R.id.layout_account_client);
    // The listener fields are set by their initializers when the fragment is constructed, so they
    // are already non-null here.
    layoutAccountClient.setOnClickListener(onLayoutAccountClientClick);
    buttonNavigateToGooglePlay = rootView.findViewById(R.id.button_navigate_to_google_play);
    buttonNavigateToGooglePlay.setOnClickListener(onButtonNavigateToGooglePlay);

    Button buttonChangePhoneNumber = rootView.findViewById(R.id.button_change_phone_number);
    buttonChangePhoneNumber.setOnClickListener(onButtonChangePhoneNumberClick);

  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
    super.onCreateOptionsMenu(menu, menuInflater);
    menuInflater.inflate(R.menu.menu_edit_profile, menu);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {

    // Every menu item opens the profile editor. The birth date is passed as epoch milliseconds.
    // The birthDate and email keys are left out when null, so the editor must treat a missing key
    // as absent. Until the profile has loaded there is nothing to edit.
    if (thisUser == null) return super.onOptionsItemSelected(item);
    Bundle arguments = new Bundle();
    arguments.putString("phone", thisUser.getPhone());
    arguments.putString("firstName", thisUser.getFirstName());
    arguments.putString("lastName", thisUser.getLastName());
    arguments.putString("image", thisUser.getImage());
    if (thisUser.getBirthDate() != null) {
      arguments.putLong("birthDate", thisUser.getBirthDate().getTime());
    }
    if (thisUser.getEmail() != null){
      arguments.putString("email", thisUser.getEmail());
    }

    Intent intent = new Intent(context, EditUserProfileActivity.class);
    intent.putExtras(arguments);
    startActivity(intent);

    return super.onOptionsItemSelected(item);
  }

  /**
   * Inserts separators from the right end. A dash goes before the last 2 characters, a dash before
   * the last 5, a closing parenthesis before the last 9 and an opening one before the last 13 of
   * the growing string. For example, +79161234567 becomes +791612345-67, then +7916123-45-67, then
   * +7916)123-45-67, and finally +7(916)123-45-67. An input shorter than 10 characters makes a
   * substring index negative and throws StringIndexOutOfBoundsException.
   */
  public String formatPhoneNumber(String phone){
    String formattedString = phone.substring(0, phone.length() - 2);
    formattedString = formattedString+"-"+phone.substring(phone.length()-2, phone.length());
    formattedString = formattedString.substring(0, formattedString.length() - 5) + "-" + formattedString
        .substring(formattedString.length() - 5, formattedString.length());
    formattedString = formattedString.substring(0, formattedString.length() - 9) + ")" + formattedString
        .substring(formattedString.length() - 9, formattedString.length());
    formattedString = formattedString.substring(0, formattedString.length() - 13) + "(" + formattedString
        .substring(formattedString.length() - 13, formattedString.length());
    return formattedString;
  }

  private void setComponentsValues(){

    //FIRST BLOCK
    textViewUserName.setText(thisUser.getFirstName() + " " + thisUser.getLastName());
    String phoneNumber = thisUser.getPhone();
    // The formatter is called only for a non-empty number; null or empty shows a fallback text
    // instead.
    if (phoneNumber != null && phoneNumber.length() > 0) textViewUserPhoneNumber.setText(formatPhoneNumber(phoneNumber));
    else textViewUserPhoneNumber.setText("Номер отсутствует");
    if (thisUser.getBirthDate() != null) {
      textViewBirthDate.setText(thisUser.getFormattedBirthDate());
      textViewBirthDate.setTextColor(getResources().getColor(R.color.colorPrimaryText));
    }else{
      textViewBirthDate.setText(getString(R.string.profile_details_birth_date_error_text));
      textViewBirthDate.setTextColor(getResources().getColor(R.color.colorError));
    }
    if (thisUser.getEmail() != null && !thisUser.getEmail().isEmpty()) {
      textViewEmail.setText(thisUser.getEmail());
      textViewEmail.setTextColor(getResources().getColor(R.color.colorPrimaryText));
    }else{
      textViewEmail.setText(getString(R.string.profile_details_email_error_text));
      textViewEmail.setTextColor(getResources().getColor(R.color.colorError));
    }
    // Photo fallback order: the user's own image, then the image of the account client's level,
    // then null. The second branch assumes the level is non-null whenever an account client
    // exists.
    if (thisUser.getImage() != null && thisUser.getImage().length() > 0) {
      setCircleImage(imageViewUserPhoto, thisUser.getImage());
    }else if(thisUser.getAccountClient() != null){
      setCircleImage(imageViewUserPhoto, thisUser.getAccountClient().getLevel().getImageUrl());
    }else{
      setCircleImage(imageViewUserPhoto, null);
    }

    // A case-insensitive match on the review promotion means the bonus was already claimed, so the
    // points text and review button are hidden. Without a match their visibility is left
    // unchanged.
    if (thisUser.getAccountClient() != null && thisUser.getAccountClient().getActivatedPromotions() != null){
      if (!thisUser.getAccountClient().getActivatedPromotions().isEmpty()){
        for (String promo : thisUser.getAccountClient().getActivatedPromotions()){
          if (promo.equalsIgnoreCase("promoReviewGooglePlay")){
            textViewPoints.setVisibility(View.GONE);
            buttonNavigateToGooglePlay.setVisibility(View.GONE);
          }
        }
      }
    }

    //ACCOUNT CLIENT
    if (thisUser.getAccountClient() != null) {
      AccountClientLevel level = thisUser.getAccountClient().getLevel();
      layoutAccountClient.setVisibility(View.VISIBLE);
      textViewLevelName.setText(level.getLabel());
      // The OR keeps the paint flags already set and adds only underlining.
      textViewLevelName.setPaintFlags(textViewLevelName.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
      textViewAccumulatedAmount
          .setText(thisUser.getAccountClient().getFormattedBalance());
      // %d requires getCashback to return an integer type. For example, 5 followed by the
      // description resource string.
      textViewLevelDescription.setText(
          String.format("%d%s", level.getCashback(),getString(R.string.profile_details_level_description)));
    }else{
      layoutAccountClient.setVisibility(View.GONE);
    }
  }

  //=== LISTENERS ===

  private View.OnClickListener onButtonChangePhoneNumberClick = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      startActivity(new Intent(context, EditUserPhoneNumberActivity.class));
    }
  };

  private View.OnClickListener onButtonNavigateToGooglePlay = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      // The bonus request is sent right after the store is launched; it does not wait for any
      // result from the store.
      openPlayMarket();
      addBalance();
    }
  };

  private View.OnClickListener onLayoutAccountClientClick = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      Intent intent = new Intent(getActivity(), LevelsListActivity.class);
      // Passing thisUser as an extra requires User to be Parcelable or Serializable.
      intent.putExtra("user", thisUser);
      startActivity(intent);
    }
  };

  private void addBalance(){
    // The same promotion key that setComponentsValues looks for. A successful claim therefore
    // hides the same views that a later reload would hide.
    App.getInstance().api.getAccountClientApi().addBalance("promoReviewGooglePlay", new AccountClientApiListener(){
      @Override
      public void onSuccess() {
        super.onSuccess();
        textViewPoints.setVisibility(View.GONE);
        buttonNavigateToGooglePlay.setVisibility(View.GONE);
      }

      @Override
      public void onFailure(String message) {
        super.onFailure(message);
        showSnackbar(message);
      }

      // A failure without a message, such as a network error, gets a message of its own.
      @Override
      public void onFailure() {
        super.onFailure();
        showSnackbar("Не удалось начислить баллы");
      }
    });
  }

  private void openPlayMarket(){
    String packageName = getActivity().getPackageName();
    try {
      // The market scheme opens an installed store app. When no app handles it,
      // ActivityNotFoundException leads to the web listing over https instead.
      startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
    } catch (ActivityNotFoundException anf) {
      startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
    }
  }
}
