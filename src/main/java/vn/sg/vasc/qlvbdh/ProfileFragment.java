/*
 * Shows the signed-in user's profile. After binding the views, onCreateView calls onVisible, which
 * starts LoadThongtinCaNhanTask with a URL built from the shared User's domain and ID. The task
 * fetches the reply off the UI thread. Back on the UI thread it reads
 * Sections.THONG_TIN_CAN_BO.Table, writes each field into a label prefixed with " : ", copies
 * contact and identity fields into User, and loads the photo through ImageLoader. The update
 * button opens UserUpdateFragment through MainActivity.
 */
package vn.sg.vasc.qlvbdh;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONObject;

import vn.sg.vasc.bean.User;
import vn.sg.vasc.util.Constant;
import vn.sg.vasc.util.Progress;
import vn.sg.vasc.util.Util;

public class ProfileFragment extends BaseFragment {

	ImageView imgUser;
	TextView txtTen, txtDiaChi, txtCodinh, txtDidong, txtEmail, txtCMT;
	TextView txtNoisinh, txtChucVu, txtNgaySinh, txtDonVi, txtDanToc, txtQueQuan;
	TextView txtTonGiao, txtTrinhDo, txtFullName, txtDangVien, txtDoanVien;
	TextView txtSex;
	Button btnUpdateInfor;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	      Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_user_info, container, false);
		imgUser = (ImageView)v.findViewById(R.id.imgUserInfor);
		txtTen = (TextView)v.findViewById(R.id.txtName);
		txtDiaChi = (TextView)v.findViewById(R.id.txtDiaChi);
		txtQueQuan = (TextView)v.findViewById(R.id.txtQueQuan);
		txtCodinh = (TextView)v.findViewById(R.id.txtCodinh);
		txtDidong = (TextView)v.findViewById(R.id.txtDidong);
		txtEmail = (TextView)v.findViewById(R.id.txtEmail);
		txtCMT = (TextView)v.findViewById(R.id.txtCMT);
		txtNoisinh = (TextView)v.findViewById(R.id.txtNoiSinh);
		txtChucVu = (TextView)v.findViewById(R.id.txtChucVu);
		txtNgaySinh = (TextView)v.findViewById(R.id.txtNgaySinh);
		txtDonVi = (TextView)v.findViewById(R.id.txtDonVi);
		txtDanToc = (TextView)v.findViewById(R.id.txtDanToc);
		txtTonGiao = (TextView)v.findViewById(R.id.txtTonGiao);
		txtTrinhDo = (TextView)v.findViewById(R.id.txtTrinhDo);
		txtDiaChi = (TextView)v.findViewById(R.id.txtDiaChi);
		txtDangVien = (TextView)v.findViewById(R.id.txtDangVien);
		txtDoanVien = (TextView)v.findViewById(R.id.txtDoanVien);
		txtFullName = (TextView)v.findViewById(R.id.txtFullName);
		txtSex = (TextView)v.findViewById(R.id.txtSex);
		btnUpdateInfor = (Button)v.findViewById(R.id.btnUpdateUserInfor);
		btnUpdateInfor.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MainActivity.addFragment(new UserUpdateFragment());
			}
		});
		// Load Info
		onVisible();
		// onVisible runs just above, after every view is bound, because the task's onPostExecute
		// writes into those views.
		return v;
	}

	@Override
	public void onVisible() {
		// Each call starts a new fetch. The query needs the User's domain and ID, so a login must
		// have filled them first.
		new LoadThongtinCaNhanTask().execute(Constant.SERVER_DOMAIN+"user.jsp?D="+ User.getInstance().domain+"&uid="+User.getInstance().ID);
	}
	
	
	class LoadThongtinCaNhanTask extends AsyncTask<String, Void, String>{
		Progress progress;
		@Override
		protected void onPreExecute() {
			// Progress is shown here and dismissed at the end of onPostExecute, after the try
			// block, so it closes on success and failure alike.
			progress = Progress.show(ProfileFragment.this.getActivity());
		}
		@Override
		protected String doInBackground(String... params) {
			// params[0] is the full URL from onVisible; the raw reply string is parsed later on
			// the UI thread.
			String res = Util.httpGet(params[0]);
			Log.i("Profile", params[0]);
			return res;
		}
		@Override
		protected void onPostExecute(String result) {
			try {
				// Unlike the login reply, Sections here is a nested JSON object, not text.
				// getString throws on any missing key, which stops the update at that point and
				// shows the error message; labels set before the throw keep their new text.
				JSONObject Sections = new JSONObject(result).getJSONObject("Sections");
				User user = User.getInstance();
				JSONObject json = Sections.getJSONObject("THONG_TIN_CAN_BO").getJSONObject("Table");
				txtCodinh.setText(" : " + json.getString("DIEN_THOAI"));
				txtDidong.setText(" : " + json.getString("DI_DONG"));
				txtCMT.setText(" : " + json.getString("CMND"));
				txtNoisinh.setText(" : " + json.getString("NOI_SINH"));
				txtEmail.setText(" : " + json.getString("EMAIL"));
				txtTen.setText(" : " + json.getString("TEN"));
				txtDiaChi.setText(" : " + json.getString("DIA_CHI"));
				txtQueQuan.setText(" : " + json.getString("QUE_QUAN"));
				txtDonVi.setText(" : " + json.getString("TEN_DON_VI"));
				txtDanToc.setText(" : " + json.getString("TEN_DAN_TOC"));
				txtTonGiao.setText(" : " + json.getString("TEN_TON_GIAO"));
				txtTrinhDo.setText(" : " + json.getString("TEN_TRINH_DO"));
				txtChucVu.setText(" : " + json.getString("TEN_CHUC_VU"));
				txtNgaySinh.setText(" : " + json.getString("NGAY_SINH"));
				txtFullName.setText(" : " + json.getString("HO_TEN"));
				
				// Luu thong tin vao User
				user.noiSinh = json.getString("NOI_SINH");
				user.diaChi = json.getString("DIA_CHI");
				user.queQuan = json.getString("QUE_QUAN");
				
				user.dienThoai = json.getString("DIEN_THOAI");
				user.diDong = json.getString("DI_DONG");
				user.email = json.getString("EMAIL");
				
				user.CMT = json.getString("CMND");
				user.ngayCapCMT = json.getString("NGAY_CAP");
				user.noiCapCMT = json.getString("NOI_CAP");
				
				user.ngayVaoDang = json.getString("NGAY_VAO_DANG");
				user.ngayVaoNganh = json.getString("NGAY_VAO_NGANH");
				
				user.maDanToc = json.getString("MA_DAN_TOC");
				
				// Codes map to labels: GIOI_TINH 0 or absent shows Nam and any other value shows
				// Nữ; DANG_VIEN and DOAN_VIEN 0 or absent show Không, otherwise Có.
				if (json.optInt("GIOI_TINH", 0) == 0) txtSex.setText(" : " + "Nam");
				else txtSex.setText(" : " + "Nữ");
				if (json.optInt("DANG_VIEN", 0) == 0) txtDangVien.setText(" : " + "Không");
				else txtDangVien.setText(" : " + "Có");			
				if (json.optInt("DOAN_VIEN", 0) == 0) txtDoanVien.setText(" : " + "Không");
				else txtDoanVien.setText(" : " + "Có");
				
				ImageLoader imageLoader = ImageLoader.getInstance();
				// The photo URL combines the user ID, the domain and the HINH_ANH file name, which
				// is empty when absent. ImageLoader loads it asynchronously into imgUser.
				String url = Constant.SERVER_DOMAIN+"getfile.jsp?uid="+ user.ID + "&D="+ user.domain + "&name=" + json.optString("HINH_ANH") + "&type=image";
				Log.i("IMG", url);
				imageLoader.displayImage(url, imgUser);
			}catch (Exception e) {
				Log.e("User Infor", e.toString());
				Util.showMessage(getActivity(), R.string.error);
			}
			progress.dismiss();
		}
	}
}
