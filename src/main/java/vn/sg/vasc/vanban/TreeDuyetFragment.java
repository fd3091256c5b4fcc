/*
 * Lists approval recipients from one response in three blocks, appended to persons in order. It
 * records the block sizes so that the getters can cut the single checked1 set into one ID string
 * per block.
 */
package vn.sg.vasc.vanban;

import org.json.JSONObject;

/**
 * Approval recipients: the unit's staff, then outside units, then linked units.
 */
public class TreeDuyetFragment extends TreeFragment {
	/**
	 * These mark the block bounds. With 5 staff, 2 outside units and 3 linked units, the ranges
	 * are 0..5, 5..7 and 7..10.
	 */
	private int staffCount, outsideCount;

	@Override
	void addRows(JSONObject json) {
		addPersons(json, "CAN_BO", "MA_CAN_BO", "HO_TEN");
		staffCount = persons.size();
		addPersons(json, "DON_VI_NGOAI", "MA_DON_VI", "TEN_DON_VI");
		outsideCount = persons.size() - staffCount;
		addPersons(json, "DON_VI_LIEN_THONG", "MA_DON_VI", "TEN_DON_VI");
	}

	public String getStrIDGui() {
		return join(checked1, 0, staffCount);
	}

	public String getStrIDGuiNgoai() {
		return join(checked1, staffCount, staffCount + outsideCount);
	}

	/** {outside units, linked units}. */
	public String[] getStrIDGuiNgoaiLienThong() {
		return new String[] { getStrIDGuiNgoai(), join(checked1, staffCount + outsideCount, persons.size()) };
	}
}
