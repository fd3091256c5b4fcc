/*
 * Lists the signed-in user's meetings. load fills the MEETING_LIST template with the user's ID and
 * domain and fetches the LICH_HOP table, and describe turns each row into the meeting name over
 * its time and place.
 */
package vn.sg.vasc.meeting;

import org.json.JSONObject;

import vn.sg.vasc.bean.User;
import vn.sg.vasc.common.TableListFragment;
import vn.sg.vasc.util.Constant;

/**
 * The meetings the signed-in user attends, with time and place.
 */
public class MeetingSheduleListFragment extends TableListFragment {

	@Override
	protected String getTitle() {
		return menuTitle(4);
	}

	@Override
	protected void load() {
		User user = User.getInstance();
		loadTable(Constant.MEETING_LIST.replace("{UID}", user.ID).replace("{MA_DINH_DANH}", user.domain), "LICH_HOP");
	}

	@Override
	protected String[] describe(JSONObject row) {
		return new String[] { row.optString("TEN_CUOC_HOP"), row.optString("THOI_GIAN") + " - " + row.optString("DIA_DIEM") };
	}
}
