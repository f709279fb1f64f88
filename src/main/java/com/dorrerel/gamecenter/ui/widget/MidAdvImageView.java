package com.dorrerel.gamecenter.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 首页中部横向滚动的广告图. The layout sizes it; the image loader fills it.
 */
public class MidAdvImageView extends ImageView {

    public MidAdvImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
