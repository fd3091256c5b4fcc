/*
 * Signs in as a given user, taps a home menu entry by its title and checks the screen it opens. It
 * waits through AppTest's helpers because the lists fill from asynchronous requests. Most tests
 * compare row titles. The last one sends text messages and checks both the dialogs shown and the
 * entries the server recorded.
 */
package vn.sg.vasc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import java.util.Arrays;

import org.json.JSONArray;
import org.junit.Test;

import office.OfficeServer;
import vn.sg.vasc.bean.MenuItem;
import vn.sg.vasc.common.TableListFragment;
import vn.sg.vasc.meeting.MeetingSheduleListFragment;
import vn.sg.vasc.news.NewsFragment;
import vn.sg.vasc.qlvbdh.HomeFragment;
import vn.sg.vasc.qlvbdh.MainActivity;
import vn.sg.vasc.qlvbdh.R;
import vn.sg.vasc.sendSms.SendSMSFragment;
import vn.sg.vasc.ttdh.TTDHFragment;
import vn.sg.vasc.work.WorkListFragment;

/** The home menu's sections, each opened from the menu as the signed-in user. */
public class SectionsTest extends AppTest {

	/**
	 * top() waits for the home menu before the tap and for the target class after it, so the
	 * result always has a view.
	 */
	private static <F extends Fragment> F open(MainActivity main, String item, Class<F> screen) {
		tap(list(top(main, HomeFragment.class)), item);
		return top(main, screen);
	}

	private static ListView list(Fragment fragment) {
		return (ListView) fragment.getView().findViewById(R.id.listview);
	}

	@Test
	public void noticesOfTheUnitNewestFirst() {
		TableListFragment notices = open(signIn("chuyenvien"), "Thông tin điều hành", TTDHFragment.class);
		// titles() waits for at least 3 rows, and the assertion then fixes their order as well as
		// their text.
		assertEquals(Arrays.asList("Nộp báo cáo tháng 01", "Họp tổng kết năm 2025", "Lịch trực Tết Dương lịch"),
				titles(list(notices), 3));
	}

	@Test
	public void workItemsOfTheUserWithDeadlines() {
		TableListFragment work = open(signIn("chuyenvien"), "Công việc", WorkListFragment.class);
		// Exactly two work items are expected for this user.
		assertEquals(2, titles(list(work), 2).size());
		ListView rows = list(work);
		for (int i = 0; i < 2; i++) {
			// The description comes from WorkListFragment's han_xu_ly string, so each one starts
			// with the deadline label.
			assertTrue(((MenuItem) rows.getAdapter().getItem(i)).descript.startsWith("Hạn xử lý: "));
		}
	}

	@Test
	public void meetingsTheUserAttends() {
		TableListFragment meetings = open(signIn("chuyenvien"), "Quản lý họp", MeetingSheduleListFragment.class);
		assertEquals(Arrays.asList("Họp giao ban tuần"), titles(list(meetings), 1));
	}

	@Test
	public void newsOfTheDomain() {
		TableListFragment news = open(signIn("lanhdao"), "Tin tức", NewsFragment.class);
		assertEquals(2, titles(list(news), 2).size());
	}

	@Test
	public void messageIsRecordedPerNumber() throws Exception {
		MainActivity main = signIn("lanhdao");
		View form = open(main, "Nhắn tin", SendSMSFragment.class).getView();
		EditText phones = (EditText) form.findViewById(R.id.edPhones);
		((EditText) form.findViewById(R.id.edContent)).setText("Họp lúc 14h");
		// This send has content but no phone numbers, which gives the first expected message.
		form.findViewById(R.id.btnSend).performClick();
		// Text that is not a phone number is sent and answered with a failure message.
		phones.setText("12ab");
		form.findViewById(R.id.btnSend).performClick();
		// Waits for both dialogs before changing the numbers, so the third message cannot arrive
		// out of order.
		waitFor(() -> messages().size() == 2);
		phones.setText("0912345678; 0987654321");
		form.findViewById(R.id.btnSend).performClick();
		waitFor(() -> messages().size() == 3);
		assertEquals(Arrays.asList("Vui lòng nhập số điện thoại.", "Gửi không thành công.", "Gửi thành công."), messages());
		JSONArray sent = OfficeServer.data().getJSONObject("office-a.example").getJSONArray("TIN_NHAN");
		// Two records for two numbers: one per number, and none from the failed or empty attempts.
		assertEquals(2, sent.length());
		// Index 1 holds the second number typed, so records follow the typed order.
		assertEquals("0987654321", sent.getJSONObject(1).getString("SDT"));
		assertEquals("Họp lúc 14h", sent.getJSONObject(1).getString("NOI_DUNG"));
	}
}
