package vn.sg.vasc.bean;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The signed-in user, one instance for the whole app.
 */
public class User {
	private static final String LOGIN_PREFS = "login";
	private static final String USER_PREFS = "user_infor";
	private static User instance = new User();

	public String username = "", password = "", domain = "", province = "";
	public String ID = "", hoTen = "", name = "", maDonVi = "", maDonViChuQuan = "", maLoaiDonVi = "";
	public String maDinhDanhCanBo = "", ngaySinh = "", maChucVu = "", stt = "", maTo = "", gioiTinh = "";
	public String maPhapChe = "", maTrangThai = "", taiKhoan = "", maTonGiao = "", maTrinhDo = "";
	public boolean isNhantin, isBienTap, isDangTin, isGuiTin, isThuKy, isDangVien, isDoanVien;
	public boolean isLanhDao, isVanThu, isHaGiang;
	public int lichCongTac;

	// Fields a user may change in the profile
	public String noiSinh = "", diaChi = "", queQuan = "", dienThoai = "", diDong = "", email = "";
	public String CMT = "", ngayCapCMT = "", noiCapCMT = "", ngayVaoDang = "", ngayVaoNganh = "", maDanToc = "";

	public static User getInstance() {
		return instance;
	}

	/** Loads the saved username and password. */
	public void getRememberLogin(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(LOGIN_PREFS, Context.MODE_PRIVATE);
		username = prefs.getString("username", "");
		password = prefs.getString("password", "");
	}

	/** Keeps the username, and the password only when remember is set. */
	public void saveLogin(Context context, boolean remember) {
		context.getSharedPreferences(LOGIN_PREFS, Context.MODE_PRIVATE).edit()
				.putString("username", username)
				.putString("password", remember ? password : "")
				.commit();
	}

	/** Keeps the signed-in user's id and domain, which the push registration reads. */
	public void save(Context context) {
		context.getSharedPreferences(USER_PREFS, Context.MODE_PRIVATE).edit()
				.putString("ID", ID)
				.putString("domain", domain)
				.commit();
	}
}
