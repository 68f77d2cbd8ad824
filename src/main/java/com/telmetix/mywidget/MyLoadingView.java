/*
 * Custom view that draws a layered line figure in fixed dp positions: a green circle, a yellow
 * square frame with both diagonals, a blue triangle, a red five-point figure with its edges and
 * diagonals, and black spokes. One Paint is reused for all groups, and setParameter restyles it
 * before each color group, so every shape draws at the same 1 dp stroke and alpha 60 (about 24% of
 * 255). Nothing depends on the view's measured size.
 */
package com.telmetix.mywidget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.util.AttributeSet;
import android.view.View;

import static com.telmetix.utils.DpAndPxUtils.dipToPx;

public class MyLoadingView extends View {

    Context context;

    public MyLoadingView(Context context) {
        super(context);
        this.context = context;
    }

    public MyLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Paint paint = new Paint();
        // Color is applied before alpha inside setParameter, so the 0xff in the color literal is
        // replaced by 60.
        setParameter(paint, 0xff00ff00, 60);
        // The centre equals the radius (133.5 dp), so the circle touches the left and top edges of
        // the view.
        canvas.drawCircle(dipToPx(context, 133.5f), dipToPx(context, 133.5f), dipToPx(context, 133.5f), paint);//绿正圆


        setParameter(paint, 0xffffff00, 60);
        // The top edge is drawn in two pieces, 17.5→43 here and 224→249.5 in the last frame line,
        // leaving a gap that the blue triangle's base at the same y of 35 fills.
        canvas.drawLine(dipToPx(context, 17.5f), dipToPx(context, 35), dipToPx(context, 43f), dipToPx(context, 35), paint);//四条边框的
        canvas.drawLine(dipToPx(context, 17.5f), dipToPx(context, 35), dipToPx(context, 17.5f), dipToPx(context, 267), paint);//四条边框的
        canvas.drawLine(dipToPx(context, 17.5f), dipToPx(context, 267), dipToPx(context, 249.5f), dipToPx(context, 267), paint);//四条边框的
        canvas.drawLine(dipToPx(context, 249.5f), dipToPx(context, 267), dipToPx(context, 249.5f), dipToPx(context, 35), paint);//四条边框的
        canvas.drawLine(dipToPx(context, 249.5f), dipToPx(context, 35), dipToPx(context, 224), dipToPx(context, 35), paint);//四条边框的
        // The two diagonals of the 232 dp square cross at about (133.5, 151) dp, close to where
        // the black spokes start.
        canvas.drawLine(dipToPx(context, 17.5f), dipToPx(context, 35), dipToPx(context, 249.5f), dipToPx(context, 267), paint);
        canvas.drawLine(dipToPx(context, 17.5f), dipToPx(context, 267), dipToPx(context, 249.5f), dipToPx(context, 35), paint);

        setParameter(paint, 0xff0000ff, 60);
        // The base runs 43→224 at y 35, exactly the part of the top frame edge the yellow lines
        // skip; the apex (131, 267) sits on the bottom frame edge.
        canvas.drawLine(dipToPx(context, 43), dipToPx(context, 35), dipToPx(context, 224), dipToPx(context, 35), paint);//蓝色三角形
        canvas.drawLine(dipToPx(context, 43), dipToPx(context, 35), dipToPx(context, 131), dipToPx(context, 267), paint);
        canvas.drawLine(dipToPx(context, 224), dipToPx(context, 35), dipToPx(context, 131), dipToPx(context, 267), paint);

        setParameter(paint, 0xffff0000, 60);
        // Points (131,0), (8,90), (58,242), (210,242) and (259,90) are joined in order as the
        // outline by the first five lines.
        canvas.drawLine(dipToPx(context, 131), dipToPx(context, 0), dipToPx(context, 8), dipToPx(context, 90), paint);//红色五边形
        canvas.drawLine(dipToPx(context, 8), dipToPx(context, 90), dipToPx(context, 58), dipToPx(context, 242), paint);
        canvas.drawLine(dipToPx(context, 58), dipToPx(context, 242), dipToPx(context, 210), dipToPx(context, 242), paint);
        canvas.drawLine(dipToPx(context, 259), dipToPx(context, 90), dipToPx(context, 210), dipToPx(context, 242), paint);
        canvas.drawLine(dipToPx(context, 131), dipToPx(context, 0), dipToPx(context, 259), dipToPx(context, 90), paint);
        // The remaining red lines join non-neighbouring points, so all five diagonals are drawn as
        // a star inside the outline.
        canvas.drawLine(dipToPx(context, 131), dipToPx(context, 0), dipToPx(context, 58), dipToPx(context, 242), paint);
        canvas.drawLine(dipToPx(context, 131), dipToPx(context, 0), dipToPx(context, 210), dipToPx(context, 242), paint);

        canvas.drawLine(dipToPx(context, 8), dipToPx(context, 90), dipToPx(context, 259), dipToPx(context, 90), paint);
        canvas.drawLine(dipToPx(context, 8), dipToPx(context, 90), dipToPx(context, 210), dipToPx(context, 242), paint);
        canvas.drawLine(dipToPx(context, 58), dipToPx(context, 242), dipToPx(context, 259), dipToPx(context, 90), paint);

        setParameter(paint, 0xff000000, 60);
        // Black spokes run from (133, 151) to the two side points at y 90 and to the blue apex,
        // then the apex is joined to those two side points.
        canvas.drawLine(dipToPx(context, 133), dipToPx(context, 151), dipToPx(context, 8), dipToPx(context, 90), paint);
        canvas.drawLine(dipToPx(context, 133), dipToPx(context, 151), dipToPx(context, 131), dipToPx(context, 267), paint);
        canvas.drawLine(dipToPx(context, 133), dipToPx(context, 151), dipToPx(context, 259), dipToPx(context, 90), paint);
        canvas.drawLine(dipToPx(context, 131), dipToPx(context, 267), dipToPx(context, 8), dipToPx(context, 90), paint);
        canvas.drawLine(dipToPx(context, 131), dipToPx(context, 267), dipToPx(context, 259), dipToPx(context, 90), paint);
    }

    /**
     * Resets style, anti-aliasing, color, alpha and width so the shared Paint carries nothing over
     * from the previous group; alpha must follow setColor because setColor also sets alpha from
     * the color's top byte.
     */
    private void setParameter(Paint paint, int color, int alpha) {
        paint.setStyle(Style.STROKE);
        paint.setAntiAlias(true);
        paint.setColor(color);
        paint.setAlpha
                (alpha);
        paint.setStrokeWidth(dipToPx(context, 1));
    }
}
