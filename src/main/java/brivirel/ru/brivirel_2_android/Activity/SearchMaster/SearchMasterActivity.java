/*
 * Shows a countdown while a specialist is being found for the current request, then reacts to the
 * outcome. onCreate reads the time settings and the request from App, builds the views and starts
 * a CountDownTimer. The timer runs from now until the request's creation time plus the configured
 * search time, and it drives both a mm:ss label and the circular indicator. The timer is stopped
 * in onStop and rebuilt in onResume from the same deadline. A matching RequestUpdatedEvent opens a
 * single result dialog leading to the info screen or back to the main screen, while the cancel
 * button cancels the request through the API.
 */
package brivirel.ru.brivirel_2_android.Activity.SearchMaster;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Date;

import org.greenrobot.eventbus.Subscribe;

import brivirel.ru.brivirel_2_android.Activity.BaseActivity.BaseActivity;
import brivirel.ru.brivirel_2_android.Activity.Main.MainActivity;
import brivirel.ru.brivirel_2_android.Activity.RequestInfo.RequestInfoActivity;
import brivirel.ru.brivirel_2_android.Event.RequestUpdatedEvent;
import brivirel.ru.brivirel_2_android.Helper.CircleTimer.CircleTimer;
import brivirel.ru.brivirel_2_android.Model.Api.ApiListener.RequestApiListener;
import brivirel.ru.brivirel_2_android.Model.App.App;
import brivirel.ru.brivirel_2_android.Model.Request.Request;
import brivirel.ru.brivirel_2_android.Model.TimeSettings.TimeSettings;
import brivirel.ru.brivirel_2_android.R;

public class SearchMasterActivity extends BaseActivity {

    private CountDownTimer countDownTimer;

    private TextView textViewTimer;

    private TextView textViewWait;

    private CircleTimer circleTimer;

    private AlertDialog.Builder builder;

    /**
     * True from the cancel tap until the cancel call fails; after a successful cancel the screen
     * is left while it is still true.
     */
    private boolean buttonCancelPressed;

    private TimeSettings timeSettings;

    private Request request;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_search_master);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        setTitle(getResources().getString(R.string.title_search_master));
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The toolbar arrow and the device back button behave alike: the timer is
                // cancelled, then the main screen opens with openHistory set to true.
                stopTimer();
                returnToMainActivity(true);
            }
        });

        // The order matters: prepareVariables loads request and timeSettings, prepareViews finds
        // textViewTimer and circleTimer, and startCountDownTimer needs all of them.
        prepareVariables();

        prepareViews();

        startCountDownTimer();
    }

    /**
     * Подготовка локальных переменных
     */
    private void prepareVariables() {
        buttonCancelPressed = false;
        // Both values are read once per activity instance; the update handler and the API calls
        // below use this request's id.
        timeSettings = App.getInstance().getAppUser().getSettings().getTimeSettings();
        request = App.getInstance().getRequest();
    }

    /**
     * Старт таймера обратного отсчета
     */
    private void startCountDownTimer() {
        // The guard keeps onResume from starting a second timer right after onCreate; stopTimer
        // nulls the field, so a resume after onStop builds a fresh timer.
        if (countDownTimer != null) {
            return;
        }

        // The label is made visible again because onFinish hides it. The deadline is anchored to
        // the request's creation date, so a rebuilt timer continues the countdown instead of
        // starting over.
        this.textViewTimer.setVisibility(View.VISIBLE);

        // Время поиска специалиста в миллисекундах
        long time = timeSettings.getTechnicianSearchTime() * 1000;

        // Ищем дату окончания обратного отсчета (создание заявки + время поиска)
        Date searchDate = new Date(request.getCreateDate().getTime() + time);

        // Ищем разность в милисекундах между будущей датой и сейчашней для обратного отсчета
        long difference = searchDate.getTime() - System.currentTimeMillis();

        // Инициализация таймера
        this.countDownTimer = new CountDownTimer(difference, 10) {
            // The timer runs for difference ms and ticks every 10 ms. With a 300 s search time and
            // a request created 60 s ago, difference is 240000 and the first tick gives progress 1
            // - 240000/300000 = 0.2, so the circle starts one fifth full.
            public void onTick(long millisUntilFinished) {
                textViewTimer.setText(convertTime(millisUntilFinished));
                // Progress is divided by the whole search time rather than by difference, so the
                // arc reflects the time elapsed since the request was created.
                float progress = (1 - (float) millisUntilFinished/time);
                circleTimer.setAngle(progress);
            }

            public void onFinish() {
                // At the deadline, the countdown and gradient are hidden and the waiting text
                // takes their place; the request is not changed, and the screen keeps waiting for
                // an update event.
                textViewTimer.setVisibility(View.GONE);
                circleTimer.setGradientIndicatorVisibility(View.GONE);
                textViewWait.setVisibility(View.VISIBLE);
                textViewWait.bringToFront();
            }
        }.start();
    }

    /**
     * Конвертация времени из милисекунд в минуты и секунды
     * @param time время в миллисекундах
     * @return время в формате mm:ss
     */
    private String convertTime(long time) {
        // Integer division drops the milliseconds: 125400 ms becomes 125 s, giving 2 minutes and 5
        // seconds padded to 2:05. Minutes are not padded, so 59000 ms shows 0:59.
        time = time / 1000;
        String minutes = String.valueOf(time / 60);
        String seconds = String.valueOf(time % 60);
        if (Integer.parseInt(seconds) < 10) {
            seconds = "0" + seconds;
        }
        return minutes + ":" + seconds;
    }

    /**
     * Нажатие на кнопку назад на девайсе
     */
    @Override
    public void onBackPressed() {
        stopTimer();
        returnToMainActivity(true);
    }

    /**
     * Создание страницы
     */
    private void prepareViews() {

        textViewTimer = findViewById(R.id.text_view_timer);
        textViewWait = findViewById(R.id.text_view_wait_text);
        Button cancelButton = findViewById(R.id.button_cancel_request);
        cancelButton.setOnClickListener(onButtonCancelClick);

        // Moves the label to the front of its parent's children so it draws over the circle.
        textViewTimer.bringToFront();

        circleTimer = findViewById(R.id.circleTimer);

        setupCircleTimer();
    }

    /**
     * Остановка таймера
     */
    private void stopTimer() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    /**
     * Задаем размер круглого таймера
     */
    private void setupCircleTimer() {
        // The circle is sized to a square as wide as the screen in pixels; this runs from
        // onCreate, before the first layout pass.
        Display display = getWindowManager().getDefaultDisplay();

        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);

        int screenWidth = metrics.widthPixels;

        circleTimer.getLayoutParams().height = screenWidth;
        circleTimer.getLayoutParams().width = screenWidth;
    }

    /**
     * Создание диалога
     * @param status статус заявки
     */
    private void showAlertDialog(int status) {
        builder = createDialogBuilder(status);
        builder.show();
    }

    /**
     * Заполнение сборщика
     * @param status статус заявки
     * @return сборщик
     */
    private AlertDialog.Builder createDialogBuilder(int status) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        // Other status values leave the builder without a title, message or buttons; the update
        // handler passes only these two.
        switch (status) {
            case Request.STATUS_ACCEPTED:
                dialogBuilder.setTitle("Специалист найден");
                dialogBuilder.setMessage("На Вашу заявку подобран специалист");
                dialogBuilder.setPositiveButton("Продолжить", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Continuing fetches the full request before leaving; see
                        // startInfoActivity.
                        startInfoActivity();
                    }
                });
                break;
            case Request.STATUS_CANCELLED:
                dialogBuilder.setTitle("Специалист не найден");
                dialogBuilder.setMessage("Мы не нашли подходящего вам специалиста, но не расстраивайтесь." +
                        " Создайте пожалуйста новую заявку с другими параметрами поиска.");
                dialogBuilder.setPositiveButton("Принять", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Passes openHistory as false, unlike the back navigation paths.
                        returnToMainActivity(false);
                    }
                });
                break;
        }
        return dialogBuilder;
    }

    /**
     * Переход в главный экран
     */
    private void returnToMainActivity(boolean isHistoryRequest) {
        // NEW_TASK with CLEAR_TASK replaces the whole task with a fresh MainActivity, removing
        // this screen and everything under it from the back stack.
        Intent intent = new Intent(SearchMasterActivity.this, MainActivity.class)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("openHistory", isHistoryRequest);
        startActivity(intent);
    }

    /**
     * Переход к информации о заявке
     */
    private void startInfoActivity() {
        // The timer is stopped before the network call so the countdown stops updating while the
        // request loads.
        stopTimer();
        showProgressBar();
        App.getInstance().api.getRequestApi().infoRequest(request.getRequestId(), new RequestApiListener() {
            @Override
            public void onRequestLoaded(Request loadedRequest) {
                super.onRequestLoaded(loadedRequest);
                hideProgressBar();
                // The loaded request is stored in App before navigating. The main screen starts
                // first with history on and the info screen right after it, so the info screen
                // sits on top.
                App.getInstance().request = loadedRequest;
                returnToMainActivity(true);
                startActivity(new Intent(SearchMasterActivity.this, RequestInfoActivity.class));
            }

            @Override
            public void onFailure(String message) {
                hideProgressBar();
                super.onFailure(message);
                // On failure the user stays here with the timer stopped, and a later update event
                // opens no dialog because builder is already set.
                Snackbar.make(findViewById(R.id.content_search_master), message, Snackbar.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Обработчик нажатия кнопки отмены
     */
    private View.OnClickListener onButtonCancelClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Set before the network call rather than in its response, so it also covers events
            // that arrive while the call is pending.
            buttonCancelPressed = true;
            showProgressBar();
            App.getInstance().api.getRequestApi().cancelRequest(request.getRequestId(), new RequestApiListener() {
                @Override
                public void onRequestLoaded(Request request) {
                    super.onRequestLoaded(request);
                    // On success the timer is stopped and a fresh MainActivity replaces the task,
                    // this time with no openHistory extra.
                    stopTimer();
                    hideProgressBar();
                    Toast.makeText(getApplication(), "Заявка отменена", Toast.LENGTH_SHORT).show();
                    startActivity(new Intent(SearchMasterActivity.this, MainActivity.class)
                                        .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                }

                @Override
                public void onFailure(String message) {
                    super.onFailure(message);
                    // The request goes on, so its updates count again.
                    buttonCancelPressed = false;
                    hideProgressBar();
                    Snackbar.make(findViewById(R.id.content_search_master), message, Snackbar.LENGTH_SHORT).show();
                }
            });
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilds the timer only if onStop cleared it; on first launch the timer from onCreate is
        // kept.
        startCountDownTimer();
    }

    @Override
    public void onStop() {
        // Cancelling here stops ticks from updating the views while the screen is not visible.
        stopTimer();
        super.onStop();
    }

    @Subscribe
    public void onRequestUpdatedEvent(RequestUpdatedEvent event) {
        // The builder stays set after the first dialog, so only the first found (1) or not found
        // (4) event ever opens one. While a cancel is under way, events are ignored.
        if (builder == null && !buttonCancelPressed && event.requestId == request.getRequestId()
                && (event.status == Request.STATUS_ACCEPTED || event.status == Request.STATUS_CANCELLED)) {
            showAlertDialog(event.status);
        }
    }
}
