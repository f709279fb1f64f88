package com.dorrerel.gamecenter.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 列表和活动页顶部的广告图. The layout sizes it; the image loader fills it.
 */
public class FirstAdvImageView extends ImageView {

    public FirstAdvImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
