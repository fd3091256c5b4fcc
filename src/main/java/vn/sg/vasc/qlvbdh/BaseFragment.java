package vn.sg.vasc.qlvbdh;

import android.support.v4.app.Fragment;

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
}
