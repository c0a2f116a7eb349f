/*
 * Checks that MainActivity, opened on the history, refreshes its list when the server changes a
 * request's status over the WebSocket, with no action from the user.
 */
package brivirel.ru.brivirel_2_android.Model.WebSocket;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

import java.lang.reflect.Field;

import brivirel.ru.brivirel_2_android.Activity.Main.MainActivity;
import brivirel.ru.brivirel_2_android.AppTestBase;
import brivirel.ru.brivirel_2_android.Model.Request.Request;
import brivirel.ru.brivirel_2_android.R;

import static org.junit.Assert.assertEquals;

public class WebSocketHandlerTest extends AppTestBase {

    private static String organizationShown(ListView list) {
        return ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.history_organization_name))
                .getText().toString();
    }

    @Test
    public void aStatusChangeOnTheServerRefreshesTheOpenHistory() throws Exception {
        signIn();
        int id = createRequest().getRequestId();

        MainActivity main = launch(MainActivity.class, new Intent().putExtra("openHistory", true));
        ListView list = main.findViewById(R.id.history_group_list_view);
        // Waits until the list has its one footer before reading it. The adapter then counts 2:
        // the single new request plus that footer.
        waitFor(() -> list.getFooterViewsCount() == 1);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Организация не выбрана", organizationShown(list));
        // MainActivity's private webSocket field is read by reflection so the test can wait for a
        // connection before the server acts. Without that wait, the update could be sent before
        // the socket listens.
        Field socket = MainActivity.class.getDeclaredField("webSocket");
        socket.setAccessible(true);
        WebSocketHandler handler = (WebSocketHandler) socket.get(main);
        waitFor(handler::isConnected);

        // Assigning technician 1 on the server must turn the first row's status into
        // STATUS_ACCEPTED and replace the placeholder with that organization's name.
        backend.assignTechnician(id, 1);
        waitFor(() -> ((Request) list.getAdapter().getItem(0)).getStatus() == Request.STATUS_ACCEPTED);
        assertEquals("СервисПлюс", organizationShown(list));
    }
}
