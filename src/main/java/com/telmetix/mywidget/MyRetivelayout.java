/*
 * RelativeLayout that draws a 1 dp black rounded-rectangle border with 9 dp corner radii around
 * its own bounds. The border comes from onDraw, which the framework draws before the children, so
 * the children paint over it.
 */
package com.telmetix.mywidget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import static com.telmetix.utils.DpAndPxUtils.dipToPx;

@SuppressLint("DrawAllocation")
public class MyRetivelayout extends RelativeLayout {

    private Context context;

    public MyRetivelayout(Context context) {
        super(context);
        this.context = context;
    }

    public MyRetivelayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(dipToPx(context, 1));
        paint.setAntiAlias(true);
        // The right and bottom are pulled in by one pixel so the edge stroke stays inside the
        // view; a 300×100 px layout gives a rectangle from (0, 0) to (299, 99).
        RectF rect = new RectF(0, 0, this.getWidth() - 1, this.getHeight() - 1);
        // The same 9 dp value for the x and y radii makes the corners circular arcs.
        canvas.drawRoundRect(rect, dipToPx(context, 9), dipToPx(context, 9), paint);
    }
}
