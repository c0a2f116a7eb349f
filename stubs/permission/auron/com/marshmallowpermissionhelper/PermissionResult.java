// Stand-in for MarshmallowPermissionHelper's PermissionResult: the answer to one permission ask.
package permission.auron.com.marshmallowpermissionhelper;

public interface PermissionResult {

    void permissionGranted();

    void permissionDenied();

    /** Denied with "don't ask again": only the settings screen can grant it now. */
    void permissionForeverDenied();
}
