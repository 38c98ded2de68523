package unnamed;

import android.media.MediaPlayer;

import com.galririx.services.GalririxPlayerService;

public final class PlaybackCompletionListener implements MediaPlayer.OnCompletionListener {
    private GalririxPlayerService service;

    public PlaybackCompletionListener(GalririxPlayerService playerService) {
        this.service = playerService;
    }

    @Override
    public final void onCompletion(MediaPlayer mediaPlayer) {
        // After a stop request, nothing happens here. Otherwise the shared player is released, every
        // state flag is reset, the service stops and the notification with id 4 is cancelled.
        if(!GalririxPlayerService.isStopRequested()) {
            GalririxPlayerService.getMediaPlayer().release();
            GalririxPlayerService.setStopped(true);
            GalririxPlayerService.setNotPlaying(false);
            GalririxPlayerService.clearError(false);
            GalririxPlayerService.clearPaused(false);
            this.service.stopSelf();
            GalririxPlayerService.getNotificationManager().cancel(4);
        }
    }
}
