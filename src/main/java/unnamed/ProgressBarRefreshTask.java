/*
 * TimerTask that requests a redraw of the given progress bar through postInvalidate, which may be
 * called off the UI thread.
 */
package unnamed;

import com.galririx.ui.CustomProgressBar;

import java.util.TimerTask;

public final class ProgressBarRefreshTask extends TimerTask {

    private CustomProgressBar progressBar;

    public ProgressBarRefreshTask(CustomProgressBar progressBar) {
        this.progressBar = progressBar;
    }

    @Override
    public final void run() {
        this.progressBar.postInvalidate();
    }
}
