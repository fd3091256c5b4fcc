package vn.sg.vasc.common;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vn.sg.vasc.adapter.MenuAdapter;
import vn.sg.vasc.bean.MenuItem;
import vn.sg.vasc.qlvbdh.BaseFragment;
import vn.sg.vasc.qlvbdh.R;
import vn.sg.vasc.util.Util;

/**
 * A titled list shown with MenuAdapter: fixed items, or the rows of one server table.
 */
public abstract class TableListFragment extends BaseFragment implements LoadCallBack {
	protected List<MenuItem> items = new ArrayList<>();
	/** The loaded rows, by position. */
	protected List<JSONObject> rows = new ArrayList<>();
	protected MenuAdapter adapter;
	private String tableTag;

	/** The title; null hides it. */
	protected abstract String getTitle();

	/** Fills the list: addItem for fixed items, or loadTable. */
	protected abstract void load();

	/** The title and description a loaded row shows. */
	protected String[] describe(JSONObject row) {
		return new String[] { "", "" };
	}

	protected void onItemClick(int position) {
	}

	protected boolean onItemLongClick(int position) {
		return false;
	}

	/** The home menu's title at that index, for the sections it opens. */
	protected String menuTitle(int index) {
		return getResources().getStringArray(R.array.menu_titles)[index];
	}

	protected int getLayout() {
		return R.layout.fragment_list;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(getLayout(), container, false);
		TextView title = (TextView) v.findViewById(R.id.listTitle);
		if (getTitle() == null) {
			title.setVisibility(View.GONE);
		} else {
			title.setText(getTitle());
		}
		ListView listView = (ListView) v.findViewById(R.id.listview);
		adapter = new MenuAdapter(getActivity(), items);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				TableListFragment.this.onItemClick(position);
			}
		});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				return TableListFragment.this.onItemLongClick(position);
			}
		});
		load();
		return v;
	}

	protected void addItem(int icon, String title, String descript) {
		MenuItem item = new MenuItem();
		item.icon = icon;
		item.title = title;
		item.descript = descript;
		items.add(item);
	}

	/** Loads the rows of the table under tag from the URL. */
	protected void loadTable(String url, String tag) {
		tableTag = tag;
		new LoadJsonTask(getActivity(), this).execute(url);
	}

	@Override
	public void success(JSONObject json) throws JSONException {
		items.clear();
		rows.clear();
		JSONArray table = Util.getTable(json, tableTag);
		for (int i = 0; i < table.length(); i++) {
			JSONObject row = table.getJSONObject(i);
			String[] text = describe(row);
			addItem(0, text[0], text[1]);
			rows.add(row);
		}
		adapter.notifyDataSetChanged();
	}
}
