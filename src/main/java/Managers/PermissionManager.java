/*
 * Singleton that builds a MarshMallowPermission on the given context for each request and returns
 * its sendRequiredPermissionRequest result; the private constructor keeps instance the only one.
 */
package Managers;

import Utils.MarshMallowPermission;

import android.content.Context;

public class PermissionManager {
    public static PermissionManager instance = new PermissionManager();


    public static PermissionManager sharedInstance () {
        return instance;
    }


    private PermissionManager() {
    }


    public boolean sendRequiredPermissionRequest(Context context) {
        return new MarshMallowPermission(context).sendRequiredPermissionRequest();
    }
}
