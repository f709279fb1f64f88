package com.dorrerel.gamecenter.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.dorrerel.gamecenter.R;

/**
 * 界面相关的工具方法
 */
public class UITools {

    /** Two taps closer than this count as one. */
    private static final long FAST_CLICK_INTERVAL = 500;

    private static long sLastClickTime;

    /**
     * The system resources follow the device's configuration, so no context is needed.
     */
    public static boolean isPortrait() {
        return Resources.getSystem().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
    }

    public static int getWindowsWidthPixel() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    /**
     * True when this tap follows the previous accepted one within 500 ms; the caller then drops it.
     */
    public static boolean isFastDoubleClick() {
        long now = System.currentTimeMillis();
        if (now - sLastClickTime >= 0 && now - sLastClickTime < FAST_CLICK_INTERVAL) {
            return true;
        }
        sLastClickTime = now;
        return false;
    }

    /**
     * 新页面从右侧滑入
     */
    public static void slideIn(Activity activity) {
        activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * The drawable with its bounds set to its own size, ready for TextView.setCompoundDrawables.
     */
    public static Drawable getCompoundDrawables(Context context, int drawableRes) {
        Drawable drawable = context.getResources().getDrawable(drawableRes);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        return drawable;
    }

    /**
     * A dimension in sp, as TextView.setTextSize(float) takes it.
     */
    public static float getTextSize(Context context, int dimenRes) {
        Resources res = context.getResources();
        return res.getDimension(dimenRes) / res.getDisplayMetrics().scaledDensity;
    }

    /**
     * 状态栏高度: the top of the window's visible frame, or the system's status bar dimension
     * before the window is laid out.
     */
    public static int getSystemTitleBarHeight(Activity activity) {
        Rect frame = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        if (frame.top > 0) {
            return frame.top;
        }
        int resId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resId > 0 ? activity.getResources().getDimensionPixelSize(resId) : 0;
    }
}
