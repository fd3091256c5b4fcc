package vn.sg.vasc.common;

import org.json.JSONException;
import org.json.JSONObject;

/** Receives the "Sections" object of a finished request. */
public interface LoadCallBack {
	void success(JSONObject json) throws JSONException;
}
