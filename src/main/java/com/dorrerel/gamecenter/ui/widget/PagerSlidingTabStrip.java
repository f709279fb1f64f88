package com.dorrerel.gamecenter.ui.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

import pada.widget.PadaPagerSlidingTabStrip;

/**
 * The tab strip of the detail and management screens: PadaPagerSlidingTabStrip, with the names
 * those screens call and a listener told of each page that becomes current.
 */
public class PagerSlidingTabStrip extends PadaPagerSlidingTabStrip {

	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTabSelectTextColorResource(int resId) {
		setTabSelectTextColor(resId);
	}

	public void setOnPageChangeRefreshMainUIListener(final OnPageChangedRefreshMainUIListener listener) {
		setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				listener.onPageChangedRefreshMainUI(position);
			}
		});
	}

	public interface OnPageChangedRefreshMainUIListener {
		void onPageChangedRefreshMainUI(int position);
	}
}
