/*
 * Draws a horizontal progress bar: the background drawable fills the whole view, and the cover
 * drawable is stretched to the same size but clipped to the done fraction. While driven, a stripe
 * slides along the done part, moved a little on each frame. Each setter only stores its value and
 * invalidates, so all drawing happens in onDraw. The animation keeps itself going by posting
 * another redraw from onDraw.
 */
package pada.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

/**
 * A horizontal bar: the background drawable across the whole width and the cover drawable over
 * the done part. While driven, a light stripe runs along the done part to show the download moves.
 */
public class PadaProgressBar extends View {

	/**
	 * Step per frame in dp, turned into pixels in onDraw. At hdpi (density 1.5) that is (int) 4.5
	 * = 4 px.
	 */
	private static final int DRIVE_STEP_DP = 3;
	private Drawable mBackground;
	private Drawable mCover;
	private int mProgress;
	private boolean mDriving;
	/**
	 * Right edge of the stripe in pixels, kept between frames and wrapped so that it stays within
	 * done + stripe.
	 */
	private int mDriveX;
	private final Paint mStripePaint = new Paint();

	public PadaProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		mStripePaint.setColor(0x66FFFFFF);
	}

	public void setBackgroud(int drawableRes) {
		mBackground = getResources().getDrawable(drawableRes);
		invalidate();
	}

	public void setCoverDraw(int drawableRes) {
		mCover = getResources().getDrawable(drawableRes);
		invalidate();
	}

	public void setProgress(int percent) {
		mProgress = Math.max(0, Math.min(100, percent));
		invalidate();
	}

	public void startDrive() {
		mDriving = true;
		invalidate();
	}

	public void stopDrive() {
		mDriving = false;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int width = getWidth();
		int height = getHeight();
		if (mBackground != null) {
			mBackground.setBounds(0, 0, width, height);
			mBackground.draw(canvas);
		}
		// Multiplying before dividing keeps integer precision: width 300 and progress 45 give
		// 13500 / 100 = 135 px.
		int done = width * mProgress / 100;
		canvas.save();
		canvas.clipRect(0, 0, done, height);
		if (mCover != null) {
			mCover.setBounds(0, 0, width, height);
			mCover.draw(canvas);
		}
		if (mDriving && done > 0) {
			int stripe = height * 2;
			// For example, with height 20 the stripe is 40 px wide, and with done 135 the position
			// cycles through 0..174. The stripe enters from the left and leaves past the clipped
			// edge before it restarts.
			mDriveX = (mDriveX + (int) (DRIVE_STEP_DP * getResources().getDisplayMetrics().density)) % (done + stripe);
			canvas.drawRect(mDriveX - stripe, 0, mDriveX, height, mStripePaint);
			// The animation stops once driving is off or nothing is done, because no further
			// redraw is scheduled then.
			postInvalidateDelayed(30);
		}
		canvas.restore();
	}
}
