/*
 * Plays a local audio file with one static MediaPlayer and exposes its control and state through
 * static methods. onStartCommand reads the song metadata and path from the intent and replaces any
 * earlier player. It prepares and starts the new player synchronously, posts an ongoing
 * notification that reopens the player activity, and sets the shared flags. Duration and position
 * read 0 while stopped, after an error, or before any player exists. When the file is still
 * downloading or was opened from the inbox, duration comes from loadDuration, which probes the
 * file again only when its size has changed.
 */
package com.galririx.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.widget.Toast;

import com.galririx.R;
import com.galririx.state.GalririxApplication;
import com.galririx.ui.activities.GalririxPlayerActivity;

import java.io.File;
import java.io.IOException;

import unnamed.PlaybackCompletionListener;

/**
 * This service starts playing a given resource
 */
public class GalririxPlayerService extends Service {

    /**
     * Shared by all static methods; replaced on every start command and null until the first one.
     */
    private static MediaPlayer player;
    private static boolean stopRequested = false;
    private static boolean isPlaying = false;
    private static String songTitle;
    private static String songArtist;
    private static String songAlbum;
    private static String songFileName;
    private static long ressourceId;
    private static boolean playerOpenedFromInbox = false;
    /**
     * Last probed duration, returned by loadDuration while the file size stays the same.
     */
    private static int currentDuration = 0;
    /**
     * -1 when the size could not be read, which turns off re-probing in loadDuration.
     */
    private static long lastFileSize = 0;
    private static NotificationManager notificationManager;
    private static boolean isPaused = false;
    private static boolean hasError;

    private static boolean downloadInProgress = false;

    /**
     * Does nothing after a stop. A target beyond the current duration reloads and restarts the
     * file so a grown file reports its new length; the seek then happens only if it fits. Example:
     * duration 30000 and target 45000 reload the file; if it is now 60000 long the player seeks,
     * otherwise it plays from the start. Any exception is only printed.
     */
    public static void seekTo(int toMsec) {
        if (!stopRequested) {
            try {
                if (toMsec > player.getDuration()) { // restart playing if new position is out of bound
                    player.reset();
                    player.setDataSource(songFileName);
                    player.prepare();
                    player.start();
                }
                if (toMsec <= player.getDuration()) {
                    player.seekTo(toMsec);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static boolean isPlaying() {
        return isPlaying;
    }

    /**
     * Sets the stop flag and returns true.
     */
    public static boolean setStopped(boolean stopped) {
        stopRequested = true;
        return true;
    }

    public static boolean isPaused() {
        return isPaused;
    }


    public static boolean setNotPlaying(boolean notPlaying) {
        isPlaying = false;
        return false;
    }

    /**
     * Progress as a fraction of duration, e.g. position 15000 of 60000 gives 0.25; a null player
     * throws inside the try and leaves 0.
     */
    public static float getPlaybackProgress() {

        float slider = 0;
        if (!stopRequested) {
            float pos = 0;
            try {
                pos = player.getCurrentPosition();
                slider = pos / getDuration();
            } catch (Exception e) {
            }
        }
        return slider;
    }

    public static boolean clearPaused(boolean paused) {
        isPaused = false;
        return false;
    }

    public static void pause() {
        // Pauses only a player that is actually playing, so the flags change only with a real
        // pause.
        if (player != null && player.isPlaying()) {
            player.pause();
            isPlaying = false;
            isPaused = true;
        }
    }

    public static boolean clearError(boolean error) {
        hasError = false;
        return hasError;
    }

    public static void play() {
        if (player != null && !isPlaying) {
            player.start();
            isPlaying = true;
            isPaused = false;
        }
    }

    /**
     * Also cancels notification 4, posted by onStartCommand. The player is not released and stays
     * referenced until the next start replaces it.
     */
    public static void stop() {
        if (player != null) {
            player.stop();
            isPlaying = false;
            isPaused = false;
            stopRequested = true;

            try {
                notificationManager.cancel(4);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static int getDuration() {

        if (stopRequested || hasError || player == null) {
            return 0;
        }
        // While the file may still grow, loadDuration re-reads its length instead of trusting the
        // player's value.
        return downloadInProgress || playerOpenedFromInbox? loadDuration() : player.getDuration();
    }

    public static int getCurrentPosition() {

        if (stopRequested || hasError || player == null) {
            return 0;
        }
        return player.getCurrentPosition();
    }

    public static boolean isStopped() {
        return stopRequested;
    }

    public static boolean hasError() {
        return hasError;
    }

    public static long getResourceId() {
        return ressourceId;
    }


    public static boolean isStopRequested() {
        return stopRequested;
    }

    public static MediaPlayer getMediaPlayer() {
        return player;
    }

    public static NotificationManager getNotificationManager() {
        return notificationManager;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
    }

    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // A restart after the system killed the service brings no intent and no song to play.
        if (intent == null) {
            stopSelf();
            return START_NOT_STICKY;
        }

        songTitle = intent.getExtras().getString("Galririx.SongTitle");
        songArtist = intent.getExtras().getString("Galririx.SongArtist");
        songAlbum = intent.getExtras().getString("Galririx.SongAlbum");
        songFileName = intent.getExtras().getString("Galririx.SongFilename");
        ressourceId = intent.getExtras().getLong("Galririx.Resource.ID");
        // The resource id is compared with the id of the resource downloading for playback;
        // equality marks this file as still downloading.
        downloadInProgress = ressourceId == GalririxApplication.getPlayingResourceId();
        playerOpenedFromInbox = intent.getBooleanExtra("player_opened_from_inbox", false);
        try {
            // File.length returns 0 for a missing file; a null path throws here, and the size
            // becomes -1.
            lastFileSize = new File(songFileName).length();
        } catch (Exception e) {
            lastFileSize = -1;
        }

        try {
            String url = songFileName;

            // A null or empty path skips playback without setting the error flag.
            if (url != null && !"".equals(url)) {

                if (player != null) {
                    // The earlier player is released before it is replaced, freeing its native
                    // resources.
                    player.release();
                }
                player = new MediaPlayer();

                try {
                    player.setDataSource(url);
                    // prepare is synchronous, so onStartCommand blocks until the file is ready.
                    player.prepare();
                    player.start();

                    // Seeds the cache that loadDuration compares against.
                    currentDuration = player.getDuration();

                    String text = songTitle;
                    int icon = R.drawable.ic_playback_playing;
                    long when = System.currentTimeMillis();

                    Notification notification = new Notification(icon, text, when);
                    // Ongoing and no-clear, so the user cannot dismiss it while playing.
                    notification.flags = Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR;

                    Intent notificationIntent = new Intent(this, GalririxPlayerActivity.class);
                    notificationIntent.putExtra("Galririx.SongTitle", songTitle);
                    notificationIntent.putExtra("Galririx.SongArtist", songArtist);
                    notificationIntent.putExtra("Galririx.SongAlbum", songAlbum);
                    notificationIntent.putExtra("Galririx.SongFilename", songFileName);
                    notificationIntent.putExtra("Galririx.From.Notification", true);
                    notificationIntent.putExtra("Galririx.Resource.ID", ressourceId);
                    notificationIntent.putExtra("player_opened_from_inbox", playerOpenedFromInbox);

                    // FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent with
                    // request code 0, so the notification always opens the current song.
                    PendingIntent pending = PendingIntent.getActivity(this, 0,
                            notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                    notification.setLatestEventInfo(this, songTitle, songAlbum + " - " + songArtist, pending);

                    // Id 4 is the same id that stop() cancels.
                    notificationManager.notify(4, notification);

                    isPlaying = true;
                    isPaused = false;
                    stopRequested = false;
                    hasError = false;

                    player.setOnCompletionListener(new PlaybackCompletionListener(this));

                } catch (IllegalStateException e) {
                    // Both failures are rethrown to the outer catch, which shows the error toast
                    // and sets hasError.
                    isPlaying = false;
                    throw e;
                } catch (IOException e) {
                    e.printStackTrace();
                    isPlaying = false;
                    throw e;
                }
            }
        } catch (Exception e) {
            Toast toast = Toast.makeText(this, getString(R.string.player_error), Toast.LENGTH_LONG);
            toast.show();
            e.printStackTrace();
            hasError = true;
        }
        // START_STICKY lets the system restart the service, which is why a null intent is handled
        // above.
        return START_STICKY;
    }

    /**
     * Load the duration of the currently downloaded sample, re-reading it only when the file size changed
     *
     * @return the cached duration if the file size is unchanged, the newly read duration otherwise,
     * or the player's duration if it could not be read
     */
    private static int loadDuration() {

        boolean fileSizeChanged = false;
        // With a size of -1 the check is skipped, so the cached duration is returned.
        if (lastFileSize != -1) {
            long newFileSize = new File(songFileName).length();
            // Example: a stored size of 1000000 and a current size of 1200000 mark a change and
            // store the new size.
            if (newFileSize != lastFileSize) {
                fileSizeChanged = true;
                lastFileSize = newFileSize;
            }
        }

        if (!fileSizeChanged) {
            return currentDuration;
        } else {

            // A separate temporary player probes the file so the playing one is not disturbed.
            final MediaPlayer mp = new MediaPlayer();

            try {
                mp.setDataSource(songFileName);
                mp.prepare();

                currentDuration = mp.getDuration();

                mp.release();

                return currentDuration;

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Reached only when probing failed; it falls back to the playing player's duration.
        return player.getDuration();
    }
}
