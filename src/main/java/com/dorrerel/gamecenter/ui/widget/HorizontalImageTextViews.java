package com.dorrerel.gamecenter.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

/**
 * A row of labels, each an icon with a word after it (应用详情的安全、无广告等标签).
 */
public class HorizontalImageTextViews extends LinearLayout {

    public HorizontalImageTextViews(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    /**
     * Replaces the labels. Each map holds "imageUrl", the icon's drawable id (an Integer), and
     * "name", the word.
     */
    public void setItemDatas(List<Map> datas) {
        removeAllViews();
        int padding = (int) (getResources().getDisplayMetrics().density * 4);
        for (Map data : datas) {
            TextView item = new TextView(getContext());
            item.setGravity(Gravity.CENTER_VERTICAL);
            item.setCompoundDrawablesWithIntrinsicBounds((Integer) data.get("imageUrl"), 0, 0, 0);
            item.setCompoundDrawablePadding(padding);
            item.setPadding(0, 0, padding * 2, 0);
            item.setText((String) data.get("name"));
            addView(item);
        }
    }
}
