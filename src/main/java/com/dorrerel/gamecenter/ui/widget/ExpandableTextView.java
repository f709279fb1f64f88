package com.dorrerel.gamecenter.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.dorrerel.gamecenter.R;

/**
 * A text that shows only its first trimLength characters, followed by "…", while trimmed. A tap
 * on the text expands or trims it and tells the listener.
 */
public class ExpandableTextView extends TextView {

    public interface onTrimListioner {
        void onTrimChange(boolean isTrim);
    }

    /** The whole text and its type; TextView's constructor sets them, so they have no initializer. */
    private CharSequence mFullText;
    private BufferType mBufferType;
    private final int mTrimLength;
    private boolean mTrim;
    private onTrimListioner mOnTrimListioner;

    public ExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ExpandableTextView);
        mTrimLength = a.getInt(R.styleable.ExpandableTextView_trimLength,
                getResources().getInteger(R.integer.app_info_detail_textview_trim_lenght));
        a.recycle();
        setTrim(true);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isTrimable()) {
                    setTrim(!mTrim);
                    if (mOnTrimListioner != null) {
                        mOnTrimListioner.onTrimChange(mTrim);
                    }
                }
            }
        });
    }

    /**
     * setText(CharSequence) comes here too: the text is kept whole and shown trimmed or not.
     */
    @Override
    public void setText(CharSequence text, BufferType type) {
        mFullText = text == null ? "" : text;
        mBufferType = type;
        super.setText(getDisplayText(), type);
    }

    private CharSequence getDisplayText() {
        if (mTrim && isTrimable()) {
            return mFullText.subSequence(0, mTrimLength) + "…";
        }
        return mFullText;
    }

    public void setTrim(boolean trim) {
        mTrim = trim;
        super.setText(getDisplayText(), mBufferType);
    }

    public boolean isTrim() {
        return mTrim;
    }

    /**
     * Whether the text is longer than the trim length, so that trimming changes it.
     */
    public boolean isTrimable() {
        return mFullText != null && mFullText.length() > mTrimLength;
    }

    public void setOnTrimListioner(onTrimListioner listener) {
        mOnTrimListioner = listener;
    }
}
