/*
 * Shows the full record of one incoming document and offers actions on it. onCreateView picks the
 * request URL by type: the general detail endpoint for XULY, or for DUYET the approval-detail
 * endpoint, a different title and two hidden rows. LoadDetail fetches the reply off the main
 * thread, has vanBan parse it and copies each field into its TextView, showing a placeholder for
 * empty ones. The second button opens VBDenDuyetFragment for DUYET. For other types it opens
 * VBDenProcessFragment, or is hidden when user.isVanThu is set. Both fragments get maCongVan under
 * the key "maCV".
 */
package vn.sg.vasc.vanban;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import vn.sg.vasc.bean.User;
import vn.sg.vasc.qlvbdh.BaseFragment;
import vn.sg.vasc.qlvbdh.MainActivity;
import vn.sg.vasc.qlvbdh.R;
import vn.sg.vasc.util.Constant;
import vn.sg.vasc.util.Progress;
import vn.sg.vasc.util.Util;

public class VBDenDetailFragment extends BaseFragment {

	/**
	 * Not set by newInstance: it stays 0 (XULY) unless it is assigned from outside or restored
	 * from the saved state. DUYET (1) switches to the approval view.
	 */
	public int type;
	final String TAG = getClass().getSimpleName();
	int id = 1;
	VanBan vanBan;
	public static final int DUYET = 1;
	public static final int XULY = 0;


	TextView txtTrichYeu, txtSoDen, txtNgayDen, txtSoKyHieu, txtNgayBanHanh, txtCoQuanBanHanh, txtNoiLuu,
			txtNguoiKy, txtSoBan, txtLinhVuc, txtLoai, txtNgayDuyet, txtHanXuLy, txtLanhDaoPhe, txtCapDo, txtButPhe;
	private Button btnDownload;

	/**
	 * vanBan must be set here, because onCreateView reads vanBan.maCongVan straight away.
	 */
	public static VBDenDetailFragment newInstance(VanBan vanBan) {
		VBDenDetailFragment fragment = new VBDenDetailFragment();
		fragment.vanBan = vanBan;
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.fragment_vbden_detail, container, false);
		if (savedInstanceState != null) {
			// Recreated by the system: vanBan and type come back from onSaveInstanceState.
			vanBan = (VanBan) savedInstanceState.getSerializable("vanBan");
			type = savedInstanceState.getInt("type");
		}

		txtTrichYeu = (TextView) v.findViewById(R.id.trich_yeu_index);
		txtSoDen = (TextView) v.findViewById(R.id.so_den_index);
		txtNgayDen = (TextView) v.findViewById(R.id.ngay_den_index);
		txtSoKyHieu = (TextView) v.findViewById(R.id.so_kh_index);
		txtNgayBanHanh = (TextView) v.findViewById(R.id.ngay_ban_hanh_index);
		txtCoQuanBanHanh = (TextView) v.findViewById(R.id.co_quan_bh_index);
		txtNoiLuu = (TextView) v.findViewById(R.id.noi_luu_index);
		txtNguoiKy = (TextView) v.findViewById(R.id.nguoi_ky_index);
		txtSoBan = (TextView) v.findViewById(R.id.so_ban_ph_index);
		txtLinhVuc = (TextView) v.findViewById(R.id.linh_vuc_index);
		txtLoai = (TextView) v.findViewById(R.id.loai_index);
		txtNgayDuyet = (TextView) v.findViewById(R.id.ngay_duyet_index);
		txtHanXuLy = (TextView) v.findViewById(R.id.han_xl_index);
		txtLanhDaoPhe = (TextView) v.findViewById(R.id.lanh_dao_phe_index);
		txtCapDo = (TextView) v.findViewById(R.id.cap_do_index);
		txtButPhe = (TextView) v.findViewById(R.id.butphe_index);

		String maCV = vanBan.maCongVan;

		// Default request for the processing view. When type is DUYET it is replaced by the
		// approval URL, which carries no user ID.
		String link = Constant.VB_DEN_DETAIL.replace("{ID}", maCV).replace("{UID}", User.getInstance().ID).replace("{MA_DINH_DANH}", User.getInstance().domain);
		if (type == DUYET) {
			link = Constant.VB_DEN_DUYET_CHI_TIET.replace("{MA_VB}", maCV)
					.replace("{MA_DINH_DANH}", User.getInstance().domain);
			((TextView) v.findViewById(R.id.VBTitle)).setText("Văn bản đến duyệt -> Chi tiết");
			v.findViewById(R.id.ln14_id).setVisibility(View.GONE);
			v.findViewById(R.id.view1_id).setVisibility(View.GONE);
		}

		LoadDetail getDetail = new LoadDetail();
		getDetail.execute(link);

        btnDownload = (Button) v.findViewById(R.id.bt_xem_id);

        Button btDuyet = (Button) v.findViewById(R.id.bt_duyet_id);

        btnDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
				// Reads vanBan when the button is clicked, not when the view is created, so it
				// sees any fields LoadDetail has filled by then.
				Util.downloadDialog(getActivity(), vanBan.linkCongVan, vanBan.tenCongVan);
            }
        });

		if (type == DUYET) {
			btDuyet.setText("Duyệt");
            btDuyet.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The next fragment receives only the document code, under "maCV".
                    // VBDenDuyetFragment reads it back through getArguments().
                    Bundle data = new Bundle();
                    data.putString("maCV", vanBan.maCongVan);
                    VBDenDuyetFragment mFrag = new VBDenDuyetFragment();
                    mFrag.setArguments(data);
                    MainActivity.addFragment(mFrag);
                }
            });
		} else {
            // For non-approval types the button opens processing, unless the user has isVanThu
            // set, in which case it is hidden.
            if (!User.getInstance().isVanThu) {
                btDuyet.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle data = new Bundle();
                        data.putString("maCV", vanBan.maCongVan);
                        VBDenProcessFragment mFrag = new VBDenProcessFragment();
                        mFrag.setArguments(data);
                        MainActivity.addFragment(mFrag);
                    }
                });
            } else {
                btDuyet.setVisibility(View.GONE);
            }
		}
		return v;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("vanBan", vanBan);
		// type must be saved as well. Otherwise a recreated fragment falls back to 0 and loads the
		// processing view instead of the approval view.
		outState.putInt("type", type);
	}

	class LoadDetail extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			// The dialog is dismissed at the end of onPostExecute, on the success path and the
			// error path alike.
			progress = Progress.show(getActivity());
		}

		@Override
		protected String doInBackground(String... params) {

			return Util.httpGet(params[0]);
		}

		@Override
		protected void onPostExecute(String xml) {

			try {
				// Fills the vanBan fields from the response. If it throws, none of the text views
				// below are updated and the error is shown.
				vanBan.parseVBDenXml(xml);
				String empty = getString(R.string.empty);
				// Each field shows the R.string.empty text when its string is empty. trichYeu is
				// first passed through Util.replateToHtml and rendered as HTML.
				txtTrichYeu.setText(vanBan.trichYeu.length() == 0 ? empty : Html.fromHtml(Util.replateToHtml(vanBan.trichYeu)));
				txtSoDen.setText(vanBan.soDen.length() == 0 ? empty : vanBan.soDen);
				txtNgayDen.setText(vanBan.ngayNhan.length() == 0 ? empty : vanBan.ngayNhan);
				txtSoKyHieu.setText(vanBan.soHieu.length() == 0 ? empty : vanBan.soHieu);
				txtNgayBanHanh.setText(vanBan.ngayBanHanh.length() == 0 ? empty : vanBan.ngayBanHanh);
				txtCoQuanBanHanh.setText(vanBan.xuatXu.length() == 0 ? empty : vanBan.xuatXu);
				txtNoiLuu.setText(vanBan.noiLuu.length() == 0 ? empty : vanBan.noiLuu);
				txtNguoiKy.setText(vanBan.nguoiKy.length() == 0 ? empty : vanBan.nguoiKy);
				txtSoBan.setText(vanBan.soSaoY.length() == 0 ? empty : vanBan.soSaoY);
				txtLinhVuc.setText(vanBan.tenLinhVuc.length() == 0 ? empty : vanBan.tenLinhVuc);
				txtLoai.setText(vanBan.loaiVanBan.length() == 0 ? empty : vanBan.loaiVanBan);
				txtNgayDuyet.setText(vanBan.ngayDuyet.length() == 0 ? empty : vanBan.ngayDuyet);
				txtHanXuLy.setText(vanBan.hanXuLy.length() == 0 ? empty : vanBan.hanXuLy);
				txtLanhDaoPhe.setText(vanBan.lanhDaoPhe.length() == 0 ? empty : vanBan.lanhDaoPhe);
				txtCapDo.setText(vanBan.tenCapDo.length() == 0 ? empty : vanBan.tenCapDo);
				// Unlike the other fields, butPhe has no empty-text fallback, so an empty value
				// leaves the view blank.
				txtButPhe.setText(Html.fromHtml(Util.replateToHtml(vanBan.butPhe)));

			} catch (Exception e) {
				Log.e(TAG, e.toString());
				Util.showMessage(getActivity(), R.string.error);
			}
			// Placed after the try block so the progress dialog closes even when parsing or
			// filling fails.
			progress.dismiss();
		}
	}
}
