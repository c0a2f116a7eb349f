/*
 * Keeps one OkHttp WebSocket to the server on port 8204, opened with the app user's access token
 * in the URL, and turns incoming JSON messages into EventBus events posted on the main thread.
 * startConnection and stopConnection are synchronized and test the client and ws fields for null,
 * so a repeated start does nothing while a socket exists. The listener sets isConnected when the
 * socket opens and tears everything down when the peer closes. On a failure whose message is not
 * "Socket closed", it stops and schedules startConnection after RESTART_TIME ms. Text and binary
 * frames go through the same parser.
 */
package brivirel.ru.brivirel_2_android.Model.WebSocket;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import okio.ByteString;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import brivirel.ru.brivirel_2_android.Event.NewReviewEvent;
import brivirel.ru.brivirel_2_android.Event.RequestAvailableEvent;
import brivirel.ru.brivirel_2_android.Event.RequestNotAvailableEvent;
import brivirel.ru.brivirel_2_android.Event.RequestUpdatedEvent;
import brivirel.ru.brivirel_2_android.Event.TechnicianChangeLocationEvent;
import brivirel.ru.brivirel_2_android.Model.App.App;
import brivirel.ru.brivirel_2_android.Model.Utils.Config;

public class WebSocketHandler {

    private static final String WEB_SOCKET_TAG = "WebSocket";

    private OkHttpClient client;

    // wss alongside https, so the token in the URL travels encrypted
    private static final String WSURI = (Config.getApiUrl().startsWith("https") ? "wss://" : "ws://")
            + Config.getServerDomain() + ":8204" + "/";

    private static final int NORMAL_CLOSURE_STATUS = 1000;
    private WebSocket ws;
    /**
     * Volatile because listener callbacks write it on OkHttp's threads while other threads read
     * it.
     */
    private volatile Boolean isConnected = false;

    /**
     * Delay in milliseconds before a reconnect attempt.
     */
    private static final Integer RESTART_TIME = 1000;

    public synchronized void startConnection(){
        if (client == null) {
            client = new OkHttpClient();
        }

        if (ws == null) {
            // The token is read on each connect, so a reconnect uses the user's current token.
            String url = WSURI + "accessToken=" + App.getInstance().getAppUser().getAccessToken();
            Request request = new Request.Builder().url(url).build();
            ws = client.newWebSocket(request, new EventWebSocketListener());
            // Shutting the executor down lets work already submitted finish but rejects new
            // submissions; stopConnection therefore drops the client, and the next start builds a
            // new one.
            client.dispatcher().executorService().shutdown();
        }
    }

    public boolean isConnected(){
        return isConnected;
    }

    public synchronized void stopConnection() {
        if (ws != null) {
            // Status 1000 is the WebSocket code for a normal closure.
            ws.close(NORMAL_CLOSURE_STATUS, null);
            ws = null;
        }
        if (client != null) {
            client.dispatcher().cancelAll();
            client = null;
        }
        // Cleared even when no socket existed, so the flag always reads false after a stop.
        isConnected = false;
    }

    // Events are posted on the main thread
    private void parseString(String text)  {
        try {
            JSONObject object = new JSONObject(text);
            // A missing "type" throws JSONException, which is caught below; an unknown type
            // matches no case and posts nothing.
            switch (object.getString("type")) {
                case "requestAvailable":
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        public void run() {
                            EventBus.getDefault().post(new RequestAvailableEvent());
                        }
                    });
                    break;
                case "requestNotAvailable":
                    // Fields are read before posting so the runnable captures final values; a
                    // missing or non-numeric field throws, and no event is posted.
                    final Integer requestId  = object.getInt("requestId");
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        public void run() {
                            EventBus.getDefault().post(new RequestNotAvailableEvent(requestId));
                        }
                    });
                break;
                case "requestUpdated":
                    final Integer updatedRequestId = object.getInt("requestId");
                    final Integer status = object.getInt("status");
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        public void run() {
                            EventBus.getDefault().post(new RequestUpdatedEvent(updatedRequestId, status));
                        }
                    });
                    break;
                case "technicianGpsPositionUpdated":
                    final Integer movedRequestId = object.getInt("requestId");
                    final double lat = object.getDouble("latitude");
                    final double lon = object.getDouble("longitude");
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        public void run() {
                            EventBus.getDefault().post(new TechnicianChangeLocationEvent(movedRequestId, lat, lon));
                        }
                    });
                    break;
                case "newReview":
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        public void run() {
                            EventBus.getDefault().post(new NewReviewEvent());
                        }
                    });
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * OkHttp calls these methods on its own threads, which is why parseString hands each event to
     * the main looper.
     */
    private final class EventWebSocketListener extends WebSocketListener {

        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            Log.d(WEB_SOCKET_TAG, "connection established: ");
            isConnected = true;
        }

        @Override
        public void onMessage(WebSocket webSocket, String text) {
            parseString(text);
        }

        @Override
        public void onMessage(WebSocket webSocket, ByteString bytes) {
            parseString(bytes.utf8());
        }

        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            Log.d(WEB_SOCKET_TAG, "onClosing: ");
            // Answers the peer's close by closing and clearing state; unlike onFailure, it
            // schedules no reconnect.
            stopConnection();
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
            // A "Socket closed" message is treated as an intended shutdown, and no reconnect
            // follows.
            if(t.getMessage() != null && t.getMessage().equals("Socket closed")){
                Log.d(WEB_SOCKET_TAG, "onClosed ");
            } else {
                // Reconnect after a short delay
                Log.d(WEB_SOCKET_TAG, "onFailure: ");
                // Stopping first nulls ws and client, so startConnection's null checks build a new
                // client and socket.
                stopConnection();
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Runs on the main thread and waits for the handler's lock if a stop is
                        // still in progress.
                        startConnection();
                    }
                }, RESTART_TIME);
            }
        }
    }
}
