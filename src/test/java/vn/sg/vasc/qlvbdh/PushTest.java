/*
 * Covers push messaging against the test server and the stubbed Play services: device registration
 * at sign-in and through GCMRegister, the restart alarm of GCMNotificationIntentService, and
 * turning a received message into a notification. devices() reads the server's THIET_BI map, which
 * gcm.jsp fills with staff id to device id, and gcmPrefs() reads the app's GCM preferences. Each
 * test then compares what the app stored with what the server received.
 */
package vn.sg.vasc.qlvbdh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import office.OfficeServer;
import vn.sg.vasc.AppTest;
import vn.sg.vasc.bean.User;
import vn.sg.vasc.util.Constant;

public class PushTest extends AppTest {

	private static JSONObject devices() throws Exception {
		return OfficeServer.data().getJSONObject("office-a.example").getJSONObject("THIET_BI");
	}

	private static SharedPreferences gcmPrefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences(Constant.GCM_PREFER_NAME, Context.MODE_PRIVATE);
	}

	@Test
	public void signInRegistersTheDevice() throws Exception {
		signIn("chuyenvien");
		// registration_id is null until registration finishes; waitFor is handed the value itself
		// and returns it once set.
		String device = waitFor(() -> gcmPrefs().getString("registration_id", null));
		assertEquals(devices().getString("CB03"), device);
	}

	@Test
	public void gcmRegisterRegistersUpdatesAndResets() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		User user = User.getInstance();
		// The user is set and saved directly, without signing in, so the register call below is
		// what sends CB04 to the server.
		user.ID = "CB04";
		user.domain = "office-a.example";
		user.save(app);

		GCMRegister register = new GCMRegister(app);
		register.registerGCM();
		// mRegisterTask is the background registration; get bounds the wait to 10 seconds and
		// yields the id it produced.
		String device = register.mRegisterTask.get(10, TimeUnit.SECONDS);
		assertEquals(devices().getString("CB04"), device);
		assertEquals(device, register.getRegistrationId());
		assertTrue(register.checkRegistrationServer());

		// A stored appVersion that differs from the running app's makes getRegistrationId report
		// no id, here the empty string.
		gcmPrefs().edit().putInt("appVersion", 99).commit();
		assertEquals("", register.getRegistrationId());

		register.resetRegistrationId();
		assertFalse(register.checkRegistrationServer());
		// Removing the server's entry shows that updateInBackground sends the id again, rather
		// than the earlier registration still being there.
		devices().remove("CB04");
		register.updateInBackground();
		register.mRegisterTask.get(10, TimeUnit.SECONDS);
		// The stub GoogleCloudMessaging derives the id from the package name and the sender ids,
		// so registering again yields the same id as before.
		assertEquals(device, devices().getString("CB04"));
		assertTrue(register.checkRegistrationServer());
	}

	@Test
	public void alarmRestartsKeepOneRestartLoop() {
		Intent restart = new Intent(RuntimeEnvironment.getApplication(), GCMNotificationIntentService.class)
				.putExtra("ALARM_RESTART_SERVICE_DIED", true);
		// Two start commands that both carry the restart flag must not queue two restart handlers.
		Robolectric.buildService(GCMNotificationIntentService.class, restart).create().startCommand(0, 1).startCommand(0, 2);
		shadowOf(Looper.getMainLooper()).idle();
		StringBuilder queue = new StringBuilder();
		// The main looper's queue is dumped as text. Splitting with limit -1 keeps trailing empty
		// parts, so the part count minus one is the number of occurrences: "x
		// RestartServiceHandler y RestartServiceHandler" gives 3 parts and a count of 2.
		Looper.getMainLooper().dump(line -> queue.append(line).append('\n'), "");
		assertEquals(1, queue.toString().split("RestartServiceHandler", -1).length - 1);
	}

	@Test
	public void aPushedMessageIsNotifiedAndOpensTheApp() {
		Application app = RuntimeEnvironment.getApplication();
		Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName())
				.putExtra(Constant.MESSAGE_KEY, "Có văn bản mới cần duyệt");
		// The broadcast carries no message_type extra, so the stub GoogleCloudMessaging reports it
		// as a plain message.
		app.sendOrderedBroadcast(push, null);
		shadowOf(Looper.getMainLooper()).idle();
		// The receiver is expected to hand the message on to GCMNotificationIntentService rather
		// than post the notification itself.
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(GCMNotificationIntentService.class.getName(), started.getComponent().getClassName());

		// onHandleIntent is called directly with the intent the receiver started, so the
		// notification is posted before the next line reads it.
		Robolectric.buildService(GCMNotificationIntentService.class, started).create().get().onHandleIntent(started);
		Notification notice = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(GCMNotificationIntentService.NOTIFICATION_ID);
		assertEquals(app.getString(R.string.txtNotificationGCM), shadowOf(notice).getContentTitle().toString());
		assertEquals("Có văn bản mới cần duyệt", shadowOf(notice).getContentText().toString());
		// Tapping the notification must open LoginActivity.
		assertEquals(LoginActivity.class.getName(),
				shadowOf(notice.contentIntent).getSavedIntent().getComponent().getClassName());
	}
}
