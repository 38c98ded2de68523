/*
 * Draws transfer progress from an ItemCounts source: the pending count is the maximum, the local
 * count the primary progress and the remote count the secondary progress, with an optional label
 * showing remote and pending. setProgressState starts a Timer that runs a ProgressBarRefreshTask
 * every 50 ms, and each onDraw reads the counts again. Once local and remote both equal pending,
 * the draw hides the bar and the label and cancels the timer, so refreshing stops by itself.
 */
package com.galririx.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galririx.R;

import java.util.Timer;

import unnamed.ItemCounts;
import unnamed.Logger2;
import unnamed.ProgressBarRefreshTask;

public class CustomProgressBar extends ProgressBar {
    
    private ItemCounts progressSource;
    private Timer timer;
    private TextView progressLabel;

    public CustomProgressBar(Context context) {
        super(context);
        Logger2.getInstance("UI." + getClass().getSimpleName());
    }

    public CustomProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        Logger2.getInstance("UI." + getClass().getSimpleName());
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (progressSource != null) {
            // Completion test: pending 5, local 5 and remote 5 counts as done, while local 5 with
            // remote 3 keeps drawing progress.
            if (progressSource.getLocalCount() == progressSource.getPendingCount()
                    && progressSource.getRemoteCount() == progressSource.getPendingCount()) {
                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }
                setIndeterminate(true);
                setVisibility(View.GONE);
                if (progressLabel != null)
                    progressLabel.setVisibility(View.GONE);
                super.onDraw(canvas);
                return;
            }

            setIndeterminate(false);
            setMax(progressSource.getPendingCount());
            setProgress(progressSource.getLocalCount());
            if (progressLabel != null) {
                // A pending count of zero or below blanks the label instead of formatting it.
                if (progressSource.getPendingCount() <= 0) {
                    progressLabel.setText("");
                } else {
                    progressLabel.setText(String.format(
                            getContext().getString(R.string.progress_label),
                            progressSource.getRemoteCount(),
                            progressSource.getPendingCount()));
                }
            }
            setSecondaryProgress(progressSource.getRemoteCount());
        }
        super.onDraw(canvas);
    }
    
    public void setProgressLabel(TextView textView) {
        progressLabel = textView;
    }

    /**
     * Set the progress state.
     * 
     * @param progressState
     *            The progress state.
     */
    public void setProgressState(ItemCounts progressState) {
        progressSource = progressState;
        // A null source stops the timer. A non-null source starts one only when none is running,
        // so repeated calls never stack refresh tasks.
        if (progressSource == null) {
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
        } else if (timer == null) {
            timer = new Timer();
            // The first run has no delay, then it repeats every 50 ms.
            timer.schedule(new ProgressBarRefreshTask(this), 0L, 50L);
        }
    }
}
