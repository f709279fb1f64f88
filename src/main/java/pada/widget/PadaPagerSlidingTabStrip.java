/*
 * Builds one TextView tab for each page of the ViewPager's adapter, in a horizontal row, and draws
 * an indicator and an underline beneath it. It listens to the pager itself: scroll events move the
 * indicator and centre the current tab, and selection recolours the text. Each event then goes on
 * to an optional delegate. Tabs are built only in setViewPager, so the pager needs its adapter
 * first, and later changes to the pages show only after another setViewPager call.
 */
package pada.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorrerel.gamecenter.R;

/**
 * A row of tabs, one per page title of a ViewPager. The indicator follows the pager as it
 * scrolls, the current tab's text takes the selected colour, and a tap on a tab shows its page.
 */
public class PadaPagerSlidingTabStrip extends HorizontalScrollView {

	private final LinearLayout mTabsContainer;
	private final Paint mPaint = new Paint();
	private ViewPager mPager;
	private ViewPager.OnPageChangeListener mDelegatePageListener;
	/**
	 * During a swipe this is the page at the pager's left edge, with mScrollOffset running from 0
	 * to 1 toward the next page. mSelectedPosition changes only when a page is selected, so the
	 * two differ mid-swipe.
	 */
	private int mScrollPosition;
	private float mScrollOffset;
	private int mSelectedPosition;

	private final int mIndicatorColor;
	private final int mUnderlineColor;
	/** 0 lets the indicator fill the strip's height, behind the selected tab's text. */
	private final int mIndicatorHeight;
	private final int mUnderlineHeight;
	private final int mTabPadding;
	private final int mTabBackground;
	private final boolean mShouldExpand;
	private int mTextSize;
	private int mTextColor = 0xFF666666;
	private int mSelectTextColor = 0xFFFFFFFF;

	/**
	 * Each callback updates the strip first, then passes the same arguments to
	 * mDelegatePageListener.
	 */
	private final ViewPager.OnPageChangeListener mPageListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			mScrollPosition = position;
			mScrollOffset = positionOffset;
			scrollToTab(position, positionOffset);
			invalidate();
			if (mDelegatePageListener != null) {
				mDelegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
			}
		}

		@Override
		public void onPageSelected(int position) {
			mSelectedPosition = position;
			// Text colour changes only here, when a page is selected, while the indicator moves
			// continuously in onPageScrolled.
			updateTabStyles();
			if (mDelegatePageListener != null) {
				mDelegatePageListener.onPageSelected(position);
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			if (mDelegatePageListener != null) {
				mDelegatePageListener.onPageScrollStateChanged(state);
			}
		}
	};

	public PadaPagerSlidingTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
		// fillViewport stretches the row to at least the strip's width, so a few expanded tabs
		// still fill it.
		setFillViewport(true);
		// A ViewGroup skips onDraw by default; without this call the indicator and underline would
		// not be drawn.
		setWillNotDraw(false);
		setHorizontalScrollBarEnabled(false);
		mTabsContainer = new LinearLayout(context);
		addView(mTabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		float density = getResources().getDisplayMetrics().density;
		mTextSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics());
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PadaPagerSlidingTabStrip);
		mIndicatorColor = a.getColor(R.styleable.PadaPagerSlidingTabStrip_indicatorColor, 0xFF2BA94A);
		mUnderlineColor = a.getColor(R.styleable.PadaPagerSlidingTabStrip_underlineColor, 0x1A000000);
		mIndicatorHeight = a.getDimensionPixelSize(R.styleable.PadaPagerSlidingTabStrip_indicatorHeight, 0);
		// The defaults are a 2dp underline and 24dp of padding on each side of a tab, scaled by
		// screen density.
		mUnderlineHeight = a.getDimensionPixelSize(R.styleable.PadaPagerSlidingTabStrip_underlineHeight, (int) (2 * density));
		mTabPadding = a.getDimensionPixelSize(R.styleable.PadaPagerSlidingTabStrip_tabPaddingLeftRight, (int) (24 * density));
		mTabBackground = a.getResourceId(R.styleable.PadaPagerSlidingTabStrip_tabBackground, 0);
		mShouldExpand = a.getBoolean(R.styleable.PadaPagerSlidingTabStrip_shouldExpand, true);
		a.recycle();
	}

	public void setViewPager(ViewPager pager) {
		mPager = pager;
		// Removing the listener first stops a second call with the same pager from registering it
		// twice.
		pager.removeOnPageChangeListener(mPageListener);
		pager.addOnPageChangeListener(mPageListener);
		notifyDataSetChanged();
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mDelegatePageListener = listener;
	}

	private void notifyDataSetChanged() {
		mTabsContainer.removeAllViews();
		PagerAdapter adapter = mPager.getAdapter();
		// A pager with no adapter gets no tabs, and onDraw then draws nothing.
		int count = adapter == null ? 0 : adapter.getCount();
		for (int i = 0; i < count; i++) {
			final int position = i;
			TextView tab = new TextView(getContext());
			tab.setText(adapter.getPageTitle(i));
			tab.setGravity(Gravity.CENTER);
			tab.setSingleLine();
			tab.setPadding(mTabPadding, 0, mTabPadding, 0);
			if (mTabBackground != 0) {
				tab.setBackgroundResource(mTabBackground);
			}
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mPager.setCurrentItem(position);
				}
			});
			// Expanded tabs get width 0 and weight 1, so they share the row equally; otherwise
			// each tab is as wide as its text plus padding.
			mTabsContainer.addView(tab, mShouldExpand
					? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f)
					: new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		}
		// Puts the indicator on the pager's current page, with no offset, before any scroll event
		// arrives.
		mSelectedPosition = mPager.getCurrentItem();
		mScrollPosition = mSelectedPosition;
		mScrollOffset = 0;
		updateTabStyles();
	}

	private void updateTabStyles() {
		for (int i = 0; i < mTabsContainer.getChildCount(); i++) {
			TextView tab = (TextView) mTabsContainer.getChildAt(i);
			// Text size is in pixels, so setTextSize takes px; the default is 14sp, converted in
			// the constructor.
			tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
			tab.setTextColor(i == mSelectedPosition ? mSelectTextColor : mTextColor);
		}
		invalidate();
	}

	private void scrollToTab(int position, float offset) {
		View tab = mTabsContainer.getChildAt(position);
		if (tab != null) {
			// Keeps the current tab in the middle of the strip where the row is wider than it.
			scrollTo(tab.getLeft() + (int) (offset * tab.getWidth()) - (getWidth() - tab.getWidth()) / 2, 0);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		View tab = mTabsContainer.getChildAt(mScrollPosition);
		if (tab == null) {
			return;
		}
		int height = getHeight();
		float left = tab.getLeft();
		float right = tab.getRight();
		View next = mTabsContainer.getChildAt(mScrollPosition + 1);
		// Each edge moves the offset's share of the way to the next tab's edge: a tab at 100–200,
		// the next at 200–320 and offset 0.25 give left 125 and right 230.
		if (next != null && mScrollOffset > 0f) {
			left += mScrollOffset * (next.getLeft() - left);
			right += mScrollOffset * (next.getRight() - right);
		}
		mPaint.setColor(mIndicatorColor);
		canvas.drawRect(left, mIndicatorHeight > 0 ? height - mIndicatorHeight : 0, right, height, mPaint);
		mPaint.setColor(mUnderlineColor);
		// Drawn after the indicator, so it covers the indicator's bottom where the two overlap; it
		// spans the whole row of tabs.
		canvas.drawRect(0, height - mUnderlineHeight, mTabsContainer.getWidth(), height, mPaint);
	}

	public void setTextSize(int textSizePx) {
		mTextSize = textSizePx;
		updateTabStyles();
	}

	public void setTextColorResource(int resId) {
		// Takes a colour resource id, not a colour value; until this is called, unselected text
		// stays grey.
		mTextColor = getResources().getColor(resId);
		updateTabStyles();
	}

	/**
	 * Takes a colour resource, as setTextColorResource does: its caller hands it R.color.white.
	 */
	public void setTabSelectTextColor(int resId) {
		mSelectTextColor = getResources().getColor(resId);
		updateTabStyles();
	}
}
