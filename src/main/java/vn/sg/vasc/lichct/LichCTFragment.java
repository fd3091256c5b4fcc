package vn.sg.vasc.lichct;

import vn.sg.vasc.common.TableListFragment;
import vn.sg.vasc.qlvbdh.MainActivity;
import vn.sg.vasc.qlvbdh.R;

/**
 * The work schedule section: by unit, by room, by person.
 */
public class LichCTFragment extends TableListFragment {

	@Override
	protected String getTitle() {
		return menuTitle(3);
	}

	@Override
	protected void load() {
		String[] kinds = getResources().getStringArray(R.array.lich_kinds);
		// Positions are LichCTListFragment.DON_VI, PHONG and CA_NHAN.
		for (String kind : kinds) {
			addItem(R.drawable.menu4, kind, "");
		}
	}

	@Override
	protected void onItemClick(int position) {
		MainActivity.addFragment(LichCTListFragment.newInstance(position));
	}
}
