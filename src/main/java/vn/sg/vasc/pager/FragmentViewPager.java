package vn.sg.vasc.pager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The ViewPager that holds a screen's tab fragments.
 */
public class FragmentViewPager extends ViewPager {

	public FragmentViewPager(Context context) {
		super(context);
	}

	public FragmentViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
