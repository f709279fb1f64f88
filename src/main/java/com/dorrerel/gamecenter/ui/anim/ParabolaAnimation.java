package com.dorrerel.gamecenter.ui.anim;

import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Moves a view along a parabola: evenly in x, and in y with the square of the time, so that the
 * path bends towards its end point.
 */
public class ParabolaAnimation extends Animation {

	private final float mFromX;
	private final float mToX;
	private final float mFromY;
	private final float mToY;

	public ParabolaAnimation(float fromX, float toX, float fromY, float toY) {
		mFromX = fromX;
		mToX = toX;
		mFromY = fromY;
		mToY = toY;
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		t.getMatrix().setTranslate(mFromX + (mToX - mFromX) * interpolatedTime,
				mFromY + (mToY - mFromY) * interpolatedTime * interpolatedTime);
	}
}
