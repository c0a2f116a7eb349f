/*
 * Back-end stand-in (stubs/backend): stands in for the real server's WebSocket push channel that
 * the app's WebSocketHandler opens at ws://<server>:8204/accessToken=<token>. It sends
 * {"type":"requestUpdated",...} and {"type":"technicianGpsPositionUpdated",...} to the signed-in
 * owner of a request. A connection with an unknown token is closed (policy violation).
 */
package backend;

import com.google.gson.JsonObject;

import org.java_websocket.WebSocket;
import org.java_websocket.framing.CloseFrame;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

final class PushSocket extends WebSocketServer implements State.Notifier {
    private final State state;
    private final CountDownLatch started = new CountDownLatch(1);
    private volatile Exception startError;

    PushSocket(InetSocketAddress address, State state) {
        super(address);
        this.state = state;
        setReuseAddr(true);
        setDaemon(true); // a test JVM that never calls stop() can still exit
    }

    /** Starts and waits until the port is bound; throws if it cannot be. */
    void startAndWait() throws Exception {
        start();
        if (!started.await(10, TimeUnit.SECONDS)) throw new IllegalStateException("WebSocket server did not start");
        if (startError != null) throw startError;
    }

    static String tokenOf(String resourceDescriptor) {
        String d = resourceDescriptor == null ? "" : resourceDescriptor;
        int i = d.indexOf("accessToken=");
        if (i < 0) return null;
        String token = d.substring(i + "accessToken=".length());
        int end = token.indexOf('&');
        return end < 0 ? token : token.substring(0, end);
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        Integer userId = state.userIdForToken(tokenOf(handshake.getResourceDescriptor()));
        if (userId == null) {
            conn.close(CloseFrame.POLICY_VALIDATION, "invalid accessToken");
            return;
        }
        conn.setAttachment(userId);
        System.out.println("[backend] WebSocket opened for user " + userId);
    }

    @Override
    public void send(int userId, JsonObject message) {
        String text = message.toString();
        for (WebSocket conn : getConnections()) {
            Object owner = conn.getAttachment();
            if (conn.isOpen() && owner != null && owner.equals(userId)) conn.send(text);
        }
    }

    void closeAll() {
        for (WebSocket conn : getConnections()) conn.close(CloseFrame.GOING_AWAY, "server state reset");
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
        // The app sends nothing; ignore anything a client says.
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        if (conn == null && started.getCount() > 0) {
            startError = ex;
            started.countDown();
        } else {
            System.out.println("[backend] WebSocket error: " + ex);
        }
    }

    @Override
    public void onStart() {
        setConnectionLostTimeout(60);
        started.countDown();
    }
}
