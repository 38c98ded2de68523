/*
 * Image button that picks its own icon and visibility from the transfer state of the item given to
 * setResource, each time it draws.
 */
package com.galririx.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.galririx.R;

import unnamed.TransferItem;
import unnamed.TransferState;

public class TransferImageView extends ImageView
{
	private TransferItem resource;
	private boolean stopFunctionality;

	public TransferImageView(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		stopFunctionality = false;
	}
	
	/**
	 * setResource must be called before the first draw, because the state is read from the item
	 * here.
	 */
	@Override
	protected void onDraw(Canvas canvas) 
	{
		int visibility = View.VISIBLE;
		TransferState state = resource.getTransferState();
		// Stop is the default icon; a stop-role view keeps it in every visible state, while the
		// other variant shows pause for active and resume for paused or timed-out transfers. Any
		// other state hides the view.
		int pauseDrawableId = R.drawable.icon_stop;
		switch(state)
		{
			case Downloading:
			case Uploading:{if(!stopFunctionality){pauseDrawableId = R.drawable.icon_pause;}break;}
			case TimedOut:
			case Paused:{if(!stopFunctionality){pauseDrawableId = R.drawable.icon_resume;}break;}
			case None:
			case Transferred:{visibility = View.GONE;break;}
			default:{ visibility = View.GONE;break;}
		}
		setVisibility(visibility);
		if(visibility == View.VISIBLE)
		{
			setImageResource(pauseDrawableId);
		}
		super.onDraw(canvas);
	}

	public void setHasStopFunctionality(boolean isPassedAsStopFunctionality)
	{
		stopFunctionality = isPassedAsStopFunctionality;
	}
	
	public void setResource(TransferItem resource)
	{
		this.resource = resource;
	}
}
