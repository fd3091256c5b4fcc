/*
 * Lets the user tick, for each Person, two flags (xuLyChinh and noiLuuBanChinh) and then submit
 * them. The adapter writes each checkbox click straight into its Person, so the list itself is the
 * selection state. On button press the IDs with each flag set are joined and appended to url as
 * two query parameters, and LoadTask sends the request. The duyet callback reads the JSON reply:
 * "OK" in Sections shows a toast and returns to VBDenFragment, and anything else shows an error.
 */
package vn.sg.vasc.vanban;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import vn.sg.vasc.bean.Person;
import vn.sg.vasc.common.LoadTask;
import vn.sg.vasc.common.SuccessCallBack;
import vn.sg.vasc.qlvbdh.BaseFragment;
import vn.sg.vasc.qlvbdh.MainActivity;
import vn.sg.vasc.qlvbdh.R;
import vn.sg.vasc.util.Util;

public class VBDenHaGiangFragment extends BaseFragment {

	public String url;
	final String TAG = getClass().getSimpleName();

	List listPerson = new ArrayList();

	/**
	 * The list is stored as given, not copied, so checkbox edits change the caller's Person
	 * objects. Every element must be a Person. The list and url are also kept in the saved state
	 * when the system recreates the fragment.
	 */
	public static VBDenHaGiangFragment newInstance(List list, String url) {
		VBDenHaGiangFragment instance = new VBDenHaGiangFragment();
		instance.listPerson = list;
		instance.url = url;
		return instance;
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_hagiang, container, false);
		// Restored values replace whatever newInstance set, because a fragment the system
		// recreates has only the saved Bundle.
		if (savedInstanceState != null) {
			url = savedInstanceState.getString("url");
			listPerson = (List) savedInstanceState.getSerializable("listPerson");
		}
		OptionAdapter optionAdapter = new OptionAdapter(getActivity(),
				listPerson);
		ListView listView = (ListView) v.findViewById(R.id.listview);
		listView.setAdapter(optionAdapter);
		v.findViewById(R.id.button).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String xuLyChinh = "";
				String noiLuuBanChinh = "";
				for (Object object : listPerson) {
					Person item = (Person) object;
					if (item.xuLyChinh) {
						// IDs are joined with ';' and no trailing separator, e.g. checked IDs 5
						// and 9 give "5;9". If none are checked, the parameter is still sent, with
						// an empty value.
						xuLyChinh += (xuLyChinh.length() == 0) ? item.ID
								: (";" + item.ID);
					}

					if (item.noiLuuBanChinh) {
						noiLuuBanChinh += (noiLuuBanChinh.length() == 0) ? item.ID
								: (";" + item.ID);
					}
				}
				// The parameters are appended with '&', so url is expected to already contain a
				// '?' query part.
				String link = url + "&xu_ly_chinh=" + xuLyChinh
						+ "&noi_luu_ban_chinh=" + noiLuuBanChinh;
				new LoadTask(getActivity(), duyet).execute(link);
			}
		});

		return v;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("url", url);
		// The list is copied into an ArrayList so the Bundle gets a Serializable container
		// whatever list type was passed in. Each Person in it must itself be serializable for
		// saving to succeed.
		outState.putSerializable("listPerson", new ArrayList(listPerson));
	}

	SuccessCallBack duyet = new SuccessCallBack() {

		@Override
		public void success(String string) {
			try {
				JSONObject root = new JSONObject(string);
				// getString throws if Sections is missing, which sends control to the catch branch
				// and the generic error message.
				String message = root.getString("Sections");
				if ("OK".equalsIgnoreCase(message)) {
					Toast.makeText(getActivity(), R.string.approve_success, Toast.LENGTH_SHORT)
							.show();
					// On success the stack is popped back to the incoming-document list, which
					// drops this screen.
					MainActivity.popToFragment(VBDenFragment.class);
					
					
				} else {
					Util.showMessage(getActivity(), R.string.approve_error);
				}
			} catch (Exception e) {
				Log.e(TAG, e.toString());
				Util.showMessage(getActivity(), R.string.error);
			}
		}
	};

	class OptionAdapter extends ArrayAdapter {

		class ViewHolder {
			TextView textView;
			CheckBox checkBox1, checkBox2;

		}

		public OptionAdapter(Context context, List data) {
			super(context, 0, data);
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			ViewHolder holder;
			View v = convertView;
			// Rows are recycled. A new row is inflated only when convertView is null, and its
			// views are cached in a ViewHolder tag so later binds skip findViewById.
			if (v == null) {
				v = LayoutInflater.from(getActivity()).inflate(
						R.layout.item_option, parent, false);
				holder = new ViewHolder();
				holder.textView = (TextView) v.findViewById(R.id.item_text);
				holder.checkBox1 = (CheckBox) v
						.findViewById(R.id.item_checkbox1);
				holder.checkBox2 = (CheckBox) v
						.findViewById(R.id.item_checkbox2);
				v.setTag(holder);
			} else {
				holder = (ViewHolder) v.getTag();
			}
			final Person item = (Person) getItem(position);
			holder.textView.setText(item.name);
			holder.checkBox1.setChecked(item.xuLyChinh);
			// Listeners are set again on every bind because a recycled row may have shown another
			// position. Each new listener holds this position's Person, so a click updates the
			// row's current item.
			holder.checkBox1.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View vi) {
					CheckBox cb = (CheckBox) vi;
					item.xuLyChinh = cb.isChecked();
				}
			});

			holder.checkBox2.setChecked(item.noiLuuBanChinh);
			holder.checkBox2.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View vi) {
					CheckBox cb = (CheckBox) vi;
					item.noiLuuBanChinh = cb.isChecked();
				}
			});

			return v;
		}
	}
}
