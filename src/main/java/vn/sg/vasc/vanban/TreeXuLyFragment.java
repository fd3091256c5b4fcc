package vn.sg.vasc.vanban;

import android.view.View;

import org.json.JSONException;
import org.json.JSONObject;

import vn.sg.vasc.common.LayoutCallBack;

/**
 * The unit's staff with two checks each: send to, and transfer to. Once loaded it reports the
 * height its rows need.
 */
public class TreeXuLyFragment extends TreeFragment {
	private LayoutCallBack layoutCallBack;

	public TreeXuLyFragment() {
		twoChecks = true;
	}

	public void setLayoutCallBack(LayoutCallBack layoutCallBack) {
		this.layoutCallBack = layoutCallBack;
	}

	@Override
	void addRows(JSONObject json) {
		addPersons(json, "CAN_BO", "MA_CAN_BO", "HO_TEN");
	}

	@Override
	public void success(JSONObject json) throws JSONException {
		super.success(json);
		if (layoutCallBack != null) {
			int height = 0;
			for (int i = 0; i < adapter.getCount(); i++) {
				View row = adapter.getView(i, null, listView);
				row.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
				height += row.getMeasuredHeight() + listView.getDividerHeight();
			}
			layoutCallBack.updateHeight(height);
		}
	}

	/** The IDs to send to. */
	public String getStrIDGui() {
		return join(checked1, 0, persons.size());
	}

	/** The IDs to transfer to. */
	public String getStrIDChuyen() {
		return join(checked2, 0, persons.size());
	}
}
