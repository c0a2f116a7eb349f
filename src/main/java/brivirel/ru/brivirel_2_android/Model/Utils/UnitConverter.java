/*
 * Scales a dp value by the display density and rounds to whole pixels.
 */
package brivirel.ru.brivirel_2_android.Model.Utils;

import android.content.Context;

public class UnitConverter {

    public static int dpToPx(Context context, int dp) {
        // For example, 16dp at density 1.5 gives 24px, and 1dp at density 1.5 rounds 1.5 up to 2.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
