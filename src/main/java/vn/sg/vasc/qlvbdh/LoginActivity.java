/*
 * Signs a user in against the server and, on success, opens MainActivity. init fills the fields
 * from the remembered login on the shared User and, when both a name and a password were saved,
 * logs in at once; otherwise it shows the form. doLogin validates the inputs and runs LoginTask,
 * which posts the credentials off the UI thread. LoginTask.onPostExecute then copies the returned
 * staff record into User, saves it, starts push registration through RegGCMTask and opens the main
 * screen. The push registration id is cached in private preferences together with the app version
 * code, and it is stored only after the server accepts it.
 */
package vn.sg.vasc.qlvbdh;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import vn.sg.vasc.bean.User;
import vn.sg.vasc.util.Constant;
import vn.sg.vasc.util.Util;

public class LoginActivity extends Activity {
	final String TAG = this.getClass().getSimpleName();
	private EditText txtUser, txtPass;
	private static final int REQUEST_EXTERNAL_STORAGE = 1;
    /**
     * Both storage permissions are requested together, and the result handler expects one grant
     * result for each entry here.
     */
    private static String[] PERMISSIONS_STORAGE = {
            android.Manifest.permission.READ_EXTERNAL_STORAGE,
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
	/**
	 * Created in LoginTask.onPreExecute and dismissed in onPostExecute; this single field holds
	 * the dialog of the most recently started LoginTask.
	 */
	ProgressDialog dialog;
	ArrayAdapter adapterProvince, adapterDomain;
	List listProvince = new ArrayList();
	List listDomain = new ArrayList();
	Button btnLogin;
	CheckBox checkBoxRememberPassword, checkBoxForgetPassword;
	/**
	 * Shared user record: doLogin fills it, LoginTask reads it in the background and updates it on
	 * success.
	 */
	User user = User.getInstance();
	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_login);
		this.init();
	}
	
	@Override
    public void onRequestPermissionsResult(int requestCode,
            String[] permissions, int[] grantResults) {

		Log.i(TAG, "onRequestPermissionsResult");
	    // Other request codes go to the superclass. For the storage request a toast is shown when
	    // the result count differs from the two permissions asked for (e.g. zero if the request
	    // was interrupted), or when the first one, READ_EXTERNAL_STORAGE, was denied.
	    if (requestCode != REQUEST_EXTERNAL_STORAGE) {
	        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	    } else if (grantResults.length != PERMISSIONS_STORAGE.length || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
	      Toast.makeText(this, R.string.permission_denied, Toast.LENGTH_LONG).show();
	    }
	}

	/**
	 * Nap lai thong tin
	 */
	private void init() {
		txtUser = (EditText)findViewById(R.id.txtUserName);
		txtPass = (EditText)findViewById(R.id.txtPassword);
		checkBoxRememberPassword = (CheckBox)this.findViewById(R.id.checkboxRememberLogin);
		checkBoxForgetPassword =(CheckBox)this.findViewById(R.id.checkboxLostPass);
		
		// Nap lai thong tin da luu
		user.getRememberLogin(LoginActivity.this);
		// The fields must be filled before the automatic doLogin below, because doLogin reads the
		// credentials back from these views, not from User.
		txtUser.setText(user.username);
		txtPass.setText(user.password);
		
		//Login
		btnLogin = (Button)findViewById(R.id.btnLogin);
		btnLogin.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View arg0) {
				doLogin(false);
			}
		});
		
		// Neu co mat khau -> Auto Login
		if(user.username.length()*user.password.length() > 0 ) {
			// Reached only when both saved values are non-empty, since the product of their
			// lengths must be positive: a 5-character name with an empty password gives 5*0=0 and
			// shows the form instead. The form is otherwise made visible only after a failed
			// login.
			checkBoxRememberPassword.setChecked(true);
			doLogin(true);
		}else {
			findViewById(R.id.layout_login).setVisibility(View.VISIBLE);
		}
		// Runtime permission checks exist only from API 23; older versions rely on the manifest
		// grant.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
			verifyStoragePermissions(this);
        }
	}
	@TargetApi(Build.VERSION_CODES.M)
	public void verifyStoragePermissions(Activity activity) {
	    // Only the write permission is checked. If it is missing, both are requested and the
	    // answer arrives in onRequestPermissionsResult.
	    int permission = ActivityCompat.checkSelfPermission(activity, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);

	    if (permission != PackageManager.PERMISSION_GRANTED) {
	        // We don't have permission so prompt the user
	        ActivityCompat.requestPermissions(activity,PERMISSIONS_STORAGE,REQUEST_EXTERNAL_STORAGE);
	    }
	}
	/**
	 * Xu ly dang nhap
	 * @param auto
	 */
	private void doLogin(boolean auto) {

		// Domain and province are reset on every attempt. The domain is sent with the login form,
		// used in the push-registration URL and compared in onPostExecute.
		user.domain = "office-a.example";
		user.province = "Hồ Chí Minh";
		// Trimmed, so input made only of spaces counts as empty in the checks below.
		user.username = txtUser.getEditableText().toString().trim();
		user.password = txtPass.getEditableText().toString().trim();
		//kiem tra cac tham so nhap vao
		if(checkBoxForgetPassword.isChecked() && checkBoxRememberPassword.isChecked()) {
			// Checks run in order: both boxes ticked is rejected, then a ticked forgotten-password
			// box shows a notice and stops, then an empty name or password (length product zero)
			// is rejected, and only then is the network checked before LoginTask starts.
			Util.showMessage(LoginActivity.this, "Thông tin không hợp lệ");
		}else if (checkBoxForgetPassword.isChecked()){
			Util.showMessage(LoginActivity.this, "Tính năng đang xây dựng");
		}else if(user.username.length() * user.password.length() == 0){
			Util.showMessage(LoginActivity.this, "Vui lòng nhập dữ liệu đầu vào");
		}else if(Util.isNetworkAvailable(LoginActivity.this)){
			new LoginTask(auto).execute();
		}else{
			Util.showMessage(LoginActivity.this, R.string.msg_internet);
		}
	}
	
	// Biến trạng thái khi dang ky nhan tin push.
	private static final String PROPERTY_REG_ID = "registration_id";
	/**
	 * Stored next to the id so that getStoredRegId can drop the id after an app update.
	 */
	private static final String PROPERTY_APP_VERSION = "appVersion";

	// Kiem tra xem duoc cau hinh Google Play Service chua
	private boolean checkPlayServices() {
		boolean ok=false;
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(LoginActivity.this);
		// Returns true only on SUCCESS. A recoverable error and an unsupported device both return
		// false; they differ only in the log line.
		if (resultCode != ConnectionResult.SUCCESS) {
			if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
				Log.e(TAG, "GCM-This device is supported.");
			} else {
				Log.e(TAG, "GCM-This device is not supported.");
			}
		} else {
			ok = true;
		}
		return ok;
	}

	private String getStoredRegId(Context context) {
		final SharedPreferences prefs = getSharedPreferences(Constant.GCM_PREFER_NAME, Context.MODE_PRIVATE);
		String registrationId = prefs.getString(PROPERTY_REG_ID, "");
		// An absent id reads as the empty default and returns "" at once, which makes RegGCMTask
		// register again.
		if (registrationId.length() == 0) {
			Log.e(TAG, "Registration not found.");
			return "";
		} else {
			Log.i(TAG, "Registration stored -> " + registrationId);
		}
		// Check if app was updated; if so, it must clear registration id to avoid
		// a race condition if GCM sends a message
		int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION,Integer.MIN_VALUE);
		// A missing stored version reads as Integer.MIN_VALUE, which no real version code equals,
		// and a failed package lookup leaves currentVersion at 0. Any mismatch returns "", so a
		// new id gets fetched.
		int currentVersion = 0;
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			currentVersion = packageInfo.versionCode;
		} catch (Exception e) {
		}
		if (registeredVersion != currentVersion) {
			Log.i(TAG, "App version changed.");
			return "";
		}
		return registrationId;
	}
	private void storeRegId(Context context, String regId) {
		final SharedPreferences prefs = getSharedPreferences(Constant.GCM_PREFER_NAME, Context.MODE_PRIVATE);
		// Falls back to 0 if the package lookup throws, the same fallback getStoredRegId uses, so
		// both sides agree in that case.
		int appVersion = 0;
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			appVersion = packageInfo.versionCode;
		} catch (Exception e) {
		}
		Log.i(TAG, "Saving regId on app version " + appVersion);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(PROPERTY_REG_ID, regId);
		editor.putInt(PROPERTY_APP_VERSION, appVersion);
		// commit writes synchronously, which is acceptable because this runs on RegGCMTask's
		// background thread.
		editor.commit();
	}
	// Cap nhat sever khi dang ky nhan tin thong bao
	public boolean updateRegIdServer(String regId){
		boolean ok=false;
		try {
			// The placeholders are filled from the registration id and the User's ID and domain,
			// so this must run after a login has set them. Any failure, whether network or JSON,
			// is logged and yields false.
			String URL = Constant.UPDATE_GCM.replace("{DID}", regId)
									.replace("{UID}", User.getInstance().ID)
				  					.replace("{DOMAIN}", User.getInstance().domain);
			String result = Util.httpGet(URL);
			Log.i(TAG, "reg gcm server->" +result);
			JSONObject jo = new JSONObject(result);
			String r = jo.optString("Sections");
			// Succeeds only when Sections equals Ok, ignoring case; a missing key gives an empty
			// string and so false.
			if(r.compareToIgnoreCase("Ok")==0){
				ok = true;
				Log.i(TAG, "reg gcm server success");
			}
		}catch (Exception e) {Log.e(TAG, e.toString());}
		return ok;
	}
	// Dang ky thong tin tu google voi GCM
	class RegGCMTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			Context context = getApplicationContext();
			String regId = LoginActivity.this.getStoredRegId(context);
			GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(context);
			// Registers only when no id is cached for the current app version.
			if (regId.length() == 0){
				try {
					regId = gcm.register(Constant.SENDER_ID);
					Log.i(TAG, "regid="+regId);
					// The id is cached only after the server accepts it, so a rejected update is
					// retried on the next login.
					boolean ok = updateRegIdServer(regId);
					if(ok)
						LoginActivity.this.storeRegId(context, regId);
				} catch (Exception e) {Log.e(TAG, e.toString());}
			}
			return null;
		}
	}

	class LoginTask extends AsyncTask<String, Void, String>{
		boolean auto;
		LoginTask(boolean auto) {
			this.auto = auto;
		}
			
			@Override
			protected String doInBackground(String... params) {
				// Credentials are read from User as doLogin set them; if encoding throws, the raw
				// value is sent.
				String username = user.username;
				String password = user.password;
				try {
					username = URLEncoder.encode(username, "UTF-8");
				}catch (Exception e) { }
				try {
					password = URLEncoder.encode(password, "UTF-8");
				}catch (Exception e) { }
				// Mat khau gui trong noi dung POST, khong nam tren URL
				String form = "U=" + username +"&P="+ password +"&D=" + user.domain;
				String result = Util.httpPost(Constant.USER_LOGIN, form); 
				// Ghi log khong kem mat khau
				Log.i(TAG, Constant.USER_LOGIN + "?U=" + username + "&D=" + user.domain);
				return result;
			}
			@Override
			protected void onPreExecute() {
		    	// A new dialog is made for each task and stored in the activity field that
		    	// onPostExecute dismisses.
		    	dialog = new ProgressDialog(LoginActivity.this);
		    	dialog.setTitle("Đăng nhập");
		    	dialog.setMessage(getResources().getString(R.string.w_waiting));
		    	dialog.setCancelable(true);
		    	dialog.show();
		    }
			@Override
			protected void onPostExecute(String result) {
		    	dialog.dismiss();
		    	Log.i(TAG, result);
		    	
		    	// Get du lieu tu JSON
		    	boolean ok = false;
		    	User user = User.getInstance();
		    	try {
					JSONObject jo  = new JSONObject(result);
					// Sections holds either an ERR:1/2/3 code, each mapped to its own message with
					// ok left false, or a JSON text to parse.
					String Sections = jo.optString("Sections").trim();
					if ("ERR:1".equals(Sections)) {
						Util.showMessage(LoginActivity.this, R.string.msg_err1);
					} else if("ERR:2".equals(Sections)) {
						Util.showMessage(LoginActivity.this, R.string.msg_err2);
					}else if("ERR:3".equals(Sections)) {
						Util.showMessage(LoginActivity.this, R.string.msg_err3);
					}else {
						// The record is nested as JSON text and parsed three times: Sections, then
						// its CAN_BO string, then its Table string. A missing key yields "", the
						// parse throws, and control lands in the catch with the failure message.
						jo = new JSONObject(Sections);
						Sections = jo.optString("CAN_BO");
						jo = new JSONObject(Sections);
						Sections = jo.optString("Table");
						JSONObject objData = new JSONObject(Sections);
						// Flags are true only when the value is exactly 1; absent or other values
						// give false.
						user.isNhantin = objData.optInt("NHAN_TIN", 0) == 1;
						user.isBienTap = objData.optInt("BO_PHAN_BAN_BIEN_TAP", 0) == 1;
						user.isDangTin = objData.optInt("BO_PHAN_DANG_TIN", 0) == 1;
						user.isGuiTin = objData.optInt("BO_PHAN_GUI_TIN", 0) ==1;
						user.isThuKy = objData.optInt("BO_PHAN_THU_KY", 0) == 1;
						user.maDonViChuQuan = objData.optString("MA_DON_VI_CHU_QUAN");
						user.maLoaiDonVi = objData.optString("MA_LOAI_DON_VI");
						user.maDinhDanhCanBo = objData.optString("MA_DINH_DANH_CB");
						user.ngaySinh = objData.optString("NGAY_SINH");
						user.ID = objData.optString("MA_CAN_BO");
						user.maChucVu = objData.optString("MA_CHUC_VU");
						user.isDangVien = objData.optInt("DANG_VIEN", 0) == 1;
						user.isDoanVien = objData.optInt("DOAN_VIEN", 0) == 1;
						user.maDonVi= objData.optString("MA_DON_VI");
						user.hoTen = objData.optString("HO_TEN");
						user.stt = objData.optString("STT");
						user.isLanhDao = objData.optInt("LANH_DAO", 0) == 1;
						user.maTo = objData.optString("MA_TO");
						user.gioiTinh = objData.optString("GIOI_TINH");
						user.name = objData.optString("TEN");
						user.maPhapChe = objData.optString("PHAP_CHE");
						user.maTrangThai = objData.optString("TRANG_THAI");
						user.taiKhoan = objData.optString("TAI_KHOAN");
						user.maTonGiao = objData.optString("MA_TON_GIAO");
						user.maTrinhDo = objData.optString("MA_TRINH_DO");
						user.isVanThu = objData.optInt("VAN_THU",0)==1;
						
						// Derived from the domain doLogin set, not from the response.
						user.isHaGiang = "office-b.example".equals(user.domain);
						user.lichCongTac = objData.optInt("LICH_CONG_TAC", 0);
						
						// Luu thong tin dang nhap
						user.saveLogin(getBaseContext(), checkBoxRememberPassword.isChecked());
						user.save(LoginActivity.this.getBaseContext());
						// Dang ky nhan tin
						if (checkPlayServices()){
							new RegGCMTask().execute();
						}
						
						ok = true;
					}
				} catch (Exception e) {
					// Any parse error, including a non-JSON reply, shows the generic failure and
					// leaves ok false.
					Log.e(TAG, "login: " + e.toString());
					Log.e(TAG, "login: "+ result);
					Util.showMessage(LoginActivity.this, R.string.msg_login_failed);
				}
		    	
		    	// Vao trang chinh neu dang nhap ok
		    	if(ok) {
		    		// Started from the base context with FLAG_ACTIVITY_NEW_TASK. The login screen
		    		// is finished so that Back does not return to it.
		    		Intent myIntent = new Intent(getBaseContext(), MainActivity.class);
					myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(myIntent);
					finish();
		    	}else {
		    		// On any failure, including an automatic login, the form is revealed so the
		    		// user can retry.
		    		LoginActivity.this.findViewById(R.id.layout_login).setVisibility(View.VISIBLE);
		    	}
			}
	}
}
