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
        // With repeat on, nothing happens here. Otherwise the shared player is released, every
        // state flag is reset, the service stops and the notification with id 4 is cancelled.
        if(!GalririxPlayerService.isRepeating()) {
            GalririxPlayerService.getMediaPlayer().release();
            GalririxPlayerService.setStopped(true);
            GalririxPlayerService.setPlaying(false);
            GalririxPlayerService.setPrepared(false);
            GalririxPlayerService.setPaused(false);
            this.service.stopSelf();
            GalririxPlayerService.getNotificationManager().cancel(4);
        }
    }
}
