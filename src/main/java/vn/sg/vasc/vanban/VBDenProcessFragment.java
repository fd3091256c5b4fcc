/*
 * Builds the screen that processes one incoming document. It holds a status spinner, opinion and
 * content fields, and two tabs: a staff tree (TreeXuLyFragment) and a flow tree
 * (TreeXuLyLuongFragment). The accept button reads the chosen status, the sender and forward IDs
 * from the staff tree, and the flow from the flow tree. It URL-encodes both text fields, fills the
 * placeholders of Constant.VB_DEN_XU_LY_PROCESS, and sends the request through LoadTask. The
 * chuyen callback checks the reply's Sections value, and layoutCallBack lets the staff tree resize
 * the pager to fit its content.
 */
package vn.sg.vasc.vanban;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import vn.sg.vasc.bean.Status;
import vn.sg.vasc.bean.User;
import vn.sg.vasc.common.LayoutCallBack;
import vn.sg.vasc.common.LoadTask;
import vn.sg.vasc.common.SuccessCallBack;
import vn.sg.vasc.pager.FragmentViewPager;
import com.astuetz.PagerSlidingTabStrip;
import vn.sg.vasc.pager.TabPagerAdapter;
import vn.sg.vasc.qlvbdh.BaseFragment;
import vn.sg.vasc.qlvbdh.MainActivity;
import vn.sg.vasc.qlvbdh.R;
import vn.sg.vasc.util.Constant;
import vn.sg.vasc.util.Util;

public class VBDenProcessFragment extends BaseFragment {

	final String TAG = getClass().getSimpleName();

	private PagerSlidingTabStrip tabs;
	private TabPagerAdapter adapter;
	FragmentViewPager pager;

	private Button btAccept;
	private String urlXuLy;
	private String strGui, strChuyen, luong;
	private TreeXuLyFragment treeXuLyFragment;
	private TreeXuLyLuongFragment treeXuLyLuongFragment;
	private EditText yKienEdit, noiDungEdit;
	private Spinner stSpinner;
	private String strDomain;
	ArrayList<Status> trangThai = new ArrayList<Status>();
	private String maStatus = "";
	private String id = "";
	private String maCV = "";

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.fragment_xu_ly_van_ban_den,
				container, false);
		removeRestoredPages(savedInstanceState);

		id = User.getInstance().ID;
		strDomain = User.getInstance().domain;
		// The fragment must be created with arguments holding "maCV". Without them getArguments()
		// is null, and a missing key leaves maCV null, which makes the {MA_CONG_VAN} replace
		// throw.
		maCV = getArguments().getString("maCV");
		tabs = (PagerSlidingTabStrip) v.findViewById(R.id.tabs);

		pager = (FragmentViewPager) v.findViewById(R.id.pager);

		stSpinner = (Spinner) v.findViewById(R.id.status_index);
		yKienEdit = (EditText) v.findViewById(R.id.ykien_id);
		noiDungEdit = (EditText) v.findViewById(R.id.nd_id);

		// trangThai is a field that outlives the view, so it is cleared first. Otherwise every
		// recreated view would add three more statuses.
		trangThai.clear();
		// Each Status pairs a shown label with the code sent as {TRANG_THAI}. Their order is the
		// spinner order, so the first entry, code "2", is selected by default.
		trangThai.add(new Status("Đã xử lý", "2"));
		trangThai.add(new Status("Đang xử lý", "1"));
		trangThai.add(new Status("Chưa xử lý", "0"));
		ArrayAdapter<Status> arrayAdapter = new ArrayAdapter<Status>(
				getActivity(), android.R.layout.simple_spinner_dropdown_item,
				trangThai);
		stSpinner.setAdapter(arrayAdapter);

		List<String> tabTitles = new ArrayList<String>();

		tabTitles.add("Danh sách cán bộ");
		tabTitles.add("Danh sách luồng");

		// Both tree pages are created anew on every onCreateView, unlike VBDenFragment, which
		// reuses its pages.
		treeXuLyFragment = new TreeXuLyFragment();
		// Only the staff tree gets the height callback, so only it can resize the pager.
		treeXuLyFragment.setLayoutCallBack(layoutCallBack);

		treeXuLyLuongFragment = new TreeXuLyLuongFragment();

		List<Fragment> fragments = new ArrayList<Fragment>();
		fragments.add(treeXuLyFragment);
		fragments.add(treeXuLyLuongFragment);

		adapter = new TabPagerAdapter(getChildFragmentManager(), tabTitles,
				fragments);

		final int pageMargin = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 4, getResources()
						.getDisplayMetrics());

		tabs.setShouldExpand(true);
		tabs.setIndicatorColor(getResources().getColor(R.color.blue_light));
		tabs.setTextColor(getResources().getColor(R.color.blue_light));

		pager.setPageMargin(pageMargin);
		// The adapter must be set before tabs.setViewPager, because PagerSlidingTabStrip reads the
		// pager's adapter and throws if there is none.
		pager.setAdapter(adapter);
		tabs.setViewPager(pager);

		btAccept = (Button) v.findViewById(R.id.bt_xuly);

		btAccept.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The spinner always holds three statuses, so a selected item exists and the cast
				// holds.
				Status statusBean = (Status) stSpinner.getSelectedItem();
				maStatus = statusBean.getMa();

				strGui = treeXuLyFragment.getStrIDGui();
				strChuyen = treeXuLyFragment.getStrIDChuyen();
				luong = treeXuLyLuongFragment.getLuong();

				String yKien = yKienEdit.getText().toString().trim();
				try {
					// yKien is trimmed and then form-encoded as UTF-8, e.g. "ok xong" becomes
					// "ok+xong", and accented letters become multi-byte %XX sequences.
					yKien = URLEncoder.encode(yKien, "UTF-8");
				} catch (Exception e) {

				}

				// The content is encoded the same way but not trimmed, so leading and trailing
				// spaces are sent as '+'.
				String noiDung = noiDungEdit.getText().toString();
				try {
					noiDung = URLEncoder.encode(noiDung, "UTF-8");
				} catch (Exception e) {

				}

				// Each placeholder is swapped with String.replace, which changes every occurrence
				// of it. A null value throws NullPointerException, so the tree fragments must
				// return non-null strings. Only yKien and noiDung are encoded; the IDs, flow and
				// domain go in as returned.
				urlXuLy = Constant.VB_DEN_XU_LY_PROCESS;
				urlXuLy = urlXuLy.replace("{UID}", id);
				urlXuLy = urlXuLy.replace("{MA_CONG_VAN}", maCV);
				urlXuLy = urlXuLy.replace("{TRANG_THAI}", maStatus);
				urlXuLy = urlXuLy.replace("{Y_KIEN}", yKien);
				urlXuLy = urlXuLy.replace("{ID_GUI}", strGui);
				urlXuLy = urlXuLy.replace("{ID_CHUYEN}", strChuyen);
				urlXuLy = urlXuLy.replace("{ID_LUONG}", luong);
				urlXuLy = urlXuLy.replace("{CONTENT}", noiDung);
				urlXuLy = urlXuLy.replace("{MA_DINH_DANH}", strDomain);

				Log.i("@@", urlXuLy);

				new LoadTask(getActivity(), chuyen).execute(urlXuLy);

			}

		});
		return v;
	}

	LayoutCallBack layoutCallBack = new LayoutCallBack() {

		@Override
		public void updateHeight(int height) {

			// 1. Get the layout params of the ViewPager
			android.view.ViewGroup.LayoutParams params = pager.getLayoutParams();
			// 2. Re-size it
			params.height = height;
			Log.e("Update", "height" + height);
			pager.setLayoutParams(params);
			// 3. Request the layout be re-done!
			pager.requestLayout();

		}

	};

	SuccessCallBack chuyen = new SuccessCallBack() {

		@Override
		public void success(String string) {
			try {
				JSONObject root = new JSONObject(string);
				// As in the approval flow, a missing Sections key or a reply that is not JSON ends
				// in the catch branch. Only "OK", in any letter case, counts as success.
				String message = root.getString("Sections");
				if ("OK".equalsIgnoreCase(message)) {
					Toast.makeText(getActivity(), R.string.send_success,
							Toast.LENGTH_LONG).show();
					// After a successful send the stack returns to the incoming-document list,
					// removing this screen and any screen pushed above that list.
					MainActivity.popToFragment(VBDenFragment.class);

				} else {
					Util.showMessage(getActivity(), R.string.send_error);
				}
			} catch (Exception e) {
				Log.e(TAG, e.toString());
				Util.showMessage(getActivity(), R.string.error);
			}
		}
	};

}
