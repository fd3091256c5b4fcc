package vn.sg.vasc.qlvbdh;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Holds the screens as a stack of fragments, the home menu at the bottom. A screen opened over
 * another keeps the one below hidden with its view; the one shown again after a pop gets onVisible().
 */
public class MainActivity extends FragmentActivity {
	private static MainActivity instance;
	private int backStackCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		setContentView(R.layout.activity_main);
		if (!ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
		}
		final FragmentManager fm = getSupportFragmentManager();
		if (savedInstanceState == null) {
			fm.beginTransaction().add(R.id.container, HomeFragment.newInstance()).commit();
		}
		backStackCount = fm.getBackStackEntryCount();
		fm.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
			@Override
			public void onBackStackChanged() {
				int count = fm.getBackStackEntryCount();
				Fragment top = fm.findFragmentById(R.id.container);
				if (count < backStackCount && top instanceof BaseFragment) {
					((BaseFragment) top).onVisible();
				}
				backStackCount = count;
			}
		});
		findViewById(R.id.btnProfile).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addFragment(new ProfileFragment());
			}
		});
	}

	/** Shows the fragment over the current one, which stays on the back stack. */
	public static void addFragment(Fragment fragment) {
		FragmentManager fm = instance.getSupportFragmentManager();
		Fragment current = fm.findFragmentById(R.id.container);
		FragmentTransaction transaction = fm.beginTransaction();
		if (current != null) {
			transaction.hide(current);
		}
		transaction.add(R.id.container, fragment).addToBackStack(fragment.getClass().getName()).commit();
	}

	/** Pops back to the newest fragment of that class. */
	public static void popToFragment(Class fragmentClass) {
		instance.getSupportFragmentManager().popBackStack(fragmentClass.getName(), 0);
	}
}
