/*
 * Covers editing the profile. One test reaches the edit screen from the main screen's profile item
 * as a new user with no birth date or email. It fills in the names, email and birth date, picks a
 * gallery photo and checks the reloaded profile. The other test starts the screen with extras for
 * a user who already has a birth date, takes a camera shot that goes through uCrop, and checks
 * that saving needs both names. Photos are real small JPEG files written by jpeg(), choosePhoto()
 * drives the photo chooser, and both tests end by checking that the server's profile image lies
 * under the back end's files path.
 */
package brivirel.ru.brivirel_2_android.Activity.UserProfile.EditUserProfile;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Calendar;

import javax.imageio.ImageIO;

import brivirel.ru.brivirel_2_android.Activity.Main.MainActivity;
import brivirel.ru.brivirel_2_android.AppTestBase;
import brivirel.ru.brivirel_2_android.Model.App.App;
import brivirel.ru.brivirel_2_android.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class EditUserProfileActivityTest extends AppTestBase {

    @Test
    public void newUserSetsNamesEmailBirthDateAndAGalleryPhotoThenTheProfileReloads() throws Exception {
        // A fresh number gets a token without signIn, so the server holds a profile with no birth
        // date or email, as the asserts below check.
        App.getInstance().getAppUser().setAccessToken(backend.issueAccessToken("+79990000077"));
        // Granted up front because the gallery choice reads external storage.
        grant(Manifest.permission.READ_EXTERNAL_STORAGE);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // Drawer item 7 opens the profile; waitFor polls until the profile content exists and is
        // visible.
        openMenu(main.get(), 7);
        waitFor(() -> main.get().findViewById(R.id.content_user_profile) != null
                && main.get().findViewById(R.id.content_user_profile).getVisibility() == View.VISIBLE);
        assertEquals("Дата рождения не указана", text(main.get(), R.id.text_view_birth_date));
        assertEquals("E-mail не указан", text(main.get(), R.id.text_view_email));

        // The toolbar's first menu item is the edit action; selecting it starts the edit screen,
        // whose intent is taken off the list and launched separately.
        MenuItem editItem = ((Toolbar) main.get().findViewById(R.id.toolbar)).getMenu().getItem(0);
        assertEquals("Изменить", editItem.getTitle().toString());
        main.get().onMenuItemSelected(0, editItem);
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        // Main is paused and stopped as it would be when covered by the edit screen;
        // restart().resume() later brings it back, and the updated names are then expected.
        main.pause().stop();
        EditUserProfileActivity edit = launch(EditUserProfileActivity.class, intent);
        ((EditText) edit.findViewById(R.id.edit_text_user_name)).setText("Пётр");
        ((EditText) edit.findViewById(R.id.edit_text_user_surname)).setText("Сидоров");
        ((EditText) edit.findViewById(R.id.edit_text_user_email)).setText("petr@example.com");
        click(edit, R.id.edit_text_user_birth_date);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The positive button hands the picked date to the screen, which shows it as
        // day.month.year with two-digit day and month.
        picker.updateDate(1985, Calendar.MAY, 20);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> text(edit, R.id.edit_text_user_birth_date).equals("20.05.1985"));

        IntentForResult pick = choosePhoto(edit, 0);
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // The gallery result carries a file URI to a real JPEG in the cache directory, and saving
        // uploads it.
        shadowOf(edit).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(jpeg(null))));
        click(edit, R.id.button_save_profile_changes);
        // The screen finishes only after a successful save, and then the toast is shown.
        waitFor(edit::isFinishing);
        assertEquals("Профиль успешно обновлен", ShadowToast.getTextOfLatestToast());

        main.restart().resume();
        waitFor(() -> text(main.get(), R.id.text_view_user_name).equals("Пётр Сидоров"));
        assertEquals("20.05.1985", text(main.get(), R.id.text_view_birth_date));
        assertEquals("petr@example.com", text(main.get(), R.id.text_view_email));
        assertPhotoUploaded();
    }

    @Test
    public void cameraShotIsCroppedAndUploadedAndSavingNeedsBothNames() throws Exception {
        signIn();
        grant(Manifest.permission.CAMERA);
        // A camera activity with a matching intent filter is registered with the package manager,
        // so under Robolectric an image-capture intent finds a handler.
        ComponentName camera = new ComponentName("app.camera", "Camera");
        IntentFilter filter = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(camera);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(camera, filter);
        // as the profile screen starts it for a user with a birth date
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditUserProfileActivity.class)
                .putExtra("phone", PHONE).putExtra("firstName", "Иван").putExtra("lastName", "Петров")
                .putExtra("birthDate", 631152000000L).putExtra("email", "ivan.petrov@example.com");
        EditUserProfileActivity edit = launch(EditUserProfileActivity.class, intent);
        // With a birth date among the extras, the birth-date row is hidden and cannot be edited
        // here.
        assertEquals(View.GONE, edit.findViewById(R.id.layout_user_birth_date).getVisibility());

        IntentForResult shot = choosePhoto(edit, 1);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
        // The screen hands the camera its own output URI, and the camera result carries no data,
        // so the photo is expected at that URI.
        Uri photo = shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        shadowOf(edit).receiveResult(shot.intent, Activity.RESULT_OK, null);
        // The shot then goes to uCrop, whose input must be the camera output file (compared by
        // last path segment); the test writes a JPEG at uCrop's output path before returning it.
        IntentForResult crop = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(UCropActivity.class.getName(), crop.intent.getComponent().getClassName());
        assertEquals(photo.getLastPathSegment(), ((Uri) crop.intent.getParcelableExtra(UCrop.EXTRA_INPUT_URI)).getLastPathSegment());
        Uri cropped = crop.intent.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        jpeg(new File(cropped.getPath()));
        shadowOf(edit).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, cropped));

        // Saving with an empty surname shows a snackbar and keeps the screen open; snackbar()
        // idles 400 ms on each call, so the wait polls until one is shown.
        EditText surname = edit.findViewById(R.id.edit_text_user_surname);
        surname.setText("");
        click(edit, R.id.button_save_profile_changes);
        waitFor(() -> snackbar(edit) != null);
        assertEquals("Заполните все поля!", snackbar(edit));
        assertFalse(edit.isFinishing());
        surname.setText("Петров");
        click(edit, R.id.button_save_profile_changes);
        waitFor(edit::isFinishing);
        assertPhotoUploaded();
    }

    /** Taps "Изменить фото", then the item (0 gallery, 1 camera); returns the started activity. */
    private static IntentForResult choosePhoto(EditUserProfileActivity edit, int item) {
        // The option must be visible. Choosing a dialog item starts an activity for a result,
        // which is taken off the list and returned.
        assertTrue(edit.findViewById(R.id.text_view_update_profile_photo).isShown());
        click(edit, R.id.text_view_update_profile_photo);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        return shadowOf(edit).getNextStartedActivityForResult();
    }

    private static File jpeg(File file) throws Exception {
        // Writes a 40×30 RGB JPEG, all black because a new image is zeroed, to the given file, or
        // to gallery.jpg in the cache directory when the file is null.
        if (file == null) file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "gallery.jpg");
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", file);
        return file;
    }

    /** The server keeps the uploaded photo as the user's image. */
    private void assertPhotoUploaded() {
        // valueOf turns a null image into "null", so a missing image fails the assertion with a
        // readable message rather than throwing.
        String image = String.valueOf(profile().getImage());
        assertTrue(image, image.startsWith(backend.baseUrl() + "/files/"));
    }
}
