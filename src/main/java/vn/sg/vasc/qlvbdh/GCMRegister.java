package vn.sg.vasc.qlvbdh;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;
import java.util.Random;

import org.json.JSONObject;

import vn.sg.vasc.util.Constant;
import vn.sg.vasc.util.Util;

public class GCMRegister {
	private final int BACKOFF_MILLI_SECONDS = 2000;
	private final Random random = new Random();
	public static final String REG_ID = "regId";
	private static final String APP_VERSION = "appVersion";
	private static final String REG_SERVER = "regServer";
	private static final int MAX_ATTEMPTS = 3;
	Context context;
	GoogleCloudMessaging gcm;
	String regId;
	public static String DOMAIN = "";
	public static String URL = "";
	String userId;
	AsyncTask<String, String, String> mRegisterTask;

	public GCMRegister(Context context) {
		this.context = context;
	}

	/**
	 * Get RegistrationId stored in preference
	 * 
	 * @return
	 */
	public String getRegistrationId() {
		final SharedPreferences prefs = context.getSharedPreferences(Constant.GCM_PREFER_NAME, Context.MODE_PRIVATE);
		// An empty result means the caller must register again.
		String registrationId = prefs.getString(REG_ID, "");
		if (registrationId.isEmpty()) {
			registrationId = "";
		}
		else {
			// Check if app was updated; if so, it must clear the registration ID
			// since the existing regID is not guaranteed to work with the new
			// app version.
			int registeredVersion = prefs.getInt(APP_VERSION, Integer.MIN_VALUE);
			int currentVersion = getAppVersion();
			if (registeredVersion != currentVersion) {
				registrationId = "";
			}
		}
		return registrationId;
	}

	/**
	 * Check RegistrationId stored
	 * 
	 * @return
	 */
	public boolean checkRegistrationServer() {
		final SharedPreferences prefs = context.getSharedPreferences(Constant.GCM_PREFER_NAME, Context.MODE_PRIVATE);
		return prefs.getBoolean(REG_SERVER, false);
	}

	/**
	 * @return Application's version code from the {@code PackageManager}.
	 */
	private int getAppVersion() {
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return packageInfo.versionCode;
		}
		catch (Exception e) {
			// The lookup is for this app's own package. Any failure becomes an unchecked exception
			// that callers do not catch.
			throw new RuntimeException(e);
		}
	}

	/**
	 * Stores the registration ID and app versionCode in the application's
	 * {@code SharedPreferences}.
	 * 
	 * @param regId
	 *            registration ID
	 */
	public void storeRegistrationId(String regId) {
		final SharedPreferences prefs = context.getSharedPreferences(Constant.GCM_PREFER_NAME, Context.MODE_PRIVATE);
		int appVersion = getAppVersion();
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(REG_ID, regId);
		editor.putInt(APP_VERSION, appVersion);
		// The ID is tied to the current versionCode, so getRegistrationId rejects it after an app
		// update.
		editor.commit();
	}

	/**
	 * Clears all GCM values in the application's
	 * {@code SharedPreferences}.
	 */
	public void resetRegistrationId() {
		final SharedPreferences prefs = context.getSharedPreferences(Constant.GCM_PREFER_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		// Clears the whole preference file, including REG_SERVER and IS_REGISTERED_DEVICE, not
		// only the ID.
		editor.clear();
		editor.commit();
	}

	/**
	 * Store a boolean in SharedPreferences
	 * 
	 * @param value
	 */
	public void storeRegistrationServer(boolean value) {
		final SharedPreferences prefs = context.getSharedPreferences(Constant.GCM_PREFER_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(REG_SERVER, value);

		// Set to true whatever value is passed.
		editor.putBoolean(Constant.IS_REGISTERED_DEVICE, true);
		editor.commit();
	}

	/**
	 * Gets the current registration ID for application on GCM service, if there is one. If result is empty, the app needs to register.
	 * 
	 * @return registration ID, or empty string if there is no existing registration ID.
	 */
	public String registerGCM() {
		if (gcm == null) {
			gcm = GoogleCloudMessaging.getInstance(context);
		}
		// On first use this returns "". The stored ID only appears once the background task
		// finishes.
		regId = getRegistrationId();

		if (TextUtils.isEmpty(regId)) {
			SharedPreferences prefs = context.getSharedPreferences("user_infor", context.MODE_PRIVATE);
			// userId and DOMAIN are read before the task starts and may be null.
			// updateInBackground reuses whatever this call left in them.
			userId = prefs.getString("ID", null);
			DOMAIN = prefs.getString("domain", null);
			registerInBackground();
		}
		return regId;
	}

	/**
	 * Registers the application with GCM servers asynchronously.
	 * <p>
	 * Stores the registration ID and app versionCode in the application's shared preferences.
	 */
	private boolean registerInBackground() {
		mRegisterTask = new AsyncTask<String, String, String>() {
			@Override
			protected String doInBackground(String... params) {
				try {
					if (gcm == null) {
						gcm = GoogleCloudMessaging.getInstance(context);
					}
					// The start delay is 2000–2999 ms and doubles after each failure. With three
					// attempts there are at most two sleeps, e.g. 2500 then 5000 ms.
					long backoff = BACKOFF_MILLI_SECONDS + random.nextInt(1000);
					for (int i = 1; i <= MAX_ATTEMPTS; i++) {
						try {
							// Only IOException is retried. Any other exception goes to the outer
							// catch and leaves regId as "".
							regId = gcm.register(Constant.SENDER_ID);
							break;
						}
						catch (IOException ex) {
							regId = "";
							if (i == MAX_ATTEMPTS) {
								break;
							}
							try {
								Thread.sleep(backoff);
							}
							catch (InterruptedException e1) {
								// Interrupted - abort remaining retries.
								Thread.currentThread().interrupt();
								break;
							}
							// increase backoff exponentially
							backoff *= 2;
						}
					}
					if (!regId.equals("")) {
						// Persist the regID - no need to register again.
						storeRegistrationId(regId);
						if (shareRegIdWithAppServer(regId, userId)) {
							storeRegistrationServer(true);
						}
					}
				}
				catch (Exception e) {
					regId = "";
				}
				return regId;
			}
		};
		mRegisterTask.execute();
		return true;
	}

	/**
	 * Sends the registration ID to the app server over HTTP.
	 * 
	 * @return true if the server answered "Ok".
	 */
	public boolean shareRegIdWithAppServer(final String regId, String userId) {
		String result = "";
		JSONObject json;

		try {
			if (regId.length() > 0) {
				// String.replace throws on a null userId or DOMAIN. The catch below turns that
				// into false. The last URL built stays in the static field.
				URL = Constant.REGISTER_GCM.replace("{DID}", regId).replace("{UID}", userId).replace("{DOMAIN}", DOMAIN);
				result = Util.httpGet(URL);
				json = new JSONObject(result);
				// optString yields "" when the key is absent. Only an exact, case-sensitive "Ok"
				// counts as success.
				if (json.optString("Sections").compareTo("Ok") == 0) {
					return true;
				}
			}
		}
		catch (Exception e) {
		}
		return false;
	}

	/**
	 * Registers the application with GCM servers asynchronously and updates the registration on the app server.
	 * <p>
	 * Stores the registration ID and app versionCode in the application's shared preferences.
	 */
	public boolean updateInBackground() {
		mRegisterTask = new AsyncTask<String, String, String>() {
			@Override
			protected String doInBackground(String... params) {
				try {
					if (gcm == null) {
						gcm = GoogleCloudMessaging.getInstance(context);
					}
					// Same retry schedule as registerInBackground: 2000–2999 ms, doubled, at most
					// two sleeps.
					long backoff = BACKOFF_MILLI_SECONDS + random.nextInt(1000);
					for (int i = 1; i <= MAX_ATTEMPTS; i++) {
						try {
							regId = gcm.register(Constant.SENDER_ID);
							break;
						}
						catch (IOException ex) {
							regId = "";
							if (i == MAX_ATTEMPTS) {
								break;
							}
							try {
								Thread.sleep(backoff);
							}
							catch (InterruptedException e1) {
								// Interrupted - abort remaining retries.
								Thread.currentThread().interrupt();
								break;
							}
							// increase backoff exponentially
							backoff *= 2;
						}
					}
					if (!regId.equals("")) {
						// Persist the regID - no need to register again.
						storeRegistrationId(regId);
						// This uses the update endpoint instead of the register one. Otherwise the
						// flow is the same as registerInBackground.
						if (updateRegIdWithAppServer(regId, userId)) {
							storeRegistrationServer(true);
						}
					}
				}
				catch (Exception e) {
					regId = "";
				}
				return regId;
			}
		};
		mRegisterTask.execute();
		return true;
	}

	/**
	 * Sends the updated registration ID to the app server over HTTP.
	 * 
	 * @return true if the server answered "Ok".
	 */
	public boolean updateRegIdWithAppServer(final String regId, String userId) {
		String result = "";
		JSONObject json;

		try {
			if (regId.length() > 0) {
				URL = Constant.UPDATE_GCM.replace("{DID}", regId).replace("{UID}", userId).replace("{DOMAIN}", DOMAIN);
				result = Util.httpGet(URL);
				json = new JSONObject(result);
				// Success needs "Sections" to equal "Ok" exactly. Network or JSON errors return
				// false.
				if (json.optString("Sections").compareTo("Ok") == 0) {
					return true;
				}
			}
		}
		catch (Exception e) {
		}
		return false;
	}

}
