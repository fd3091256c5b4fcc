package vn.sg.vasc.qlvbdh;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import vn.sg.vasc.util.Constant;

public class GCMNotificationIntentService extends IntentService {
	public static final int NOTIFICATION_ID = 1;
	public static final String TAG = "GCMNotification";
	NotificationCompat.Builder builder;

	public GCMNotificationIntentService() {
		// The string is only the name of the worker thread that runs onHandleIntent.
		super("com.google.android.gcm.GCMBaseIntentService");
	}

	private NotificationManager mNotificationManager;
	private static Handler restartHandler;

	@Override
	protected void onHandleIntent(Intent intent) {
		try {
			Log.i(TAG, "onHandleIntent1");

			if (intent == null) {
				Log.i(TAG, "intent = null");
			}
			else {
				Bundle extras = intent.getExtras();
				Log.i(TAG, "onHandleIntent2");

				GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
				Log.i(TAG, "onHandleIntent3");

				String messageType = gcm.getMessageType(intent);
				Log.i(TAG, "onHandleIntent4");
				Log.i(TAG, "messageType:" + messageType);

				// isEmpty forces the extras to unparcel. With no extras, no notification is
				// posted, but the wake lock below is still released.
				if (!extras.isEmpty()) { // has effect of unparcelling Bundle
					if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
						sendNotification("Send error: " + extras.toString());
					}
					else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
						sendNotification("Deleted messages on server: " + extras.toString());
					}
					else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {

						// This loop represents the service doing some work.
						for (int i = 0; i < 1; i++) {
							try {
								Thread.sleep(500);
							}
							catch (InterruptedException e) {
							}
						}
						// The single pass sleeps once for 500 ms before the notification is
						// posted.
						Log.i(TAG, "Completed work @ " + SystemClock.elapsedRealtime());
						// Post notification of received message.
						sendNotification("" + extras.get(Constant.MESSAGE_KEY));
						Log.i(TAG, "Received: " + extras.toString());
					}
				}
				// Release the wake lock provided by the WakefulBroadcastReceiver.
				GcmBroadcastReceiver.completeWakefulIntent(intent);
			}
		}
		catch (Exception e) {
			Log.e(TAG, e.toString());
		}
	}

	private void sendNotification(String msg) {
		Intent resultIntent = new Intent(this, LoginActivity.class);
		resultIntent.putExtra("msg", msg);
		// Request code 0 and the fixed NOTIFICATION_ID mean each new message replaces the previous
		// notification, and its one-shot intent takes the new message.
		PendingIntent resultPendingIntent = PendingIntent.getActivity(this, 0, resultIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

		NotificationManager mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

		NotificationCompat.Builder mNotifyBuilder;
		mNotifyBuilder = new NotificationCompat.Builder(this).setContentTitle(getResources().getString(R.string.txtNotificationGCM))
				.setSmallIcon(R.drawable.ic_launcher);
		// Set pending intent
		mNotifyBuilder.setContentIntent(resultPendingIntent);

		// Set Vibrate, Sound and Light
		int defaults = 0;
		// Lights, vibrate and sound are OR-ed into one flag set for setDefaults.
		defaults = defaults | Notification.DEFAULT_LIGHTS;
		defaults = defaults | Notification.DEFAULT_VIBRATE;
		defaults = defaults | Notification.DEFAULT_SOUND;

		mNotifyBuilder.setDefaults(defaults);
		// Set the content for Notification
		mNotifyBuilder.setContentText(msg);
		// Set autocancel
		mNotifyBuilder.setAutoCancel(true);
		// Post a notification
		mNotificationManager.notify(NOTIFICATION_ID, mNotifyBuilder.build());
	}

	@Override
	public void onCreate() {
		// This runs on the main thread, so the handler created here posts to the main looper.
		ensureServiceStaysRunning();
		super.onCreate();
	}

	private void ensureServiceStaysRunning() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			Intent restartIntent = new Intent(this, GCMNotificationIntentService.class);
			AlarmManager alarmMgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
			restartIntent.putExtra("ALARM_RESTART_SERVICE_DIED", true);
			// One handler loop at a time: the one a previous start left is stopped. A delay of 0
			// runs the first handleMessage as soon as the looper is free.
			if (restartHandler != null)
				restartHandler.removeMessages(0);
			restartHandler = new RestartServiceHandler(getApplicationContext(), alarmMgr, restartIntent);
			restartHandler.sendEmptyMessageDelayed(0, 0);
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startid) {
		// A restart fired by the alarm only re-arms the handler. It does not reach the
		// IntentService queue, so onHandleIntent never sees it.
		if (intent != null && intent.getBooleanExtra("ALARM_RESTART_SERVICE_DIED", false))
			ensureServiceStaysRunning();
		else
			super.onStartCommand(intent, flags, startid);
		// START_STICKY replaces the IntentService default, so the system may recreate the service
		// after the process is killed.
		return Service.START_STICKY;
	}

	@Override
	public void onTaskRemoved(Intent rootIntent) {
		Intent intent = new Intent(this, LoginActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// NEW_TASK is required because this activity is started from a Service context.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
		startActivity(intent);
	}

	/**
	 * Updates per 60 seconds. If we terminate - we (or Android) sets offset for next execution for another 120 seconds. If we don't terminate each 60 seconds this
	 * handler sets the next execution offset for itself in 120 seconds
	 * 
	 */
	private static class RestartServiceHandler extends Handler {
		int restartAlarmInterval = 60 * 1000; // 60 sec
		long resetAlarmTimer = 60 * 1000 * 2; // 120 sec = offset for next execution. skipped if new execution done in between

		Context context;
		AlarmManager alarmMgr;
		Intent restartIntent;

		RestartServiceHandler(Context context, AlarmManager alarmMgr, Intent restartIntent) {
			this.context = context;
			this.alarmMgr = alarmMgr;
			this.restartIntent = restartIntent;
		}

		public void handleMessage(Message msg) {
			// Restart the service every 60 seconds
			PendingIntent pintent = PendingIntent.getService(context, 0, restartIntent, 0);
			// The same service PendingIntent is reused each time, so every set replaces the
			// pending alarm. ELAPSED_REALTIME does not wake a sleeping device.
			alarmMgr.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + restartAlarmInterval, pintent);
			// The handler re-posts itself every 120 s. While the process is alive, each call
			// pushes the alarm another 60 s into the future.
			sendEmptyMessageDelayed(0, resetAlarmTimer); // will call the handleMessage callback, if skipped reset timer, sendEmptyMessageDelayed will reset the pending
			// message
		}
	}
}
