/*
 * Holds an incoming document's columns as strings that start out empty. fromJson and parseVBDenXml
 * both pass column-name and value pairs to set(), which copies known columns into fields and
 * ignores the rest. A field whose column never arrives keeps "".
 */
package vn.sg.vasc.vanban;

import android.util.Xml;

import java.io.Serializable;
import java.io.StringReader;
import java.util.Iterator;

import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

/**
 * An incoming document, filled from a list row or from the detail XML.
 */
public class VanBan implements Serializable {
	public String maCongVan = "", linkCongVan = "", tenCongVan = "", trichYeu = "", soDen = "", ngayNhan = "";
	public String soHieu = "", ngayBanHanh = "", xuatXu = "", noiLuu = "", nguoiKy = "", soSaoY = "";
	public String tenLinhVuc = "", loaiVanBan = "", ngayDuyet = "", hanXuLy = "", tenCapDo = "", butPhe = "";
	public String lanhDaoPhe = "";

	/** A document from a list row's columns. */
	public static VanBan fromJson(JSONObject row) {
		VanBan vanBan = new VanBan();
		// Every key of the row goes through set(). Columns that set() does not know are dropped.
		for (Iterator<String> keys = row.keys(); keys.hasNext();) {
			String key = keys.next();
			vanBan.set(key, row.optString(key));
		}
		return vanBan;
	}

	/**
	 * Fills the fields from the detail XML: one element per column inside
	 * NewDataSet/Table.
	 */
	public void parseVBDenXml(String xml) throws Exception {
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(new StringReader(xml));
		// depth counts open elements: the root is 1, Table is 2 and each column element is 3.
		int depth = 0;
		for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
			// At depth 3, nextText() reads the column's text and stops on its end tag, so the loop
			// never sees that END_TAG. depth is lowered right after instead. For
			// <NewDataSet><Table><SO_DEN>12</SO_DEN>, depth goes 1, 2, 3, set("SO_DEN", "12")
			// runs, and depth returns to 2.
			if (event == XmlPullParser.START_TAG && ++depth == 3) {
				set(parser.getName(), parser.nextText());
				depth--;
			} else if (event == XmlPullParser.END_TAG) {
				depth--;
			}
		}
	}

	private void set(String column, String value) {
		// An unknown column changes nothing. A column that repeats keeps the last value.
		switch (column) {
		case "MA_CONG_VAN": maCongVan = value; break;
		case "LINK": linkCongVan = value; break;
		case "TEN_FILE": tenCongVan = value; break;
		case "TRICH_YEU": trichYeu = value; break;
		case "SO_DEN": soDen = value; break;
		case "NGAY_NHAN": ngayNhan = value; break;
		case "SO_KY_HIEU": soHieu = value; break;
		case "NGAY_BAN_HANH": ngayBanHanh = value; break;
		case "XUAT_XU": xuatXu = value; break;
		case "NOI_LUU": noiLuu = value; break;
		case "NGUOI_KY": nguoiKy = value; break;
		case "SO_BAN": soSaoY = value; break;
		case "TEN_LINH_VUC": tenLinhVuc = value; break;
		case "LOAI_VAN_BAN": loaiVanBan = value; break;
		case "NGAY_DUYET": ngayDuyet = value; break;
		case "LANH_DAO_PHE": lanhDaoPhe = value; break;
		case "HAN_XU_LY": hanXuLy = value; break;
		case "TEN_CAP_DO": tenCapDo = value; break;
		case "BUT_PHE": butPhe = value; break;
		}
	}
}
