/*
 * Drives the profile screens of a signed-in user through the UI and checks them against the test
 * server's staff record. openProfile opens the profile from the main activity and returns its view
 * only once the name has arrived, and text reads any TextView under it. The update test goes from
 * the profile to the edit form, saves, and comes back to the profile.
 */
package vn.sg.vasc.qlvbdh;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import vn.sg.vasc.AppTest;

public class ProfileTest extends AppTest {

	private static View openProfile(MainActivity main) {
		main.findViewById(R.id.btnProfile).performClick();
		View profile = top(main, ProfileFragment.class).getView();
		TextView fullName = (TextView) profile.findViewById(R.id.txtFullName);
		// The name field stays blank until the server's answer is bound, so reading fields before
		// this check passes would see empty text.
		waitFor(() -> fullName.getText().length() > 0);
		return profile;
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	@Test
	public void profileShowsTheServersRecord() {
		View profile = openProfile(signIn("chuyenvien"));
		// Each field is shown behind a " : " prefix, so the expected strings include it.
		assertEquals(" : Lê Minh Tuấn", text(profile, R.id.txtFullName));
		assertEquals(" : Văn phòng UBND", text(profile, R.id.txtDonVi));
	}

	@Test
	public void updateIsShownWhenTheProfileShowsAgain() {
		MainActivity main = signIn("chuyenvien");
		openProfile(main).findViewById(R.id.btnUpdateUserInfor).performClick();
		View form = top(main, UserUpdateFragment.class).getView();
		((EditText) form.findViewById(R.id.edEmail)).setText("tuan.moi@office-a.example");
		((EditText) form.findViewById(R.id.edDiaChi)).setText("12 Lê Lợi & 3 Hàm Nghi");
		// The address holds an ampersand, and the server splits form bodies on '&', so it only
		// round-trips if the app percent-encodes each value.
		form.findViewById(R.id.btnSave).performClick();
		waitFor(() -> main.getString(R.string.send_success).equals(ShadowToast.getTextOfLatestToast()));
		View profile = top(main, ProfileFragment.class).getView();
		// The profile refills after the save, so the new email is awaited before the fields are
		// compared.
		waitFor(() -> text(profile, R.id.txtEmail).equals(" : tuan.moi@office-a.example"));
		assertEquals(" : tuan.moi@office-a.example", text(profile, R.id.txtEmail));
		assertEquals(" : 12 Lê Lợi & 3 Hàm Nghi", text(profile, R.id.txtDiaChi));
	}
}
