/*
 * Gives activities a swipe-right-to-go-back gesture: onCreate builds a GestureDetector whose fling
 * handler calls onBackPressed, and onTouchEvent feeds each touch into it.
 */
package com.dorrerel.gamecenter.activity;

import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;

public class BaseSlideOutActivity extends BaseActivity {

    protected GestureDetector mGestureDetector;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mGestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Flings slower than 50 pixels per second sideways are consumed without action.
                if (Math.abs(velocityX) < 50) {
                    return true;
                }
                if (e1 == null || e2 == null) {
                    return false;
                }

                // Back needs a rightward move of more than 100 px, e.g. x 20 to 180 gives 160;
                // shorter or leftward moves go to the default handler.
                if (e2.getRawX() - e1.getRawX() > 100) {
                    onBackPressed();
                } else {
                    return super.onFling(e1, e2, velocityX, velocityY);
                }
                return true;
            }

        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mGestureDetector != null) {
            return mGestureDetector.onTouchEvent(event);
        }
        return false;
    }
}
