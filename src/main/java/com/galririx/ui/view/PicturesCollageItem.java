/*
 * Collage cell that inflates a layout holding a thumbnail image, a progress bar and a share
 * checkbox, and exposes those three children as public fields for callers to fill in.
 */
package com.galririx.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.galririx.R;

public class PicturesCollageItem extends RelativeLayout
{
	/**
	 * These fields are assigned only when a constructor gets an inflater and runs the inflation;
	 * otherwise they stay null.
	 */
	public ImageView thumbPicture;
	public ProgressBar thumbProgressBar;
	public CheckBox shareCheck;
	
	public PicturesCollageItem(Context context) 
	{
		super(context);
		LayoutInflater inflater = LayoutInflater.from(context);
		if (inflater != null)
		{
			inflater.inflate(R.layout.pictures_collage_item, this, true);
			thumbPicture = (ImageView) findViewById(R.id.thumb_picture);
			thumbProgressBar = (ProgressBar) findViewById(R.id.thumb_progress_bar);
			shareCheck = (CheckBox) findViewById(R.id.share_check);
		}
	}
	
	/**
	 * Same inflation as the one-argument constructor, used when the view is created from XML.
	 */
	public PicturesCollageItem(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(context);
		if (inflater != null)
		{
			inflater.inflate(R.layout.pictures_collage_item, this, true);
			thumbPicture = (ImageView) findViewById(R.id.thumb_picture);
			thumbProgressBar = (ProgressBar) findViewById(R.id.thumb_progress_bar);
			shareCheck = (CheckBox) findViewById(R.id.share_check);
		}
	}
}
