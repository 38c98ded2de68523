/*
 * A SlidingDrawer that measures to the size of its handle and content instead of filling its
 * parent. Both constructors read the android orientation attribute, defaulting to vertical, and
 * the topOffset dimension for onMeasure to use. Along the sliding axis the size is offset plus
 * handle plus content; across it, the size is the larger of handle and content.
 */
package com.galririx.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SlidingDrawer;

public class WrappedSlidingDrawer extends SlidingDrawer {

    /**
     * Namespace for reading orientation straight from the XML attribute set.
     */
    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    private boolean vertical;
    private int topOffset;

    public WrappedSlidingDrawer(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 1 is the vertical orientation
        int orientation = attrs.getAttributeIntValue(ANDROID_NS, "orientation", 1);
        // The offset is added along the sliding axis, vertically or horizontally. It is a
        // dimension, so it is read through the styled attributes.
        TypedArray offset = context.obtainStyledAttributes(attrs, new int[] { android.R.attr.topOffset });
        // A missing topOffset gives 0. recycle hands the TypedArray back for reuse, so it is read
        // before that.
        topOffset = offset.getDimensionPixelOffset(0, 0);
        offset.recycle();
        vertical = (orientation == 1);
    }

    public WrappedSlidingDrawer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        int orientation = attrs.getAttributeIntValue(ANDROID_NS, "orientation", 1);
        TypedArray offset = context.obtainStyledAttributes(attrs, new int[] { android.R.attr.topOffset });
        topOffset = offset.getDimensionPixelOffset(0, 0);
        offset.recycle();
        vertical = (orientation == 1);
    }

    /**
     * Measure the drawer so that it wraps its handle and content.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);

        int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);

        // Both specs must be bounded, because the content gets the space left over along the
        // sliding axis.
        if (widthSpecMode == MeasureSpec.UNSPECIFIED || heightSpecMode == MeasureSpec.UNSPECIFIED) {
            throw new RuntimeException("SlidingDrawer cannot have UNSPECIFIED dimensions");
        }

        final View handle = getHandle();
        final View content = getContent();
        // The handle is measured first because its size comes off the content's budget.
        measureChild(handle, widthMeasureSpec, heightMeasureSpec);

        int height, width;
        if (vertical) {
            // Example: height 800 at AT_MOST, handle 60 and offset 20 let the content use up to
            // 720. A 500 tall content then makes the drawer 580 tall.
            int contentHeightSpec = MeasureSpec.makeMeasureSpec(heightSpecSize
                    - handle.getMeasuredHeight() - topOffset, heightSpecMode);
            content.measure(widthMeasureSpec, contentHeightSpec);
            height = topOffset + handle.getMeasuredHeight() + content.getMeasuredHeight();
            width = content.getMeasuredWidth();
            if (handle.getMeasuredWidth() > width) {
                width = handle.getMeasuredWidth();
            }
        } else {
            // Horizontal mirror: the handle width and offset come off the width, and the height is
            // the taller of content and handle.
            int contentWidthSpec = MeasureSpec.makeMeasureSpec(widthSpecSize
                    - handle.getMeasuredWidth() - topOffset, widthSpecMode);
            getContent()
                    .measure(contentWidthSpec, heightMeasureSpec);
            width = topOffset + handle.getMeasuredWidth() + content.getMeasuredWidth();
            height = content.getMeasuredHeight();
            if (handle.getMeasuredHeight() > height) {
                height = handle.getMeasuredHeight();
            }
        }
        setMeasuredDimension(width, height);
    }
}
