/*
 * Documents section menu with a single entry for incoming documents. Tapping a row opens
 * VBDenFragment, and the title comes from menu slot 0.
 */
package vn.sg.vasc.vanban;

import vn.sg.vasc.common.TableListFragment;
import vn.sg.vasc.qlvbdh.MainActivity;
import vn.sg.vasc.qlvbdh.R;

/**
 * The documents section: its kinds of documents.
 */
public class VBFragment extends TableListFragment {

	@Override
	protected String getTitle() {
		return menuTitle(0);
	}

	@Override
	protected void load() {
		addItem(R.drawable.menu1, getString(R.string.vb_den), getString(R.string.vb_den_descript));
	}

	@Override
	protected void onItemClick(int position) {
		// The position is ignored because load() adds only one row.
		MainActivity.addFragment(new VBDenFragment());
	}
}
