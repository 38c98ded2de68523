/*
 * Seeks the player service when the user drags the seek bar, treating progress as a percentage of
 * the track duration; touch start and touch stop are ignored.
 */
package unnamed;

import android.widget.SeekBar;

import com.galririx.services.GalririxPlayerService;
import com.galririx.ui.activities.GalririxPlayerActivity;

public final class PlayerSeekBarListener implements SeekBar.OnSeekBarChangeListener
{
    final GalririxPlayerActivity activity;

    // Jumps to play location.
    public PlayerSeekBarListener(GalririxPlayerActivity activity)
    {
        this.activity = activity;
    }

    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    {
        try {
            // Seek if the user changed progress.
            if (fromUser && (GalririxPlayerService.isPlaying() || GalririxPlayerService.isPaused())) {
                // Determine play position.
                int pos = (GalririxPlayerService.getDuration() * progress) / 100;
                // Changes made from code (fromUser false) and drags while neither playing nor
                // paused are skipped; e.g. duration 240000 and progress 25 give position 60000.
                GalririxPlayerService.seekTo(pos);
            }
        } 
        catch (Exception e) {
            // Any exception from the service is printed and not rethrown.
            e.printStackTrace();
        }
    }
    
    public final void onStartTrackingTouch(SeekBar seekBar) {}
    public final void onStopTrackingTouch(SeekBar seekBar) {}
}
