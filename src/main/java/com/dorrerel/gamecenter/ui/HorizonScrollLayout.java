/*
 * Lays its children side by side, each one layout width wide, and moves between them by scrolling
 * the layout itself. onInterceptTouchEvent and onTouchEvent share the down point, the last x and
 * the dragging flag. A move past the touch slop that is mostly horizontal starts a drag, and on
 * release the page is chosen by fling speed or by the nearest page. snapToScreen animates through
 * the Scroller, which computeScroll advances each frame, and the listener hears of the finger, the
 * scroll position and page changes.
 */
package com.dorrerel.gamecenter.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * Pages laid side by side, each as wide as the layout. A horizontal drag moves them and the
 * release snaps to a page (a fling to the next one); displayNextScreen moves on by one. In circle
 * mode the page after the last is the first, and the one before the first is the last.
 */
public class HorizonScrollLayout extends ViewGroup {

	/**
	 * Measured in pixels per second, since the velocity tracker is computed over 1000 ms.
	 */
	private static final int SNAP_VELOCITY = 600;
	private final Scroller mScroller;
	private final int mTouchSlop;
	private VelocityTracker mVelocityTracker;
	private int mCurScreen;
	private float mDownX;
	private float mDownY;
	private float mLastX;
	private boolean mDragging;
	private boolean mEnableOverScroll = true;
	private boolean mLockAllWhenTouch;
	/** How many times the horizontal move must exceed the vertical one to start a drag. */
	private float mScrollSlop = 1f;
	private boolean mCircle;
	private OnTouchScrollListener mListener;

	public HorizonScrollLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setEnableOverScroll(boolean enable) {
		mEnableOverScroll = enable;
	}

	public void setLockAllWhenTouch(boolean lock) {
		mLockAllWhenTouch = lock;
	}

	public void setScrollSlop(float slop) {
		mScrollSlop = slop;
	}

	public void setCircle(boolean circle) {
		mCircle = circle;
	}

	public void setOnTouchScrollListener(OnTouchScrollListener listener) {
		mListener = listener;
	}

	public int getCurScreen() {
		return mCurScreen;
	}

	public void setDefaultScreem(int screen) {
		mCurScreen = screen;
		// Before the first layout the width is 0, so this scrolls nowhere; onLayout then scrolls
		// to mCurScreen times the real width.
		scrollTo(screen * getWidth(), 0);
	}

	public void displayNextScreen() {
		snapToScreen(mCurScreen + 1);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Each child is forced to exactly the layout's width, so page i starts at i * width.
			child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
			height = Math.max(height, child.getMeasuredHeight());
		}
		// The height is that of the tallest child, resolved against the parent's height
		// constraint.
		setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).layout(i * width, 0, (i + 1) * width, b - t);
		}
		// If children were removed and the current page no longer exists, this falls back to the
		// first page.
		if (mCurScreen >= getChildCount()) {
			mCurScreen = 0;
		}
		// The position is restored only when idle, so a relayout does not cut off a running snap
		// or a drag.
		if (mScroller.isFinished() && !mDragging) {
			scrollTo(mCurScreen * width, 0);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = mLastX = ev.getX();
			mDownY = ev.getY();
			// A finger landing while a snap is still animating counts as a drag at once, so the
			// moving pages are caught rather than passed to a child.
			mDragging = !mScroller.isFinished();
			if (mLockAllWhenTouch) {
				// Stops parents such as a list from taking over the gesture while it is on these
				// pages.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			if (mListener != null) {
				mListener.onScrollStateChanged(1, mCurScreen);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			checkDrag(ev);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// A tap on a page ends here, without a drag.
			if (!mDragging && mListener != null) {
				mListener.onScrollStateChanged(0, mCurScreen);
			}
			break;
		}
		// Returning true takes the rest of the gesture away from the children and sends it to
		// onTouchEvent.
		return mDragging;
	}

	private void checkDrag(MotionEvent ev) {
		float dx = Math.abs(ev.getX() - mDownX);
		// The drag needs a horizontal distance above the touch slop and above mScrollSlop times
		// the vertical one. With mScrollSlop 2, a move 20 px across and 10 down gives 20 > 20,
		// which is false, so no drag starts.
		if (!mDragging && dx > mTouchSlop && dx > Math.abs(ev.getY() - mDownY) * mScrollSlop) {
			mDragging = true;
			// Restarting from the current x keeps the first scroll step from jumping by the slop
			// distance.
			mLastX = ev.getX();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(ev);
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (!mScroller.isFinished()) {
				// Stops a running snap where it is, so the finger picks up the pages at their
				// current position.
				mScroller.abortAnimation();
			}
			// Claiming the down event is what makes the later move and up events arrive here.
			return true;
		case MotionEvent.ACTION_MOVE:
			checkDrag(ev);
			if (mDragging) {
				// Moving the finger left raises the scroll offset, which shows the pages further
				// to the right.
				int x = getScrollX() + (int) (mLastX - ev.getX());
				mLastX = ev.getX();
				if (!mEnableOverScroll) {
					// With over-scroll off, the offset stays between the first page and the start
					// of the last one.
					x = Math.max(0, Math.min(x, (getChildCount() - 1) * getWidth()));
				}
				scrollTo(x, 0);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mVelocityTracker.computeCurrentVelocity(1000);
			float velocity = mVelocityTracker.getXVelocity();
			// At least 1, so the division below cannot be by zero before the first layout.
			int width = Math.max(1, getWidth());
			// A positive velocity means the finger moved right, towards the previous page; a slow
			// release goes to the nearest page instead.
			if (velocity > SNAP_VELOCITY) {
				snapToScreen(mCurScreen - 1);
			} else if (velocity < -SNAP_VELOCITY) {
				snapToScreen(mCurScreen + 1);
			} else {
				// With width 400 and a scroll of 250, 0.625 rounds to page 1.
				snapToScreen(Math.round((float) getScrollX() / width));
			}
			mVelocityTracker.recycle();
			mVelocityTracker = null;
			mDragging = false;
			if (mListener != null) {
				mListener.onScrollStateChanged(0, mCurScreen);
			}
			break;
		}
		return true;
	}

	private void snapToScreen(int screen) {
		int count = getChildCount();
		if (count == 0) {
			return;
		}
		if (mCircle) {
			// Wraps both ways; with 5 pages, -1 becomes (-1 % 5 + 5) % 5 = 4 and 5 becomes 0.
			screen = (screen % count + count) % count;
		} else {
			screen = Math.max(0, Math.min(screen, count - 1));
		}
		int dx = screen * getWidth() - getScrollX();
		// The animation lasts the distance plus 200 ms, capped at 800 ms; a 300 px move takes 500
		// ms.
		mScroller.startScroll(getScrollX(), 0, dx, 0, Math.min(800, Math.abs(dx) + 200));
		invalidate();
		// The page index changes at the start of the animation, and the listener is told only when
		// the page actually differs.
		if (screen != mCurScreen) {
			mCurScreen = screen;
			if (mListener != null) {
				mListener.onScreenChange(screen);
			}
		}
	}

	@Override
	public void computeScroll() {
		// Each frame moves to the Scroller's next x and asks for another frame until the animation
		// ends.
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), 0);
			postInvalidate();
		}
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (mListener != null) {
			// Reports the offset along with the largest offset, which is the start of the last
			// page, so a listener can work out a fraction.
			mListener.onScroll(this, l, (getChildCount() - 1) * getWidth());
		}
	}

	public interface OnTouchScrollListener {
		void onScreenChange(int screen);

		void onScroll(View view, float scrollX, float maxScrollX);

		/** type 1: a finger went down, 0: it was lifted. */
		void onScrollStateChanged(int type, int curScreen);
	}
}
