/*
 * Searches incoming documents by the typed keyword, reusing VBPagerFragment's list, row text and
 * item clicks. Nothing loads when the tab shows. Rows arrive only after the search button calls
 * search(), which builds the search URL from the user and the keyword.
 */
package vn.sg.vasc.vanban;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import java.net.URLEncoder;

import vn.sg.vasc.bean.User;
import vn.sg.vasc.qlvbdh.R;
import vn.sg.vasc.util.Constant;

/**
 * Finds the user's documents by a keyword; type 2 is incoming documents, which open to process.
 */
public class SearchFragment extends VBPagerFragment {
	private EditText keyword;

	@Override
	protected int getLayout() {
		return R.layout.fragment_search;
	}

	@Override
	protected String getTitle() {
		return getString(R.string.search);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState);
		// Kept in a field so that search() reads the current text on each press.
		keyword = (EditText) v.findViewById(R.id.edKeyword);
		v.findViewById(R.id.btnSearch).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				search();
			}
		});
		return v;
	}

	/**
	 * Left empty so that VBPagerFragment's onVisible, which calls load(), fetches nothing here and
	 * the list stays empty until a search.
	 */
	@Override
	protected void load() {
	}

	private void search() {
		User user = User.getInstance();
		String key = keyword.getText().toString().trim();
		try {
			// Encodes spaces and non-ASCII letters for the query string, so "a b" becomes "a+b".
			// If encoding throws, the trimmed text goes in as it is.
			key = URLEncoder.encode(key, "UTF-8");
		} catch (Exception e) {
		}
		// An empty keyword still sends a request, with an empty {KEY}.
		loadTable(Constant.VB_DEN_SEARCH.replace("{UID}", user.ID).replace("{KEY}", key)
				.replace("{MA_DINH_DANH}", user.domain), "VAN_BAN_DEN");
	}
}
