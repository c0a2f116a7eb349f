// Stand-in for MarshmallowPermissionHelper's ActivityManagePermission: an AppCompatActivity that
// asks for one permission at a time and answers through a PermissionResult.
package permission.auron.com.marshmallowpermissionhelper;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;

public class ActivityManagePermission extends AppCompatActivity {

    private final PendingAsks pendingAsks = new PendingAsks();

    /**
     * Takes one permission only; the library also offers askCompactPermissions for a String array
     * at once.
     */
    public void askCompactPermission(String permission, PermissionResult permissionResult) {
        if (isPermissionGranted(this, permission)) {
            permissionResult.permissionGranted();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{permission},
                    pendingAsks.add(permissionResult));
        }
    }

    public boolean isPermissionGranted(Context context, String permission) {
        return PendingAsks.isGranted(context, permission);
    }

    /** Opens the system's details screen for this app, where permissions can be switched. */
    public void openSettingsApp(Context context) {
        context.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null)));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        pendingAsks.answer(requestCode, grantResults, permissions.length > 0
                && ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0]));
    }
}
