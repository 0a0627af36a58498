/*
 * Asks an Activity for runtime permissions on Android 6.0 and later, currently only
 * external-storage write access. sendRequiredPermissionRequest collects each missing permission
 * and requests them together under PERMISSIONS_REQUEST_CODE. The user's answer reaches the
 * activity's onRequestPermissionsResult, not this class. The return value tells the caller whether
 * it can go on now: true when nothing is missing or the device predates runtime permissions, and
 * false when a request has been sent and the caller must wait for that callback.
 */
package Utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.teldabex.android.console;

import java.util.ArrayList;

public class MarshMallowPermission {
    public static final int PERMISSIONS_REQUEST_CODE = 123;


    Activity mActivity;
    Context mContext;

    /**
     * Only an Activity can host a permission request, so any other context is logged and both
     * fields stay null.
     */
    public MarshMallowPermission(Context context) {
        if (context instanceof Activity) {

            this.mContext = context;
            this.mActivity = (Activity) mContext;
        } else {
            console.e("Error", "context isn't activity");
        }
    }

    ArrayList<String> permissionList = new ArrayList<>();

    public boolean sendRequiredPermissionRequest() {
        if (shouldAskPermission()) {
            String perm = "";

            if (!checkPermissionForExternalStorage()) {
                perm = Manifest.permission.WRITE_EXTERNAL_STORAGE;
                permissionList.add(perm);
            }

            if (!permissionList.isEmpty()) {
                String[] permArr = new String[permissionList.size()];
                permArr = permissionList.toArray(permArr);
                ActivityCompat.requestPermissions(this.mActivity, permArr, PERMISSIONS_REQUEST_CODE);
                return false;
            }
        }


        return true;
    }

    public boolean checkPermissionForExternalStorage() {
        int result = ContextCompat.checkSelfPermission(this.mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return result == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Not used by sendRequiredPermissionRequest, so callers check the camera permission on their
     * own.
     */
    public boolean checkPermissionForCamera() {
        int result = ContextCompat.checkSelfPermission(this.mActivity, Manifest.permission.CAMERA);
        return result == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Runtime permissions began with API 23; on older versions permissions are granted at install,
     * so there is nothing to ask.
     */
    public static boolean shouldAskPermission() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

}
