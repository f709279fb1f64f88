package com.dorrerel.gamecenter.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 首页底部的广告图和专题入口. The layout sizes it; the image loader fills it.
 */
public class BottomAdvImageView extends ImageView {

    public BottomAdvImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
