/*
 * Clips an ImageView's drawing to a rounded rectangle: the clip path is rebuilt whenever the size
 * changes and applied around each draw.
 */
package com.dorrerel.gamecenter.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆角图标: an ImageView whose corners are cut round, the radius a fifth of its shorter side.
 */
public class RoundCornerImageView extends ImageView {

    private final Path mClipPath = new Path();

    public RoundCornerImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A 100 by 60 view gives a radius of 60 / 5 = 12.
        float radius = Math.min(w, h) / 5f;
        mClipPath.reset();
        mClipPath.addRoundRect(new RectF(0, 0, w, h), radius, radius, Path.Direction.CW);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Saving and restoring keeps the clip from reaching whatever is drawn on this canvas after
        // the image.
        canvas.save();
        canvas.clipPath(mClipPath);
        super.onDraw(canvas);
        canvas.restore();
    }
}
