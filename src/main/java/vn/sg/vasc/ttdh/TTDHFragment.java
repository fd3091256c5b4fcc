package vn.sg.vasc.ttdh;

import org.json.JSONObject;

import vn.sg.vasc.bean.User;
import vn.sg.vasc.common.TableListFragment;
import vn.sg.vasc.util.Constant;

/**
 * Operational notices sent to the user's unit, newest first as the server sends them.
 */
public class TTDHFragment extends TableListFragment {

	@Override
	protected String getTitle() {
		return menuTitle(1);
	}

	@Override
	protected void load() {
		User user = User.getInstance();
		loadTable(Constant.TTDH_LIST.replace("{MA_DV}", user.maDonVi).replace("{MA_DINH_DANH}", user.domain),
				"THONG_TIN_DIEU_HANH");
	}

	@Override
	protected String[] describe(JSONObject row) {
		return new String[] { row.optString("TIEU_DE"), row.optString("NGAY_GUI") + ": " + row.optString("NOI_DUNG") };
	}
}
