package vn.sg.vasc.common;

import android.app.Activity;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A LoadTask whose callback gets the "Sections" object of the JSON body.
 */
public class LoadJsonTask extends LoadTask {

	public LoadJsonTask(Activity activity, final LoadCallBack callBack) {
		super(activity, new SuccessCallBack() {
			@Override
			public void success(String string) {
				try {
					callBack.success(new JSONObject(string).getJSONObject("Sections"));
				} catch (JSONException e) {
					Log.e("LoadJsonTask", e.toString());
				}
			}
		});
	}
}
