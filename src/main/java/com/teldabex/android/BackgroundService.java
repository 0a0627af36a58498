/*
 * Runs as a sticky started service that polls the server on a timer for new chat and timeline
 * counts, and shows any rise as a badge on the main screen or as a status notification. Each
 * onStartCommand calls initialize, which fetches the vibrator and notification manager, builds the
 * shared notification builder, and then calls StartTask to replace any running timer with a new
 * one. Each timer tick checks that the current user is ready to log in and then sends both count
 * requests. Their callbacks compare the result with counters kept in Mutants and act only when the
 * count has grown. onDestroy cancels the timer, and bound clients reach this same instance through
 * LocalBinder.
 */
package com.teldabex.android;

import GlobalObjects.BottomNavigationType;
import GlobalObjects.FragmentNavigation;
import GlobalObjects.ResponseData;
import GlobalObjects.completionHandler;
import GlobalObjects.obj_user;

import Helper.HP_uiview;
import Helper.Misc_func;

import Managers.UsersManager;

import Model.MDL_user;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.Vibrator;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;

import java.util.Timer;
import java.util.TimerTask;

public class BackgroundService extends Service
{
	/**
	 * Every notification is posted under this single id, so a new one replaces the previous one
	 * instead of stacking.
	 */
	public static final int NOTIFICATION_ID = 18;
	
	/**
	 * Set in onStartCommand, and sendNotification uses it to build its Intent, so sendNotification
	 * depends on a start command having run.
	 */
	private Context mContext;
	private final IBinder mBinder = new LocalBinder();
	/**
	 * One builder is shared by all notifications; each sendNotification call overwrites its title,
	 * text, ticker, time and content intent.
	 */
	private NotificationCompat.Builder mNotificationBuilder;
	private NotificationManager mNotificationManager;
	private Vibrator mVibrator;
	
	/**
	 * Read and written only under the service's monitor, through the synchronized cancelTask and
	 * the synchronized block in StartTask.
	 */
	private Timer taskTimer;
	
	public class LocalBinder extends Binder
	{
		public BackgroundService getService()
		{
			return BackgroundService.this;
		}
	}
	
	/**
	 * Runs on every start command, so the system services and the builder are fetched again and
	 * the polling timer restarts each time.
	 */
	public void initialize()
	{
		mVibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationBuilder = new NotificationCompat.Builder(this)
				.setSmallIcon(R.drawable.ic_notifications)
				.setColor(HP_uiview.getColor(R.color.Teldabex))
				.setAutoCancel(true);
		
		// These defaults apply to every notification built from this builder, so each one vibrates
		// and plays the default sound.
		mNotificationBuilder.setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_SOUND);
		
		StartTask();
	}
	
	@Override
	public IBinder onBind(Intent intent)
	{
		return mBinder;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		super.onStartCommand(intent, flags, startId);
		mContext = this;
		initialize();
		// START_STICKY asks the system to recreate the service after it is killed; initialize
		// never reads the intent, so a null intent on restart does no harm here.
		return START_STICKY;
	}
	
	private void StartTask()
	{
		// The timer is replaced on a new thread, under the service's lock so that the swap is
		// ordered against other start commands and onDestroy.
		new Thread(new Runnable() {
			@Override
			public void run() {
				synchronized (BackgroundService.this) {
					cancelTask();
					taskTimer = new Timer();
					// Timer takes milliseconds, so the configured seconds are multiplied by 1000.
					int interval = Const.TIMELINE_CHECK_TIMEOUT * 1000; // 180 seconds
					// The first check runs 2000 ms after scheduling. With a fixed rate, late runs
					// are followed by runs in quick succession so that the average period is kept.
					taskTimer.scheduleAtFixedRate(new timelineTask(),2000,interval);
				}
			}
		}).start();
	}
	
	
	// CHAT
	private void requestConversation()
	{
		String last_time = String.valueOf(Main_Settings.RetrieveLastReadChatTime());
		MDL_user.get_user_conversation_count(last_time, new completionHandler()
		{
			@Override
			public void onRequestLoad(@NonNull ResponseData data)
			{
				if (data.isCorrect)
				{
					// parseInt gives null for a reply that is not a number, and then nothing is
					// updated.
					Integer conversationCount = Misc_func.parseInt(data.resText);
					if (conversationCount != null)
					{
						console.log("conversationCount " + conversationCount);
						// Only a rise is acted on. For example, with a stored 3 and a reply of 5,
						// the counter becomes 5 and the badge shows "5". A reply of 2 changes
						// nothing, and the stored counter is never lowered here.
						if (conversationCount > Mutants.NEW_CHAT_COUNT)
						{
							Mutants.NEW_CHAT_COUNT = conversationCount;
							// update badge
							FragmentNavigation main_controller = Mutants.getMainController();
							// When the main screen is available, the badge is updated and a 50 ms
							// vibration is given; a system notification is posted only when there
							// is no main controller.
							if (main_controller != null)
							{
								main_controller.setBottomNavigationBadge(String.valueOf(conversationCount), BottomNavigationType.CONVERSATION);
								main_controller.refreshIfInPosition(BottomNavigationType.CONVERSATION);
								
								// vibrate
								if (mVibrator.hasVibrator())
								{
									mVibrator.vibrate(50);
								}
							}
							else
							{
								// The notification reports the combined chat and timeline count,
								// not just the chat count.
								sendStatusNotification();
							}
						}
					}
				}
			}
		});
	}
	
	// TIMELINE
	private void requestTimeline()
	{
		String last_time = String.valueOf(Main_Settings.RetrieveLastReadTimelineTime());
		MDL_user.get_user_timeline_count(last_time, new completionHandler() {
			@Override
			public void onRequestLoad(@NonNull ResponseData data)
			{
				if (data.isCorrect)
				{
					Integer countTimeline = Misc_func.parseInt(data.resText);
					if (countTimeline != null)
					{
						console.log("TimelineCount " + countTimeline);
						if (countTimeline > Mutants.NEW_TIMELINE_COUNT)
						{
							Mutants.NEW_TIMELINE_COUNT = countTimeline;
							// Mute is read once per reply. A muted timeline still updates the
							// counter and the badge but gives no vibration and no notification.
							boolean isMuted = Main_Settings.getTimelineMute();
							// update badge
							FragmentNavigation main_controller = Mutants.getMainController();
							if (main_controller != null)
							{
								main_controller.setBottomNavigationBadge(String.valueOf(countTimeline), BottomNavigationType.TIMELINE);
								main_controller.refreshIfInPosition(BottomNavigationType.TIMELINE);
								
								
								
								// vibrate
								if (mVibrator.hasVibrator() && !isMuted)
								{
									mVibrator.vibrate(50);
								}
							}
							else
							{
								if (!isMuted)
								{
									sendStatusNotification();
								}
							}
						}
					}
				}
			}
		});
	}
	
	
	/**
	 * When body is null, a localized text is built from badgeCount. The call depends on initialize
	 * having created the builder and manager.
	 */
	public void sendNotification(String title, @Nullable String body, int badgeCount)
	{
		if(body == null)
			body = Main_App.getStr(R.string.new_event_text, String.valueOf(badgeCount));
		
		mNotificationBuilder.setContentTitle(title);
		mNotificationBuilder.setContentText(body);
		mNotificationBuilder.setTicker(body);
		mNotificationBuilder.setWhen(System.currentTimeMillis());
		// The LED uses an ARGB colour and blinks on for 100 ms and off for 3000 ms.
		mNotificationBuilder.setLights(0xffbe004e, 100, 3000);
		
		Intent intent = new Intent(mContext, ShowNotificationActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The current time cut to an int serves as the request code, so each call gets its own
		// PendingIntent rather than reusing an earlier one.
		int request_id = (int)System.currentTimeMillis();
		PendingIntent pendingIntent = PendingIntent.getActivity(mContext, request_id, intent, 0);
		mNotificationBuilder.setContentIntent(pendingIntent);
		
		mNotificationManager.notify(NOTIFICATION_ID, mNotificationBuilder.build());
	}
	
	private void sendStatusNotification()
	{
		// For example, 2 timeline items and 3 chats give a count of 5 in the notification text.
		int total_badge_count = Mutants.NEW_TIMELINE_COUNT + Mutants.NEW_CHAT_COUNT;
		
		sendNotification(Main_App.getStr(R.string.teldabex), null, total_badge_count);
	}
	
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		cancelTask();
	}
	
	/**
	 * Synchronized on the service instance, which is the same monitor StartTask locks, so
	 * cancelling and swapping the timer never interleave.
	 */
	private synchronized void cancelTask()
	{
		if(taskTimer != null)
		{
			taskTimer.cancel();
			taskTimer = null;
		}
	}
	
	
	/**
	 * Task
	 */
	
	private class timelineTask extends TimerTask
	{
		@Override
		public void run()
		{
			console.e("timelineed", "tttt");
			// Runs on the Timer's background thread. Both requests are sent only for a user who is
			// ready to log in, and each reports back through its own callback.
			obj_user currentUser = UsersManager.sharedInstance().getCurrentUserData(true);
			if(currentUser.isReadyToLogin())
			{
				
				requestConversation();
				requestTimeline();
			}
		}
	}
}
