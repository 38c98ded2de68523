/*
 * Thumbnail cell that inflates its layout into itself in either constructor and keeps no
 * references to the children; callers reach the image, name, frame, favorite, progress and share
 * children by id.
 */
package com.galririx.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.galririx.R;

public class ThumbPictureView extends RelativeLayout
{
	public ThumbPictureView(Context context) 
	{
		super(context);
		LayoutInflater inflater = LayoutInflater.from(context);
		if (inflater != null)
		{
			inflater.inflate(R.layout.thumb_view_element, this, true);
			findViewById(R.id.image_thumb);
			findViewById(R.id.folder_thumb_name);
			findViewById(R.id.thumb_frame);
			findViewById(R.id.favorite_check);
			findViewById(R.id.favorite_progress);
			findViewById(R.id.progress_bar);
			findViewById(R.id.share_check);
		}
	}
	
	/**
	 * Constructor used for XML inflation; it does the same work as the one-argument form.
	 */
	public ThumbPictureView(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(context);
		if (inflater != null)
		{
			inflater.inflate(R.layout.thumb_view_element, this, true);
			findViewById(R.id.image_thumb);
			findViewById(R.id.folder_thumb_name);
			findViewById(R.id.thumb_frame);
			findViewById(R.id.favorite_check);
			findViewById(R.id.favorite_progress);
			findViewById(R.id.progress_bar);
			findViewById(R.id.share_check);
		}
	}
}
