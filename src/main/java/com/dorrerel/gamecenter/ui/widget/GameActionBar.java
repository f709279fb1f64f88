/*
 * A LinearLayout subclass with only the XML-inflation constructor and no behaviour of its own.
 */
package com.dorrerel.gamecenter.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class GameActionBar extends LinearLayout {


    public GameActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

}
