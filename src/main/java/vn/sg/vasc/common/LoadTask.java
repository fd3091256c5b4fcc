/*
 * Runs one GET off the main thread behind a Progress dialog. doInBackground fetches the first URL
 * argument through Util.httpGet, and onPostExecute dismisses the dialog and hands the body to the
 * callback on the main thread. A failed request reaches the callback as an empty string, not as an
 * error.
 */
package vn.sg.vasc.common;

import android.app.Activity;
import android.os.AsyncTask;

import vn.sg.vasc.util.Progress;
import vn.sg.vasc.util.Util;

/**
 * GETs a URL behind the progress dialog and hands the body to the callback.
 */
public class LoadTask extends AsyncTask<String, Void, String> {
	Activity activity;
	SuccessCallBack callBack;
	Progress progress;

	public LoadTask(Activity activity, SuccessCallBack callBack) {
		this.activity = activity;
		this.callBack = callBack;
	}

	@Override
	protected void onPreExecute() {
		progress = Progress.show(activity);
	}

	@Override
	protected String doInBackground(String... params) {
		return Util.httpGet(params[0]);
	}

	@Override
	protected void onPostExecute(String result) {
		progress.dismiss();
		callBack.success(result);
	}
}
