/*
 * A RelativeLayout that places an adapter's views left to right and starts a new row when the next
 * view does not fit the remaining width. Every constructor builds a FlowListDataObserver, and
 * setAdapter registers it with the adapter. layoutChildren rebuilds all children, spacing them by
 * 10 scaled by the density from setDensity.
 */
package com.galririx.ui;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;

import unnamed.FlowListDataObserver;

public class FlowList extends RelativeLayout {
    
    private BaseAdapter adapter;
    private DataSetObserver observer;
    private int spacing;
    /**
     * Stays 0 until setDensity is called, which gives zero spacing.
     */
    private float density;
    
    public FlowList(Context context) {
        super(context);
        createObserver();
    }

    public FlowList(Context context, AttributeSet attrs) {
        super(context, attrs);      
        createObserver();
    }

    public FlowList(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        createObserver();
    }
    
    private void createObserver() {
        observer = new FlowListDataObserver(this);
    }

    /**
     * Rebuilds from scratch. All children are removed, then each adapter view is made again with a
     * null convertView, measured against this layout's size at most, and placed by its margins.
     */
    public static void layoutChildren(FlowList flowList) {
        if (flowList.adapter == null) {
            throw new IllegalArgumentException("The adapater must be not null!");
        }

        // Example: density 1.5 gives round(15) = 15 px between views.
        flowList.spacing = Math.round(10 * flowList.density);
        flowList.removeAllViews();

        int prevX = 0, prevY = 0, prevRight = 0, prevBottom = 0;
        View prev = null;

        for (int i = 0; i < flowList.adapter.getCount(); i++) {
            View newView = flowList.adapter.getView(i, null, null);
            if (newView != null) {
                LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,
                        LayoutParams.WRAP_CONTENT);
                newView.measure(MeasureSpec.makeMeasureSpec(flowList.getWidth(),
                        MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(flowList.getHeight(),
                        MeasureSpec.AT_MOST));
                if (prev != null) {
                    // Not first.
                    int space = flowList.getWidth() - (flowList.spacing + prevRight);
                    if (space >= newView.getMeasuredWidth()) {
                        prevX = prevRight + flowList.spacing;
                    } else {
                        prevX = 0;
                        prevY = prevBottom + flowList.spacing;
                    }
                    params.setMargins(prevX, prevY, 0, 0);
                } else {
                    // First view.
                    params.setMargins(0, 0, 0, 0);
                    prevX = 0;
                    prevY =0;
                }
                // The adapter position becomes the view id.
                newView.setId(i);
                flowList.addView(newView, params);
                // These edges place the next view. Null views are skipped and leave them
                // unchanged.
                prevRight = prevX + newView.getMeasuredWidth();
                prevBottom = prevY + newView.getMeasuredHeight();
                prev = newView;
            }
        }
    }
    
    public void setAdapter(BaseAdapter adapter) {
        this.adapter = adapter;
        adapter.registerDataSetObserver(observer);
    }
    
    public void setDensity(float density) {
        this.density = density;
    }
}
