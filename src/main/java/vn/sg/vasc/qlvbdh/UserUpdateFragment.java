/*
 * Edits the user's changeable profile fields and sends them in one GET. onCreateView pairs each
 * EditText in IDS with the User field at the same index and fills it; Save appends every trimmed,
 * UTF-8 encoded value under its name from COLUMNS to the USER_UPDATE URL. The save callback closes
 * the form when Sections is OK and shows an error dialog otherwise. The shown code does not write
 * the edited values back into User.
 */
package vn.sg.vasc.qlvbdh;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import java.net.URLEncoder;

import org.json.JSONObject;

import vn.sg.vasc.bean.User;
import vn.sg.vasc.common.LoadTask;
import vn.sg.vasc.common.SuccessCallBack;
import vn.sg.vasc.util.Constant;
import vn.sg.vasc.util.Util;

/**
 * Form for the profile fields a user may change; Save sends them to the server.
 */
public class UserUpdateFragment extends BaseFragment {
	final String TAG = getClass().getSimpleName();

	/** Server columns, in the order of IDS and of the User fields below. */
	static final String[] COLUMNS = { "NOI_SINH", "DIA_CHI", "QUE_QUAN", "DIEN_THOAI", "DI_DONG", "EMAIL",
			"CMND", "NGAY_CAP", "NOI_CAP", "NGAY_VAO_DANG", "NGAY_VAO_NGANH", "MA_DAN_TOC" };
	/**
	 * Must match COLUMNS and the values array in onCreateView in length and order; a shorter one
	 * of those throws an index error in the loops.
	 */
	static final int[] IDS = { R.id.edNoiSinh, R.id.edDiaChi, R.id.edQueQuan, R.id.edDienThoai, R.id.edDiDong,
			R.id.edEmail, R.id.edCMT, R.id.edNgayCap, R.id.edNoiCap, R.id.edNgayVaoDang, R.id.edNgayVaoNganh,
			R.id.edDanToc };
	EditText[] fields = new EditText[IDS.length];

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_user_update, container, false);
		User user = User.getInstance();
		String[] values = { user.noiSinh, user.diaChi, user.queQuan, user.dienThoai, user.diDong, user.email,
				user.CMT, user.ngayCapCMT, user.noiCapCMT, user.ngayVaoDang, user.ngayVaoNganh, user.maDanToc };
		for (int i = 0; i < IDS.length; i++) {
			fields[i] = (EditText) v.findViewById(IDS[i]);
			fields[i].setText(values[i]);
		}
		v.findViewById(R.id.btnSave).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				User user = User.getInstance();
				// The template already carries a query, so each column follows with &; a
				// birthplace of Ha Noi adds &NOI_SINH=Ha+Noi.
				String url = Constant.USER_UPDATE.replace("{UID}", user.ID).replace("{MA_DINH_DANH}", user.domain);
				try {
					for (int i = 0; i < IDS.length; i++) {
						url += "&" + COLUMNS[i] + "=" + URLEncoder.encode(text(i), "UTF-8");
					}
				} catch (Exception e) {
				}
				new LoadTask(getActivity(), save).execute(url);
			}
		});
		return v;
	}

	private String text(int i) {
		return fields[i].getText().toString().trim();
	}

	SuccessCallBack save = new SuccessCallBack() {
		@Override
		public void success(String string) {
			try {
				// An empty body from a failed request makes the JSONObject constructor throw,
				// which lands in the catch and then in the error dialog, the same as any reply
				// other than OK; the comparison ignores case.
				if ("OK".equalsIgnoreCase(new JSONObject(string).getString("Sections"))) {
					Toast.makeText(getActivity(), R.string.send_success, Toast.LENGTH_SHORT).show();
					getFragmentManager().popBackStack();
					return;
				}
			} catch (Exception e) {
				Log.e(TAG, e.toString());
			}
			Util.showMessage(getActivity(), R.string.send_error);
		}
	};
}
