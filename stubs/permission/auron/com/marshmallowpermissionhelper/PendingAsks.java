// Part of the MarshmallowPermissionHelper stand-in: the permission asks of one activity or
// fragment waiting for their answer, by request code.
package permission.auron.com.marshmallowpermissionhelper;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;
import android.util.SparseArray;

final class PendingAsks {

    private final SparseArray<PermissionResult> results = new SparseArray<>();
    private int lastCode;

    static boolean isGranted(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /** Keeps the callback and returns its request code (kept in the low 8 bits). */
    int add(PermissionResult result) {
        lastCode = (lastCode + 1) & 0xff;
        results.put(lastCode, result);
        return lastCode;
    }

    void answer(int requestCode, int[] grantResults, boolean showRationale) {
        PermissionResult result = results.get(requestCode);
        if (result == null) {
            return;
        }
        results.remove(requestCode);
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            result.permissionGranted();
        } else if (grantResults.length == 0 || showRationale) {
            // Empty answer: the ask was cancelled
            result.permissionDenied();
        } else {
            result.permissionForeverDenied();
        }
    }
}
