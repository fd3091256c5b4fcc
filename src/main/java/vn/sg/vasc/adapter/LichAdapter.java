/*
 * Binds each Lich to a row inflated from the layout id given at construction, reusing a recycled
 * row when one is passed in. The date fills one text view, and part merges each half-day's
 * content, place and participants into one string through the lich_buoi format resource, once for
 * the morning and once for the afternoon.
 */
package vn.sg.vasc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import vn.sg.vasc.bean.Lich;
import vn.sg.vasc.qlvbdh.R;

/**
 * Rows of a work schedule: the date, then the morning and the afternoon.
 */
public class LichAdapter extends ArrayAdapter {
	/**
	 * Kept because getView inflates the row itself instead of using ArrayAdapter's default view.
	 */
	private int resource;

	public LichAdapter(Context context, int resource, List items) {
		super(context, resource, items);
		this.resource = resource;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			v = LayoutInflater.from(getContext()).inflate(resource, parent, false);
		}
		Lich item = (Lich) getItem(position);
		((TextView) v.findViewById(R.id.ngay_index)).setText(item.getDate());
		((TextView) v.findViewById(R.id.sang_index)).setText(part(item.getContentSang(), item.getAddressSang(), item.getComponentSang()));
		((TextView) v.findViewById(R.id.chieu_index)).setText(part(item.getContentChieu(), item.getAddressChieu(), item.getComponentChieu()));
		return v;
	}

	private String part(String content, String address, String component) {
		return getContext().getString(R.string.lich_buoi, content, address, component);
	}
}
