/*
 * Draws page dots for a ViewPager. Each page has one child View with its own white oval
 * background, and that background's alpha marks the current page. setViewPager attaches a listener
 * and rebuilds the children. After that, the listener calls setSelectedPosition on every page
 * change, which only rewrites the selection and alpha of the dots already there.
 */
package com.galririx.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Row of page dots under a ViewPager: one dot per page, the current page's dot opaque and the
 * others faded. setViewPager builds the dots from the pager's adapter and follows its page changes.
 */
public class ViewPagerIndicatorLinearLayout extends LinearLayout
{
	private static final int DOT_SIZE_DP = 8;
	private static final int DOT_MARGIN_DP = 4;
	/**
	 * Alpha out of 255 for the dots of other pages; the current page's dot uses 255.
	 */
	private static final int UNSELECTED_ALPHA = 96;

	private ViewPager viewPager;

	/**
	 * Kept in a field so the same instance can be removed from a previous pager when another is
	 * set.
	 */
	private final ViewPager.OnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener()
	{
		@Override
		public void onPageSelected(int position)
		{
			setSelectedPosition(position);
		}
	};

	public ViewPagerIndicatorLinearLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER);
	}

	/**
	 * Replaces the dots with one per page of the pager's adapter (none without an adapter) and
	 * moves the page listener from any previous pager to this one.
	 */
	public final void setViewPager(ViewPager pager)
	{
		if (viewPager != null)
		{
			// Without this step the old pager would keep moving the dots after a new one is
			// attached.
			viewPager.removeOnPageChangeListener(pageListener);
		}
		viewPager = pager;
		pager.addOnPageChangeListener(pageListener);

		// Clears the old dots so repeated calls do not pile them up. The count is read only here,
		// so if the adapter's count changes later, setViewPager must be called again.
		removeAllViews();
		PagerAdapter adapter = pager.getAdapter();
		int count = adapter != null ? adapter.getCount() : 0;
		float density = getResources().getDisplayMetrics().density;
		// Rounds dp to pixels: at density 1.5 a dot is 12 px (8 * 1.5 + 0.5 = 12.5, truncated)
		// with 6 px margins on every side.
		int size = (int) (DOT_SIZE_DP * density + 0.5f);
		int margin = (int) (DOT_MARGIN_DP * density + 0.5f);
		for (int i = 0; i < count; i++)
		{
			// Each dot gets its own drawable, so setting one dot's alpha leaves the others as they
			// are.
			ShapeDrawable dot = new ShapeDrawable(new OvalShape());
			dot.setIntrinsicWidth(size);
			dot.setIntrinsicHeight(size);
			dot.getPaint().setColor(Color.WHITE);
			View dotView = new View(getContext());
			dotView.setBackgroundDrawable(dot);
			LayoutParams params = new LayoutParams(size, size);
			params.setMargins(margin, margin, margin, margin);
			addView(dotView, params);
		}
		// onPageSelected fires only on later changes, so the page already showing is marked here.
		setSelectedPosition(pager.getCurrentItem());
	}

	/**
	 * Shows the dot at position as the current page; a position without a dot leaves all faded.
	 */
	public final void setSelectedPosition(int position)
	{
		for (int i = 0; i < getChildCount(); i++)
		{
			View dotView = getChildAt(i);
			dotView.setSelected(i == position);
			dotView.getBackground().setAlpha(i == position ? 255 : UNSELECTED_ALPHA);
		}
	}
}
