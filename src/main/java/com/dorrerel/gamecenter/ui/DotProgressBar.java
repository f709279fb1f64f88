package com.dorrerel.gamecenter.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * A row of dots that shows which of the pages is current: the dot of the current page takes the
 * selected icon, the others the normal one.
 */
public class DotProgressBar extends LinearLayout {

	private int mSelectedRes;
	private int mNormalRes;
	private int mTotalNum;
	private int mCurProgress;

	public DotProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDotbarIconResource(int selectedRes, int normalRes) {
		mSelectedRes = selectedRes;
		mNormalRes = normalRes;
		refresh();
	}

	public void setTotalNum(int totalNum) {
		mTotalNum = totalNum;
		refresh();
	}

	public void setDotbarNum(int dotNum) {
		removeAllViews();
		int margin = (int) (3 * getResources().getDisplayMetrics().density);
		for (int i = 0; i < dotNum; i++) {
			LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			lp.setMargins(margin, 0, margin, 0);
			addView(new ImageView(getContext()), lp);
		}
		refresh();
	}

	public void setCurProgress(int progress) {
		mCurProgress = progress;
		refresh();
	}

	private void refresh() {
		int dots = getChildCount();
		// With fewer dots than pages, each dot stands for an even share of them.
		int selected = mTotalNum > 0 ? mCurProgress * dots / mTotalNum : mCurProgress;
		for (int i = 0; i < dots; i++) {
			((ImageView) getChildAt(i)).setImageResource(i == selected ? mSelectedRes : mNormalRes);
		}
	}
}
