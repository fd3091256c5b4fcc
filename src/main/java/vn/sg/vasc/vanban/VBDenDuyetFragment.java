/*
 * Collects an approval for an incoming document whose code arrives as the argument "maCV". Two
 * child fragments in a tabbed pager supply the choices: TreeDuyetFragment the recipients and
 * units, TreeDuyetLuongFragment a flow. On the button, their selections plus the URL-encoded
 * opinion and deadline fill the placeholders of Constant.VB_DEN_DUYET_PROCESS. When user.isHaGiang
 * is set, the URL and the combined selection go to VBDenHaGiangFragment instead of being sent.
 * Otherwise ChuyenAsyncTask sends the request and reports the result.
 */
package vn.sg.vasc.vanban;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import vn.sg.vasc.bean.User;
import vn.sg.vasc.pager.FragmentViewPager;
import com.astuetz.PagerSlidingTabStrip;
import vn.sg.vasc.pager.TabPagerAdapter;
import vn.sg.vasc.qlvbdh.BaseFragment;
import vn.sg.vasc.qlvbdh.MainActivity;
import vn.sg.vasc.qlvbdh.R;
import vn.sg.vasc.util.Constant;
import vn.sg.vasc.util.Util;

public class VBDenDuyetFragment extends BaseFragment {

    final String TAG = getClass().getSimpleName();

    /**
     * Created in onCreateView and kept here, because the click handler reads the selections from
     * these page instances.
     */
    private TreeDuyetFragment treeDuyetFragment;

    private TreeDuyetLuongFragment treeDuyetLuongFragment;

    private EditText timeEdit;

    private EditText yKienEdit;

    private String maCV;

    private String strDonViNgoai, strDonViLienThong;

    private String strLuong;

    private Button btAccept;

    private String strGui;

    private PagerSlidingTabStrip tabs;

    User user = User.getInstance();

    private String url;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View v =  inflater.inflate(R.layout.fragment_duyet_van_ban_den, container, false);
        removeRestoredPages(savedInstanceState);

        ((TextView) v.findViewById(R.id.VBTitle)).setText("Duyệt văn bản");

        tabs = (PagerSlidingTabStrip) v.findViewById(R.id.tabs);

        timeEdit = (EditText) v.findViewById(R.id.time_xl_index);

        FragmentViewPager pager = (FragmentViewPager) v.findViewById(R.id.pager);

        List<String> tabTitles = new ArrayList<>();
        tabTitles.add("Danh sách cán bộ");
        tabTitles.add("Danh sách luồng");

        treeDuyetFragment = new TreeDuyetFragment();

        treeDuyetLuongFragment = new TreeDuyetLuongFragment();

        List<Fragment> fragments = new ArrayList<>();
        fragments.add(treeDuyetFragment);
        fragments.add(treeDuyetLuongFragment);

        // Uses the child fragment manager, so the pages belong to this fragment. Titles and pages
        // pair by index: 0 is TreeDuyetFragment, 1 is TreeDuyetLuongFragment.
        TabPagerAdapter adapter = new TabPagerAdapter(getChildFragmentManager(), tabTitles, fragments);

        // Converts 4 dp to pixels for the current screen; at density 2.0, for example, this gives
        // 8 px.
        int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());

        pager.setPageMargin(pageMargin);

        tabs.setShouldExpand(true);

        pager.setAdapter(adapter);

        tabs.setViewPager(pager);

        tabs.setIndicatorColor(getResources().getColor(R.color.blue_light));

        tabs.setTextColor(getResources().getColor(R.color.blue_light));

        // Requires arguments that carry "maCV", as the detail screen supplies them. With no
        // arguments, getArguments() is null and this throws.
        maCV = getArguments().getString("maCV");

        yKienEdit = (EditText) v.findViewById(R.id.ykien_id);

        btAccept = (Button) v.findViewById(R.id.bt_duyet_id_vbden);

        if (user.isHaGiang) {
            btAccept.setText(getString(R.string.select));
        }

        btAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                strGui = treeDuyetFragment.getStrIDGui();

                // A null or empty flow becomes "", so {ID_LUONG} is replaced by a string; replace
                // would throw on null.
                if (treeDuyetLuongFragment.getLuong() == null || treeDuyetLuongFragment.getLuong().equals("")) {
                    strLuong = "";
                } else {
                    strLuong = treeDuyetLuongFragment.getLuong();
                }

                strDonViNgoai = treeDuyetFragment.getStrIDGuiNgoai();

                // Index 0 goes to strDonViNgoai ({ID_CHUYEN}) and index 1 to strDonViLienThong
                // ({ID_LT}). The value read from getStrIDGuiNgoai just above is overwritten.
                String[] array = treeDuyetFragment.getStrIDGuiNgoaiLienThong();

                strDonViLienThong = array[1];
                strDonViNgoai = array[0];

                String ykien = yKienEdit.getText().toString().trim();
                String hanXuLy = timeEdit.getText().toString();

                try {
                    ykien = URLEncoder.encode(ykien, "UTF-8");
                    // The deadline text is encoded like the opinion, so "5 ngay" becomes "5+ngay".
                    // If either call throws, the remaining text stays unencoded.
                    hanXuLy = URLEncoder.encode(hanXuLy, "UTF-8");
                    Log.d("hanXuLy", hanXuLy);
                } catch (Exception e) {
                }

                // user.ID, maCV and the ID strings from the trees go in without encoding.
                url = Constant.VB_DEN_DUYET_PROCESS.replace("{UID}", user.ID).replace("{MA_VB}", maCV)
                        .replace("{ND_YC}", ykien).replace("{HAN}", hanXuLy)
                        .replace("{ID_GUI}", strGui).replace("{ID_LUONG}", strLuong)
                        .replace("{ID_CHUYEN}", strDonViNgoai).replace("{ID_LT}", strDonViLienThong)
                        .replace("{MA_DINH_DANH}", user.domain);
                Log.i(TAG, url);

                Log.i(TAG, "time=" + timeEdit.getText() + "y kien=" + yKienEdit.getText() + "id="
                        + user.ID + "macv=" + maCV + "strGui =" + strGui + "luong=" + strLuong
                        + "dvngoai=" + strDonViNgoai + "lienThong=" + strDonViLienThong);

                if (user.isHaGiang) {
                    // Joins the selections of both tabs into one list for the next screen.
                    List selected = treeDuyetFragment.getSelected();
                    selected.addAll(treeDuyetLuongFragment.getSelected());
                    // In this mode nothing is sent from here; the finished url is handed to
                    // VBDenHaGiangFragment together with the selection.
                    VBDenHaGiangFragment haGiangFragment = VBDenHaGiangFragment.newInstance(selected, url);
                    MainActivity.addFragment(haGiangFragment);
                } else {
                    new ChuyenAsyncTask().execute(url);
                }

            }
        });

        return v;
    }

    private class ChuyenAsyncTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {

            // Runs off the main thread; the raw reply goes to onPostExecute.
            String result = Util.httpGet(params[0]);
            Log.i(TAG, result);

            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                JSONObject objResult = new JSONObject(result);
                // Same success rule as in VBChuyenLDFragment. On success the back stack pops to
                // VBDenFragment; any failure shows the error toast.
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
}
