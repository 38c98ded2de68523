/*
 * Table layout that turns on its own drawing and strokes a border along its edges on every draw
 * pass.
 */
package com.galririx.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.TableLayout;

/**
 * Table layout that strokes a black rectangle, 5 pixels wide, around its current size.
 */
public class BorderedTableLayout extends TableLayout
{
    private Paint paint;
    /**
     * Reused on every draw so onDraw allocates nothing; the size it gets at construction is
     * replaced before use.
     */
    private Rect bounds;

    public BorderedTableLayout(Context context) 
    {
        super(context);
        paint = new Paint();
        bounds = new Rect(0, 0, getRight(), getBottom());
        // Layouts skip onDraw by default; without this call the border is never drawn.
        setWillNotDraw(false);
    }

    public BorderedTableLayout(Context context, AttributeSet attrs) 
    {
        super(context, attrs);
        paint = new Paint();
        bounds = new Rect(0, 0, getRight(), getBottom());
        setWillNotDraw(false);
    }
    
    @Override
    protected void onDraw(Canvas canvas) 
    {
        super.onDraw(canvas);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.BLACK);
        paint.setStrokeWidth(5);
        // Width and height are read on each pass so the border follows resizing; the stroke is
        // centred on the edge, so part of its width lies outside the view.
        bounds.set(0, 0, getWidth(), getHeight());
        canvas.drawRect(bounds, paint);
    }
}
