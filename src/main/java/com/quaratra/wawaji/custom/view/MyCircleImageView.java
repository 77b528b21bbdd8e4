/*
 * Draws the image clipped to a centred circle. When bottom text is set, it also draws a coloured
 * band across the lower part with white centred text, clipped to the same circle.
 */
package com.quaratra.wawaji.custom.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形头像，底部有带文字的色条
 */
public class MyCircleImageView extends ImageView {

    private Path mPath = new Path();
    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Defaults to 0, a fully transparent colour, until setBottomBgColor is called.
     */
    private int mBottomBgColor;
    private String mBottomText;

    public MyCircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBottomBgColor(int color) {
        mBottomBgColor = color;
        invalidate();
    }

    public void setBottomText(String text) {
        mBottomText = text;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        mPath.reset();
        // The radius uses the shorter side, so a non-square view still gets a whole circle.
        mPath.addCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
        canvas.save();
        // Clipping before super.onDraw cuts both the image and the band to the circle; the restore
        // at the end undoes it.
        canvas.clipPath(mPath);
        super.onDraw(canvas);
        if (mBottomText != null) {
            // For a 100 px tall view the band spans 78 to 100, the text size is 17.6 and the
            // baseline sits at 95.6.
            float top = h * 0.78f;
            mPaint.setColor(mBottomBgColor);
            canvas.drawRect(0, top, w, h, mPaint);
            mPaint.setColor(Color.WHITE);
            mPaint.setTextSize((h - top) * 0.8f);
            mPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(mBottomText, w / 2f, h - (h - top) * 0.2f, mPaint);
        }
        canvas.restore();
    }
}
