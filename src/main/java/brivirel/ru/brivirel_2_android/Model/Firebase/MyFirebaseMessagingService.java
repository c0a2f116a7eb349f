/*
 * Turns incoming Firebase push messages into system notifications that open LoginActivity when
 * tapped. onMessageReceived hands the notification body and the data map to sendNotification. That
 * method copies any non-empty systemMessage, request and review values into the launch intent's
 * extras and sets the matching new-content flags on the shared App user. It then posts a
 * NewsAndRequestAvailableEvent on the default EventBus saying which of the three were present.
 * Last, it builds a notification with sound, vibration and yellow lights and shows it under a
 * random id.
 */
package brivirel.ru.brivirel_2_android.Model.Firebase;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;
import java.util.Random;

import org.greenrobot.eventbus.EventBus;

import brivirel.ru.brivirel_2_android.Activity.Login.LoginActivity;
import brivirel.ru.brivirel_2_android.Event.NewsAndRequestAvailableEvent;
import brivirel.ru.brivirel_2_android.Model.App.App;
import brivirel.ru.brivirel_2_android.R;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Keys used both in the data map and as intent extra names; in this class only the request key
     * is read.
     */
    public static final String BUNDLE_NOTIFICATION_KEY_REQUEST = "request";
    public static final String BUNDLE_NOTIFICATION_KEY_POST = "post";
    public static final String BUNDLE_NOTIFICATION_KEY_CHAT = "chat";

    private static final String TAG = "MyFirebaseMsgService";

    private static final int REQUEST_CODE = 1;
    private static final int POST_CODE = 2;
    private static final int CHAT_CODE = 3;

    /**
     * Data-only messages produce no notification, no event and no change to the App user flags.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Only messages with a notification payload are shown
        if (remoteMessage.getNotification() != null) sendNotification(remoteMessage.getNotification().getBody(), remoteMessage.getData());
    }

    /**
     * Create and show a simple notification containing the received FCM message.
     *
     * @param messageBody FCM message body received.
     */
    private void sendNotification(String messageBody, Map<String, String> data) {
        // NEW_TASK together with CLEAR_TASK makes a tap start LoginActivity in a fresh task,
        // dropping any activities already open in the app's task.
        Intent intent = new Intent(this, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        // Each flag records whether its data key held a non-empty value; a message with only a
        // review yields (false, false, true) in the posted event.
        boolean isNews = false;
        boolean isRequest = false;
        boolean isReview = false;

        String systemMessage = data.get("systemMessage");
        // The try only guards the App user update; a failure is printed and the remaining keys are
        // still checked.
        try {
            if (systemMessage != null && !(systemMessage.equals(""))) {
                intent.putExtra("systemMessage", systemMessage);
                isNews = true;
                App.getInstance().appUser.setNewNews(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        String request = data.get(BUNDLE_NOTIFICATION_KEY_REQUEST);
        try {
            if (request != null && !(request.equals(""))) {
                intent.putExtra(BUNDLE_NOTIFICATION_KEY_REQUEST, request);
                isRequest = true;
                App.getInstance().appUser.setNewRequests(true);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        String review = data.get("review");
        try {
            if (review != null && !(review.equals(""))) {
                intent.putExtra("review", review);
                isReview = true;
                App.getInstance().appUser.setNewReviews(true);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Posted for every notification shown, even when none of the three keys is present, in
        // which case all three flags are false.
        EventBus.getDefault().post(new NewsAndRequestAvailableEvent(isNews, isRequest, isReview));

        // A request code of its own gives each notification its own PendingIntent, so
        // FLAG_UPDATE_CURRENT cannot hand an older notification the extras of a later message.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, (int) System.currentTimeMillis(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher))

                .setContentTitle(getResources().getText(R.string.app_name))
                .setContentText(messageBody)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);

        notificationBuilder.setDefaults(Notification.DEFAULT_VIBRATE);
        // Light stays on for 1000 ms and off for 300 ms, on devices that honour notification
        // lights.
        notificationBuilder.setLights(Color.YELLOW, 1000, 300);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = notificationBuilder.build();
        // A new id each time keeps earlier notifications on screen instead of replacing them.
        Random notificationIdGenerator = new Random();
        int notificationId = notificationIdGenerator.nextInt(999999999);//random notification id, 0-999999998

        notificationManager.notify(notificationId, notification);
    }

    private int getNotificationIcon() {
        int sdk_version = Build.VERSION.SDK_INT;
        return 0;
    }
}
