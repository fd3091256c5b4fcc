/*
 * Loads and shows the entries for one chosen year and week, either as rows in a ListView through
 * LichAdapter or as HTML in a WebView. onCreateView wires the spinners and starts two LoadSpinner
 * tasks, one for the donVi list and one for the year list. Each finished list selects an entry,
 * and selection listeners then load the next list, so the chain runs year, then week, then
 * getLichCongTac. The type mode adds spinnerPhong (PHONG) or spinnerPhong plus spinnerCanBo
 * (CA_NHAN), each filled after the spinner before it. getLichCongTac sets jsonTag, which loadLich
 * later reads to find its section in the response.
 */
package vn.sg.vasc.lichct;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vn.sg.vasc.adapter.LichAdapter;
import vn.sg.vasc.bean.Lich;
import vn.sg.vasc.bean.Status;
import vn.sg.vasc.bean.User;
import vn.sg.vasc.common.LoadCallBack;
import vn.sg.vasc.common.LoadJsonTask;
import vn.sg.vasc.qlvbdh.BaseFragment;
import vn.sg.vasc.qlvbdh.R;
import vn.sg.vasc.util.Constant;
import vn.sg.vasc.util.Progress;
import vn.sg.vasc.util.Util;

public class LichCTListFragment extends BaseFragment {
    private static final String TAG = "LichCTListFragment";
    LichAdapter adapterLich;
    /**
     * These lists are handed to the adapters in onCreateView, so callers change them in place and
     * then call notifyDataSetChanged; replacing a list object would detach it from its spinner or
     * ListView.
     */
    List listLich = new ArrayList<>();
    List listDonVi = new ArrayList<>();
    List listYear = new ArrayList<>();
    List listWeek = new ArrayList<>();
    List listPhong = new ArrayList<>();
    List listCanBo = new ArrayList<>();
    /**
     * Both defaults are overwritten before use: currentYear from the device calendar in
     * onCreateView, and selectedYear by the year listener or the DM_NAM handler.
     */
    int selectedYear = 2016;
    int currentYear = 2016;
    /**
     * Set by getLichCongTac just before its request and read by loadLich to pick the response
     * section, so the request must always be started through that method.
     */
    String jsonTag = "";
    boolean getListTuan = false;
    boolean getListNam = false;
    int type;
    Spinner namSpinner;
    Spinner donViSpinner;
    Spinner tuanSpinner;
    Spinner spinnerPhong;
    Spinner spinnerCanBo;
    private TextView thoiGianText;
    private ListView listview;
    private ArrayAdapter adapterDonVi;
    private ArrayAdapter adapterYear;
    private ArrayAdapter adapterWeek;
    private ArrayAdapter adapterPhong;
    private ArrayAdapter adapterCanBo;
    /**
     * Values for type: DON_VI shows only the donVi, year and week spinners, PHONG adds the
     * spinnerPhong row, and CA_NHAN adds both the spinnerPhong and spinnerCanBo rows.
     */
    public final static int DON_VI = 0;
    public final static int PHONG = 1;
    public final static int CA_NHAN = 2;
    private TextView title;
    private WebView myWebView;
    private String strHtml;
    private LinearLayout ln1;
    private LinearLayout ln2;

    /**
     * type is stored only in the field, not in fragment arguments; onSaveInstanceState and
     * onCreateView keep it across recreation.
     */
    public static LichCTListFragment newInstance(int type) {
        LichCTListFragment fragment = new LichCTListFragment();
        fragment.type = type;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_lich_congtac, container, false);
        if (savedInstanceState != null) {
            // A recreated fragment has lost the field value set by newInstance, so it is read back
            // from the bundle written in onSaveInstanceState.
            type = savedInstanceState.getInt("type");
        }
        myWebView = (WebView) v.findViewById(R.id.webview);
        Calendar calender = Calendar.getInstance();
        currentYear = calender.get(Calendar.YEAR);
        title = (TextView) v.findViewById(R.id.lichTitle);
        title.setText("Xem lịch công tác -> Đơn vị");
        thoiGianText = (TextView) v.findViewById(R.id.time_index);
        listview = (ListView) v.findViewById(R.id.listView_lich);
        adapterLich = new LichAdapter(getActivity(), R.layout.item_lich_cong_tac, listLich);
        listview.setAdapter(adapterLich);
        donViSpinner = (Spinner) v.findViewById(R.id.donvi_index);
        adapterDonVi = new ArrayAdapter(getActivity(), R.layout.spinner_item, listDonVi);
        donViSpinner.setAdapter(adapterDonVi);
        namSpinner = (Spinner) v.findViewById(R.id.nam_index);
        adapterYear = new ArrayAdapter(getActivity(), R.layout.spinner_item, listYear);
        namSpinner.setAdapter(adapterYear);
        // Picking a year reloads the week list for that year; the DM_TUAN handler in LoadSpinner
        // then picks a week and may fetch the entries.
        namSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                Status item = (Status) listYear.get(i);
                LoadSpinner loadSpinner = new LoadSpinner();
                loadSpinner.dataTag = "DM_TUAN";
                loadSpinner.nameTag = "tuan";
                loadSpinner.idTag = "value";
                loadSpinner.data = listWeek;
                // adapterWeek is assigned further down in onCreateView; this works only because
                // the listener runs later, after that assignment.
                loadSpinner.adapter = adapterWeek;
                try {
                    // If the year code is not a number, selectedYear keeps its old value, and the
                    // DM_TUAN handler may then pick week 0 instead of the current week.
                    selectedYear = Integer.valueOf(item.ma);
                } catch (Exception e) {

                }
                loadSpinner.execute(Constant.LIST_TUAN.replace("{YEAR}", item.ma).replace("{MA_DINH_DANH}", User.getInstance().domain));
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        tuanSpinner = (Spinner) v.findViewById(R.id.tuan_index);
        adapterWeek = new ArrayAdapter(getActivity(), R.layout.spinner_item, listWeek);
        tuanSpinner.setAdapter(adapterWeek);
        tuanSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The week code comes from the picked row, but the year code is read from
                // namSpinner, so a year must already be selected or the NullPointerException
                // escapes this listener.
                Status item = (Status) listWeek.get(i);
                String tuan = item.ma;
                item = (Status) namSpinner.getSelectedItem();
                String nam = item.ma;
                //Get ngay
                new LoadJsonTask(getActivity(), loadNgay).execute(Constant.NGAY.replace("{YEAR}", nam).replace("{WEEK}", tuan).replace("{MA_DINH_DANH}", User.getInstance().domain));
                //Get lich
                getLichCongTac();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        spinnerPhong = (Spinner) v.findViewById(R.id.phong_index);
        spinnerCanBo = (Spinner) v.findViewById(R.id.can_bo_index);
        // In CA_NHAN mode this block runs too, so a donVi choice always reloads listPhong before
        // any spinnerCanBo load.
        if (type == PHONG || type == CA_NHAN) {
            title.setText("Xem lịch công tác -> Phòng/Tổ");
            v.findViewById(R.id.ln_phong).setVisibility(View.VISIBLE);
            adapterPhong = new ArrayAdapter(getActivity(), R.layout.spinner_item, listPhong);
            spinnerPhong.setAdapter(adapterPhong);
            donViSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    Status item = (Status) listDonVi.get(i);
                    LoadSpinner loadSpinner = new LoadSpinner();
                    loadSpinner.dataTag = "DM_PHONG_BAN";
                    loadSpinner.nameTag = "TEN_TO";
                    loadSpinner.idTag = "MA_TO";
                    loadSpinner.data = listPhong;
                    loadSpinner.adapter = adapterPhong;
                    //Get phong by don vi
                    loadSpinner.execute(Constant.LIST_PHONG_TO_LICH.replace("{MA_DV}", item.ma).replace("{MA_DINH_DANH}", User.getInstance().domain));
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });
        }

        if (type == CA_NHAN) {
            title.setText("Xem lịch công tác -> Cá nhân");
            v.findViewById(R.id.ln_cb).setVisibility(View.VISIBLE);
            adapterCanBo = new ArrayAdapter(getActivity(), R.layout.spinner_item, listCanBo);
            spinnerCanBo.setAdapter(adapterCanBo);
            spinnerPhong.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                    Status item = (Status) listPhong.get(i);
                    String phong = item.ma;
                    item = (Status) donViSpinner.getSelectedItem();
                    String donVi = item.ma;
                    LoadSpinner loadSpinner = new LoadSpinner();
                    loadSpinner.dataTag = "DM_CAN_BO";
                    loadSpinner.nameTag = "HO_TEN";
                    loadSpinner.idTag = "MA_CAN_BO";
                    loadSpinner.data = listCanBo;
                    loadSpinner.adapter = adapterCanBo;
                    // Both the picked spinnerPhong code and the current donVi code go into the
                    // URL; a finished DM_CAN_BO load then calls getLichCongTac.
                    loadSpinner.execute(Constant.LIST_CA_NHAN_LICH.replace("{MA_DV}", donVi).replace("{MA_TO}", phong).replace("{MA_DINH_DANH}", User.getInstance().domain));
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });

            spinnerCanBo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    // Any staff pick fetches the entries at once; in CA_NHAN mode this and the
                    // DM_CAN_BO handler are the only automatic fetches, since the week handler
                    // skips them.
                    getLichCongTac();
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });
        }
        Button btXem = (Button) v.findViewById(R.id.bt_xem_lich);
        btXem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getLichCongTac();
            }
        });
        getListTuan = false;
        getListNam = false;
        LoadSpinner loadSpinner = new LoadSpinner();
        loadSpinner.dataTag = "DM_DON_VI";
        loadSpinner.nameTag = "TEN_DON_VI";
        loadSpinner.idTag = "MA_DON_VI";
        loadSpinner.data = listDonVi;
        loadSpinner.adapter = adapterDonVi;
        //Get Donvi
        loadSpinner.execute(Constant.LIST_DON_VI_LICH.replace("{MA_DV}", User.getInstance().maDonVi).replace("{MA_DINH_DANH}", User.getInstance().domain));
        LoadSpinner loadSpinner1 = new LoadSpinner();
        loadSpinner1.dataTag = "DM_NAM";
        loadSpinner1.nameTag = "NAM";
        loadSpinner1.idTag = "NAM";
        loadSpinner1.data = listYear;
        loadSpinner1.adapter = adapterYear;
        //Get Year and the Tuan and ngay
        loadSpinner1.execute(Constant.LIST_NAM.replace("{MA_DINH_DANH}", User.getInstance().domain));
        return v;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("type", type);
    }

    /**
     * Keeps only the text before the first space of NGAYBD and NGAYKT, so "2016-01-04 00:00:00"
     * and "2016-01-10 00:00:00" show as "2016-01-04 - 2016-01-10"; a missing section is only
     * logged.
     */
    LoadCallBack loadNgay = new LoadCallBack() {
        @Override
        public void success(JSONObject json) {
            try {
                JSONObject jsonData = json.getJSONObject("DM_NGAY").getJSONObject("Table");
                thoiGianText.setText(jsonData.optString("NGAYBD").split(" ")[0] + " - " + jsonData.optString("NGAYKT").split(" ")[0]);
            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }
        }
    };
    LoadCallBack loadLich = new LoadCallBack() {
        @Override
        public void success(JSONObject json) throws JSONException {
            // User.lichCongTac picks the display: 1 means one HTML block in the WebView, any other
            // value means parsed rows in the ListView.
            if (User.getInstance().lichCongTac == 1) {
                listview.setVisibility(View.GONE);
                JSONObject object = json.getJSONObject(jsonTag).getJSONObject("Table");
                strHtml = object.get("HTML").toString();
                // "&amp;" becomes "&" and "&nbsp;" is removed completely, so "A&amp;B&nbsp;C"
                // turns into "A&BC".
                strHtml = strHtml.replaceAll("\\&amp;", "&");
                strHtml = strHtml.replaceAll("\\&nbsp;", "");
                Log.i("Str html", strHtml);
                updateWebview();
            } else {
                // The old rows are cleared first, so a missing section or a parse error leaves an
                // empty list.
                listLich.clear();
                listview.setVisibility(View.VISIBLE);
                myWebView.setVisibility(View.GONE);
                try {
                    Object object = json.optJSONObject(jsonTag).opt("Table");
                    JSONArray jsonArray = new JSONArray();
                    // "Table" may be an array of rows or a single object for a single row; both
                    // are turned into one JSONArray, and any other value gives zero rows.
                    if (object instanceof JSONArray) {
                        jsonArray = (JSONArray) object;
                    } else if (object instanceof JSONObject) {

                        jsonArray.put(object);
                    }
                    int length = jsonArray.length();
                    for (int q = 0; q < length; q++) {
                        JSONObject jsonItem = jsonArray.optJSONObject(q);
                        Lich dataItem = new Lich();
                        dataItem.setDate(jsonItem.optString("NGAY"));
                        dataItem.setContentSang(jsonItem.optString("SANG_ND"));
                        dataItem.setContentChieu(jsonItem.optString("CHIEU_ND"));
                        dataItem.setAddressSang(jsonItem.optString("SANG_DD"));
                        dataItem.setAddressChieu(jsonItem.optString("CHIEU_DD"));
                        dataItem.setComponentSang(jsonItem.optString("SANG_TP"));
                        dataItem.setComponentChieu(jsonItem.optString("CHIEU_TP"));
                        // Each row becomes one Lich with the date and the SANG and CHIEU content,
                        // address and component fields; keys missing from the row become empty
                        // strings through optString.
                        listLich.add(dataItem);
                    }
                } catch (Exception e) {
                    Log.e(TAG, e.toString());
                }
                adapterLich.notifyDataSetChanged();
            }
        }
    };

    /**
     * The HTML is loaded on the UI thread with JavaScript on and an empty base URL.
     */
    private void updateWebview() {
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                myWebView.getSettings().setJavaScriptEnabled(true);
                Log.i("strHtml From UpdateFunc", strHtml);
                myWebView.loadDataWithBaseURL("", strHtml, "text/html", "UTF-8", "");
            }
        });
    }

    private void updateWebview_() {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                myWebView.loadDataWithBaseURL("", strHtml,
                        "text/html", "UTF-8", null);
            }
        }, 10);
    }

    private void getLichCongTac() {
        // A null year or week selection throws on getMa and is caught below, so no request starts
        // until both spinners hold data.
        Status item = (Status) namSpinner.getSelectedItem();
        try {
            String nam = item.getMa();
            item = (Status) tuanSpinner.getSelectedItem();
            String tuan = item.getMa();
            String url = "";
            Log.i(TAG, "type=" + type);

            // Each type reads its own spinner and its own URL template; type values other than
            // DON_VI and PHONG fall to the CA_NHAN branch.
            if (type == DON_VI) {
                jsonTag = "LCT_DON_VI";
                item = (Status) donViSpinner.getSelectedItem();
                if (item != null) {
                    url = Constant.LICH_CT_DV.replace("{MA_DV}", item.ma).replace("{WEEK}", tuan).replace("{YEAR}", nam).replace("{MA_DINH_DANH}", User.getInstance().domain);
                } else {
                    Log.i(TAG, "DonVi-> item null");
                }
            } else if (type == PHONG) {

                jsonTag = "LCT_PHONG_TO";
                item = (Status) spinnerPhong.getSelectedItem();
                if (item != null) {
                    url = Constant.LICH_CT_PHONG.replace("{MA_TO}", item.ma).replace("{WEEK}", tuan).replace("{YEAR}", nam).replace("{MA_DINH_DANH}", User.getInstance().domain);
                } else {
                    Log.i(TAG, "Phong-> item null");
                }
            } else {
                jsonTag = "LCT_CA_NHAN";
                item = (Status) spinnerCanBo.getSelectedItem();
                if (item != null) {
                    url = Constant.LICH_CT_CA_NHAN.replace("{UID}", item.ma).replace("{WEEK}", tuan).replace("{YEAR}", nam).replace("{MA_DINH_DANH}", User.getInstance().domain);
                } else {
                    Log.i(TAG, "CaNhan-> item null");
                }
            }
            // If the chosen spinner had no selection, url stays empty here and is still passed to
            // LoadJsonTask.
            Log.i(TAG, "URL->" + url);
            new LoadJsonTask(getActivity(), loadLich).execute(url);
        } catch (NullPointerException e) {
            Log.d("Error", "Lỗi item NullPointerException");
        }
    }

    /**
     * Callers set adapter, data, dataTag, nameTag and idTag before execute; the fields are read
     * only in onPostExecute, and data must be the list behind adapter.
     */
    class LoadSpinner extends AsyncTask<String, Void, String> {
        ArrayAdapter adapter;
        List data;
        String dataTag;
        String nameTag;
        String idTag;
        Progress progress;

        @Override
        protected void onPreExecute() {
            progress = Progress.show(getActivity());
        }

        @Override
        protected String doInBackground(String... params) {
            Log.i(TAG, "LoadSpinner=" + params[0]);
            // Only the HTTP GET runs off the UI thread; parsing and spinner changes happen in
            // onPostExecute.
            return Util.httpGet(params[0]);
        }

        @Override
        protected void onPostExecute(String s) {
            // The list is cleared before parsing, so a failed request or a missing section leaves
            // the spinner empty rather than stale.
            data.clear();
            try {
                Log.i(TAG, "dataTag=" + dataTag);

                JSONObject jsonObject = new JSONObject(s);
                JSONObject Sections = jsonObject.getJSONObject("Sections");
                JSONObject jsonData = Sections.getJSONObject(dataTag);
                // As in loadLich, one object and an array of objects are both read as rows, and
                // each row gives one item with ma taken from idTag and ten from nameTag.
                Object object = jsonData.get("Table");
                JSONArray jsonArray = new JSONArray();
                if (object instanceof JSONArray) {
                    jsonArray = (JSONArray) object;
                } else if (object instanceof JSONObject) {
                    jsonArray.put(object);
                }
                int length = jsonArray.length();
                for (int q = 0; q < length; q++) {
                    vn.sg.vasc.bean.Status item = new vn.sg.vasc.bean.Status();
                    item.ma = jsonArray.getJSONObject(q).optString(idTag);
                    item.ten = jsonArray.getJSONObject(q).optString(nameTag);
                    data.add(item);
                }
            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }
            adapter.notifyDataSetChanged();
            try {
                if (dataTag.equals("DM_NAM")) {
                    for (int i = 0; i < data.size(); i++) {
                        vn.sg.vasc.bean.Status item = (vn.sg.vasc.bean.Status) data.get(i);
                        // The first year entry equal to the device year is selected; for entries
                        // "2015", "2016", "2017" in 2017, index 2 is chosen. With no match nothing
                        // is selected here, and a non-numeric entry throws, which the outer catch
                        // hides.
                        if (Integer.parseInt(item.ma) == currentYear) {
                            selectedYear = currentYear;
                            namSpinner.setSelection(i);
                            break;
                        }
                    }
                } else if (dataTag.equals("DM_TUAN")) {
                    /** Choose current week */
                    Calendar calender = Calendar.getInstance();
                    // Only the device's own year gets the current week; any other year starts at
                    // index 0.
                    if (selectedYear == currentYear) {
                        int currentWeek = calender.get(Calendar.WEEK_OF_YEAR);
                        // WEEK_OF_YEAR can be 1 in late December, so the week becomes the list
                        // size instead; with 53 entries, 53 becomes index 52.
                        if (currentWeek == 1 && calender.get(Calendar.MONTH) == Calendar.DECEMBER) {
                            // The last days of December: the year's last week, not its first
                            currentWeek = data.size();
                        }
                        Log.i(TAG, "currentWeek=" + currentWeek);
                        // Weeks count from 1 but positions from 0, so week 10 selects index 9; an
                        // index past the list end would make setSelection throw, skipping the rest
                        // of this block.
                        if (currentWeek > 0) {
                            currentWeek = currentWeek - 1;
                        }
                        tuanSpinner.setSelection(currentWeek);
                    } else {
                        tuanSpinner.setSelection(0);
                    }

                    // In CA_NHAN mode the fetch is left to the DM_CAN_BO load, because it needs a
                    // selected staff entry.
                    if (type != CA_NHAN)
                        getLichCongTac();
                } else if (dataTag.equals("DM_CAN_BO")) {
                    // The schedule of the staff member now selected in the new list
                    getLichCongTac();
                } else if (dataTag.equals("DM_PHONG_BAN") && type == CA_NHAN) {
                    // The old staff list is emptied before the new load, so a staff entry from the
                    // previous donVi cannot be used while it runs.
                    listCanBo.clear();
                    adapterCanBo.notifyDataSetChanged();
                    spinnerPhong.setSelection(0);
                    // Reads index 0 directly, so an empty listPhong throws here and the outer
                    // catch skips the DM_CAN_BO load.
                    vn.sg.vasc.bean.Status item = (vn.sg.vasc.bean.Status) listPhong.get(0);
                    String phong = item.ma;
                    item = (vn.sg.vasc.bean.Status) donViSpinner.getSelectedItem();
                    String donVi = item.ma;
                    LoadSpinner loadSpinner = new LoadSpinner();
                    loadSpinner.dataTag = "DM_CAN_BO";
                    loadSpinner.nameTag = "HO_TEN";
                    loadSpinner.idTag = "MA_CAN_BO";
                    loadSpinner.data = listCanBo;
                    loadSpinner.adapter = adapterCanBo;
                    loadSpinner.execute(Constant.LIST_CA_NHAN_LICH.replace("{MA_DV}", donVi).replace("{MA_TO}", phong).replace("{MA_DINH_DANH}", User.getInstance().domain));
                }
            } catch (Exception e) {

            }
            // Runs after both try blocks, so the dialog shown in onPreExecute is dismissed even
            // when parsing or selection fails.
            progress.dismiss();
        }
    }


}
