/*
 * Compound row of a progress bar, a transfer detail text and pause and stop buttons, which
 * updateResource brings in line with one TransferItem's transfer state. The same item is handed to
 * the detail view and both buttons, and a click listener set on this view goes to the two buttons.
 * The transferStatusHidden flag keeps the detail text hidden for idle or finished transfers and
 * shows it again once a transfer is active or paused.
 */
package com.galririx.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.galririx.R;
import com.galririx.ui.CustomProgressBar;
import com.galririx.ui.CustomTransferDetailView;

import unnamed.TransferItem;
import unnamed.TransferState;

public class DownloadStatusView extends RelativeLayout 
{
	private CustomProgressBar progressBar;
	private TransferImageView pauseButton;
	private TransferImageView stopButton;
	private boolean transferStatusHidden;
	private CustomTransferDetailView transferDetailView;
	
	public DownloadStatusView(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(context);
		if (inflater != null)
		{
			inflater.inflate(R.layout.download_progress_layout, this, true);
			progressBar = (CustomProgressBar) findViewById(R.id.download_progressbar);
			transferDetailView = (CustomTransferDetailView) findViewById(R.id.download_status_text);
			pauseButton = (TransferImageView) findViewById(R.id.pause_download);
			stopButton = (TransferImageView) findViewById(R.id.stop_download);
			// Marks the second button as the stop control, so it keeps its stop icon instead of
			// switching between pause and resume.
			stopButton.setHasStopFunctionality(true);
		}
	}
	
	public final void updateResource(TransferItem resource)
	{
		int visibility = View.VISIBLE;
		int pauseDrawableId =  R.drawable.icon_pause;
		TransferState state = resource.getTransferState();
		// Progress is cleared first and set again only for active, paused or timed-out states.
		progressBar.setProgressState(null);
		transferDetailView.setResource(resource);
		pauseButton.setResource(resource);
		stopButton.setResource(resource);
		invalidate();
		switch(state)
		{
			case TimedOut:
			// Paused and TimedOut fall through on purpose: they take the resume icon, then share
			// the progress and detail handling of active transfers.
			case Paused:
			{
				pauseDrawableId = R.drawable.icon_resume;
			}
			case Downloading:
			case Uploading:
			{
				progressBar.setProgressState(resource);
				if(transferStatusHidden)
				{
					transferDetailView.setVisibility(View.VISIBLE);
				}
				break;
			}
			case None:
			case Transferred:
			{
				if(transferStatusHidden)
				{
					transferDetailView.setVisibility(View.GONE);
				}
				// Idle or finished items hide the progress bar and both buttons; states not listed
				// keep everything visible with the pause icon.
				visibility = View.GONE;
				break;
			}
			default:
				break;
		}
		progressBar.setVisibility(visibility);
		stopButton.setVisibility(visibility);
		pauseButton.setVisibility(visibility);
		pauseButton.setImageResource(pauseDrawableId);
	}
	
	@Override
	public void setOnClickListener(android.view.View.OnClickListener l)
	{
		pauseButton.setOnClickListener(l);
		stopButton.setOnClickListener(l);
	}
	
	public void setTransferStatusHidden(boolean transferStatusHidden)
	{
		this.transferStatusHidden = transferStatusHidden;
		if(transferStatusHidden)
		{
			transferDetailView.setVisibility(View.GONE);
		}
	}
}
