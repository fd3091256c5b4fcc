/*
 * Exercises the incoming-documents screens end to end against the test server. It signs in as
 * different roles, then compares either the screens or the records the server stored. The helpers
 * chain: documents() walks the home menu to the incoming list, tab() shows one state tab, tree()
 * and check() tick people in a form's tree tabs, and document() reads a record back from
 * OfficeServer. A tab's index plus 11 is the state code that vbden_list.jsp matches against the
 * user's TRANG_THAI entry, so a document moves between tabs as the server rewrites that entry.
 */
package vn.sg.vasc.vanban;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import office.OfficeServer;
import vn.sg.vasc.AppTest;
import vn.sg.vasc.bean.User;
import vn.sg.vasc.qlvbdh.HomeFragment;
import vn.sg.vasc.qlvbdh.MainActivity;
import vn.sg.vasc.qlvbdh.R;

/** Incoming documents, from the home menu as the signed-in user. */
public class DocumentsTest extends AppTest {

	private static VBDenFragment documents(MainActivity main) {
		// Menu rows are tapped by their visible titles, so renaming a menu entry breaks every test
		// here.
		tap((ListView) top(main, HomeFragment.class).getView().findViewById(R.id.listview), "Văn bản");
		tap((ListView) top(main, VBFragment.class).getView().findViewById(R.id.listview), "Văn bản đến");
		return top(main, VBDenFragment.class);
	}

	/** The list of tab index (0..3 for 11..14), once shown. */
	private static ListView tab(VBDenFragment documents, int index) {
		// A tab's fragment view can be null until the pager has built it, so the view is awaited
		// after switching.
		documents.pager.setCurrentItem(index);
		Fragment tab = documents.fragments.get(index);
		return (ListView) waitFor(() -> tab.getView()).findViewById(R.id.listview);
	}

	/** The tree tab of that class in a form, once its rows are loaded. */
	private static <T extends TreeFragment> T tree(Fragment form, Class<T> type) {
		return type.cast(waitFor(() -> {
			for (Fragment child : form.getChildFragmentManager().getFragments()) {
				// A tree tab counts as ready only once it holds at least one person; returning
				// null means none is ready yet.
				if (type.isInstance(child) && ((TreeFragment) child).persons.size() > 0) {
					return child;
				}
			}
			return null;
		}));
	}

	/** Ticks the first or second check of the rows with those names. */
	private static void check(TreeFragment tree, int box, String... names) {
		for (int i = 0; i < tree.adapter.getCount(); i++) {
			// Every row whose name is listed gets ticked, and a name that matches no row is
			// ignored without failing.
			if (Arrays.asList(names).contains(tree.adapter.getItem(i).name)) {
				// A fresh row view is built for the click, so the row does not need to be on
				// screen.
				View row = tree.adapter.getView(i, null, tree.listView);
				// A box of 1 picks the first checkbox; any other number picks the second.
				row.findViewById(box == 1 ? R.id.item_checkbox1 : R.id.item_checkbox2).performClick();
			}
		}
	}

	/** The server's record of that document of office-a.example. */
	private static JSONObject document(String id) throws Exception {
		JSONArray documents = OfficeServer.data().getJSONObject("office-a.example").getJSONArray("VAN_BAN_DEN");
		for (int i = 0; i < documents.length(); i++) {
			if (documents.getJSONObject(i).getString("MA_CONG_VAN").equals(id)) {
				return documents.getJSONObject(i);
			}
		}
		// An unknown id fails the test at once instead of returning null.
		throw new AssertionError(id);
	}

	private static void waitForToast(MainActivity main, int text) {
		waitFor(() -> main.getString(text).equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void listsShowTheUsersDocumentsByState() {
		VBDenFragment documents = documents(signIn("chuyenvien"));
		// The expected titles show one document each in tabs 1 to 3 and none in tab 0, the tab of
		// documents waiting for this user's approval.
		assertTitles(tab(documents, 1), "12/BC-STC");
		assertTitles(tab(documents, 2), "88/KH-SNV");
		assertTitles(tab(documents, 3), "15/TB-SNV");
		assertTitles(tab(documents, 0));
	}

	@Test
	public void searchFindsByKeywordAndOpensToProcess() {
		MainActivity main = signIn("chuyenvien");
		documents(main).getView().findViewById(R.id.bt_search_vbdi).performClick();
		View search = top(main, SearchFragment.class).getView();
		((EditText) search.findViewById(R.id.edKeyword)).setText("hành CHÍNH");
		// The keyword is in mixed case. The server lowercases both it and each document's
		// TRICH_YEU and SO_KY_HIEU, and it only searches documents that carry a state for this
		// user.
		search.findViewById(R.id.btnSearch).performClick();
		ListView found = (ListView) search.findViewById(R.id.listview);
		assertTitles(found, "88/KH-SNV");
		tap(found, "88/KH-SNV");
		assertEquals(VBDenDetailFragment.XULY, top(main, VBDenDetailFragment.class).type);
	}

	@Test
	public void detailShowsTheServersFieldsAndDownloadsTheFile() throws Exception {
		MainActivity main = signIn("chuyenvien");
		tap(tab(documents(main), 2), "88/KH-SNV");
		View detail = top(main, VBDenDetailFragment.class).getView();
		TextView trichYeu = (TextView) detail.findViewById(R.id.trich_yeu_index);
		// The detail loads after the screen appears, so the summary text is awaited before any
		// field is compared.
		waitFor(() -> trichYeu.getText().toString().equals("Triển khai cải cách hành chính năm 2026"));
		assertEquals("Sở Nội vụ", ((TextView) detail.findViewById(R.id.co_quan_bh_index)).getText().toString());
		// The server sends SO_BAN empty, and the screen shows that as the empty placeholder
		// string.
		assertEquals(main.getString(R.string.empty), ((TextView) detail.findViewById(R.id.so_ban_ph_index)).getText().toString());
		assertEquals("Trần Văn Hùng", ((TextView) detail.findViewById(R.id.lanh_dao_phe_index)).getText().toString());
		assertEquals(View.VISIBLE, detail.findViewById(R.id.bt_duyet_id).getVisibility());

		// Viewing fetches TEN_FILE through the LINK the server built, saves it in the public
		// Downloads folder and opens it with ACTION_VIEW.
		detail.findViewById(R.id.bt_xem_id).performClick();
		Intent view = waitFor(() -> shadowOf(main).getNextStartedActivity());
		File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "VB03 cai cach.doc");
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(file.getPath(), view.getData().getPath());
		// The file's bytes must be the text that the server holds for that name in FILES, read as
		// UTF-8.
		assertEquals("KẾ HOẠCH triển khai cải cách hành chính năm 2026.", new String(Files.readAllBytes(file.toPath()), "UTF-8"));
	}

	@Test
	public void detailAndListsOutliveTheActivityBeingRecreated() {
		ActivityController<MainActivity> controller = openMain("chuyenvien");
		tap(tab(documents(controller.get()), 2), "88/KH-SNV");
		top(controller.get(), VBDenDetailFragment.class);
		// Loads still pending are let finish before recreate, so the recreated detail has to
		// restore or reload its fields by itself.
		waitForLoads();
		controller.recreate();
		TextView trichYeu = (TextView) top(controller.get(), VBDenDetailFragment.class).getView().findViewById(R.id.trich_yeu_index);
		waitFor(() -> trichYeu.getText().toString().equals("Triển khai cải cách hành chính năm 2026"));
		// Going back must land on the document list, with the tab-2 document still listed.
		controller.get().onBackPressed();
		assertTitles(tab(top(controller.get(), VBDenFragment.class), 2), "88/KH-SNV");
	}

	@Test
	public void clerksGetNoProcessButton() {
		MainActivity main = signIn("vanthu");
		tap(tab(documents(main), 1), "12/BC-STC");
		assertEquals(View.GONE, top(main, VBDenDetailFragment.class).getView().findViewById(R.id.bt_duyet_id).getVisibility());
	}

	/** Opens the approval form of VB01 as its approver. */
	private static VBDenDuyetFragment approveForm(MainActivity main) {
		// 45/KH-UBND sits in the approver's tab 0 at state 11, the state that approve on the
		// server requires.
		tap(tab(documents(main), 0), "45/KH-UBND");
		View detail = top(main, VBDenDetailFragment.class).getView();
		assertEquals(View.GONE, detail.findViewById(R.id.ln14_id).getVisibility());
		detail.findViewById(R.id.bt_duyet_id).performClick();
		return top(main, VBDenDuyetFragment.class);
	}

	@Test
	public void approveSendsToTheCheckedRecipientsAndLeavesTheList() throws Exception {
		MainActivity main = signIn("lanhdao");
		VBDenDuyetFragment form = approveForm(main);
		// Ticks two staff and two units in the first tree tab, then a flow in the flow tab. The
		// flow's members also get state 12 on the server, unless they already have a state.
		check(tree(form, TreeDuyetFragment.class), 1, "Phạm Thu Hà", "Lê Minh Tuấn", "Sở Tư pháp", "UBND huyện liên thông");
		check(tree(form, TreeDuyetLuongFragment.class), 1, "Luồng tổng hợp");
		((EditText) form.getView().findViewById(R.id.time_xl_index)).setText("31/01/2026");
		((EditText) form.getView().findViewById(R.id.ykien_id)).setText("Đồng ý & giao xử lý");
		form.getView().findViewById(R.id.bt_duyet_id_vbden).performClick();
		waitForToast(main, R.string.send_success);

		VBDenFragment documents = top(main, VBDenFragment.class);
		// The server drops the approver's own state entry, so VB01 leaves this user's tab 0 and
		// only the other waiting document remains.
		assertTitles(tab(documents, 0), "30/CV-STP");
		JSONObject vb01 = document("VB01");
		// Only the two recipients remain, each at state 12; the flow's members add no further
		// entries here.
		assertEquals("{\"CB03\":12,\"CB04\":12}", vb01.getJSONObject("TRANG_THAI").toString());
		// The server's approve step stores the ID_CHUYEN and ID_LT parameters as DON_VI_NHAN and
		// DON_VI_LIEN_THONG.
		assertEquals("DV2", vb01.getString("DON_VI_NHAN"));
		assertEquals("DV9", vb01.getString("DON_VI_LIEN_THONG"));
		assertEquals("31/01/2026", vb01.getString("HAN_XU_LY"));
		// The server appends each remark to BUT_PHE on a new line, as the approver's HO_TEN, a
		// colon and the opinion, so only the end is checked.
		assertTrue(vb01.getString("BUT_PHE").endsWith("Trần Văn Hùng: Đồng ý & giao xử lý"));
	}

	@Test
	public void assignRecordsMainHandlersAndWhoKeepsTheOriginal() throws Exception {
		ActivityController<MainActivity> controller = openMain("lanhdao");
		// Setting isHaGiang after sign-in switches the approval form to the select-then-assign
		// path.
		User.getInstance().isHaGiang = true;
		VBDenDuyetFragment form = approveForm(controller.get());
		Button select = (Button) form.getView().findViewById(R.id.bt_duyet_id_vbden);
		assertEquals(controller.get().getString(R.string.select), select.getText().toString());
		check(tree(form, TreeDuyetFragment.class), 1, "Lê Minh Tuấn", "Phạm Thu Hà");
		select.performClick();
		top(controller.get(), VBDenHaGiangFragment.class);
		// The assign screen must survive the activity being recreated before it is used.
		controller.recreate();

		MainActivity main = controller.get();
		VBDenHaGiangFragment assign = top(main, VBDenHaGiangFragment.class);
		ListView people = (ListView) assign.getView().findViewById(R.id.listview);
		// Both of the first two rows are ticked as main handlers, and row 1 also as keeper of the
		// original. This gives XU_LY_CHINH "CB03;CB04" and NOI_LUU_BAN_CHINH "CB04".
		for (int i = 0; i < 2; i++) {
			View row = people.getAdapter().getView(i, null, people);
			row.findViewById(R.id.item_checkbox1).performClick();
			if (i == 1) {
				row.findViewById(R.id.item_checkbox2).performClick();
			}
		}
		assign.getView().findViewById(R.id.button).performClick();
		waitForToast(main, R.string.approve_success);
		top(main, VBDenFragment.class);
		JSONObject vb01 = document("VB01");
		assertEquals("CB03;CB04", vb01.getString("XU_LY_CHINH"));
		assertEquals("CB04", vb01.getString("NOI_LUU_BAN_CHINH"));
		// NOI_LUU is the server's comma-separated list of the HO_TEN values for the ids in
		// noi_luu_ban_chinh.
		assertEquals("Phạm Thu Hà", vb01.getString("NOI_LUU"));
	}

	@Test
	public void processMovesTheDocumentAndPassesItOn() throws Exception {
		MainActivity main = signIn("chuyenvien");
		tap(tab(documents(main), 1), "12/BC-STC");
		top(main, VBDenDetailFragment.class).getView().findViewById(R.id.bt_duyet_id).performClick();
		VBDenProcessFragment form = top(main, VBDenProcessFragment.class);
		TreeXuLyFragment staff = tree(form, TreeXuLyFragment.class);
		// The staff tab reported the height of its four rows, in place of the layout's 200dp.
		int height = form.getView().findViewById(R.id.pager).getLayoutParams().height;
		assertTrue(height > 0 && height != (int) (200 * main.getResources().getDisplayMetrics().density));
		check(staff, 1, "Phạm Thu Hà");
		check(staff, 2, "Đỗ Văn Khóa");
		((Spinner) form.getView().findViewById(R.id.status_index)).setSelection(1);
		((EditText) form.getView().findViewById(R.id.ykien_id)).setText("Đang tổng hợp");
		((EditText) form.getView().findViewById(R.id.nd_id)).setText("Số liệu quý IV");
		form.getView().findViewById(R.id.bt_xuly).performClick();
		waitForToast(main, R.string.send_success);

		// With its state now 13, the document leaves tab 1, which is left empty.
		assertTitles(tab(top(main, VBDenFragment.class), 1));
		JSONObject vb02 = document("VB02");
		// The 13 for CB03 is the server's code for TRANG_THAI 1 (0 gives 12, 2 gives 14). The
		// other entries are the people named in ID_GUI, ID_CHUYEN or ID_LUONG, each set to 12.
		assertEquals("{\"CB03\":13,\"CB01\":12,\"CB04\":12,\"CB05\":12}", vb02.getJSONObject("TRANG_THAI").toString());
		// NOI_DUNG is taken from the CONTENT parameter and kept in the document's XU_LY history.
		assertEquals("Số liệu quý IV", vb02.getJSONArray("XU_LY").getJSONObject(0).getString("NOI_DUNG"));
	}

	@Test
	public void handToALeaderPutsItInTheirApprovals() throws Exception {
		MainActivity main = signIn("chuyenvien");
		ListView inProgress = tab(documents(main), 2);
		titles(inProgress, 1);
		// The hand-over form opens on a long press, so the listener is called directly for row 0
		// with a null view.
		inProgress.getOnItemLongClickListener().onItemLongClick(inProgress, null, 0, 0);
		View form = top(main, VBChuyenLDFragment.class).getView();
		Spinner leaders = (Spinner) form.findViewById(R.id.spinner);
		// The leader spinner fills asynchronously; its two entries are awaited before index 1 is
		// picked.
		waitFor(() -> leaders.getAdapter().getCount() == 2);
		leaders.setSelection(1);
		((EditText) form.findViewById(R.id.ykien_id)).setText("Kính chuyển chị Hà");
		form.findViewById(R.id.button1).performClick();
		waitForToast(main, R.string.send_success);
		top(main, VBDenFragment.class);
		// The server sets the chosen leader's state to 11, which puts the document in that
		// leader's approval tab.
		assertEquals(11, document("VB03").getJSONObject("TRANG_THAI").getInt("CB04"));
	}

	@Test
	public void handToALeaderWithNoLeaderPickedShowsItsMessage() {
		MainActivity main = signIn("chuyenvien");
		// The user's unit is switched to DV3 so that the leader list is looked up for that unit.
		User.getInstance().maDonVi = "DV3";
		User.getInstance().maDonViChuQuan = "DV3";
		// The form is added straight onto the main activity with an empty VanBan, bypassing the
		// list.
		MainActivity.addFragment(VBChuyenLDFragment.newInstance(new VanBan()));
		View form = top(main, VBChuyenLDFragment.class).getView();
		waitForLoads();
		form.findViewById(R.id.button1).performClick();
		// Pressing send with no leader picked must show exactly the not-chosen message, and
		// nothing else.
		assertEquals(Arrays.asList(main.getString(R.string.msg_chua_chon_lanh_dao)), messages());
	}
}
