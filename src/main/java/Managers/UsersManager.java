/*
 * Keeps one in-memory copy of the stored user record, read through Main_Settings when constructed
 * and on each reload request, with an empty obj_user in its place when nothing is stored.
 */
package Managers;

import GlobalObjects.obj_user;

import android.support.annotation.NonNull;

import com.teldabex.android.Main_Settings;
import com.teldabex.android.Mutants;

public class UsersManager {
    private obj_user userData;

    /**
     * Each call builds a new manager, so the returned object always starts with freshly read user
     * data.
     */
    public static UsersManager sharedInstance() {
        return new UsersManager();
    }

    public UsersManager() {
        initializeUserData();
    }

    public obj_user getCurrentUserData() {
        return getCurrentUserData(true);
    }

    @NonNull
    public obj_user getCurrentUserData(boolean isReloadUser) {
        if (isReloadUser) {
            initializeUserData();
        }
        return this.userData;
    }

    private void initializeUserData() {
        obj_user data = Main_Settings.RetrieveUserData();
        if (data != null) {
            this.userData = data;
        } else {
            this.userData = new obj_user();
        }
    }

    /**
     * Only writes storage; this.userData stays unchanged until the next reload.
     */
    public boolean setCurrentUserData(@NonNull obj_user data) {
        return Main_Settings.SaveUserData(data);
    }

    /**
     * Logging out stores an empty user record, then clears the values held by Mutants.
     */
    public void LogoutUser() {
        setCurrentUserData(new obj_user());
        Mutants.clearRelativeValues();
    }


}
