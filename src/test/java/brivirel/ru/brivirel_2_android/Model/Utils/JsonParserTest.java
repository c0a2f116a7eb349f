/*
 * Checks the Gson setup from JsonParser.getBuilder. Dates travel as whole Unix seconds in both
 * directions, and a JSON object with numeric keys reads into a list of Integer-String pairs.
 */
package brivirel.ru.brivirel_2_android.Model.Utils;

import android.util.Pair;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class JsonParserTest {

    static class Holder {
        Date when;
        List<Pair<Integer, String>> options;
    }

    @Test
    public void datesAreUnixSecondsBothWaysAndNumericKeyObjectsBecomePairs() {
        Gson gson = JsonParser.getBuilder().create();
        Holder h = gson.fromJson("{\"when\":1725444000,\"options\":{\"2\":\"Наличные\",\"10\":\"Карта\"}}", Holder.class);
        assertEquals(1725444000000L, h.when.getTime());
        // Keys "2" and "10" become ints and keep the order written in the JSON.
        assertEquals(Arrays.asList(Pair.create(2, "Наличные"), Pair.create(10, "Карта")), h.options);

        assertEquals(Collections.emptyList(), gson.fromJson("{\"options\":{}}", Holder.class).options);

        h.when = new Date(1725444000999L);
        h.options = null;
        // Output drops the milliseconds (1725444000999 ms becomes 1725444000 s) and omits the null
        // options field entirely.
        assertEquals("{\"when\":1725444000}", gson.toJson(h));
    }
}
