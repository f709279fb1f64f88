package com.dorrerel.gamecenter.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 专题图. The layout sizes it; the image loader fills it.
 */
public class SubjectImageView extends ImageView {

    public SubjectImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
