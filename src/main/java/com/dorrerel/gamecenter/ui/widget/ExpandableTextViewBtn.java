/*
 * A vertical layout that pairs an ExpandableTextView with a divider line and a full-width button
 * that expands or collapses the text. The constructor passes its attributes to the inner text view
 * and starts it trimmed, then adds the divider and the button. refreshBtnText keeps the button in
 * step with the text. It hides the button when the text cannot be trimmed, and otherwise labels it
 * with the expand or collapse string for the current trim state. It runs after setText, after each
 * click and whenever the text view reports a trim change.
 */
package com.dorrerel.gamecenter.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.dorrerel.gamecenter.R;
import com.dorrerel.gamecenter.utils.UITools;

public class ExpandableTextViewBtn extends LinearLayout {

    private ExpandableTextView mExpandTextView;
    private Button mBtn;
    private String EXPAND_LABLE = "展开全文";
    private String ENCLOSE_LABLE = "收起";
    /**
     * Starts true so the text opens collapsed; after that it only mirrors what the trim listener
     * reports.
     */
    private boolean mTrim = true;

    public ExpandableTextViewBtn(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(LinearLayout.VERTICAL);
        // The same attrs go to the inner text view. Index 0 is the text attribute of the
        // ExpandableTextViewWithBtn styleable, used as the initial text.
        TypedArray attributeset = context.obtainStyledAttributes(attrs, R.styleable.ExpandableTextViewWithBtn);

        mExpandTextView = new ExpandableTextView(getContext(), attrs);

        mExpandTextView.setText(attributeset.getString(0));
        attributeset.recycle();

        // setTrim runs before the listener is attached and before addBtn, so refreshBtnText is
        // never reached while mBtn is still null.
        mExpandTextView.setTrim(mTrim);

        mExpandTextView.setOnTrimListioner(new ExpandableTextView.onTrimListioner() {
            @Override
            public void onTrimChange(boolean isTrim) {
                mTrim = isTrim;
                refreshBtnText();
            }
        });
        this.addView(mExpandTextView);

        addBtn();
    }


    public ExpandableTextViewBtn(Context context) {
        this(context, null);
    }


    public void setText(CharSequence text) {
        mExpandTextView.setText(text);
        refreshBtnText();
    }

    private void addBtn() {

        //添加分割线
        View line = new View(getContext());
        // A divider one pixel high spanning the full width.
        LayoutParams lpLine = new LayoutParams(LayoutParams.MATCH_PARENT, 1);
        lpLine.topMargin = getResources().getDimensionPixelOffset(R.dimen.margin_top_expandable_textview_line);
        line.setBackgroundColor(getResources().getColor(R.color.line_devider));
        addView(line, lpLine);

        //添加按钮
        mBtn = new Button(getContext());
        LinearLayout.LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Removing the background makes the button look like plain green text.
        mBtn.setBackgroundDrawable(null);
        mBtn.setTextSize(UITools.getTextSize(getContext(), R.dimen.textsize_normal_game));
        mBtn.setTextColor(getContext().getResources().getColor(R.color.green_00));
        mBtn.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);

        lp.topMargin = getResources().getDimensionPixelOffset(R.dimen.margin_top_expandable_textview_btn);
        addView(mBtn, lp);
        mBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the trim state on the text view itself, then relabels the button to match.
                mExpandTextView.setTrim(!mExpandTextView.isTrim());
                refreshBtnText();
            }
        });
        // Sets the initial visibility and label now that both views exist.
        refreshBtnText();
    }

    private void refreshBtnText() {
        if (mExpandTextView.isTrimable()) {
            mBtn.setVisibility(View.VISIBLE);
            mBtn.setText(mExpandTextView.isTrim() ? EXPAND_LABLE : ENCLOSE_LABLE);
        } else {
            mBtn.setVisibility(View.GONE);
        }
    }
}
