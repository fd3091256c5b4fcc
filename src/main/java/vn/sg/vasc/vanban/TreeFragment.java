/*
 * Shows recipients fetched from the server as a list of check boxes and keeps the picks outside
 * the row views. onCreateView builds the list and an adapter over persons, then starts a
 * LoadJsonTask on getUrl(). success clears persons, lets the subclass's addRows append rows, and
 * refreshes the list. Taps add or remove a Person in checked1 or checked2. join and getSelected
 * read those sets back while walking persons, so their results follow list order.
 */
package vn.sg.vasc.vanban;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vn.sg.vasc.bean.Person;
import vn.sg.vasc.bean.User;
import vn.sg.vasc.common.LoadCallBack;
import vn.sg.vasc.common.LoadJsonTask;
import vn.sg.vasc.qlvbdh.BaseFragment;
import vn.sg.vasc.qlvbdh.R;
import vn.sg.vasc.util.Constant;
import vn.sg.vasc.util.Util;

/**
 * A tab of recipients loaded from the server, each row with one check, or two when twoChecks.
 */
public abstract class TreeFragment extends BaseFragment implements LoadCallBack {
	List<Person> persons = new ArrayList<>();
	/**
	 * checked1 backs the first box of each row and checked2 the second. Both hold the Person
	 * objects that were put in persons.
	 */
	Set<Person> checked1 = new HashSet<>();
	Set<Person> checked2 = new HashSet<>();
	/**
	 * Set by a subclass before the view is built. When false, the second box is hidden on every
	 * row.
	 */
	boolean twoChecks;
	ListView listView;
	ArrayAdapter<Person> adapter;

	/** The unit's staff and units; flows override it. */
	String getUrl() {
		User user = User.getInstance();
		return Constant.TREE_CAN_BO.replace("{UID}", user.ID).replace("{MA_DV}", user.maDonVi)
				.replace("{MA_DINH_DANH}", user.domain);
	}

	/** Adds the rows of the response to persons. */
	abstract void addRows(JSONObject json) throws JSONException;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		listView = new ListView(getActivity());
		adapter = new ArrayAdapter<Person>(getActivity(), 0, persons) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Reuses a recycled row when one is given. bind then resets its tick and listener
				// for the new person, so a reused row never shows the previous person's state.
				View v = convertView != null ? convertView
						: LayoutInflater.from(getContext()).inflate(R.layout.item_tree, parent, false);
				Person person = getItem(position);
				((CheckBox) v.findViewById(R.id.item_checkbox1)).setText(person.name);
				bind((CheckBox) v.findViewById(R.id.item_checkbox1), person, checked1);
				bind((CheckBox) v.findViewById(R.id.item_checkbox2), person, checked2);
				// The second box is bound even while hidden, so checked2 simply stays unchanged
				// when twoChecks is false.
				v.findViewById(R.id.item_checkbox2).setVisibility(twoChecks ? View.VISIBLE : View.GONE);
				return v;
			}
		};
		listView.setAdapter(adapter);
		// The list is empty until success runs. A fresh request starts each time the view is
		// created.
		new LoadJsonTask(getActivity(), this).execute(getUrl());
		return listView;
	}

	private void bind(CheckBox checkBox, final Person person, final Set<Person> checked) {
		// The tick is taken from the set, not the view, and a click listener changes the set only
		// on taps. Restoring a recycled row therefore never alters a selection.
		checkBox.setChecked(checked.contains(person));
		checkBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (((CheckBox) v).isChecked()) {
					checked.add(person);
				} else {
					checked.remove(person);
				}
			}
		});
	}

	@Override
	public void success(JSONObject json) throws JSONException {
		// Clearing first makes a reload replace the rows instead of appending to them.
		persons.clear();
		addRows(json);
		adapter.notifyDataSetChanged();
	}

	void addPersons(JSONObject json, String tag, String idColumn, String nameColumn) {
		JSONArray rows = Util.getTable(json, tag);
		for (int i = 0; i < rows.length(); i++) {
			Person person = new Person();
			// optString gives "" for a missing column, so a row without an ID or name still gets a
			// Person.
			person.ID = rows.optJSONObject(i).optString(idColumn);
			person.name = rows.optJSONObject(i).optString(nameColumn);
			persons.add(person);
		}
	}

	/** The IDs of the checked rows from..to-1, in list order, joined with ";". */
	String join(Set<Person> checked, int from, int to) {
		String ids = "";
		// subList needs 0 <= from <= to <= persons.size(). If "A" and "C" are checked in the
		// range, the result is "A;C". With nothing checked it is "".
		for (Person person : persons.subList(from, to)) {
			if (checked.contains(person)) {
				ids += (ids.length() == 0) ? person.ID : (";" + person.ID);
			}
		}
		return ids;
	}

	/** A new list of the checked rows. */
	public List<Person> getSelected() {
		// Reads only checked1, in list order. Picks made in checked2 are not included.
		List<Person> selected = new ArrayList<>();
		for (Person person : persons) {
			if (checked1.contains(person)) {
				selected.add(person);
			}
		}
		return selected;
	}
}
