/*
 * Singleton holding the application context, used to start BackgroundService and to cancel the
 * notification with id BackgroundService.NOTIFICATION_ID while resetting
 * Mutants.IS_INTENT_FROM_NOTIFICATION.
 */
package Managers;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.teldabex.android.BackgroundService;
import com.teldabex.android.Main_App;
import com.teldabex.android.Mutants;

public class TimelineManager {
    public static TimelineManager instance = new TimelineManager();
    private Context mContext;

    public static TimelineManager sharedInstance () {
        return instance;
    }


    /**
     * Public, so instances other than the shared one can be made; each one reads Main_App's
     * context when it is constructed.
     */
    public TimelineManager() {
        mContext = Main_App.getContext();
    }


    public void startTimelineService() {
        // start BackgroundService
        Intent intent = new Intent(mContext, BackgroundService.class);
        // Each call sends a new start request; if the service is already running, Android delivers
        // the request to it instead of creating a second one.
        mContext.startService(intent);
    }


    public void cancelLastNotifications() {
        // cancel last notifications and stop notifying

        NotificationManager notificationManager =
                (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.cancel(BackgroundService.NOTIFICATION_ID);
        Mutants.IS_INTENT_FROM_NOTIFICATION = false;
    }
}
