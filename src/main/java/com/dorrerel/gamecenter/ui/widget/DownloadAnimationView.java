package com.dorrerel.gamecenter.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * A place in the download list row; the list only looks it up.
 */
public class DownloadAnimationView extends View {

    public DownloadAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
