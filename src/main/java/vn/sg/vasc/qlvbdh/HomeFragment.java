/*
 * Builds the home screen's menu as a list and opens the matching screen when an entry is tapped.
 * onCreateView fills menuItems from two parallel string-array resources, adds some entries only
 * when the current User's flags allow them, and hands the list to a MenuAdapter. Each entry
 * carries a nameItem key, and the click listener maps that key to a new fragment passed to
 * MainActivity.addFragment. The keys set on the items and the keys tested in the listener must
 * stay identical, or a tapped entry does nothing.
 */
package vn.sg.vasc.qlvbdh;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import vn.sg.vasc.adapter.MenuAdapter;
import vn.sg.vasc.bean.MenuItem;
import vn.sg.vasc.bean.User;
import vn.sg.vasc.lichct.LichCTFragment;
import vn.sg.vasc.meeting.MeetingSheduleListFragment;
import vn.sg.vasc.news.NewsFragment;
import vn.sg.vasc.pager.FragmentViewPager;
import vn.sg.vasc.sendSms.SendSMSFragment;
import vn.sg.vasc.ttdh.TTDHFragment;
import vn.sg.vasc.vanban.VBFragment;
import vn.sg.vasc.work.WorkListFragment;

public class HomeFragment extends BaseFragment {
	public static FragmentViewPager pager;
	private List menuItems = new ArrayList();

	public static HomeFragment newInstance() {
		HomeFragment fragment = new HomeFragment();
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_home, container, false);

		// titles and descriptions are read by fixed index, paired by position. They need at least
		// five entries, and six when the news entry is added. The messaging entry takes its text
		// from separate string resources, so it does not use up an array index.
		String titles[] = getResources().getStringArray(R.array.menu_titles);
		String descriptions[] = getResources().getStringArray(R.array.menu_descriptions);
		User user = User.getInstance();

		// Each entry is appended to menuItems in display order, so the order of these blocks is
		// the order shown in the list.
		MenuItem menuItemVanBan = new MenuItem();
		menuItemVanBan.icon = R.drawable.menu1;
		menuItemVanBan.nameItem = "MENU_VANBAN";
		menuItemVanBan.title = titles[0];
		menuItemVanBan.descript = descriptions[0];
		menuItems.add(menuItemVanBan);

		MenuItem menuItemTTDieuHanh = new MenuItem();
		menuItemTTDieuHanh.icon = R.drawable.menu2;
		menuItemTTDieuHanh.nameItem = "MENU_TT_\u0110I\u00caU_H\u00c0NH";
		menuItemTTDieuHanh.title = titles[1];
		menuItemTTDieuHanh.descript = descriptions[1];
		menuItems.add(menuItemTTDieuHanh);

		MenuItem menuItemCongViec = new MenuItem();
		menuItemCongViec.icon = R.drawable.menu3;
		menuItemCongViec.nameItem = "MENU_CONGVIEC";
		menuItemCongViec.title = titles[2];
		menuItemCongViec.descript = descriptions[2];
		menuItems.add(menuItemCongViec);

		MenuItem menuItemLichCongTac = new MenuItem();
		menuItemLichCongTac.icon = R.drawable.menu4;
		menuItemLichCongTac.nameItem = "MENU_LICHCONGTAC";
		menuItemLichCongTac.title = titles[3];
		menuItemLichCongTac.descript = descriptions[3];
		menuItems.add(menuItemLichCongTac);

		// The messaging entry is optional and sits between the work schedule and meetings. When
		// present, it shifts every later entry down by one position.
		if (user.isNhantin) {
			MenuItem menuItemNhanTin = new MenuItem();
			menuItemNhanTin.icon = R.drawable.menu2;
			menuItemNhanTin.nameItem = "MENU_NHANTIN";
			menuItemNhanTin.title = getResources().getString(R.string.lable_menu_nhantin);
			menuItemNhanTin.descript = getResources().getString(R.string.discription_menu_nhantin);
			menuItems.add(menuItemNhanTin);
		}

		MenuItem menuItemLichHop = new MenuItem();
		menuItemLichHop.icon = R.drawable.menu1;
		menuItemLichHop.nameItem = "MENU_QUANLYHOP";
		menuItemLichHop.title = titles[4];
		menuItemLichHop.descript = descriptions[4];
		menuItems.add(menuItemLichHop);

		// The news entry appears when any one of the three flags is true.
		if (user.isBienTap || user.isDangTin || user.isGuiTin) {
			MenuItem menuItemNew = new MenuItem();
			menuItemNew.icon = R.drawable.menu2;
			menuItemNew.nameItem = "MENU_NEW";
			menuItemNew.title = titles[5];
			menuItemNew.descript = descriptions[5];
			menuItems.add(menuItemNew);
		}

		ListView listView = (ListView) view.findViewById(R.id.listview);
		// The adapter is final so the anonymous click listener below can read items back from it.
		final MenuAdapter menuAdapter = new MenuAdapter(getActivity(), menuItems);
		listView.setAdapter(menuAdapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The handler dispatches on nameItem rather than on position because the optional
				// entries move positions. For example, the meetings entry is at position 4 without
				// messaging and at position 5 with it. A key that matches no branch leaves the
				// screen unchanged.
				MenuItem menuItem = (MenuItem) menuAdapter.getItem(position);
				if (menuItem.nameItem.equals("MENU_VANBAN")) {
					MainActivity.addFragment(new VBFragment());
				}
				else if (menuItem.nameItem.equals("MENU_TT_\u0110I\u00caU_H\u00c0NH")) {
					MainActivity.addFragment(new TTDHFragment());
				}
				else if (menuItem.nameItem.equals("MENU_CONGVIEC")) {
					MainActivity.addFragment(new WorkListFragment());
				}
				else if (menuItem.nameItem.equals("MENU_LICHCONGTAC")) {
					MainActivity.addFragment(new LichCTFragment());
				}
				else if (menuItem.nameItem.equals("MENU_QUANLYHOP")) {
					MainActivity.addFragment(new MeetingSheduleListFragment());
				}
				else if (menuItem.nameItem.equals("MENU_NEW")) {

					MainActivity.addFragment(new NewsFragment());
				}
				else if (menuItem.nameItem.equals("MENU_NHANTIN")) {
					MainActivity.addFragment(new SendSMSFragment());
				}
			}
		});

		return view;
	}

}
