/*
 * Runs the app's network layer (PrivateApi and the news, profile and account-client APIs built on
 * BaseApi) and checks two things for each kind of server answer: which listener callback it
 * reaches and which EventBus events it posts. Bus and the recorders turn events and callbacks into
 * strings, so each test can compare plain lists. The news and call helpers send one request and
 * block in waitFor until a callback fires. The first two tests use the app's configured server.
 * The third starts a local HttpServer with fixed answers, points the server.domain system property
 * at it, and restores the property afterwards.
 */
package brivirel.ru.brivirel_2_android.Model.Api;

import com.sun.net.httpserver.HttpServer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import brivirel.ru.brivirel_2_android.AppTestBase;
import brivirel.ru.brivirel_2_android.Event.EventLogOut;
import brivirel.ru.brivirel_2_android.Event.InvalidAccessTokenEvent;
import brivirel.ru.brivirel_2_android.Model.Api.ApiListener.AccountClientApiListener;
import brivirel.ru.brivirel_2_android.Model.Api.ApiListener.ApiListener;
import brivirel.ru.brivirel_2_android.Model.Api.ApiListener.NewsApiListener;
import brivirel.ru.brivirel_2_android.Model.Api.ApiListener.ProfileApiListener;
import brivirel.ru.brivirel_2_android.Model.App.App;
import brivirel.ru.brivirel_2_android.Model.News.News;

import static org.junit.Assert.assertEquals;

public class BaseApiTest extends AppTestBase {

    /** Records what the app posts on the EventBus. */
    public static class Bus {
        /**
         * Entries are kept in posting order, so a test can check that the log-out event comes
         * before the invalid-token one.
         */
        final List<String> got = new ArrayList<>();

        @Subscribe
        public void on(EventLogOut e) {
            got.add("logOut");
        }

        @Subscribe
        public void on(InvalidAccessTokenEvent e) {
            // Keeps the event's message so it can be matched against the error text the listener
            // received.
            got.add("invalidToken:" + e.getMessage());
        }
    }

    /** Records which callback BaseApi picked. */
    private static class Recorder extends ApiListener {
        /**
         * One entry per callback, tagged by overload. A failure without a message ("failure") is
         * distinct from one with a message ("failure:" plus text), even an empty message, and the
         * third test relies on that difference.
         */
        final List<String> got = new ArrayList<>();

        @Override public void onSuccess(JSONObject response) { got.add("object"); }
        @Override public void onSuccess(JSONArray data) { got.add("array"); }
        @Override public void onSuccess() { got.add("empty"); }
        @Override public void onFailure() { got.add("failure"); }
        @Override public void onFailure(String error) { got.add("failure:" + error); }
    }

    private static class NewsRecorder extends NewsApiListener {
        final List<String> got = new ArrayList<>();

        /**
         * Records only the list size, so a test checks how many items arrived, not what they
         * contain.
         */
        @Override public void onNewsListLoaded(List<News> news) { got.add("list:" + news.size()); }
        /**
         * The no-argument success is what an empty page of news reaches; offset 100 in the first
         * test produces it.
         */
        @Override public void onSuccess() { got.add("none"); }
        @Override public void onFailure(String error) { got.add("failure:" + error); }
    }

    /**
     * Requests news with 1 as the first argument and the given offset, waits for the first
     * callback, and returns what was recorded.
     */
    private static List<String> news(int offset) {
        NewsRecorder listener = new NewsRecorder();
        App.getInstance().api.getNewsApi().getNewsList(1, offset, listener);
        waitFor(() -> !listener.got.isEmpty());
        return listener.got;
    }

    /**
     * Sends a GET for the action with null parameters through a fresh PrivateApi. In the third
     * test, the local server registers its contexts at /api/ plus the same action strings.
     */
    private static List<String> call(String action) {
        Recorder recorder = new Recorder();
        new PrivateApi().sendRequest(BaseApi.REQUEST_TYPE_GET, action, null, recorder);
        waitFor(() -> !recorder.got.isEmpty());
        return recorder.got;
    }

    @Test
    public void eachShapeOfTheServersAnswerReachesItsOwnCallback() {
        signIn();
        assertEquals("Иван", profile().getFirstName());
        // Three outcomes of the news call: offset 0 gives a list of ten, offset 100 reaches the
        // empty onSuccess, and offset -1 reaches onFailure(String) with the server's error text.
        assertEquals(Collections.singletonList("list:10"), news(0));
        assertEquals(Collections.singletonList("none"), news(100));
        assertEquals(Collections.singletonList("failure:Некорректное смещение"), news(-1));
        // An unknown action answered with HTTP 404 reaches the message-less onFailure, not
        // onFailure(String).
        assertEquals("an unknown action (HTTP 404)", Collections.singletonList("failure"), call("client/no-such"));
    }

    @Test
    public void anInvalidTokenAnswerPostsLogOutThenTheInvalidTokenEvent() {
        // The Bus is registered before the request, because the events are posted while the answer
        // is handled and would otherwise be missed.
        Bus bus = new Bus();
        EventBus.getDefault().register(bus);
        try {
            // Replacing the token with "stale" makes the server reject the profile request as an
            // invalid access token.
            App.getInstance().getAppUser().setAccessToken("stale");
            List<String> failures = new ArrayList<>();
            App.getInstance().api.getProfileApi().getProfile(new ProfileApiListener() {
                @Override
                public void onFailure(String error) {
                    failures.add(error);
                }
            });
            waitFor(() -> !failures.isEmpty());
            assertEquals("Недействительный токен доступа", failures.get(0));
            // The order is part of the expectation: log-out is posted first, then the
            // invalid-token event carrying the same message the listener got.
            assertEquals(Arrays.asList("logOut", "invalidToken:Недействительный токен доступа"), bus.got);
        } finally {
            // Unregistering in finally keeps this subscriber off the shared default bus when an
            // assertion fails.
            EventBus.getDefault().unregister(bus);
        }
    }

    @Test
    public void answersTheStandInNeverSendsEndInFailure() throws Exception {
        // Each row is a path under /api/ and a JSON body answered with status 200. Each body
        // breaks the meta/data envelope in one way: data is a plain string, meta is missing,
        // success is false with no error, an error has no success flag, or invalidAccessToken is
        // set with no error.
        String[][] answers = {
                {"string", "{\"meta\":{\"success\":true},\"data\":\"ok\"}"},
                {"no-meta", "{\"data\":{}}"},
                {"no-error", "{\"meta\":{\"success\":false}}"},
                {"no-flag", "{\"meta\":{\"error\":\"Сбой\"}}"},
                {"invalid-no-error", "{\"meta\":{\"success\":false,\"invalidAccessToken\":true}}"}};
        String domain = System.getProperty("server.domain");
        // Port 0 lets the system pick a free port, which is read back below through
        // getAddress().getPort().
        HttpServer server = HttpServer.create(new InetSocketAddress(domain, 0), 0);
        for (String[] answer : answers) {
            // The lambda captures its own row, so every path keeps answering with its own fixed
            // body.
            server.createContext("/api/" + answer[0], ex -> {
                byte[] body = answer[1].getBytes(StandardCharsets.UTF_8);
                ex.getResponseHeaders().set("Content-Type", "application/json");
                ex.sendResponseHeaders(200, body.length);
                try (OutputStream out = ex.getResponseBody()) {
                    out.write(body);
                }
            });
        }
        // Answers 502 with an HTML page. The path is called once directly and once through
        // addBalance, and both calls must end in the message-less onFailure.
        server.createContext("/api/client/account/promo-add-balance", ex -> { // a proxy's error page
            byte[] body = "<html><body>502 Bad Gateway</body></html>".getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "text/html");
            ex.sendResponseHeaders(502, body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        Bus bus = new Bus();
        EventBus.getDefault().register(bus);
        try {
            // From here on the app's requests go to host:port of the local server. The original
            // value is put back in finally.
            System.setProperty("server.domain", domain + ":" + server.getAddress().getPort());
            assertEquals(Collections.singletonList("failure"), call("string"));
            assertEquals(Collections.singletonList("failure"), call("no-meta"));
            // A success of false with no error text gives onFailure with an empty string. An error
            // text without a success flag still counts as a failure carrying that text.
            assertEquals(Collections.singletonList("failure:"), call("no-error"));
            assertEquals(Collections.singletonList("failure:Сбой"), call("no-flag"));
            // None of the first four answers posts an event. The invalidAccessToken flag alone
            // posts log-out, and without an error text no invalid-token event follows.
            assertEquals(Collections.emptyList(), bus.got);
            assertEquals(Collections.singletonList("failure"), call("invalid-no-error"));
            assertEquals(Collections.singletonList("logOut"), bus.got);
            assertEquals(Collections.singletonList("failure"), call("client/account/promo-add-balance"));
            List<String> promo = new ArrayList<>();
            App.getInstance().api.getAccountClientApi().addBalance("promoReviewGooglePlay", new AccountClientApiListener() {
                @Override
                public void onFailure() {
                    promo.add("failure");
                }
            });
            // Only reaching onFailure is checked; the test ends once that callback fires.
            waitFor(() -> !promo.isEmpty());
        } finally {
            // Restored before the server stops, so later tests reach the original host again.
            System.setProperty("server.domain", domain);
            EventBus.getDefault().unregister(bus);
            server.stop(0);
        }
    }
}
