/*
 * ProgressBar subclass that keeps its creating context and draws exactly like the base
 * ProgressBar, since onDraw adds nothing after calling super.
 */
package com.telmetix.mywidget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class MyProgressbar extends ProgressBar {
    private Context context;

    public MyProgressbar(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * This two-argument constructor is the one used when the view is inflated from XML.
     */
    public MyProgressbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Paint paint = new Paint();

    }

}
