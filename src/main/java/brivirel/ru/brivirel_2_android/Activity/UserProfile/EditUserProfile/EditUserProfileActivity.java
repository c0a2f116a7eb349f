/*
 * Lets the user edit their name, surname, email, birth date and photo, then sends the changes to
 * the profile API. onCreate builds thisUser from the intent extras. prepareViews binds the
 * widgets, and setupViews fills them and wires the click listeners. A photo comes either from the
 * gallery or from the camera, and camera shots pass through a square UCrop step. onActivityResult
 * stores the resulting URI in selectedImage and shows it as a circle. On save, the form fields and
 * the birth date go into a fresh User, selectedImage becomes a file, and a successful upload
 * closes the screen.
 */
package brivirel.ru.brivirel_2_android.Activity.UserProfile.EditUserProfile;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import permission.auron.com.marshmallowpermissionhelper.PermissionResult;

import brivirel.ru.brivirel_2_android.Activity.BaseActivity.BaseActivity;
import brivirel.ru.brivirel_2_android.Activity.Main.Fragment.Profile.ProfileFragment;
import brivirel.ru.brivirel_2_android.Helper.CircleTransform.CircleTransform;
import brivirel.ru.brivirel_2_android.Helper.ImageHelper.ImageHelper;
import brivirel.ru.brivirel_2_android.Model.Api.ApiListener.ProfileApiListener;
import brivirel.ru.brivirel_2_android.Model.App.App;
import brivirel.ru.brivirel_2_android.Model.User.User;
import brivirel.ru.brivirel_2_android.R;

public class EditUserProfileActivity extends BaseActivity {

    /**
     * Item order matters: index 0 opens the gallery and index 1 the camera, as handled in
     * onButtonUpdateUserPhotoClick.
     */
    private final static String[] CHOOSE_IMAGE_FROM_LIST = {"Загрузить из галереи", "Сделать снимок"};

    private View layoutRoot;
    private Button buttonSaveProfileChanges;
    private EditText editTextUserName;
    private EditText editTextUserSurname;
    TextView textViewBirthDate;
    private EditText editTextEmail;
    private ImageView imageViewUserPhoto;
    private TextView textViewUpdateUserPhoto;
    private View layoutBirthDate;

    /**
     * URI of the photo to upload; it stays null until a gallery pick or a crop result arrives.
     */
    private Uri selectedImage;
    private Target placeholderTarget;
    /**
     * Profile as passed in the intent; only its birth date is changed on this screen, by the date
     * picker.
     */
    User thisUser;
    /**
     * The file: path of the latest camera output, set by createImageFile and read back in
     * onActivityResult for request code 0.
     */
    private String currentPhotoPath;

    /**
     * Differs from 0 (camera) and 1 (gallery), so onActivityResult can tell the crop result apart.
     */
    private int REQUEST_CODE_CROP = 2;

    private View.OnClickListener onButtonSaveProfileChangesClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            String userName = editTextUserName.getText().toString();
            String userSurname = editTextUserSurname.getText().toString();
            String userEmail = editTextEmail.getText().toString();

            // Name, surname and birth date are required, while email may be empty. The birth date
            // is read from thisUser because it is only set by the intent or the picker, never
            // typed.
            if (userName.length() > 0 && userSurname.length() > 0 && thisUser.getBirthDate() != null) {
                // The new User carries just these four fields; image and phone are not copied, and
                // the photo travels separately as a file.
                User userProfile = new User();
                userProfile.setFirstName(userName);
                userProfile.setLastName(userSurname);
                userProfile.setBirthDate(thisUser.getBirthDate());
                userProfile.setEmail(userEmail);
                updateProfile(userProfile);
            }
            else
                showSnackbar("Заполните все поля!", view);
        }
    };

    private View.OnClickListener onButtonUpdateUserPhotoClick = view -> {
        hideKeyboard();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Фотография")
                .setItems(CHOOSE_IMAGE_FROM_LIST, (dialogInterface, i) -> {
                    switch (i) {
                        case 0:
                            pickPicture();
                            break;
                        case 1:
                            checkPermission();
                            break;
                    }
                });
        builder.show();
    };

    private View.OnClickListener onBirthDateTextViewClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The latest allowed date is today minus 18 years, so the picker cannot select anyone
            // younger.
            Calendar maxBirthDate = Calendar.getInstance();
            maxBirthDate.add(Calendar.YEAR, -18);
            final Calendar c = Calendar.getInstance();
            // setupViews attaches this listener only when the birth date is null, so the picker
            // normally opens at the 18-year limit.
            if (thisUser.getBirthDate() != null)
                c.setTime(thisUser.getBirthDate());
            else
                c.setTime(maxBirthDate.getTime());
            DatePickerDialog datePickerDialog = new DatePickerDialog(EditUserProfileActivity.this, R.style.DatePickerDialog, (datePicker, year, month, day) -> {
                // c keeps the current time of day from getInstance; only year, month and day are
                // replaced.
                c.set(year, month, day);
                thisUser.setBirthDate(c.getTime());
                textViewBirthDate.setText(thisUser.getFormattedBirthDate());
            }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
            datePickerDialog.getDatePicker().setMaxDate(maxBirthDate.getTimeInMillis());
            datePickerDialog.show();
        }
    };

    private View.OnClickListener onLayoutRootClick = view -> {
        hideKeyboard();
    };

    private void pickPicture() {
        // The gallery opens only after READ_EXTERNAL_STORAGE is granted; both kinds of refusal
        // lead to the settings prompt.
        askCompactPermission(Manifest.permission.READ_EXTERNAL_STORAGE, new PermissionResult() {
            @Override
            public void permissionGranted() {
                Intent pickPhoto = new Intent(Intent.ACTION_PICK,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                // Request code 1 makes onActivityResult take data.getData() as the photo directly,
                // with no crop step.
                startActivityForResult(pickPhoto, 1);
            }

            @Override
            public void permissionDenied() {
                showAlertDialog();
            }

            @Override
            public void permissionForeverDenied() {
                showAlertDialog();
            }
        });
    }

    private void checkPermission() {
        // The capture starts only after the CAMERA permission is granted; both kinds of refusal
        // lead to the settings prompt.
        askCompactPermission(Manifest.permission.CAMERA, new PermissionResult() {
            @Override
            public void permissionGranted() {
                takePicture();
            }

            @Override
            public void permissionDenied() {
                showAlertDialog();
            }

            @Override
            public void permissionForeverDenied() {
                showAlertDialog();
            }
        });
    }

    private void takePicture() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // resolveActivity returns null when no app can handle image capture, and then nothing
        // happens.
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            File photoFile = null;
            try {
                // An IOException leaves photoFile null, so the capture is skipped.
                photoFile = createImageFile();
            } catch (IOException ex) {

            }
            // Продолжить, только если файл успешно создан
            if (photoFile != null) {
                // The authority must match a FileProvider declared for the app. The content URI
                // together with the read grant lets the camera app work with the cache file.
                Uri photoURI = FileProvider.getUriForFile(this, "ru.brivirel_srv.client.provider", photoFile);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                takePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // Request code 0 sends the result to performCrop.
                startActivityForResult(takePictureIntent, 0);
            }
        }
    }

    private File createImageFile() throws IOException {
        // Создание имени файла изображения
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        // createTempFile treats this as a prefix and, with a null suffix, appends random digits
        // and ".tmp", so the name ends in ".jpg", then digits, then ".tmp".
        String imageFileName = "JPEG_" + timeStamp + "_" + ".jpg";
        // If this returns null, createTempFile falls back to the system temporary directory.
        File storageDir = getExternalCacheDir();
        File image = null;
        try {
            image = File.createTempFile(
                    imageFileName,  /* префикс */
                    null,         /* суффикс */
                    storageDir      /* папка */
            );
        } catch (Exception e) {
            // The error is only logged; image stays null, and the caller treats that as failure.
            e.printStackTrace();
        }

        // Сохраним путь к файлу снимка
        // Without a file the caller takes no picture.
        if (image != null) currentPhotoPath = "file:" + image.getAbsolutePath();
        return image;
    }

    /**
     * Shared by gallery and camera denials; the positive button calls openSettingsApp so the
     * permission can be granted there.
     */
    private void showAlertDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Предупреждение");
        View view = getLayoutInflater().inflate(R.layout.dialog_base_with_text, null);
        builder.setView(view);
        ((TextView) view.findViewById(R.id.text_view_dialog_master)).setText("Чтобы сделать снимок камерой, приложению требуется разрешение на использование камеры.\nОткрыть настройки?");
        builder.setPositiveButton("Принять", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                openSettingsApp(EditUserProfileActivity.this);
            }
        });
        // A null listener means the button only dismisses the dialog.
        builder.setNegativeButton("Отклонить", null);
        builder.show();
    }

    private void updateProfile(User user) {
        showProgressBar();
        // The result may be null, as the check before delete in onSuccess shows.
        File file = ImageHelper.convertImage(EditUserProfileActivity.this, selectedImage);
        App.getInstance().api.getProfileApi().updateProfile(user, file, new ProfileApiListener() {
            @Override
            public void onSuccess() {
                super.onSuccess();
                Toast.makeText(EditUserProfileActivity.this, "Профиль успешно обновлен", Toast.LENGTH_SHORT).show();
                // The converted file is deleted only after a successful upload.
                if (file != null)
                    file.delete();
                hideProgressBar();
                // Sets a static flag on ProfileFragment before this screen closes.
                ProfileFragment.IS_UPDATED = true;
                finish();
            }

            @Override
            public void onFailure(String error) {
                super.onFailure(error);
                hideProgressBar();
                // The activity stays open with the form intact, so the user can try again.
                showSnackbar(error, findViewById(R.id.content_edit_user_profile));
            }
        });
    }

    private void performCrop(Uri picUri) {
        // The crop writes to a new cache file named by the current time in milliseconds. The 1:1
        // ratio suits the circular avatar, and the result returns with REQUEST_CODE_CROP.
        UCrop.of(picUri, Uri.fromFile(new File(getCacheDir(), new Date().getTime() + ".jpg")))
                .withAspectRatio(1, 1)
                .start(EditUserProfileActivity.this, REQUEST_CODE_CROP);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK, such as a cancelled pick, leave selectedImage as it was.
        if (resultCode == RESULT_OK) {
            if (requestCode == 0) {
                // The camera result turns the file: string from createImageFile back into a URI
                // for cropping; selectedImage changes only once the crop result arrives.
                performCrop(Uri.parse(new File(currentPhotoPath).toString()));
            } else if (requestCode == 1) {
                selectedImage = data.getData();
            } else if (requestCode == REQUEST_CODE_CROP) {
                // UCrop.getOutput reads the URI of the cropped file written by performCrop.
                selectedImage = UCrop.getOutput(data);
            }
        }
        // This runs after every result, cancellations included, so a previously chosen photo is
        // simply loaded again.
        if (selectedImage != null) {
            Picasso.get().load(selectedImage).transform(new CircleTransform()).into(imageViewUserPhoto);
        }
}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_user_profile);
        setTitle("Изменить профиль");
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Name, surname, image and phone are always read, while birthDate and email are optional
        // keys.
        Bundle bundle = getIntent().getExtras();
        thisUser = new User();
        thisUser.setFirstName(bundle.getString("firstName"));
        thisUser.setLastName(bundle.getString("lastName"));
        thisUser.setImage(bundle.getString("image"));
        thisUser.setPhone(bundle.getString("phone"));
        // The birth date arrives as epoch milliseconds. A missing key leaves it null, which later
        // enables the date picker.
        thisUser.setBirthDate(bundle.containsKey("birthDate") ? new Date(bundle.getLong("birthDate")) : null);
        thisUser.setEmail(bundle.containsKey("email") ? bundle.getString("email") : null);

        // No new photo is selected at start, so a save without picking one sends whatever
        // convertImage gives for null.
        selectedImage = null;

        prepareViews();
    }

    private void prepareViews() {
        layoutRoot = findViewById(R.id.layout_root);
        buttonSaveProfileChanges = findViewById(R.id.button_save_profile_changes);
        editTextUserName = findViewById(R.id.edit_text_user_name);
        editTextUserSurname = findViewById(R.id.edit_text_user_surname);
        textViewBirthDate = findViewById(R.id.edit_text_user_birth_date);
        layoutBirthDate = findViewById(R.id.layout_user_birth_date);
        editTextEmail = findViewById(R.id.edit_text_user_email);
        imageViewUserPhoto = findViewById(R.id.image_view_profile_photo);
        textViewUpdateUserPhoto = findViewById(R.id.text_view_update_profile_photo);

        setupViews();
    }

    private void setupViews() {
        layoutRoot.setOnClickListener(onLayoutRootClick);
        buttonSaveProfileChanges.setOnClickListener(onButtonSaveProfileChangesClick);
        textViewUpdateUserPhoto.setVisibility(View.VISIBLE);
        textViewUpdateUserPhoto.setOnClickListener(onButtonUpdateUserPhotoClick);
        // An existing birth date hides its whole row and cannot be changed; only a missing one
        // gets the picker.
        if (thisUser.getBirthDate() != null) {
            layoutBirthDate.setVisibility(View.GONE);
        }
        else
            textViewBirthDate.setOnClickListener(onBirthDateTextViewClick);
        editTextUserName.setText(thisUser.getFirstName());
        editTextUserSurname.setText(thisUser.getLastName());
        // Filled in both cases, though the row is hidden when a birth date exists.
        textViewBirthDate.setText(thisUser.getFormattedBirthDate());
        editTextEmail.setText(thisUser.getEmail() != null ? thisUser.getEmail() : "");
        final String url = thisUser.getImage();
        // Сначала загружаем заглушку, чтобы показать её при ошибке загрузки фото
        // Kept in a field: Picasso holds a Target only weakly.
        Picasso.get().load(R.drawable.ic_placeholder_profile_round).transform(new CircleTransform()).into(placeholderTarget = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), bitmap);

                // A null or empty image URL skips the network load and shows the placeholder
                // directly.
                if (url != null && url.length() > 0)
                {
                    Picasso.get().load(url).error(bitmapDrawable).transform(new CircleTransform()).into(imageViewUserPhoto);
                }
                else
                    Picasso.get().load(R.drawable.ic_placeholder_profile_round).transform(new CircleTransform()).into(imageViewUserPhoto);
            }

            @Override
            public void onBitmapFailed(Exception e, Drawable errorDrawable) {

            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {

            }
        });
    }
}
