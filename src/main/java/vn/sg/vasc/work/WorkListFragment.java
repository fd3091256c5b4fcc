/*
 * Lists the signed-in user's work items. load() fills the user ID and domain into the work-list
 * URL and reads the "CONG_VIEC" table. Each row shows the work name and its deadline through the
 * han_xu_ly string, and the title comes from menu slot 2.
 */
package vn.sg.vasc.work;

import org.json.JSONObject;

import vn.sg.vasc.bean.User;
import vn.sg.vasc.common.TableListFragment;
import vn.sg.vasc.qlvbdh.R;
import vn.sg.vasc.util.Constant;

/**
 * The signed-in user's work items with their deadlines.
 */
public class WorkListFragment extends TableListFragment {

	@Override
	protected String getTitle() {
		return menuTitle(2);
	}

	@Override
	protected void load() {
		User user = User.getInstance();
		loadTable(Constant.WORK_LIST.replace("{UID}", user.ID).replace("{MA_DINH_DANH}", user.domain), "CONG_VIEC");
	}

	@Override
	protected String[] describe(JSONObject row) {
		// A row without a deadline still shows the han_xu_ly text, with "" in place of the date.
		return new String[] { row.optString("TEN_CONG_VIEC"), getString(R.string.han_xu_ly, row.optString("HAN_XU_LY")) };
	}
}
