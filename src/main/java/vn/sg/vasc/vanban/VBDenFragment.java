/*
 * Shows the incoming-document screen: a title, a search button and four tabbed pages, each a
 * VBPagerFragment built with its own number. The page list is kept in a field, so a recreated view
 * reuses the same pages. tabIndex links the two visibility paths: onVisible() saves the current
 * page into it, and onCreateView reapplies it once the view is laid out. onVisible(Object)
 * switches straight to a tab given by index.
 */
package vn.sg.vasc.vanban;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import vn.sg.vasc.pager.FragmentViewPager;
import com.astuetz.PagerSlidingTabStrip;
import vn.sg.vasc.pager.TabPagerAdapter;
import vn.sg.vasc.qlvbdh.BaseFragment;
import vn.sg.vasc.qlvbdh.MainActivity;
import vn.sg.vasc.qlvbdh.R;

public class VBDenFragment extends BaseFragment {

	final String TAG = getClass().getSimpleName();

	private PagerSlidingTabStrip tabs;
	private TabPagerAdapter adapter;
	FragmentViewPager pager;
	private ImageButton btSearch;

	List<Fragment> fragments = new ArrayList<Fragment>();

	public int tabIndex = 0;

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.fragment_vbdi, container, false);
		removeRestoredPages(savedInstanceState);
		TextView title = (TextView) v.findViewById(R.id.VBDiTitle);
		title.setText(getResources().getString(R.string.vb_den));

		btSearch = (ImageButton) v.findViewById(R.id.bt_search_vbdi);
		btSearch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SearchFragment f = new SearchFragment();
				// The search screen is pushed through MainActivity.addFragment rather than this
				// fragment's own manager, so it replaces this screen in the activity's stack.
				f.type = 2;
				MainActivity.addFragment(f);

			}
		});

		tabs = (PagerSlidingTabStrip) v.findViewById(R.id.tabs);
		tabs.setShouldExpand(true);
		pager = (FragmentViewPager) v.findViewById(R.id.pager);
		List<String> tabTitles = new ArrayList<String>();
		tabTitles.add(getString(R.string.vb_cho_duyet));
		tabTitles.add(getString(R.string.vb_chua_xuly));
		tabTitles.add(getString(R.string.vb_dang_xuly));
		tabTitles.add(getString(R.string.vb_da_xuly));

		// Order must match tabTitles, because the adapter pairs each title with the fragment at
		// the same position. Made once: a new view of this fragment keeps the same pages.
		if (fragments.isEmpty()) {
			VBPagerFragment f1 = VBPagerFragment.newInstance(11);
			VBPagerFragment f2 = VBPagerFragment.newInstance(12);
			VBPagerFragment f3 = VBPagerFragment.newInstance(13);
			VBPagerFragment f4 = VBPagerFragment.newInstance(14);

			fragments.add(f1);
			fragments.add(f2);
			fragments.add(f3);
			fragments.add(f4);
		}

		adapter = new TabPagerAdapter(getChildFragmentManager(), tabTitles,
				fragments);
		pager.setAdapter(adapter);

		// Converts 4 dp to pixels for the current screen. At density 2.0 that gives 8 px; the cast
		// drops any fraction.
		final int pageMargin = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 4, getResources()
						.getDisplayMetrics());
		pager.setPageMargin(pageMargin);
		tabs.setViewPager(pager);
		tabs.setIndicatorColor(getResources().getColor(R.color.blue_light));
		tabs.setTextColor(getResources().getColor(R.color.blue_light));

		// The tab is selected in a posted Runnable, which runs on a later main-thread pass after
		// the pager has its adapter and view. tabIndex is read when it runs, not when it is
		// posted.
		v.post(new Runnable() {
			@Override
			public void run() {
				pager.setCurrentItem(tabIndex);
				Log.i(TAG, "tab index-->"+tabIndex);
			}

		});
		return v;
	}

	@Override
	public void onVisible() {

		// Saves the current page so the next onCreateView restores it, then refreshes only the
		// visible page. A page the pager has not added yet loads when it is added.
		tabIndex = pager.getCurrentItem();
		VBPagerFragment f = (VBPagerFragment) fragments.get(tabIndex);
		if (f.isAdded()) {
			f.onVisible();
		}

	}

	@Override
	public void onVisible(Object param) {

		Log.i(TAG, "resume:"+param);
		// Unboxes the parameter, so it must be an Integer: null throws NullPointerException and
		// any other type throws ClassCastException. This local shadows the field, so the saved
		// tabIndex is not updated here.
		int tabIndex = (Integer) param;
		// An index of fragments.size() or more is ignored, e.g. 4 with four pages.
		if (tabIndex < fragments.size()) {
			pager.setCurrentItem(tabIndex);
			VBPagerFragment f = (VBPagerFragment) fragments.get(tabIndex);
			// Unlike onVisible(), this calls the page without checking isAdded().
			f.onVisible();
		}
	}

}
