/*
 * Builds its own text on every draw from the TransferItem given to setResource, so setResource
 * must come before the first draw. The transfer state picks the message. Timed-out items get a
 * fixed string. Paused items show bytes done of the total. Transferred or idle items show the size
 * and a relative last-modified time, or the string set by setDownloadMessage when the item has no
 * details. Any other state falls through to a live line with bytes, speed and the item's extra
 * info, headed by upload, download, starting or ending.
 */
package com.galririx.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import com.galririx.R;

import unnamed.ByteFormatter;
import unnamed.Logger2;
import unnamed.TransferItem;

public class CustomTransferDetailView extends TextView {

    private TransferItem resource;
    /**
     * Kept so that onDraw can look up string resources.
     */
    private Context context;
    /**
     * String resource shown instead of the transfer details, or 0 for none.
     */
    private int downloadMessage;

    public CustomTransferDetailView(Context context) {
        super(context);
        Logger2.getInstance("UI." + getClass().getSimpleName());
        this.context = context;
    }

    public CustomTransferDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Logger2.getInstance("UI." + getClass().getSimpleName());
        this.context = context;
    }

    public CustomTransferDetailView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        Logger2.getInstance("UI." + getClass().getSimpleName());
        this.context = context;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // No message? Generate one!
        String message = null;
        // Activity type
        String dir = (resource.isUploading() ? context.getString(R.string.upload) : context
                .getString(R.string.download));
        // Information displayed depends on file state
        switch (resource.getTransferState()) {
        case TimedOut:
            message = context.getString(R.string.timed_out);
            break;
        case Paused:
            String totalSize = ByteFormatter.formatFileSize(resource.getSize());
            String currSize = ByteFormatter.formatFileSize(resource.getTransferredBytes());
            message = String.format(context.getString(R.string.paused_download_information),
                    currSize, totalSize);
            break;
        // Transferred and idle items share this branch. getLength is multiplied by 1000, so it is
        // read as seconds and turned into the milliseconds getRelativeTimeSpanString takes, shown
        // to the minute in abbreviated form.
        case Transferred:
        case None:
            // Without details the text is the resource from setDownloadMessage, or an empty string
            // when that is 0. Either way message is non-null, so the live line is skipped.
            if (ByteFormatter.hasNoDetails(resource))
                if (downloadMessage != 0)
                    message = context.getString(downloadMessage);
                else
                    message = "";
            else
            // Last modified: <TimeStamp>
            message = String.format(context.getString(R.string.last_modified),
                    ByteFormatter.formatFileSize(resource.getSize()), DateUtils
                            .getRelativeTimeSpanString(resource.getLength() * 1000L, System
                                    .currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS,
                                    DateUtils.FORMAT_ABBREV_RELATIVE));
            break;
        // Any other state leaves message null and gets the live progress line below.
        default:
            break;
        }

        if (message == null) {
            // Transferred bytes equal to the size turn the heading into ending, and zero bytes
            // turn it into starting; otherwise it stays upload or download. Example: 0 of 2 MB
            // reads as starting.
            if (resource.getTransferredBytes() == resource.getSize()) {
                dir = context.getString(R.string.ending);
            } else if (resource.getTransferredBytes() == 0) {
                dir = context.getString(R.string.starting);
            }
            String totalSize = ByteFormatter.formatFileSize(resource.getSize());
            String currSize = ByteFormatter.formatFileSize(resource.getTransferredBytes());
            String speed = ByteFormatter.formatSpeed(resource.getSpeed());
            String timeLeft = resource.getExtraInfo();
            message = String.format(context.getString(R.string.download_information), currSize,
                    totalSize, speed, timeLeft);
        }
        setText(message);
        super.onDraw(canvas);
    }
    
    public void setResource(TransferItem resource) {
        this.resource = resource;
    }

    public void setDownloadMessage(int msg) {
        downloadMessage = msg;
    }
    
    public void setIsHidden(boolean visibilityState) {
    }

}
