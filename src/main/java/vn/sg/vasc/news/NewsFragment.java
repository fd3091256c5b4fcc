/*
 * Lists the news of the user's domain. load fetches the TIN_TUC table from NEWS_LIST filled with
 * the domain, and describe shows each row's title over its posting date and summary.
 */
package vn.sg.vasc.news;

import org.json.JSONObject;

import vn.sg.vasc.bean.User;
import vn.sg.vasc.common.TableListFragment;
import vn.sg.vasc.util.Constant;

/**
 * The news of the user's domain.
 */
public class NewsFragment extends TableListFragment {

	@Override
	protected String getTitle() {
		return menuTitle(5);
	}

	@Override
	protected void load() {
		loadTable(Constant.NEWS_LIST.replace("{MA_DINH_DANH}", User.getInstance().domain), "TIN_TUC");
	}

	@Override
	protected String[] describe(JSONObject row) {
		return new String[] { row.optString("TIEU_DE"), row.optString("NGAY_DANG") + ": " + row.optString("TOM_TAT") };
	}
}
