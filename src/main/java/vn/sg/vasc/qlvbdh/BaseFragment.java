package vn.sg.vasc.qlvbdh;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import vn.sg.vasc.util.Progress;

public class BaseFragment extends Fragment {
	protected Progress progress;

	/**
	 * No-op defaults that subclasses override. The data variant takes a payload supplied by the
	 * caller.
	 */
	public void onVisible() {

	}

	public void onVisible(Object data) {

	}

	/**
	 * After the system recreates this fragment, removes the tab pages it restored: they lost their
	 * fields, and the screen adds its own pages again.
	 */
	protected void removeRestoredPages(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
			for (Fragment page : getChildFragmentManager().getFragments()) {
				transaction.remove(page);
			}
			transaction.commitNow();
		}
	}
}
