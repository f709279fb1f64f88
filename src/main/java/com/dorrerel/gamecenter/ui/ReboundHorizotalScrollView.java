package com.dorrerel.gamecenter.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * A HorizontalScrollView that lets a drag run past either end by up to MAX_OVER_SCROLL_DP and
 * springs back when it is let go.
 */
public class ReboundHorizotalScrollView extends HorizontalScrollView {

	private static final int MAX_OVER_SCROLL_DP = 50;
	private final int mMaxOverScroll;

	public ReboundHorizotalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mMaxOverScroll = (int) (MAX_OVER_SCROLL_DP * getResources().getDisplayMetrics().density);
	}

	@Override
	protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX,
			int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
		return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY,
				isTouchEvent ? mMaxOverScroll : maxOverScrollX, maxOverScrollY, isTouchEvent);
	}
}
