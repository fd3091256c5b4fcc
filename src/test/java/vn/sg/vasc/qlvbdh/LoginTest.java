/*
 * Checks sign-in through LoginActivity. It covers which home menu entries each user's rights give,
 * the saved user ID, the form's checks and their messages, the no-network case, remembered
 * credentials, and the storage permission result.
 */
package vn.sg.vasc.qlvbdh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import vn.sg.vasc.AppTest;

public class LoginTest extends AppTest {

	@Test
	public void signInOpensHomeMenuWithTheUsersRights() {
		MainActivity main = signIn("lanhdao");
		ListView menu = (ListView) top(main, HomeFragment.class).getView().findViewById(R.id.listview);
		// The leader's menu has seven entries, including messaging and news. The specialist's
		// below has five.
		assertEquals(Arrays.asList("Văn bản", "Thông tin điều hành", "Công việc", "Lịch công tác", "Nhắn tin",
				"Quản lý họp", "Tin tức"), titles(menu, 1));
		// After sign-in, the user's ID is stored in the "user_infor" preferences.
		assertEquals("CB02", RuntimeEnvironment.getApplication().getSharedPreferences("user_infor", Context.MODE_PRIVATE)
				.getString("ID", null));

		main = signIn("chuyenvien");
		menu = (ListView) top(main, HomeFragment.class).getView().findViewById(R.id.listview);
		assertEquals(Arrays.asList("Văn bản", "Thông tin điều hành", "Công việc", "Lịch công tác", "Quản lý họp"),
				titles(menu, 1));
	}

	@Test
	public void wrongPasswordShowsItsMessageAndKeepsTheForm() {
		// A wrong password shows the server's message.
		LoginActivity login = login("chuyenvien", "sai");
		waitFor(() -> messages().contains("Mật khẩu không đúng."));
		// No activity is started and the form stays visible.
		assertNull(shadowOf(login).getNextStartedActivity());
		assertEquals(View.VISIBLE, login.findViewById(R.id.layout_login).getVisibility());
	}

	@Test
	public void formChecksStopTheSignIn() {
		// Each login() call builds a new LoginActivity, but messages() collects the dialogs of all
		// of them in order.
		login("chuyenvien", "");
		LoginActivity both = login("", "");
		((CheckBox) both.findViewById(R.id.checkboxRememberLogin)).setChecked(true);
		((CheckBox) both.findViewById(R.id.checkboxLostPass)).setChecked(true);
		// Remember and lost password checked together, with empty fields, give "Thông tin không
		// hợp lệ".
		both.findViewById(R.id.btnLogin).performClick();
		((CheckBox) both.findViewById(R.id.checkboxRememberLogin)).setChecked(false);
		// Lost password alone gives "Tính năng đang xây dựng".
		both.findViewById(R.id.btnLogin).performClick();
		// With no active network, the next valid sign-in stops with the no-network message.
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		login("chuyenvien", "123456");
		assertEquals(Arrays.asList("Vui lòng nhập dữ liệu đầu vào", "Vui lòng nhập dữ liệu đầu vào",
				"Thông tin không hợp lệ", "Tính năng đang xây dựng", "Không có kết nối mạng."), messages());
	}

	@Test
	public void rememberedCredentialsSignInAtOnce() {
		// Signed in without remembering: the password is not kept, so the form shows.
		signIn("chuyenvien");
		// Without remembering, a new LoginActivity shows the form instead of starting
		// MainActivity.
		LoginActivity form = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals(View.VISIBLE, form.findViewById(R.id.layout_login).getVisibility());

		LoginActivity first = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) first.findViewById(R.id.txtUserName)).setText("chuyenvien");
		((EditText) first.findViewById(R.id.txtPassword)).setText("123456");
		((CheckBox) first.findViewById(R.id.checkboxRememberLogin)).setChecked(true);
		// With remember checked, this sign-in saves the credentials for the next start.
		first.findViewById(R.id.btnLogin).performClick();
		waitFor(() -> shadowOf(first).getNextStartedActivity());

		// The next LoginActivity starts MainActivity by itself, with no tap.
		LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertTrue(waitFor(() -> shadowOf(again).getNextStartedActivity()).getComponent().getClassName()
				.endsWith("MainActivity"));
	}

	@Test
	public void storagePermissionsGrantedShowNoDenial() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		String[] asked = { android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE };
		// When both permissions are granted, no toast is shown.
		login.onRequestPermissionsResult(1, asked, new int[] { PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED });
		assertEquals(0, ShadowToast.shownToastCount());
		// A single denial among the two is enough to show the denial toast.
		login.onRequestPermissionsResult(1, asked, new int[] { PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED });
		assertEquals(login.getString(R.string.permission_denied), ShadowToast.getTextOfLatestToast());
	}
}
