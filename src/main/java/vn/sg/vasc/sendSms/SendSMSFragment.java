/*
 * Sends a text through the server. The button checks that both the phone list and the content are
 * non-empty after trimming, prompting for the first one missing, then encodes both and fills the
 * SEND_SMS template. The reply counts as sent only when its Sections value is OK, compared without
 * case; an empty body from a failed request fails to parse and shows the error dialog.
 */
package vn.sg.vasc.sendSms;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import java.net.URLEncoder;

import org.json.JSONObject;

import vn.sg.vasc.bean.User;
import vn.sg.vasc.common.LoadTask;
import vn.sg.vasc.common.SuccessCallBack;
import vn.sg.vasc.qlvbdh.BaseFragment;
import vn.sg.vasc.qlvbdh.R;
import vn.sg.vasc.util.Constant;
import vn.sg.vasc.util.Util;

/**
 * Sends a text message to phone numbers (separated by ";" or ",") through the server.
 */
public class SendSMSFragment extends BaseFragment {
	final String TAG = getClass().getSimpleName();
	private EditText phones, content;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_send_sms, container, false);
		phones = (EditText) v.findViewById(R.id.edPhones);
		content = (EditText) v.findViewById(R.id.edContent);
		v.findViewById(R.id.btnSend).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String sdt = phones.getText().toString().trim();
				String nd = content.getText().toString().trim();
				if (sdt.length() == 0) {
					Util.showMessage(getActivity(), R.string.msg_nhap_so_dien_thoai);
				} else if (nd.length() == 0) {
					Util.showMessage(getActivity(), R.string.msg_nhap_noi_dung);
				} else {
					User user = User.getInstance();
					try {
						// Encoding keeps separators and spaces from breaking the query, e.g.
						// 0901;0902 becomes 0901%3B0902 and a space becomes +.
						sdt = URLEncoder.encode(sdt, "UTF-8");
						nd = URLEncoder.encode(nd, "UTF-8");
					} catch (Exception e) {
					}
					// The values are encoded before the replaces run, so braces typed by the user
					// arrive as %7B and %7D and no later replace can match them.
					new LoadTask(getActivity(), send).execute(Constant.SEND_SMS.replace("{UID}", user.ID)
							.replace("{SDT}", sdt).replace("{ND}", nd).replace("{MA_DINH_DANH}", user.domain));
				}
			}
		});
		return v;
	}

	SuccessCallBack send = new SuccessCallBack() {
		@Override
		public void success(String string) {
			try {
				if ("OK".equalsIgnoreCase(new JSONObject(string).getString("Sections"))) {
					Util.showMessage(getActivity(), R.string.send_success);
					return;
				}
			} catch (Exception e) {
				Log.e(TAG, e.toString());
			}
			Util.showMessage(getActivity(), R.string.send_error);
		}
	};
}
