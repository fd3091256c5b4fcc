/*
 * Serves as a manual launcher rather than a check. It asserts nothing and passes unless startup
 * throws, leaving the printed screen texts for a person to read.
 */
package vn.sg.vasc.qlvbdh;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import office.OfficeServer;

/**
 * Starts the app in its host: the office server stand-in, then the manifest's launcher activity,
 * and prints the texts of the screen it shows. Run with: mvn test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		OfficeServer.start();
		Context context = RuntimeEnvironment.getApplication();
		// The launcher comes from the manifest's launch intent, so this follows whichever activity
		// the manifest names.
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		// setup takes the activity through create, start and resume, so its layout is inflated
		// before it is printed.
		Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
		System.out.println("Started " + launcher.getSimpleName() + ":");
		print(activity.getWindow().getDecorView());
	}

	private static void print(View view) {
		// An invisible or gone view is skipped together with all its children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			// Each visible text view prints its text in brackets, then its hint, or nothing when
			// it has no hint.
			System.out.println("  [" + text.getText() + "] " + (text.getHint() == null ? "" : text.getHint()));
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
