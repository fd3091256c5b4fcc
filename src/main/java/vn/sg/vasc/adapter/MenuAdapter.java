/*
 * Binds each MenuItem to an item_menu row, reusing a recycled row and refilling only its icon,
 * title and description. TableListFragment hands it its items list, so rows added to that list
 * appear after notifyDataSetChanged.
 */
package vn.sg.vasc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import vn.sg.vasc.bean.MenuItem;
import vn.sg.vasc.qlvbdh.R;

/**
 * Rows of MenuItems: icon, title and description.
 */
public class MenuAdapter extends ArrayAdapter {

	public MenuAdapter(Context context, List items) {
		super(context, R.layout.item_menu, items);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			v = LayoutInflater.from(getContext()).inflate(R.layout.item_menu, parent, false);
		}
		MenuItem item = (MenuItem) getItem(position);
		((ImageView) v.findViewById(R.id.icon)).setImageResource(item.icon);
		((TextView) v.findViewById(R.id.title)).setText(item.title);
		((TextView) v.findViewById(R.id.descript)).setText(item.descript);
		return v;
	}
}
