/*
 * Custom view that draws two joined gray segments: a diagonal from the view's origin to (12, 12)
 * dp, then a vertical line from there down to (12, 96) dp.
 */
package com.telmetix.mywidget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.util.AttributeSet;
import android.view.View;

import com.telmetix.R;

import static com.telmetix.utils.DpAndPxUtils.dipToPx;

public class MyParallelogramTwo extends View {


    Context context;


    public MyParallelogramTwo(Context context) {
        super(context);
        this.context = context;
    }

    public MyParallelogramTwo(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Paint paint = new Paint();
        // The style has no visible effect here because drawLine ignores the paint's style; only
        // color, width and anti-aliasing matter.
        paint.setStyle(Style.FILL_AND_STROKE);
        paint.setAntiAlias(true); // 消除锯齿
        paint.setColor(getResources().getColor(R.color.gray));
        paint.setStrokeWidth(dipToPx(context, 1));
        // The start point is a raw 0, which needs no dp conversion.
        canvas.drawLine(0, 0, dipToPx(context, 12), dipToPx(context, 12), paint);
        canvas.drawLine(dipToPx(context, 12), dipToPx(context, 12), dipToPx(context, 12), dipToPx(context, 96), paint);
    }
}
