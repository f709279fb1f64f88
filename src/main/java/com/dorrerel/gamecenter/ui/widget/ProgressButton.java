package com.dorrerel.gamecenter.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The download button of list rows and the detail header: BottomProgressButton's look for each
 * task state and its percentage while loading. The screens set their own click listener.
 */
public class ProgressButton extends BottomProgressButton {

    public ProgressButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
