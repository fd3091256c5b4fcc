/*
 * Keeps every server address as a template built on SERVER_DOMAIN. Callers fill the braces with
 * String.replace, which replaces each occurrence, and must URL-encode free text first; a
 * placeholder left unreplaced goes to the server as literal text. Templates name the same value
 * differently, e.g. {DOMAIN} in the push and leader templates against {MA_DINH_DANH} elsewhere, so
 * a caller must use the exact name in the string.
 */
package vn.sg.vasc.util;

/**
 * Server addresses and keys. Each template's {PLACEHOLDER}s are replaced by its callers.
 */
public class Constant {
	/** The office server; it must end in "/". */
	public static final String SERVER_DOMAIN = "http://localhost:18480/";

	public static final String USER_LOGIN = SERVER_DOMAIN + "login.jsp";
	/**
	 * UserUpdateFragment appends one &COLUMN=value pair per field after this query.
	 */
	public static final String USER_UPDATE = SERVER_DOMAIN + "user_update.jsp?uid={UID}&D={MA_DINH_DANH}";

	// Push notices
	public static final String GCM_PREFER_NAME = "gcm_prefs";
	public static final String SENDER_ID = "qlvbdh";
	public static final String IS_REGISTERED_DEVICE = "isRegisteredDevice";
	public static final String MESSAGE_KEY = "message";
	/**
	 * REGISTER_GCM and UPDATE_GCM differ only in action; both need the device id, the user ID and
	 * the domain.
	 */
	public static final String REGISTER_GCM = SERVER_DOMAIN + "gcm.jsp?action=register&DID={DID}&UID={UID}&D={DOMAIN}";
	public static final String UPDATE_GCM = SERVER_DOMAIN + "gcm.jsp?action=update&DID={DID}&UID={UID}&D={DOMAIN}";

	// Incoming documents
	public static final String VB_DEN_LIST = SERVER_DOMAIN + "vbden_list.jsp?uid={UID}&type={TYPE}&D={MA_DINH_DANH}";
	public static final String VB_DEN_SEARCH = SERVER_DOMAIN + "vbden_search.jsp?uid={UID}&key={KEY}&D={MA_DINH_DANH}";
	public static final String VB_DEN_DETAIL = SERVER_DOMAIN + "vbden_detail.jsp?ID={ID}&uid={UID}&D={MA_DINH_DANH}";
	public static final String VB_DEN_DUYET_CHI_TIET = SERVER_DOMAIN + "vbden_duyet_detail.jsp?MA_VB={MA_VB}&D={MA_DINH_DANH}";
	/**
	 * Nine placeholders across two joined pieces; the second piece starts with & so the joined
	 * query stays well formed.
	 */
	public static final String VB_DEN_DUYET_PROCESS = SERVER_DOMAIN + "vbden_duyet.jsp?uid={UID}&MA_VB={MA_VB}&ND_YC={ND_YC}&HAN={HAN}"
			+ "&ID_GUI={ID_GUI}&ID_LUONG={ID_LUONG}&ID_CHUYEN={ID_CHUYEN}&ID_LT={ID_LT}&D={MA_DINH_DANH}";
	/**
	 * Here the MA_CV parameter is filled from {MA_CONG_VAN}, so replacing {MA_CV} as for
	 * VB_DEN_CHUYEN_LANH_DAO would leave it literal.
	 */
	public static final String VB_DEN_XU_LY_PROCESS = SERVER_DOMAIN + "vbden_xuly.jsp?uid={UID}&MA_CV={MA_CONG_VAN}&TRANG_THAI={TRANG_THAI}"
			+ "&Y_KIEN={Y_KIEN}&ID_GUI={ID_GUI}&ID_CHUYEN={ID_CHUYEN}&ID_LUONG={ID_LUONG}&CONTENT={CONTENT}&D={MA_DINH_DANH}";
	public static final String VB_DEN_CHUYEN_LANH_DAO = SERVER_DOMAIN + "vbden_chuyen_ld.jsp?D={DOMAIN}&MA_CV={MA_CV}&MA_NGUOI_NHAN={MA_NGUOI_NHAN}&Y_KIEN={Y_KIEN}";
	public static final String VB_DEN_DANH_SACH_LANH_DAO = SERVER_DOMAIN + "vbden_lanh_dao.jsp?D={DOMAIN}&MA_DV={MA_DV}&MA_DV_CHU_QUAN={MA_DV_CHU_QUAN}&MA_LOAI_DV={MA_LOAI_DV}";
	public static final String TREE_CAN_BO = SERVER_DOMAIN + "tree_can_bo.jsp?uid={UID}&MA_DV={MA_DV}&D={MA_DINH_DANH}";
	public static final String TREE_LUONG = SERVER_DOMAIN + "tree_luong.jsp?MA_DV={MA_DV}&D={MA_DINH_DANH}";

	// Work schedule
	public static final String LIST_DON_VI_LICH = SERVER_DOMAIN + "lich_don_vi.jsp?MA_DV={MA_DV}&D={MA_DINH_DANH}";
	public static final String LIST_NAM = SERVER_DOMAIN + "lich_nam.jsp?D={MA_DINH_DANH}";
	public static final String LIST_TUAN = SERVER_DOMAIN + "lich_tuan.jsp?YEAR={YEAR}&D={MA_DINH_DANH}";
	/**
	 * Needs both a year and a week, as the LICH_CT templates do.
	 */
	public static final String NGAY = SERVER_DOMAIN + "lich_ngay.jsp?YEAR={YEAR}&WEEK={WEEK}&D={MA_DINH_DANH}";
	public static final String LIST_PHONG_TO_LICH = SERVER_DOMAIN + "lich_phong.jsp?MA_DV={MA_DV}&D={MA_DINH_DANH}";
	public static final String LIST_CA_NHAN_LICH = SERVER_DOMAIN + "lich_can_bo.jsp?MA_DV={MA_DV}&MA_TO={MA_TO}&D={MA_DINH_DANH}";
	/**
	 * LICH_CT_DV, LICH_CT_PHONG and LICH_CT_CA_NHAN pick a week by WEEK and YEAR and differ in
	 * their key: MA_DV, MA_TO or UID.
	 */
	public static final String LICH_CT_DV = SERVER_DOMAIN + "lich_ct_dv.jsp?MA_DV={MA_DV}&WEEK={WEEK}&YEAR={YEAR}&D={MA_DINH_DANH}";
	public static final String LICH_CT_PHONG = SERVER_DOMAIN + "lich_ct_phong.jsp?MA_TO={MA_TO}&WEEK={WEEK}&YEAR={YEAR}&D={MA_DINH_DANH}";
	public static final String LICH_CT_CA_NHAN = SERVER_DOMAIN + "lich_ct_ca_nhan.jsp?UID={UID}&WEEK={WEEK}&YEAR={YEAR}&D={MA_DINH_DANH}";

	// Home menu sections
	public static final String TTDH_LIST = SERVER_DOMAIN + "ttdh.jsp?MA_DV={MA_DV}&D={MA_DINH_DANH}";
	public static final String WORK_LIST = SERVER_DOMAIN + "cong_viec.jsp?uid={UID}&D={MA_DINH_DANH}";
	public static final String MEETING_LIST = SERVER_DOMAIN + "lich_hop.jsp?uid={UID}&D={MA_DINH_DANH}";
	public static final String NEWS_LIST = SERVER_DOMAIN + "tin_tuc.jsp?D={MA_DINH_DANH}";
	/**
	 * SDT and ND are free text; SendSMSFragment encodes them before filling.
	 */
	public static final String SEND_SMS = SERVER_DOMAIN + "send_sms.jsp?uid={UID}&SDT={SDT}&ND={ND}&D={MA_DINH_DANH}";
}
