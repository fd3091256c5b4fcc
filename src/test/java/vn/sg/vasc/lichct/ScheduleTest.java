/*
 * Drives the work schedule screen. It opens a schedule kind through the home menu and the schedule
 * menu, picks the year, week, room or staff member in spinners, and compares each row's date and
 * morning entry. Spinner items and rows arrive from requests, so every helper waits on the
 * fragment's lists or its header text before acting or asserting. Further tests cover pressing
 * view before the years load and a schedule that arrives as HTML.
 */
package vn.sg.vasc.lichct;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;

import vn.sg.vasc.AppTest;
import vn.sg.vasc.bean.Lich;
import vn.sg.vasc.bean.Status;
import vn.sg.vasc.bean.User;
import vn.sg.vasc.qlvbdh.HomeFragment;
import vn.sg.vasc.qlvbdh.MainActivity;
import vn.sg.vasc.qlvbdh.R;

/** The work schedule, each kind opened from LichCTFragment as the signed-in user. */
public class ScheduleTest extends AppTest {

	/**
	 * Waits for the week list and then for every progress dialog to close, so later selections do
	 * not race the first load.
	 */
	private static LichCTListFragment open(MainActivity main, String kind) {
		LichCTListFragment schedule = show(main, kind);
		waitFor(() -> schedule.listWeek.size() > 0);
		waitForLoads();
		return schedule;
	}

	private static LichCTListFragment show(MainActivity main, String kind) {
		tap((ListView) top(main, HomeFragment.class).getView().findViewById(R.id.listview), "Lịch công tác");
		tap((ListView) top(main, LichCTFragment.class).getView().findViewById(R.id.listview), kind);
		return top(main, LichCTListFragment.class);
	}

	/**
	 * Waits until the code is in the spinner's items, then selects it by index.
	 */
	private static void select(Spinner spinner, List<?> items, String ma) {
		waitFor(() -> indexOf(items, ma) >= 0);
		spinner.setSelection(indexOf(items, ma));
	}

	/**
	 * Returns -1 when no Status in the list has that code.
	 */
	private static int indexOf(List<?> items, String ma) {
		for (int i = 0; i < items.size(); i++) {
			if (((Status) items.get(i)).ma.equals(ma)) {
				return i;
			}
		}
		return -1;
	}

	/** Chooses 2026 and that week, and waits for the week's dates and rows. */
	private static List<String> week(LichCTListFragment schedule, int week, String dates) {
		// Changes the year only when another year is selected.
		if (!"2026".equals(((Status) schedule.namSpinner.getSelectedItem()).ma)) {
			select(schedule.namSpinner, schedule.listYear, "2026");
		}
		// 2026's first week starts on Monday 29/12/2025.
		waitFor(() -> ((Status) schedule.listWeek.get(0)).ten.endsWith("(29/12 - 04/01)"));
		// Lets the week list's request finish before a week is chosen.
		waitForLoads();
		// Weeks count from 1 and spinner positions from 0, so week 2 is position 1.
		schedule.tuanSpinner.setSelection(week - 1);
		TextView time = (TextView) schedule.getView().findViewById(R.id.time_index);
		// The header text changes only after the chosen week loads, which shows the old rows have
		// been replaced.
		waitFor(() -> time.getText().toString().equals(dates));
		return days(schedule);
	}

	private static List<String> days(LichCTListFragment schedule) {
		List<String> days = new ArrayList<>();
		for (Object lich : schedule.listLich) {
			// Each row is reduced to its date and morning content. The afternoon is not compared.
			days.add(((Lich) lich).getDate() + " " + ((Lich) lich).getContentSang());
		}
		return days;
	}

	private static void waitForDays(LichCTListFragment schedule, String... expected) {
		waitFor(() -> days(schedule).equals(Arrays.asList(expected)));
	}

	@Test
	public void unitScheduleByWeekAndTheCurrentWeekFirst() {
		LichCTListFragment schedule = open(signIn("chuyenvien"), "Đơn vị");
		Calendar now = Calendar.getInstance();
		// The default week is checked only when the selected year is the current one.
		if (((Status) schedule.namSpinner.getSelectedItem()).ma.equals(String.valueOf(now.get(Calendar.YEAR)))) {
			// In the last days of December the calendar's week 1 is the year's last week.
			int week = now.get(Calendar.MONTH) == Calendar.DECEMBER && now.get(Calendar.WEEK_OF_YEAR) == 1
					? schedule.listWeek.size() : now.get(Calendar.WEEK_OF_YEAR);
			// The default position is the week minus one, and never below 0. Week 3 gives position
			// 2.
			assertEquals(Math.max(week - 1, 0), schedule.tuanSpinner.getSelectedItemPosition());
		}
		week(schedule, 2, "05/01/2026 - 11/01/2026");
		waitForDays(schedule, "05/01/2026 Giao ban lãnh đạo đầu tuần", "06/01/2026 Rà soát hồ sơ một cửa");
		week(schedule, 3, "12/01/2026 - 18/01/2026");
		waitForDays(schedule, "13/01/2026 Tập huấn phần mềm quản lý văn bản");
		// The unit schedule hides the room picker.
		assertEquals(View.GONE, schedule.getView().findViewById(R.id.ln_phong).getVisibility());
	}

	@Test
	public void roomSchedule() {
		LichCTListFragment schedule = open(signIn("chuyenvien"), "Phòng/Tổ");
		// Picks room T2 before the week, so the rows follow that room.
		select(schedule.spinnerPhong, schedule.listPhong, "T2");
		week(schedule, 2, "05/01/2026 - 11/01/2026");
		waitForDays(schedule, "05/01/2026 Giao ban lãnh đạo đầu tuần");
	}

	@Test
	public void personalSchedule() {
		LichCTListFragment schedule = open(signIn("chuyenvien"), "Cá nhân");
		// Picks staff member CB03, whose entries differ from the unit's.
		select(schedule.spinnerCanBo, schedule.listCanBo, "CB03");
		week(schedule, 2, "05/01/2026 - 11/01/2026");
		waitForDays(schedule, "06/01/2026 Rà soát hồ sơ một cửa");
		week(schedule, 3, "12/01/2026 - 18/01/2026");
		waitForDays(schedule, "13/01/2026 Tập huấn phần mềm quản lý văn bản");
		// Another room: the schedule follows its staff list, where the second is CB04.
		week(schedule, 2, "05/01/2026 - 11/01/2026");
		select(schedule.spinnerPhong, schedule.listPhong, "T2");
		waitForDays(schedule, "05/01/2026 Giao ban lãnh đạo đầu tuần");
	}

	@Test
	public void viewBeforeTheYearsLoadWaitsForThem() {
		MainActivity main = signIn("chuyenvien");
		// Holds the app's requests, which run one at a time, until the button is pressed.
		CountDownLatch pressed = new CountDownLatch(1);
		// A task that blocks on the latch is queued ahead of the screen's own requests.
		AsyncTask.execute(() -> {
			try {
				pressed.await();
			} catch (InterruptedException e) {
			}
		});
		LichCTListFragment schedule = show(main, "Đơn vị");
		// View is pressed while the years are still held back. The test passes if the weeks still
		// arrive once the requests are released.
		schedule.getView().findViewById(R.id.bt_xem_lich).performClick();
		pressed.countDown();
		waitFor(() -> schedule.listWeek.size() > 0);
	}

	@Test
	public void htmlScheduleGoesToTheWebView() {
		MainActivity main = signIn("chuyenvien");
		User user = User.getInstance();
		// These user values are changed after sign-in, before the schedule opens, so that its
		// requests use them.
		user.domain = "office-b.example";
		user.maDonVi = "DV11";
		user.lichCongTac = 1;
		LichCTListFragment schedule = open(main, "Đơn vị");
		week(schedule, 2, "05/01/2026 - 11/01/2026");
		WebView web = (WebView) schedule.getView().findViewById(R.id.webview);
		// Waits until the WebView's loaded HTML holds the expected table cell.
		waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null && shadowOf(web).getLastLoadDataWithBaseURL().data
				.contains("<td>Họp Ban chỉ đạo cải cách hành chính & chuyển đổi số</td>"));
		// While HTML is shown, the list of rows is hidden.
		assertEquals(View.GONE, schedule.getView().findViewById(R.id.listView_lich).getVisibility());
	}
}
