/*
 * A TextView that only adds a Logger2.getInstance call, named UI. plus its simple class name, in
 * both constructors.
 */
package com.galririx.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import unnamed.Logger2;

public class ProgressTextView extends TextView {

    public ProgressTextView(Context context) {
        super(context);
        Logger2.getInstance("UI." + getClass().getSimpleName());
    }

    public ProgressTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Logger2.getInstance("UI." + getClass().getSimpleName());
    }
}
