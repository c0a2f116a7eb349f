/*
 * Lets the user pick a service time for the current request, either a preset schedule or an exact
 * date and time, then accept the terms and submit the request. onCreate reads schedule types and
 * schedules from the user settings and fills a parent spinner of types. Picking a type either
 * filters the child spinner to that type's schedules or, for a custom-time type, replaces it with
 * date and time buttons whose picker callbacks fill selectedDate and selectedTime. The toolbar
 * menu action checks the choice, writes the schedule, commentary, device model and date into the
 * request held by App, and opens a terms dialog. Confirming sends the request to the server and
 * opens SearchMasterActivity on success.
 */
package brivirel.ru.brivirel_2_android.Activity.Picker;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.facebook.appevents.AppEventsLogger;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import brivirel.ru.brivirel_2_android.Activity.BaseActivity.BaseActivity;
import brivirel.ru.brivirel_2_android.Activity.Main.MainActivity;
import brivirel.ru.brivirel_2_android.Activity.SearchMaster.SearchMasterActivity;
import brivirel.ru.brivirel_2_android.Model.Api.ApiListener.RequestApiListener;
import brivirel.ru.brivirel_2_android.Model.App.App;
import brivirel.ru.brivirel_2_android.Model.Request.Request;
import brivirel.ru.brivirel_2_android.Model.Schedule.Schedule;
import brivirel.ru.brivirel_2_android.Model.Schedule.ScheduleTypes;
import brivirel.ru.brivirel_2_android.Model.Settings.Settings;
import brivirel.ru.brivirel_2_android.Model.StringHelper;
import brivirel.ru.brivirel_2_android.R;

public class UIPickerActivity extends BaseActivity implements TimePickerDialog.OnTimeSetListener,
        DatePickerDialog.OnDateSetListener {

    private Button buttonChangeTime;
    private Button buttonChangeDate;
    private Spinner spinnerParent;
    private Spinner spinnerChild;
    private EditText editTextDeviceModel;
    private TextView textViewCommentary;
    /**
     * Holds "d.M.yyyy" text from onDateSet, e.g. "5.3.<year>". It is reset to empty whenever a
     * parent type is selected, so an empty value means no date has been picked yet.
     */
    private String selectedDate;
    /**
     * Holds "HH:mm" text from onTimeSet, e.g. "09:05", and is reset on each parent selection just
     * like selectedDate.
     */
    private String selectedTime;
    private ArrayList<ScheduleTypes> scheduleTypes;
    private ArrayList<Schedule> schedules;
    private Request request;
    /**
     * Schedule id sent with the request, taken from the child spinner or, in custom-time mode,
     * from the schedules whose type is customTimeId. When no schedule matches, it keeps its
     * previous value, which starts at 0.
     */
    private int scheduleId;
    private SpinnerParentAdapter spinnerParentAdapter;
    private SpinnerChildAdapter spinnerChildAdapter;
    /**
     * Kept as a field so the dialog's own buttons can dismiss it.
     */
    private AlertDialog alertDialog;
    private View contentView;
    /**
     * Id of the schedule type with getCustomTime() == 1. If several types are flagged, the last
     * one in the list wins, and it stays 0 when none is flagged.
     */
    private int customTimeId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_uipicker);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        supportInvalidateOptionsMenu();
        setTitle(getResources().getString(R.string.title_activity_uipicker));

        // Views must be bound and adapters created first, because loadDataToParentSpinner uses
        // both.
        prepareViews();
        prepareVariables();
        // Without schedule settings or types the spinners stay empty.
        if (scheduleTypes != null && !scheduleTypes.isEmpty())
            loadDataToParentSpinner(scheduleTypes, schedules, scheduleTypes.get(0).getScheduleTypeId());
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    private void prepareViews() {
        buttonChangeTime = findViewById(R.id.button_pick_time);
        buttonChangeDate = findViewById(R.id.button_pick_date);
        textViewCommentary = findViewById(R.id.edit_text_uipicker_commentary);
        editTextDeviceModel = findViewById(R.id.edit_text_device_modle);
        spinnerParent = findViewById(R.id.spinner_parent);
        spinnerChild = findViewById(R.id.spinner_child);
        buttonChangeTime.setOnClickListener(onButtonChangeTimeClick);
        buttonChangeDate.setOnClickListener(onButtonChangeDateClick);
        spinnerParent.setOnItemSelectedListener(parentItemSelectedListener);
        contentView = findViewById(R.id.content_ui_picker);
    }

    /**
     * Adapters are created only when schedule settings exist, and onCreate's check on
     * scheduleTypes keeps the spinners from being loaded otherwise.
     */
    private void prepareVariables() {
        // get last created request
        request = App.getInstance().getRequest();

        // get user settings
        Settings userSettings = App.getInstance().getAppUser().getSettings();
        if ((userSettings != null) && (userSettings.getSchedulesSettings() != null)) {
            // get all schedule types
            scheduleTypes = userSettings.getSchedulesSettings().getSchedulesTypes();
            // Scans every type, so a later flagged type overrides an earlier one.
            for (ScheduleTypes scheduleType : scheduleTypes) {
                if (scheduleType.getCustomTime() == 1) customTimeId = scheduleType.getScheduleTypeId();
            }
            // get all schedules
            schedules = userSettings.getSchedulesSettings().getSchedules();

            spinnerParentAdapter = new SpinnerParentAdapter(this);
            spinnerChildAdapter = new SpinnerChildAdapter(this);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_menu_next, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The keyboard is hidden first, whatever the result of the checks below.
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(findViewById(R.id.content_ui_picker).getWindowToken(), 0);
        // reading edit texts values
        String commentary = textViewCommentary.getText().toString();
        String deviceModel = editTextDeviceModel.getText().toString();
        Date date = null;
        // A visible date button marks custom-time mode, because the parent listener shows it only
        // for a type with getCustomTime() == 1.
        if (buttonChangeDate.getVisibility() == View.VISIBLE) {
            // get schedule id by custom date and time
            for (Schedule schedule : schedules) {
                // Picks the last schedule whose type is the custom-time type.
                if (schedule.getTypeId() == customTimeId) scheduleId = schedule.getScheduleId();
            }
            // Returning false leaves the menu item unconsumed and the request untouched.
            if (selectedDate.equals("") || selectedTime.equals("")) {
                Snackbar.make(contentView, "Выберите точное время!", Snackbar.LENGTH_SHORT).show();
                return false;
            }
            // make date and parse in from type String to type Date
            date = parseDate(selectedDate, selectedTime);
        } else {
            // get schedule id by selected spinners items; a type without schedules offers none
            if (spinnerChild.getSelectedItem() == null) {
                Snackbar.make(contentView, "Выберите время!", Snackbar.LENGTH_SHORT).show();
                return false;
            }
            // When the child spinner is hidden because it holds a single schedule, that item is
            // still selected and is used here.
            scheduleId = ((Schedule) spinnerChild.getSelectedItem()).getScheduleId();
        }

        // Сохраняем в заявку данные заполненные пользователем
        request.setSchedule(new Schedule(scheduleId));
        request.setMessage(commentary);
        // Whatever StringHelper.isEmpty treats as empty is stored as an empty string.
        if (!StringHelper.isEmpty(deviceModel)) {
            request.setDeviceModel(deviceModel);
        } else {
            request.setDeviceModel("");
        }
        request.setScheduleDate(date);
        showOfferDialog();
        return super.onOptionsItemSelected(item);
    }

    // Загрузка данных в parent spinner
    private void loadDataToParentSpinner(ArrayList<ScheduleTypes> scheduleTypes,
                                         ArrayList<Schedule> schedules, int scheduleTypeId) {
        // The adapter is attached before its data is set. Selecting position 0 makes the first
        // type current, and the child spinner is loaded directly for the id passed in, which
        // onCreate takes from that first type.
        spinnerParent.setAdapter(spinnerParentAdapter);
        spinnerParentAdapter.setScheduleTypes(scheduleTypes);
        spinnerParent.setSelection(0);
        loadDataToChildSpinner(schedules, scheduleTypeId);
    }

    // Загрузка данных в child spinner
    private void loadDataToChildSpinner(ArrayList<Schedule> allSchedules, int scheduleTypeId) {
        // Keeps only schedules of the given type. For example, schedules with type ids 1, 1 and 2
        // filtered by id 2 leave one schedule, so the spinner is then hidden.
        ArrayList<Schedule> schedules = new ArrayList<>();
        for (Schedule schedule : allSchedules) {
            if (schedule.getTypeId() == scheduleTypeId) {
                schedules.add(schedule);
            }
        }
        spinnerChild.setAdapter(spinnerChildAdapter);
        spinnerChildAdapter.setSchedules(schedules);
        spinnerChild.setSelection(0);
        // With exactly one schedule the spinner is hidden but its item stays selected. With zero
        // schedules it stays visible and empty, and onOptionsItemSelected then rejects the empty
        // selection.
        if (schedules.size() == 1) spinnerChild.setVisibility(View.GONE);
        else spinnerChild.setVisibility(View.VISIBLE);
    }

    // method showing dialog with the terms of service
    private void showOfferDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_offer_instructions, null);

        TextView textViewOffer = view.findViewById(R.id.text_view_oferta);
        // From Android N the overload that takes a mode flag is used, and older versions use the
        // single-argument form. The terms text comes from the user settings as HTML.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            textViewOffer.setText(Html.fromHtml(App.getInstance().getAppUser().getSettings().getTermsOfServiceText(),
                    Html.FROM_HTML_MODE_LEGACY));
        } else {
            textViewOffer.setText(Html.fromHtml(App.getInstance().getAppUser().getSettings().getTermsOfServiceText()));
        }

        Button buttonConfirm = view.findViewById(R.id.button_dialog_conform);
        Button buttonCancel = view.findViewById(R.id.button_dialog_cancel);
        buttonConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (alertDialog != null) alertDialog.dismiss();
                // The dialog is dismissed before sending, so the progress bar is not shown under
                // it.
                sendRequestToServer();
            }
        });

        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (alertDialog != null) alertDialog.dismiss();
                // Cancelling sends nothing and returns to MainActivity, clearing the task so this
                // screen is removed from the back stack.
                startActivity(new Intent(UIPickerActivity.this, MainActivity.class)
                        .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                Intent.FLAG_ACTIVITY_CLEAR_TASK));
            }
        });

        builder.setView(view);
        alertDialog = builder.create();
        alertDialog.show();
    }

    private AdapterView.OnItemSelectedListener parentItemSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
            // Position indexes scheduleTypes directly, which relies on the parent adapter holding
            // that same list in the same order.
            if (scheduleTypes.get(position).getCustomTime() == 1) {
                buttonChangeTime.setVisibility(View.VISIBLE);
                buttonChangeDate.setVisibility(View.VISIBLE);
                buttonChangeTime.setText("Выберите время");
                buttonChangeDate.setText("Выберите дату");
                // The child spinner is hidden in custom-time mode, and the picked date and time
                // are cleared, so the buttons must be used again.
                spinnerChild.setVisibility(View.GONE);
                selectedTime = "";
                selectedDate = "";
            } else {
                buttonChangeDate.setVisibility(View.GONE);
                buttonChangeTime.setVisibility(View.GONE);
                spinnerChild.setVisibility(View.VISIBLE);
                // The child list is filtered by the selected type's id.
                loadDataToChildSpinner(schedules, scheduleTypes.get(position).getScheduleTypeId());
                // Both branches clear the date and time, so values picked under a custom-time type
                // never carry over into spinner mode.
                selectedTime = "";
                selectedDate = "";
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {

        }
    };

    private View.OnClickListener onButtonChangeTimeClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Calendar calendar = Calendar.getInstance();
            // The picker opens at the current hour and minute in 24-hour mode, and the result
            // arrives in onTimeSet.
            TimePickerDialog timePickerDialog = TimePickerDialog.newInstance(UIPickerActivity.this,
                    calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true);
            timePickerDialog.setVersion(TimePickerDialog.Version.VERSION_2);
            timePickerDialog.show(getFragmentManager(), "TimePickerDialog");
        }
    };

    private View.OnClickListener onButtonChangeDateClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Calendar calendar = Calendar.getInstance();
            DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(UIPickerActivity.this,
                    calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH));
            // The minimum date is today, so past days cannot be chosen. The time of day is not
            // limited, so an earlier hour on today's date is still accepted.
            datePickerDialog.setMinDate(calendar);
            datePickerDialog.setVersion(DatePickerDialog.Version.VERSION_2);
            datePickerDialog.show(getFragmentManager(), "DatePickerDialog");
        }
    };

    @Override
    public void onTimeSet(TimePickerDialog view, int hourOfDay, int minute, int second) {
        String hour;
        String min;
        // Pads to two digits, so hour 9 and minute 5 give "09:05", while 14 and 30 give "14:30".
        // The seconds argument is ignored.
        if (hourOfDay < 10) {
            hour = "0" + hourOfDay;
        } else {
            hour = "" + hourOfDay;
        }

        if (minute < 10) {
            min = "0" + minute;
        } else {
            min = "" + minute;
        }

        selectedTime = hour + ":" + min;
        buttonChangeTime.setText(selectedTime);
    }

    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        // monthOfYear is zero-based, so day 5 and month 2 give "5.3." followed by the year. Day
        // and month are not padded, which is why parseDate uses the "d.M" pattern.
        selectedDate = dayOfMonth + "." + (monthOfYear + 1) + "." + year;
        buttonChangeDate.setText(selectedDate);
    }

    private Date parseDate(String date, String time) {
        String dateString = date + " " + time;
        // The pattern matches the unpadded date from onDateSet and the padded time from onTimeSet.
        // It is read in the default locale and time zone, so "5.3.<year> 09:05" becomes 09:05
        // local time.
        SimpleDateFormat dateFormat = new SimpleDateFormat("d.M.yyyy HH:mm", Locale.getDefault());
        dateFormat.setTimeZone(TimeZone.getDefault());
        Date result;
        try {
            result = dateFormat.parse(dateString);
        } catch (ParseException e) {
            e.printStackTrace();
            // On a ParseException the request gets a null date rather than an error.
            result = null;
        }
        return result;
    }

    // send request to server
    private void sendRequestToServer() {
        AppEventsLogger logger = AppEventsLogger.newLogger(this);
        // The analytics event is logged before sending, whatever the server later answers.
        logger.logEvent("SubmitApplication");

        showProgressBar();
        // The request is read again from App instead of using the field filled in
        // onOptionsItemSelected.
        Request request = App.getInstance().getRequest();
        App.getInstance().api.getRequestApi().createRequest(request, new RequestApiListener() {
            @Override
            public void onRequestLoaded(Request request) {
                super.onRequestLoaded(request);
                // The request returned by the server replaces the one held in App before
                // SearchMasterActivity starts.
                App.getInstance().request = request;
                hideProgressBar();
                Intent intent = new Intent(UIPickerActivity.this, SearchMasterActivity.class);
                startActivity(intent);
            }

            @Override
            public void onFailure(String message) {
                super.onFailure(message);
                hideProgressBar();
                // On failure the user stays on this screen with the entered values and can submit
                // again from the menu.
                Snackbar.make(contentView, message, Snackbar.LENGTH_SHORT).show();
            }
        });
    }
}
