package vn.sg.vasc;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.ListView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import office.OfficeServer;
import vn.sg.vasc.bean.MenuItem;
import vn.sg.vasc.bean.User;
import vn.sg.vasc.qlvbdh.LoginActivity;
import vn.sg.vasc.qlvbdh.MainActivity;
import vn.sg.vasc.qlvbdh.R;

/**
 * Runs the app against the office server stand-in, started in-process with its data fresh for
 * each test and nobody signed in.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	@Before
	public void freshServerAndUser() throws Exception {
		OfficeServer.start();
		OfficeServer.reset();
		Field instance = User.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, new User());
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE);
	}

	/** Lets the requests a test started finish, so that none answers into the next test. */
	@After
	public void finishLoads() {
		waitForLoads();
	}

	/** Fills the sign-in form and taps the button. */
	protected static LoginActivity login(String username, String password) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.txtUserName)).setText(username);
		((EditText) login.findViewById(R.id.txtPassword)).setText(password);
		login.findViewById(R.id.btnLogin).performClick();
		return login;
	}

	/** Signs in through LoginActivity and opens the MainActivity it starts. */
	protected static MainActivity signIn(String username) {
		return openMain(username).get();
	}

	/** Signs in, and the controller of the MainActivity that LoginActivity starts. */
	protected static ActivityController<MainActivity> openMain(String username) {
		LoginActivity login = login(username, "123456");
		Intent main = waitFor(() -> shadowOf(login).getNextStartedActivity());
		return Robolectric.buildActivity(MainActivity.class, main).setup();
	}

	/** Runs the main looper until the condition answers neither null nor false. */
	protected static <T> T waitFor(Callable<T> condition) {
		long deadline = System.currentTimeMillis() + 15000;
		try {
			while (true) {
				shadowOf(Looper.getMainLooper()).idle();
				T value = condition.call();
				if (value != null && !Boolean.FALSE.equals(value)) {
					return value;
				}
				if (System.currentTimeMillis() > deadline) {
					throw new AssertionError("timed out waiting");
				}
				Thread.sleep(20);
			}
		} catch (AssertionError | RuntimeException e) {
			throw e;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** The fragment shown in MainActivity, once it is of that class. */
	protected static <F extends Fragment> F top(MainActivity main, Class<F> type) {
		return type.cast(waitFor(() -> {
			Fragment top = main.getSupportFragmentManager().findFragmentById(R.id.container);
			return type.isInstance(top) && top.getView() != null ? top : null;
		}));
	}

	/** The titles of a MenuAdapter list, once it has at least min rows. */
	protected static List<String> titles(ListView list, int min) {
		waitFor(() -> list.getAdapter().getCount() >= min);
		List<String> titles = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			titles.add(((MenuItem) list.getAdapter().getItem(i)).title);
		}
		return titles;
	}

	/** Waits until a MenuAdapter list shows exactly these titles. */
	protected static void assertTitles(ListView list, String... expected) {
		waitFor(() -> titles(list, 0).equals(Arrays.asList(expected)));
	}

	/** Taps the row of a MenuAdapter list with that title. */
	protected static void tap(ListView list, String title) {
		int position = titles(list, 1).indexOf(title);
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits until no request is running: none of the progress dialogs shows. */
	protected static void waitForLoads() {
		waitFor(() -> {
			for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
				if (dialog instanceof ProgressDialog && dialog.isShowing()) {
					return false;
				}
			}
			return true;
		});
	}

	/** The messages of the dialogs shown so far, oldest first, leaving out progress dialogs. */
	protected static List<String> messages() {
		List<String> messages = new ArrayList<>();
		for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog instanceof android.app.AlertDialog && !(dialog instanceof ProgressDialog)) {
				messages.add(String.valueOf(shadowOf((android.app.AlertDialog) dialog).getMessage()));
			}
		}
		return messages;
	}
}
