/*
 * Loads the unit's flows from the flow URL instead of the staff URL and shows them as single-check
 * rows. getLuong joins the IDs of every checked flow.
 */
package vn.sg.vasc.vanban;

import org.json.JSONObject;

import vn.sg.vasc.bean.User;
import vn.sg.vasc.util.Constant;

/**
 * The unit's flows: each a named group of recipients.
 */
public class TreeDuyetLuongFragment extends TreeFragment {

	@Override
	String getUrl() {
		User user = User.getInstance();
		return Constant.TREE_LUONG.replace("{MA_DV}", user.maDonVi).replace("{MA_DINH_DANH}", user.domain);
	}

	@Override
	void addRows(JSONObject json) {
		addPersons(json, "LUONG", "MA_LUONG", "TEN_LUONG");
	}

	public String getLuong() {
		return join(checked1, 0, persons.size());
	}
}
