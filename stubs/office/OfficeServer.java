/*
 * A stand-in for the office server that the app calls: a small HTTP server answering the app's
 * .jsp addresses. Its data is held in memory; it is read from office-data.json beside this file
 * at start and on reset(), and what requests change is never written back.
 */
package office;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.sun.net.httpserver.*;
import java.io.*;
import java.net.*;
import java.nio.file.*;
import java.time.*;
import java.time.format.DateTimeFormatter;
import java.time.temporal.*;
import java.util.*;
import java.util.function.Predicate;
import org.json.*;
import vn.sg.vasc.util.Constant;

public class OfficeServer {
	private static final String DIR = "stubs/office/";
	private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("dd/MM/yyyy");
	private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("dd/MM");
	// Staff columns; the ones a record leaves out are filled in on load ("" or 0).
	private static final String[] USER_TEXT = ("MA_CAN_BO TAI_KHOAN MAT_KHAU HO_TEN TEN MA_DON_VI MA_DON_VI_CHU_QUAN"
			+ " MA_LOAI_DON_VI MA_DINH_DANH_CB MA_TO MA_CHUC_VU TEN_CHUC_VU NGAY_SINH STT PHAP_CHE TRANG_THAI MA_TON_GIAO"
			+ " TEN_TON_GIAO MA_TRINH_DO TEN_TRINH_DO MA_DAN_TOC TEN_DAN_TOC DIEN_THOAI DI_DONG EMAIL CMND NGAY_CAP NOI_CAP"
			+ " NOI_SINH DIA_CHI QUE_QUAN NGAY_VAO_DANG NGAY_VAO_NGANH HINH_ANH").split(" ");
	private static final String[] USER_INT = ("GIOI_TINH LANH_DAO VAN_THU NHAN_TIN BO_PHAN_BAN_BIEN_TAP BO_PHAN_DANG_TIN"
			+ " BO_PHAN_GUI_TIN BO_PHAN_THU_KY DANG_VIEN DOAN_VIEN").split(" ");
	private static final String[] PROFILE = ("NOI_SINH DIA_CHI QUE_QUAN DIEN_THOAI DI_DONG EMAIL CMND NGAY_CAP NOI_CAP"
			+ " NGAY_VAO_DANG NGAY_VAO_NGANH MA_DAN_TOC").split(" ");
	private static final String[] DOC = ("MA_CONG_VAN SO_DEN SO_KY_HIEU NGAY_NHAN NGAY_BAN_HANH XUAT_XU NOI_LUU NGUOI_KY"
			+ " SO_BAN TEN_LINH_VUC LOAI_VAN_BAN NGAY_DUYET LANH_DAO_PHE HAN_XU_LY TEN_CAP_DO BUT_PHE TRICH_YEU TEN_FILE").split(" ");
	private static final String[] LICH = { "NGAY", "SANG_ND", "SANG_DD", "SANG_TP", "CHIEU_ND", "CHIEU_DD", "CHIEU_TP" };
	private static final String[] LICH_HEAD = { "Ngày", "Sáng - Nội dung", "Sáng - Địa điểm", "Sáng - Thành phần",
			"Chiều - Nội dung", "Chiều - Địa điểm", "Chiều - Thành phần" };

	private static HttpServer server;
	private static JSONObject data;

	/** Starts the server once per JVM, on the port of Constant.SERVER_DOMAIN, and loads the data. */
	public static synchronized void start() {
		if (server != null)
			return;
		load();
		try {
			HttpServer s = HttpServer.create(new InetSocketAddress("localhost", new URI(Constant.SERVER_DOMAIN).getPort()), 0);
			s.createContext("/", OfficeServer::serve);
			// Started from a daemon thread, so that the server's own thread is a daemon and does not keep the JVM alive.
			Thread t = new Thread(s::start);
			t.setDaemon(true);
			t.start();
			t.join();
			server = s;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Reloads the data file, dropping all changes. */
	public static synchronized void reset() {
		load();
	}

	/** The live data, keyed by domain. */
	public static synchronized JSONObject data() {
		return data;
	}

	private static void load() {
		try {
			data = new JSONObject(new String(Files.readAllBytes(Paths.get(DIR + "office-data.json")), UTF_8));
			for (Iterator<String> it = data.keys(); it.hasNext();) {
				JSONObject dom = data.getJSONObject(it.next());
				for (JSONObject u : select(list(dom, "CAN_BO"), null)) {
					for (String c : USER_TEXT)
						if (!u.has(c))
							u.put(c, c.equals("TRANG_THAI") || c.equals("PHAP_CHE") ? "0" : c.equals("HINH_ANH") ? "photo.png" : "");
					for (String c : USER_INT)
						if (!u.has(c))
							u.put(c, 0);
				}
				for (JSONObject v : select(list(dom, "VAN_BAN_DEN"), null)) {
					for (String c : DOC)
						if (!v.has(c))
							v.put(c, "");
					if (!v.has("TRANG_THAI"))
						v.put("TRANG_THAI", new JSONObject());
				}
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private static synchronized void serve(HttpExchange ex) throws IOException {
		try {
			Map<String, String> q = new HashMap<>();
			// A POST sends its parameters as a form body, a GET in the URL.
			boolean post = ex.getRequestMethod().equals("POST");
			String raw = post ? new String(ex.getRequestBody().readAllBytes(), UTF_8) : ex.getRequestURI().getRawQuery();
			for (String part : raw == null ? new String[0] : raw.split("&")) {
				int i = part.indexOf('=');
				if (!part.isEmpty())
					q.put(decode(i < 0 ? part : part.substring(0, i)), i < 0 ? "" : decode(part.substring(i + 1)));
			}
			String d = get(q, "D"), uid = get(q, "uid"), dv = get(q, "MA_DV");
			JSONObject dom = data.has(d) ? data.getJSONObject(d) : new JSONObject();
			JSONArray staff = list(dom, "CAN_BO"), units = list(dom, "DON_VI");
			Object sec;
			switch (ex.getRequestURI().getPath().substring(1)) {
			case "login.jsp": {
				if (!post) { // the password never comes in a URL
					send(ex, 405, "text/plain", "POST only".getBytes(UTF_8));
					return;
				}
				JSONObject u = find(staff, "TAI_KHOAN", get(q, "U"));
				if (u == null)
					sec = "ERR:1";
				else if (!u.optString("MAT_KHAU").equals(get(q, "P")))
					sec = "ERR:2";
				else if (u.optString("TRANG_THAI").equals("1"))
					sec = "ERR:3";
				else
					sec = tag("CAN_BO", copy(u, "MAT_KHAU").put("LICH_CONG_TAC", dom.optInt("LICH_HTML") == 1 ? 1 : 0));
				break;
			}
			case "user.jsp": {
				JSONObject u = find(staff, "MA_CAN_BO", uid), unit = u == null ? null : find(units, "MA_DON_VI", u.optString("MA_DON_VI"));
				sec = tag("THONG_TIN_CAN_BO", u == null ? new JSONArray()
						: copy(u, "MAT_KHAU").put("TEN_DON_VI", unit == null ? "" : unit.optString("TEN_DON_VI")));
				break;
			}
			case "user_update.jsp": {
				JSONObject u = find(staff, "MA_CAN_BO", uid);
				for (String f : PROFILE)
					if (u != null && q.containsKey(f))
						u.put(f, q.get(f));
				sec = u == null ? "ERR" : "OK";
				break;
			}
			case "getfile.jsp": {
				String name = get(q, "name"), type = get(q, "type");
				JSONObject files = dom.optJSONObject("FILES");
				if (type.equals("image") && name.equals("photo.png"))
					send(ex, 200, "image/png", Files.readAllBytes(Paths.get(DIR + "photo.png")));
				else if (type.equals("file") && files != null && files.has(name))
					send(ex, 200, "application/octet-stream", files.optString(name).getBytes(UTF_8));
				else
					send(ex, 404, "text/plain", "Not found".getBytes(UTF_8));
				return;
			}
			case "gcm.jsp": {
				String action = get(q, "action");
				if (find(staff, "MA_CAN_BO", get(q, "UID")) == null || !(action.equals("register") || action.equals("update"))) {
					sec = "ERR";
					break;
				}
				if (!dom.has("THIET_BI"))
					dom.put("THIET_BI", new JSONObject());
				dom.getJSONObject("THIET_BI").put(get(q, "UID"), get(q, "DID"));
				sec = "Ok";
				break;
			}
			case "vbden_list.jsp": {
				String type = get(q, "type");
				sec = tag("VAN_BAN_DEN", docRows(ex, dom, d, v -> states(v).has(uid) && states(v).optString(uid).equals(type)));
				break;
			}
			case "vbden_search.jsp": {
				String key = get(q, "key").toLowerCase();
				sec = tag("VAN_BAN_DEN", docRows(ex, dom, d, v -> states(v).has(uid) && (v.optString("TRICH_YEU").toLowerCase().contains(key)
						|| v.optString("SO_KY_HIEU").toLowerCase().contains(key))));
				break;
			}
			case "vbden_detail.jsp":
			case "vbden_duyet_detail.jsp": {
				JSONObject v = find(list(dom, "VAN_BAN_DEN"), "MA_CONG_VAN", q.containsKey("ID") ? get(q, "ID") : get(q, "MA_VB"));
				StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><NewDataSet>");
				if (v != null) {
					b.append("<Table>");
					for (String c : DOC)
						b.append('<').append(c).append('>').append(esc(v.optString(c))).append("</").append(c).append('>');
					b.append("<LINK>").append(esc(link(ex, d, v.optString("TEN_FILE")))).append("</LINK></Table>");
				}
				send(ex, 200, "text/xml; charset=utf-8", b.append("</NewDataSet>").toString().getBytes(UTF_8));
				return;
			}
			case "vbden_duyet.jsp": sec = approve(q, dom, uid); break;
			case "vbden_xuly.jsp": sec = process(q, dom, uid); break;
			case "vbden_chuyen_ld.jsp": {
				JSONObject v = find(list(dom, "VAN_BAN_DEN"), "MA_CONG_VAN", get(q, "MA_CV"));
				String to = get(q, "MA_NGUOI_NHAN");
				if (v == null || find(staff, "MA_CAN_BO", to) == null) {
					sec = "ERR";
					break;
				}
				states(v).put(to, 11);
				if (!get(q, "Y_KIEN").isEmpty())
					comment(v, get(q, "Y_KIEN"));
				sec = "OK";
				break;
			}
			case "vbden_lanh_dao.jsp": {
				String top = get(q, "MA_DV_CHU_QUAN");
				sec = tag("LIST_LANH_DAO_KHAC", rows(staff, u -> u.optInt("LANH_DAO") == 1
						&& (u.optString("MA_DON_VI").equals(dv) || u.optString("MA_DON_VI").equals(top)), "MA_CAN_BO", "HO_TEN"));
				break;
			}
			case "tree_can_bo.jsp":
				sec = tag("CAN_BO", rows(staff, u -> u.optString("MA_DON_VI").equals(dv) && !u.optString("MA_CAN_BO").equals(uid), "MA_CAN_BO", "HO_TEN"))
						.put("DON_VI_NGOAI", table(rows(units,
								u -> u.optInt("LIEN_THONG") == 0 && !u.optString("MA_DON_VI").equals(dv), "MA_DON_VI", "TEN_DON_VI")))
						.put("DON_VI_LIEN_THONG", table(rows(units, u -> u.optInt("LIEN_THONG") == 1, "MA_DON_VI", "TEN_DON_VI")));
				break;
			case "tree_luong.jsp": sec = tag("LUONG", rows(list(dom, "LUONG"), is("MA_DON_VI", dv), "MA_LUONG", "TEN_LUONG")); break;
			case "lich_don_vi.jsp": {
				JSONArray out = new JSONArray();
				addUnit(units, dv, out);
				sec = tag("DM_DON_VI", out);
				break;
			}
			case "lich_nam.jsp": {
				int now = LocalDate.now().getYear(), first = now;
				for (JSONObject r : select(list(dom, "LICH"), null))
					if (date(r.optString("NGAY")) != null)
						first = Math.min(first, date(r.optString("NGAY")).getYear());
				JSONArray out = new JSONArray();
				for (int y = first; y <= now + 1; y++)
					out.put(new JSONObject().put("NAM", String.valueOf(y)));
				sec = tag("DM_NAM", out);
				break;
			}
			case "lich_tuan.jsp": {
				int y = num(get(q, "YEAR"));
				JSONArray out = new JSONArray();
				for (int w = 1; y > 0 && w <= weeks(y); w++)
					out.put(new JSONObject().put("value", String.valueOf(w)).put("tuan",
							"Tuần " + w + " (" + monday(y, w).format(DAY) + " - " + monday(y, w).plusDays(6).format(DAY) + ")"));
				sec = tag("DM_TUAN", out);
				break;
			}
			case "lich_ngay.jsp": {
				int y = num(get(q, "YEAR")), w = num(get(q, "WEEK"));
				sec = tag("DM_NGAY", y <= 0 || w <= 0 ? new JSONArray() : new JSONObject()
						.put("NGAYBD", monday(y, w).format(DATE) + " 00:00:00").put("NGAYKT", monday(y, w).plusDays(6).format(DATE) + " 00:00:00"));
				break;
			}
			case "lich_phong.jsp": sec = tag("DM_PHONG_BAN", rows(list(dom, "TO"), is("MA_DON_VI", dv), "MA_TO", "TEN_TO")); break;
			case "lich_can_bo.jsp":
				sec = tag("DM_CAN_BO", rows(staff, is("MA_DON_VI", dv).and(is("MA_TO", get(q, "MA_TO"))), "MA_CAN_BO", "HO_TEN"));
				break;
			case "lich_ct_dv.jsp": sec = tag("LCT_DON_VI", schedule(q, dom, is("MA_DON_VI", dv))); break;
			case "lich_ct_phong.jsp": sec = tag("LCT_PHONG_TO", schedule(q, dom, is("MA_TO", get(q, "MA_TO")))); break;
			case "lich_ct_ca_nhan.jsp": {
				String id = get(q, "UID");
				sec = tag("LCT_CA_NHAN", schedule(q, dom, r -> ids(r.optString("CAN_BO")).contains(id)));
				break;
			}
			case "ttdh.jsp": {
				List<JSONObject> sel = select(list(dom, "TTDH"), is("MA_DON_VI", dv));
				sel.sort(Comparator.comparing((JSONObject r) -> date(r.optString("NGAY_GUI")), Comparator.nullsLast(Comparator.reverseOrder())));
				JSONArray out = new JSONArray();
				for (JSONObject r : sel)
					out.put(pick(r, "TIEU_DE", "NOI_DUNG", "NGAY_GUI"));
				sec = tag("THONG_TIN_DIEU_HANH", out);
				break;
			}
			case "cong_viec.jsp": sec = tag("CONG_VIEC", rows(list(dom, "CONG_VIEC"), is("MA_CAN_BO", uid), "TEN_CONG_VIEC", "HAN_XU_LY")); break;
			case "lich_hop.jsp":
				sec = tag("LICH_HOP", rows(list(dom, "LICH_HOP"), r -> ids(r.optString("THANH_PHAN")).contains(uid), "TEN_CUOC_HOP", "THOI_GIAN", "DIA_DIEM"));
				break;
			case "tin_tuc.jsp": sec = tag("TIN_TUC", rows(list(dom, "TIN_TUC"), null, "TIEU_DE", "TOM_TAT", "NGAY_DANG")); break;
			case "send_sms.jsp": {
				String text = get(q, "ND");
				List<String> numbers = ids(get(q, "SDT"));
				sec = find(staff, "MA_CAN_BO", uid) == null || text.trim().isEmpty() || numbers.isEmpty() ? "ERR" : "OK";
				for (String n : numbers)
					if (!n.matches("\\+?[0-9]{8,12}"))
						sec = "ERR";
				if (sec.equals("OK")) {
					if (!dom.has("TIN_NHAN"))
						dom.put("TIN_NHAN", new JSONArray());
					for (String n : numbers)
						dom.getJSONArray("TIN_NHAN").put(new JSONObject().put("MA_CAN_BO", uid).put("SDT", n).put("NOI_DUNG", text));
				}
				break;
			}
			default:
				send(ex, 404, "text/plain", "Not found".getBytes(UTF_8));
				return;
			}
			send(ex, 200, "application/json; charset=utf-8", new JSONObject().put("Sections", sec).toString().getBytes(UTF_8));
		} catch (Exception e) {
			send(ex, 500, "text/plain", e.toString().getBytes(UTF_8));
		}
	}

	private static JSONArray docRows(HttpExchange ex, JSONObject dom, String d, Predicate<JSONObject> p) throws Exception {
		JSONArray out = rows(list(dom, "VAN_BAN_DEN"), p, "MA_CONG_VAN", "SO_KY_HIEU", "SO_DEN", "TRICH_YEU", "NGAY_NHAN", "TEN_FILE");
		for (int i = 0; i < out.length(); i++)
			out.getJSONObject(i).put("LINK", link(ex, d, out.getJSONObject(i).optString("TEN_FILE")));
		return out;
	}

	private static String link(HttpExchange ex, String d, String file) throws Exception {
		return "http://" + ex.getRequestHeaders().getFirst("Host") + "/getfile.jsp?D=" + d + "&name=" + URLEncoder.encode(file, "UTF-8") + "&type=file";
	}

	private static Object approve(Map<String, String> q, JSONObject dom, String uid) throws Exception {
		JSONObject v = find(list(dom, "VAN_BAN_DEN"), "MA_CONG_VAN", get(q, "MA_VB"));
		if (v == null || !states(v).optString(uid).equals("11"))
			return "ERR";
		v.put("TRANG_THAI", copy(states(v), uid));
		assign(dom, states(v), get(q, "ID_GUI"), get(q, "ID_LUONG"));
		v.put("NGAY_DUYET", LocalDate.now().format(DATE));
		v.put("LANH_DAO_PHE", name(dom, uid));
		if (!get(q, "HAN").isEmpty())
			v.put("HAN_XU_LY", get(q, "HAN"));
		comment(v, name(dom, uid) + ": " + get(q, "ND_YC"));
		String[] from = { "ID_CHUYEN", "ID_LT", "xu_ly_chinh", "noi_luu_ban_chinh" };
		String[] to = { "DON_VI_NHAN", "DON_VI_LIEN_THONG", "XU_LY_CHINH", "NOI_LUU_BAN_CHINH" };
		for (int i = 0; i < from.length; i++)
			if (q.containsKey(from[i]))
				v.put(to[i], q.get(from[i]));
		List<String> names = new ArrayList<>();
		for (String id : ids(get(q, "noi_luu_ban_chinh")))
			names.add(name(dom, id));
		if (!names.isEmpty())
			v.put("NOI_LUU", String.join(", ", names));
		return "OK";
	}

	private static Object process(Map<String, String> q, JSONObject dom, String uid) throws Exception {
		JSONObject v = find(list(dom, "VAN_BAN_DEN"), "MA_CONG_VAN", get(q, "MA_CV"));
		String state = get(q, "TRANG_THAI"), opinion = get(q, "Y_KIEN");
		int next = state.equals("2") ? 14 : state.equals("1") ? 13 : state.equals("0") ? 12 : 0;
		if (v == null || !states(v).has(uid) || next == 0)
			return "ERR";
		states(v).put(uid, next);
		assign(dom, states(v), get(q, "ID_GUI") + ";" + get(q, "ID_CHUYEN"), get(q, "ID_LUONG"));
		if (!opinion.isEmpty())
			comment(v, name(dom, uid) + ": " + opinion);
		if (!v.has("XU_LY"))
			v.put("XU_LY", new JSONArray());
		v.getJSONArray("XU_LY").put(new JSONObject().put("MA_CAN_BO", uid).put("TRANG_THAI", state).put("Y_KIEN", opinion).put("NOI_DUNG", get(q, "CONTENT")));
		return "OK";
	}

	/** State 12 for the staff listed and the members of the flows listed, unless they have a state already. */
	private static void assign(JSONObject dom, JSONObject st, String staff, String flows) throws Exception {
		List<String> all = ids(staff);
		for (String f : ids(flows)) {
			JSONObject flow = find(list(dom, "LUONG"), "MA_LUONG", f);
			if (flow != null)
				all.addAll(ids(flow.optString("CAN_BO")));
		}
		for (String id : all)
			if (!st.has(id))
				st.put(id, 12);
	}

	private static void comment(JSONObject v, String text) throws Exception {
		String old = v.optString("BUT_PHE");
		v.put("BUT_PHE", old.isEmpty() ? text : old + "\n" + text);
	}

	private static JSONObject states(JSONObject v) {
		return v.optJSONObject("TRANG_THAI");
	}

	/** Week 1 is the Monday-to-Sunday week holding 1 January. */
	private static LocalDate monday(int year, int week) {
		return LocalDate.of(year, 1, 1).with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY)).plusWeeks(week - 1);
	}

	private static int weeks(int year) {
		return (int) (ChronoUnit.DAYS.between(monday(year, 1), LocalDate.of(year, 12, 31)) / 7) + 1;
	}

	private static void addUnit(JSONArray units, String id, JSONArray out) throws Exception {
		JSONObject unit = find(units, "MA_DON_VI", id);
		if (unit == null)
			return;
		out.put(pick(unit, "MA_DON_VI", "TEN_DON_VI"));
		for (JSONObject child : select(units, is("MA_DON_VI_CHA", id)))
			if (!child.optString("MA_DON_VI").equals(id))
				addUnit(units, child.optString("MA_DON_VI"), out);
	}

	/** The matching rows of the week asked for, by date; for a domain with LICH_HTML 1, one object holding an HTML table. */
	private static Object schedule(Map<String, String> q, JSONObject dom, Predicate<JSONObject> p) throws Exception {
		int y = num(get(q, "YEAR")), w = num(get(q, "WEEK"));
		List<JSONObject> sel = new ArrayList<>();
		for (JSONObject r : select(list(dom, "LICH"), p)) {
			LocalDate day = date(r.optString("NGAY"));
			if (y > 0 && w > 0 && day != null && !day.isBefore(monday(y, w)) && !day.isAfter(monday(y, w).plusDays(6)))
				sel.add(r);
		}
		sel.sort(Comparator.comparing((JSONObject r) -> date(r.optString("NGAY"))));
		JSONArray out = new JSONArray();
		StringBuilder h = new StringBuilder("<table border=\"1\"><tr>");
		for (String c : LICH_HEAD)
			h.append("<th>").append(c).append("</th>");
		h.append("</tr>");
		for (JSONObject r : sel) {
			out.put(pick(r, LICH));
			h.append("<tr>");
			for (String c : LICH)
				h.append("<td>").append(r.optString(c).isEmpty() ? "&nbsp;" : esc(r.optString(c))).append("</td>");
			h.append("</tr>");
		}
		return dom.optInt("LICH_HTML") == 1 ? new JSONObject().put("HTML", h.append("</table>").toString()) : out;
	}

	private static String get(Map<String, String> q, String key) {
		return q.containsKey(key) ? q.get(key) : "";
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	private static int num(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	private static LocalDate date(String s) {
		try {
			return LocalDate.parse(s.trim(), DATE);
		} catch (Exception e) {
			return null;
		}
	}

	private static List<String> ids(String s) {
		List<String> out = new ArrayList<>();
		for (String id : s.split("[;,]"))
			if (!id.trim().isEmpty())
				out.add(id.trim());
		return out;
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static JSONArray list(JSONObject o, String key) {
		JSONArray a = o.optJSONArray(key);
		return a == null ? new JSONArray() : a;
	}

	private static Predicate<JSONObject> is(String key, String value) {
		return r -> r.optString(key).equals(value);
	}

	private static List<JSONObject> select(JSONArray a, Predicate<JSONObject> p) {
		List<JSONObject> out = new ArrayList<>();
		for (int i = 0; i < a.length(); i++)
			if (a.optJSONObject(i) != null && (p == null || p.test(a.optJSONObject(i))))
				out.add(a.optJSONObject(i));
		return out;
	}

	private static JSONObject find(JSONArray a, String key, String value) {
		List<JSONObject> found = select(a, is(key, value));
		return found.isEmpty() ? null : found.get(0);
	}

	private static String name(JSONObject dom, String id) {
		JSONObject u = find(list(dom, "CAN_BO"), "MA_CAN_BO", id);
		return u == null ? id : u.optString("HO_TEN");
	}

	private static JSONArray rows(JSONArray a, Predicate<JSONObject> p, String... cols) throws Exception {
		JSONArray out = new JSONArray();
		for (JSONObject r : select(a, p))
			out.put(pick(r, cols));
		return out;
	}

	private static JSONObject pick(JSONObject r, String... cols) throws Exception {
		JSONObject o = new JSONObject();
		for (String c : cols)
			o.put(c, r.has(c) ? r.get(c) : "");
		return o;
	}

	private static JSONObject copy(JSONObject o, String skip) throws Exception {
		JSONObject c = new JSONObject();
		for (Iterator<String> it = o.keys(); it.hasNext();) {
			String k = it.next();
			if (!k.equals(skip))
				c.put(k, o.get(k));
		}
		return c;
	}

	private static JSONObject tag(String name, Object rows) throws Exception {
		return new JSONObject().put(name, table(rows));
	}

	/** {"Table": rows}; a single row comes as its object, not as an array of one. */
	private static JSONObject table(Object rows) throws Exception {
		if (rows instanceof JSONArray && ((JSONArray) rows).length() == 1)
			rows = ((JSONArray) rows).get(0);
		return new JSONObject().put("Table", rows);
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(body);
		}
	}
}
