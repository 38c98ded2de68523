/*
 * Relative layout that reports a row and column count, read once from its XML attributes, through
 * the ViewContainer interface.
 */
package com.galririx.ui.slideshow;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.galririx.R;
import unnamed.ViewContainer;

public class SlideshowLayoutImpl extends RelativeLayout implements ViewContainer 
{
	private int rows;
	private int columns; 
	
	public SlideshowLayoutImpl(Context context) 
	{
		this(context, null);
	}

	public SlideshowLayoutImpl(Context context, AttributeSet attrs) 
	{
		this(context, attrs, 0);
	}
	
	public SlideshowLayoutImpl(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		TypedArray sa = getContext().obtainStyledAttributes(attrs, R.styleable.SlideshowLayout);
		// Indexes 0 and 1 of the SlideshowLayout styleable array are read, each falling back to 8,
		// so a view built in code with null attrs reports an 8 by 8 grid.
		rows = sa.getInt(0, 8);
		columns = sa.getInt(1, 8);
	}

	@Override
	public final int getRowCount() 
	{
		return rows;
	}

	@Override
	public final int getColumnCount() 
	{
		return columns;
	}
}
