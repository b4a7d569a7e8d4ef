/*
 * Thin page-load bar: draws the part of its width given by setProgress (0 to 100) in the colour
 * given to setProgressColor, over whatever background the view has.
 */
package com.garnevan.azbrowser.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

public class CustomProgressBar extends View {
    private final Paint paint = new Paint();
    private int progress;

    public CustomProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.rgb(33, 150, 243));
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    public void setProgressColor(int colorRes) {
        paint.setColor(ContextCompat.getColor(getContext(), colorRes));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawRect(0, 0, getWidth() * progress / 100f, getHeight(), paint);
    }
}
