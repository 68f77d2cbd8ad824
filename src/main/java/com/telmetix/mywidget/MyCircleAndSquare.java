/*
 * Custom view that strokes a fixed gray outline of a circle and a square, with every coordinate
 * passed through dipToPx using the stored context. The positions are constants, so the drawing
 * ignores the view's measured width and height.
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

public class MyCircleAndSquare extends View {

    Context context;

    public MyCircleAndSquare(Context context) {
        super(context);
        this.context = context;
    }

    public MyCircleAndSquare(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(getResources().getColor(R.color.gray));
        // One dp stroke; the gray comes from the app's color resource.
        paint.setStrokeWidth(dipToPx(context, 1));
        paint.setStyle(Style.STROKE);
        // The centre equals the radius (133 dp), so the circle touches the view's left and top
        // edges.
        canvas.drawCircle(dipToPx(context, 133), dipToPx(context, 133), dipToPx(context, 133), paint);
        // Top, left, bottom and right edges in turn; both sides span 227 dp (24→251 and 32→259),
        // so the shape is a square.
        canvas.drawLine(dipToPx(context, 24), dipToPx(context, 32), dipToPx(context, 251), dipToPx(context, 32), paint);
        canvas.drawLine(dipToPx(context, 24), dipToPx(context, 32), dipToPx(context, 24), dipToPx(context, 259), paint);
        canvas.drawLine(dipToPx(context, 24), dipToPx(context, 259), dipToPx(context, 251), dipToPx(context, 259), paint);
        canvas.drawLine(dipToPx(context, 251), dipToPx(context, 32), dipToPx(context, 251), dipToPx(context, 259), paint);
    }

}
