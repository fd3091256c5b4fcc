/*
 * Lets the user forward an incoming document (vanBan) to a person picked from a list, with an
 * optional opinion text. onCreateView binds a spinner to listPerson through adapterPerson and
 * starts a LoadJsonTask whose callback, loadDanhSachLanhDao, fills that list from the server
 * reply. The button reads the selected Person and the trimmed, URL-encoded opinion, builds the
 * request from Constant.VB_DEN_CHUYEN_LANH_DAO and runs ChuyenAsyncTask, which reports the reply
 * in a toast. vanBan must be set through newInstance or restored from the saved state before the
 * button is pressed, since the URL uses its maCongVan.
 */
package vn.sg.vasc.vanban;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import vn.sg.vasc.bean.Person;
import vn.sg.vasc.bean.User;
import vn.sg.vasc.common.LoadCallBack;
import vn.sg.vasc.common.LoadJsonTask;
import vn.sg.vasc.qlvbdh.BaseFragment;
import vn.sg.vasc.qlvbdh.MainActivity;
import vn.sg.vasc.qlvbdh.R;
import vn.sg.vasc.util.Constant;
import vn.sg.vasc.util.Util;

public class VBChuyenLDFragment extends BaseFragment {

    final String TAG = getClass().getSimpleName();

    VanBan vanBan;

    /**
     * Backing list of the spinner. It is cleared and refilled in place, so adapterPerson keeps
     * working on the same list object.
     */
    List<Person> listPerson = new ArrayList<>();

    ArrayAdapter adapterPerson;

    /**
     * Session user whose domain and unit codes are put into both request URLs.
     */
    User user = User.getInstance();

    /**
     * Use this instead of the constructor. vanBan is kept in a field, and in the saved state when
     * the system recreates the fragment.
     */
    public static VBChuyenLDFragment newInstance(VanBan vanBan) {
        VBChuyenLDFragment fragment = new VBChuyenLDFragment();
        fragment.vanBan = vanBan;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_vb_den_chuyen_ld, container, false);
        if (savedInstanceState != null) {
            vanBan = (VanBan) savedInstanceState.getSerializable("vanBan");
        }

        final Spinner spinner = (Spinner) v.findViewById(R.id.spinner);
        // The adapter is built over listPerson, so rows added later by loadDanhSachLanhDao appear
        // once notifyDataSetChanged is called.
        adapterPerson = new ArrayAdapter<>(getActivity(), R.layout.spinner_item, listPerson);
        adapterPerson.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapterPerson);

        final EditText yKienEdit = (EditText) v.findViewById(R.id.ykien_id);
        Button buttonChuyenLD = (Button) v.findViewById(R.id.button1);
        buttonChuyenLD.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getSelectedItem gives null while the list is empty, for example before the
                // person list has loaded. In that case a message is shown and nothing is sent.
                Person item = (Person) spinner.getSelectedItem();
                if (item == null){
                    Util.showMessage(getActivity(), R.string.msg_chua_chon_lanh_dao);
                } else {
                    String ykien = yKienEdit.getText().toString().trim();
                    try {
                        // Encoding keeps spaces, '&' and Vietnamese letters from breaking the
                        // query. For example "Đồng ý" becomes "%C4%90%E1%BB%93ng+%C3%BD". If
                        // encoding throws, ykien stays the plain trimmed text.
                        ykien = URLEncoder.encode(ykien, "UTF-8");
                    } catch(Exception e) {
                    }
                    // Placeholders are swapped by plain string replace. The person's ID and
                    // vanBan.maCongVan go in as they are, without encoding.
                    String url = Constant.VB_DEN_CHUYEN_LANH_DAO.replace("{DOMAIN}", user.domain).replace("{MA_CV}",
                            vanBan.maCongVan).replace("{MA_NGUOI_NHAN}", item.ID).replace("{Y_KIEN}", ykien);
                    new ChuyenAsyncTask().execute(url);
                }
            }
        });

        // The person list is requested each time the view is created; the reply arrives in
        // loadDanhSachLanhDao.
        new LoadJsonTask(getActivity(), loadDanhSachLanhDao).execute(Constant.VB_DEN_DANH_SACH_LANH_DAO.replace("{DOMAIN}",
                user.domain).replace("{MA_DV}", user.maDonVi).replace("{MA_DV_CHU_QUAN}", user.maDonViChuQuan)
                .replace("{MA_LOAI_DV}", user.maLoaiDonVi));

        return v;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("vanBan", vanBan);
    }

    private class ChuyenAsyncTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {

            // Runs off the main thread; the raw reply string is handed to onPostExecute.
            String result = Util.httpGet(params[0]);
            Log.i(TAG, result);

            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                JSONObject objResult = new JSONObject(result);
                // Success requires "Sections" to equal "OK", in any case. A non-JSON reply or a
                // missing key ends in the catch, which shows the error toast.
                if (objResult.getString("Sections").equalsIgnoreCase("OK")) {
                    Toast.makeText(getActivity().getBaseContext(), getActivity().getApplicationContext().getResources().getString(R.string.send_success), Toast.LENGTH_SHORT).show();
                    MainActivity.popToFragment(VBDenFragment.class);
                } else {
                    Toast.makeText(getActivity().getBaseContext(), getActivity().getApplicationContext().getResources().getString(R.string.send_error), Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                Log.e(TAG, e.toString());
                Toast.makeText(getActivity(), R.string.send_error, Toast.LENGTH_SHORT).show();
            }
        }
    }

    LoadCallBack loadDanhSachLanhDao = new LoadCallBack() {

        @Override
        public void success(JSONObject response) {

            try {
                // The server may send "Table" as an array for several rows or as a single object
                // for one row. Both shapes are turned into a JSONArray; any other type leaves the
                // array empty, so the list ends up empty.
                Object obj = response.getJSONObject("LIST_LANH_DAO_KHAC").get("Table");
                JSONArray objArray = new JSONArray();
                if (obj instanceof JSONArray) {
                    objArray = (JSONArray) obj;
                } else if (obj instanceof JSONObject) {
                    objArray.put(obj);
                }
                int length = objArray.length();
                // The loaded rows replace what listPerson held.
                listPerson.clear();
                for(int i = 0; i < length; i++) {
                    JSONObject objItem = objArray.getJSONObject(i);
                    Person person = new Person();
                    // optString gives "" for a missing key, so a row without MA_CAN_BO or HO_TEN
                    // still becomes a Person.
                    person.ID = objItem.optString("MA_CAN_BO");
                    person.name = objItem.optString("HO_TEN");
                    listPerson.add(person);
                }

                // Needed after the in-place change to listPerson, or the spinner keeps showing the
                // old rows.
                adapterPerson.notifyDataSetChanged();

            } catch (Exception e) {
                // A reply without LIST_LANH_DAO_KHAC or Table, or with a row that is not an
                // object, ends here and is only logged.
                Log.e(TAG, e.toString());
            }

        };
    };
}
