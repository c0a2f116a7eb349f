// Stand-in for MarshmallowPermissionHelper's FragmentManagePermission: a support Fragment that
// asks for one permission at a time and answers through a PermissionResult.
package permission.auron.com.marshmallowpermissionhelper;

import android.content.Context;
import android.support.v4.app.Fragment;

public class FragmentManagePermission extends Fragment {

    private final PendingAsks pendingAsks = new PendingAsks();

    /**
     * One permission per ask here; the library also has askCompactPermissions taking several.
     */
    public void askCompactPermission(String permission, PermissionResult permissionResult) {
        if (isPermissionGranted(getContext(), permission)) {
            permissionResult.permissionGranted();
        } else {
            requestPermissions(new String[]{permission}, pendingAsks.add(permissionResult));
        }
    }

    public boolean isPermissionGranted(Context context, String permission) {
        return PendingAsks.isGranted(context, permission);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        pendingAsks.answer(requestCode, grantResults, permissions.length > 0
                && shouldShowRequestPermissionRationale(permissions[0]));
    }
}
