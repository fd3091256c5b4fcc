/*
 * Serves a pager's pages from two parallel lists, the fragment and the title at one position
 * belonging together. The page count comes from the fragments list alone, so titles must hold at
 * least as many entries or getPageTitle throws an index error.
 */
package vn.sg.vasc.pager;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pairs each tab title with the fragment at the same position.
 */
public class TabPagerAdapter extends FragmentPagerAdapter {
	private List<String> titles;
	private List<Fragment> fragments;

	public TabPagerAdapter(FragmentManager fm, List<String> titles, List<Fragment> fragments) {
		super(fm);
		this.titles = titles;
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return titles.get(position);
	}
}
