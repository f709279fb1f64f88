/*
 * Plays a three-stage animation that flies a round copy of an icon toward a fixed point near the
 * top-right of the window. startIconAnimation places an overlay ImageView over the icon and starts
 * a short horizontal shake. shakeAnimationListener then starts the bouncing enlarge in scaleBig,
 * whose end starts a combined shrink and parabolic move, and setAnimationListener forwards the end
 * of that set to the caller. The listeners read mDownloadAnimationView, scaleBig and
 * mAnimationEndListener, which each call overwrites, so a call made while another is running
 * changes what the earlier chain uses.
 */
package com.dorrerel.gamecenter.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dorrerel.gamecenter.R;
import com.dorrerel.gamecenter.ui.anim.ParabolaAnimation;

import pada.util.LogUtils;

public class AnimationTool {

	private final Context context;
	private final Resources resources;
	/**
	 * The target of the final move is fixed at construction: the window width minus
	 * manage_icon_right (for example 1080 − 100 = 980), with the manage_icon_top dimension as the
	 * top.
	 */
	private final int destination_left;
	private final int destination_top;
	private ImageView mDownloadAnimationView;
	private ScaleAnimation scaleBig;

	public AnimationTool(Context context) {
		this.context = context;
		this.resources = context.getResources();
		this.destination_left = UITools.getWindowsWidthPixel() - resources.getDimensionPixelSize(R.dimen.manage_icon_right);
		this.destination_top = resources.getDimensionPixelSize(R.dimen.manage_icon_top);
	}

	public interface AnimationEndListener {
		void onAnimationEnd();
	}

	private AnimationEndListener mAnimationEndListener;

	/**
	 * Links stage one to stage two by starting the enlarge on the overlay when the shake ends.
	 */
	private final Animation.AnimationListener shakeAnimationListener = new Animation.AnimationListener() {

		public void onAnimationStart(Animation animation) {
		}

		public void onAnimationRepeat(Animation animation) {
		}

		public void onAnimationEnd(Animation animation) {
			mDownloadAnimationView.startAnimation(scaleBig);
		}
	};

	private final Animation.AnimationListener setAnimationListener = new Animation.AnimationListener() {

		public void onAnimationStart(Animation animation) {
		}

		public void onAnimationRepeat(Animation animation) {
		}

		public void onAnimationEnd(Animation animation) {
			if(mAnimationEndListener!=null){
				mAnimationEndListener.onAnimationEnd();
			}
		}
	};

	/**
	 * Null views make this a no-op, and a drawable that gives no round bitmap returns after the
	 * listener was stored; in both cases the caller's listener is never called. statusBarHeight is
	 * always subtracted, and actionBarHeight only when calincludeActionbar is false.
	 */
	public void startIconAnimation(final ImageView animationView, final ImageView icon, final int icon_size_resid, final int actionBarHeight, final boolean calincludeActionbar, final  int statusBarHeight,final AnimationEndListener animationEndListener) {

		if (animationView != null && icon != null) {

			mAnimationEndListener = animationEndListener;
			mDownloadAnimationView = animationView;
			Bitmap bitmap = ImageUtils.getRoundBitmap(icon.getDrawable());
			if(bitmap==null)
				return;

			animationView.setImageBitmap(bitmap);

			// The cast requires FrameLayout params; the margins put the overlay at the icon's
			// window position minus the given bar heights.
			FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) animationView.getLayoutParams();
			final int[] location = new int[2];
			icon.getLocationInWindow(location);
			LogUtils.e("========= location[1]: "+location[1]);
			if(calincludeActionbar){
				lp.setMargins(location[0], location[1] - statusBarHeight,0, 0);
			}else{
				lp.setMargins(location[0], location[1] - actionBarHeight - statusBarHeight ,0, 0);
			}
			// The overlay is hidden so it shows only while an animation is attached, as a parent
			// still draws a non-visible child with a running animation; no stage fills after, so
			// the overlay vanishes when the last one ends.
			animationView.setVisibility(View.INVISIBLE);
			animationView.setLayoutParams(lp);

			// Half of this is used for both scale pivots, so the enlarge grows about the centre of
			// an icon of this size; for example 96 gives a pivot of 48, 48.
			final int iconSize = resources.getDimensionPixelSize(icon_size_resid);

			// Shifts 3 pixels either way; repeat count 1 plays it twice, 400 ms in all, before the
			// listener fires.
			final TranslateAnimation ta = new TranslateAnimation(-3, 3, 0, 0);
			ta.setInterpolator(context, android.R.anim.anticipate_overshoot_interpolator);
			ta.setRepeatCount(1);
			ta.setDuration(200);
			ta.setFillAfter(false);
			ta.setFillBefore(false);

			// Grows to 1.5 times in 300 ms; the shrink in the next stage starts at 1.5, so the
			// size carries over.
			scaleBig = new ScaleAnimation(1, 1.5f, 1, 1.5f, iconSize / 2, iconSize / 2);
			scaleBig.setDuration(300);
			scaleBig.setInterpolator(context,android.R.anim.bounce_interpolator);
			scaleBig.setFillBefore(false);
			scaleBig.setAnimationListener(new Animation.AnimationListener() {

				public void onAnimationStart(Animation animation) {
				}

				public void onAnimationRepeat(Animation animation) {
				}

				public void onAnimationEnd(Animation animation) {

					animationView.clearAnimation();
					int toY,toX;
					// Horizontal distance to the target, for example 980 − 200 = 780 for an icon
					// at x 200.
					toX = destination_left - location[0];
					if(calincludeActionbar){
						toY = destination_top - location[1] -  statusBarHeight ;
					}else{
						toY = destination_top - location[1] - actionBarHeight- statusBarHeight ;
					}

					AnimationSet set = new AnimationSet(true);
					ScaleAnimation scaleSmall = new ScaleAnimation(1.5f, 0, 1.5f, 0);
					scaleSmall.setDuration(400);
					set.addAnimation(scaleSmall);

					ParabolaAnimation pa = new ParabolaAnimation(0, toX, 0, toY);
					pa.setDuration(400);
					pa.setInterpolator(context,android.R.anim.accelerate_interpolator);
					set.setFillAfter(false);
					set.setFillEnabled(false);
					set.addAnimation(pa);
					animationView.startAnimation(set);

					set.setAnimationListener(setAnimationListener);
				}
			});
			ta.setAnimationListener(shakeAnimationListener);
			animationView.startAnimation(ta);
		}
	}

	/**
	 * Same chain as the other overload, except that tabHeight is also subtracted from the starting
	 * top margin but is not used in the move's offset.
	 */
	public void startIconAnimation(final ImageView animationView, final ImageView icon, final int icon_size_resid, final int actionBarHeight, final boolean calincludeActionbar, final int statusBarHeight,
								   final  int tabHeight,  final AnimationEndListener animationEndListener) {

		if (animationView != null && icon != null) {

			mAnimationEndListener = animationEndListener;
			mDownloadAnimationView = animationView;
			Bitmap bitmap = ImageUtils.getRoundBitmap(icon.getDrawable());
			if(bitmap==null)
				return;

			animationView.setImageBitmap(bitmap);

			FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) animationView.getLayoutParams();
			final int[] location = new int[2];
			icon.getLocationInWindow(location);
			// For example, icon y 500, status bar 50, tab 100 and calincludeActionbar true give a
			// top margin of 350.
			lp.setMargins(location[0], location[1] - (calincludeActionbar ? 0:actionBarHeight) - statusBarHeight - tabHeight,0, 0);
			animationView.setVisibility(View.INVISIBLE);
			animationView.setLayoutParams(lp);

			final int iconSize = resources.getDimensionPixelSize(icon_size_resid);

			final TranslateAnimation ta = new TranslateAnimation(-3, 3, 0, 0);
			ta.setInterpolator(context, android.R.anim.anticipate_overshoot_interpolator);
			ta.setRepeatCount(1);
			ta.setDuration(200);
			ta.setFillAfter(false);
			ta.setFillBefore(false);

			scaleBig = new ScaleAnimation(1, 1.5f, 1, 1.5f, iconSize / 2, iconSize / 2);
			scaleBig.setDuration(300);
			scaleBig.setInterpolator(context,android.R.anim.bounce_interpolator);
			scaleBig.setFillBefore(false);
			scaleBig.setAnimationListener(new Animation.AnimationListener() {

				public void onAnimationStart(Animation animation) {
				}

				public void onAnimationRepeat(Animation animation) {
				}

				public void onAnimationEnd(Animation animation) {

					animationView.clearAnimation();
					int toY,toX;
					toX = destination_left - location[0];
					if(calincludeActionbar){
						toY = destination_top - location[1] - statusBarHeight ;
					}else{
						toY = destination_top - location[1] - actionBarHeight- statusBarHeight ;
					}

					AnimationSet set = new AnimationSet(true);
					ScaleAnimation scaleSmall = new ScaleAnimation(1.5f, 0, 1.5f, 0);
					scaleSmall.setDuration(400);
					set.addAnimation(scaleSmall);

					ParabolaAnimation pa = new ParabolaAnimation(0, toX, 0, toY);
					pa.setDuration(400);
					pa.setInterpolator(context,android.R.anim.accelerate_interpolator);
					set.setFillAfter(false);
					set.setFillEnabled(false);
					set.addAnimation(pa);
					animationView.startAnimation(set);

					set.setAnimationListener(setAnimationListener);
				}
			});
			ta.setAnimationListener(shakeAnimationListener);
			animationView.startAnimation(ta);
		}
	}

}
