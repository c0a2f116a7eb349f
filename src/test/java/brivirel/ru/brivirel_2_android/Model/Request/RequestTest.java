/*
 * Checks that Request's two status-to-colour mappings agree for each listed code, and shows where
 * they part for an unknown code. getStatusColor works from the stored status; assignStatusColor
 * writes the private statusColor field, which is read here by reflection.
 */
package brivirel.ru.brivirel_2_android.Model.Request;

import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class RequestTest {

    /** getStatusColor and assignStatusColor (kept in step by hand) give each status its colour. */
    @Test
    public void everyStatusHasTheSameColourInBothSwitches() {
        int green = Color.rgb(69, 205, 98), blue = Color.rgb(18, 159, 228), yellow = Color.rgb(245, 202, 0);
        int deepBlue = Color.rgb(0, 15, 255);
        // Shared colours: 5 and 6 are deep blue; 1, 8 and 111 are blue; 3, 10 and 11 are green; 9
        // and 99 are yellow; 0 is black.
        int[][] colours = {{0, Color.BLACK}, {1, blue}, {2, Color.rgb(228, 18, 18)}, {3, green},
                {4, Color.rgb(250, 114, 114)}, {5, deepBlue}, {6, deepBlue}, {7, Color.rgb(96, 0, 163)}, {8, blue},
                {9, yellow}, {10, green}, {11, green}, {99, yellow}, {111, blue}};
        Request request = new Request();
        for (int[] colour : colours) {
            request.setStatus(colour[0]);
            assertEquals("status " + colour[0], colour[1], request.getStatusColor());
            request.assignStatusColor(colour[0]);
            assertEquals("assigned for " + colour[0], colour[1], (int) ReflectionHelpers.getField(request, "statusColor"));
        }

        // For code 12 the two mappings differ. getStatusColor falls back to black, while
        // assignStatusColor leaves the field unchanged, so it stays blue from the last row (111).
        request.setStatus(12);
        assertEquals(Color.BLACK, request.getStatusColor());
        request.assignStatusColor(12);
        assertEquals("an unknown code keeps the last colour", blue, (int) ReflectionHelpers.getField(request, "statusColor"));
        // A null status also yields black rather than throwing.
        request.setStatus(null);
        assertEquals(Color.BLACK, request.getStatusColor());
    }
}
