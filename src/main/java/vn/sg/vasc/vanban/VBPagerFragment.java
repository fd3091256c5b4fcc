package vn.sg.vasc.vanban;

import org.json.JSONObject;

import vn.sg.vasc.bean.User;
import vn.sg.vasc.common.TableListFragment;
import vn.sg.vasc.qlvbdh.MainActivity;
import vn.sg.vasc.util.Constant;

/**
 * One tab of VBDenFragment: the signed-in user's incoming documents in one state, 11 awaiting
 * approval, 12 not processed, 13 in progress, 14 processed.
 */
public class VBPagerFragment extends TableListFragment {
	public int type;

	public static VBPagerFragment newInstance(int type) {
		VBPagerFragment fragment = new VBPagerFragment();
		fragment.type = type;
		return fragment;
	}

	@Override
	protected String getTitle() {
		return null;
	}

	@Override
	protected void load() {
		User user = User.getInstance();
		loadTable(Constant.VB_DEN_LIST.replace("{UID}", user.ID).replace("{TYPE}", String.valueOf(type))
				.replace("{MA_DINH_DANH}", user.domain), "VAN_BAN_DEN");
	}

	@Override
	public void onVisible() {
		load();
	}

	@Override
	protected String[] describe(JSONObject row) {
		return new String[] { row.optString("SO_KY_HIEU"), row.optString("TRICH_YEU") };
	}

	/** Opens the detail: to approve on the awaiting-approval tab, to process otherwise. */
	@Override
	protected void onItemClick(int position) {
		VBDenDetailFragment detail = VBDenDetailFragment.newInstance(VanBan.fromJson(rows.get(position)));
		detail.type = type == 11 ? VBDenDetailFragment.DUYET : VBDenDetailFragment.XULY;
		MainActivity.addFragment(detail);
	}

	/** Hands the document to a leader. */
	@Override
	protected boolean onItemLongClick(int position) {
		MainActivity.addFragment(VBChuyenLDFragment.newInstance(VanBan.fromJson(rows.get(position))));
		return true;
	}
}
