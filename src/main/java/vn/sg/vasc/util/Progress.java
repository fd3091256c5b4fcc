/*
 * show builds, shows and returns a cancelable waiting dialog; callers keep it to dismiss once
 * their work ends, though a back press may close it first.
 */
package vn.sg.vasc.util;

import android.app.ProgressDialog;
import android.content.Context;

import vn.sg.vasc.qlvbdh.R;

/**
 * The "please wait" dialog shown while a request runs.
 */
public class Progress extends ProgressDialog {

	public Progress(Context context) {
		super(context);
	}

	public static Progress show(Context context) {
		Progress progress = new Progress(context);
		progress.setMessage(context.getString(R.string.w_waiting));
		progress.setCancelable(true);
		progress.show();
		return progress;
	}
}
