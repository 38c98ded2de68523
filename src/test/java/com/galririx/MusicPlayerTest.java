/*
 * Puts a silent sixty-second WAV file in the home base's Music folder, then drives the app's music
 * screens and player through AppDriver and Robolectric. The song test downloads the file from the
 * Songs tab and runs the player service the app asked to start. It checks the play button icon,
 * the elapsed time and the ongoing notification through play, pause, stop and a second play to the
 * end. The album test checks tab and Back navigation, and the service test starts the player
 * service with no intent. The service controller field links the service starts within one test,
 * since JUnit makes a new instance for each test.
 */
package com.galririx;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import com.galririx.services.GalririxPlayerService;
import com.galririx.ui.activities.GalririxPlayerActivity;
import com.galririx.ui.activities.MainFolderActivity;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import unnamed.StoragePaths;

/** A song of the home base's Music library, downloaded and played in the app's player. */
@RunWith(GalririxTestRunner.class)
public class MusicPlayerTest {
    /**
     * The song's length in seconds: it sizes the WAV data, the duration the decoder reports and
     * how far the clock is moved for the song to end.
     */
    private static final int SECONDS = 60;
    /**
     * The file on the home base's side, compared byte for byte with the downloaded copy.
     */
    private static File served;
    /**
     * Built on the first start in a test and reused, so the second start goes to the same service
     * instance.
     */
    private ServiceController<GalririxPlayerService> service;

    @BeforeClass
    public static void startServers() throws Exception {
        AppDriver.startServers();
        // The Music folder inside the home base's shared folder, created if it is not there yet;
        // mkdir's result is ignored.
        File music = new File(AppDriver.folder, "Music");
        music.mkdir();
        served = new File(music, "Morning Song.wav");
        wav(served, SECONDS);
    }

    @After
    public void closeApp() {
        AppDriver.closeApp();
    }

    @AfterClass
    public static void stopServers() {
        AppDriver.stopServers();
    }

    @Test
    public void downloadedSongPlaysPausesResumesStopsAndEnds() throws Exception {
        // the device: storage mounted with room, and a decoder that finds the song as long as it is
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(StoragePaths.EXTERNAL_DIR, 1 << 20, 1 << 19, 1 << 19);
        // Every source is reported as 60000 ms long with no preparation delay, so playback starts
        // at once and ends after the full 60 seconds.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(SECONDS * 1000, 0));

        GalririxPlayerActivity player = openSong("Morning Song");
        runStartedService();
        AppDriver.idle();
        assertEquals("Morning Song", AppDriver.text(player, R.id.song_title));
        // The downloaded copy named by the player's intent must match the served file byte for
        // byte.
        assertArrayEquals(Files.readAllBytes(served.toPath()),
                Files.readAllBytes(new File(player.getIntent().getStringExtra("Galririx.SongFilename")).toPath()));
        assertPlaying(player, true);
        // The player's notification is read under id 4, the same id the later checks expect to be
        // empty; the ongoing flag means the user cannot swipe it away.
        Notification playing = notifications().getNotification(4);
        assertNotNull("no notification of the song playing", playing);
        assertTrue((playing.flags & Notification.FLAG_ONGOING_EVENT) != 0);

        // The same button pauses and then resumes; assertPlaying checks the icon and whether the
        // time moves.
        AppDriver.click(player, R.id.playback_play_button);
        assertPlaying(player, false);
        AppDriver.click(player, R.id.playback_play_button);
        assertPlaying(player, true);

        click(stopButton(player));
        AppDriver.idle();
        // Stopping puts the button back to play, resets the time to 0:00 and removes the
        // notification.
        assertEquals(R.drawable.player_play, icon(player.findViewById(R.id.playback_play_button)));
        assertEquals("0:00", AppDriver.text(player, R.id.song_elapsed_time));
        assertNull(notifications().getNotification(4));

        // played again from the start, the song runs to its end and the player is back to "play"
        AppDriver.click(player, R.id.playback_play_button);
        // Play after stop makes the app start the service again, so that start has to be run like
        // the first one.
        runStartedService();
        assertPlaying(player, true);
        // Moves the main looper clock on by the song's 60 seconds, the duration the shadow player
        // reports, so playback reaches its end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(SECONDS));
        AppDriver.idle();
        assertEquals(R.drawable.player_play, icon(player.findViewById(R.id.playback_play_button)));
        assertNull(notifications().getNotification(4));
    }

    @Test
    public void openedAlbumStaysOpenWhenItsTabIsTappedAgainAndBackStepsOut() {
        MainFolderActivity music = openMusic();
        // The third tab shows the row "Unknown artist - 1 songs", which the tap below opens to
        // list the song.
        AppDriver.click(music, R.id.tab3);
        AppDriver.idle();
        tap(music.mCurrentAbsListView, row(music.mCurrentAbsListView, "Unknown artist - 1 songs"));
        assertNotNull(row(music.mCurrentAbsListView, "Morning Song"));
        // Tapping the same tab again must leave the opened songs showing; Back then steps out to
        // the "Unknown artist - 1 songs" row.
        AppDriver.click(music, R.id.tab3);
        music.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AppDriver.idle();
        assertNotNull(row(music.mCurrentAbsListView, "Unknown artist - 1 songs"));
        // After Back the header shows the Music title again.
        assertEquals(music.getString(R.string.dashboard_music), AppDriver.text(music, R.id.screen_header_title));
    }

    /** The system restarts the sticky player service after killing it, without an intent: it stops, with no song. */
    @Test
    public void playerServiceRestartedWithoutAnIntentStopsItself() {
        // Created without any intent, as a restart by the system would be.
        GalririxPlayerService restarted = Robolectric.buildService(GalririxPlayerService.class).create().get();
        // A null intent with flags 0 and start id 2; the service must stop itself and post no
        // notification.
        restarted.onStartCommand(null, 0, 2);
        assertTrue(shadowOf(restarted).isStoppedBySelf());
        assertNull(notifications().getNotification(4));
    }

    /** Signs in, opens Music and refreshes: the Artists tab lists the song's artist. */
    private static MainFolderActivity openMusic() {
        AppDriver.click(AppDriver.dashboard(), R.id.dashboard_music);
        MainFolderActivity music = AppDriver.follow();
        // The first action-bar button refreshes; the test waits for the artist row to appear
        // rather than assuming the list is filled.
        AppDriver.click(music, R.id.actionbar_button_1);
        assertTrue(AppDriver.waitFor(() -> row(music.mCurrentAbsListView, "Unknown artist") != null));
        return music;
    }

    /** Opens Music and plays the song from the Songs tab, which downloads it first. */
    private static GalririxPlayerActivity openSong(String title) {
        MainFolderActivity music = openMusic();
        // The second tab lists the songs by title.
        AppDriver.click(music, R.id.tab2);
        AppDriver.idle();
        tap(music.mCurrentAbsListView, row(music.mCurrentAbsListView, title));
        // a song not on the device yet offers its actions; "Play" asks to download it first
        ListView actions = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        tap(actions, row(actions, music.getString(R.string.play)));
        // Playing a song not yet on the device asks to download it first; confirming leads to the
        // player screen that follow() returns.
        assertEquals(music.getString(R.string.should_download_resource_and_play), AppDriver.alertText());
        AppDriver.confirm();
        return AppDriver.follow();
    }

    /** The system runs the player service the app asked to start. */
    private void runStartedService() {
        // Takes the next start the app requested; a missing one fails with a message instead of a
        // null pointer.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertNotNull("the app started no service", intent);
        if (service == null) {
            service = Robolectric.buildService(GalririxPlayerService.class, intent).create();
        }
        // Each start is delivered with flags 0 and start id 1; create runs only on the first call
        // of a test.
        service.withIntent(intent).startCommand(0, 1);
    }

    /** The button offers "pause" while the song plays and "play" when it does not; the time moves only while it plays. */
    private static void assertPlaying(Activity player, boolean playing) {
        AppDriver.idle();
        assertEquals(playing ? R.drawable.player_pause : R.drawable.player_play,
                icon(player.findViewById(R.id.playback_play_button)));
        // The elapsed time is read between two idles: while playing the second read must differ
        // from the first, and while paused they must match.
        String elapsed = AppDriver.text(player, R.id.song_elapsed_time);
        AppDriver.idle();
        if (playing) {
            assertNotEquals(elapsed, AppDriver.text(player, R.id.song_elapsed_time));
        } else {
            assertEquals(elapsed, AppDriver.text(player, R.id.song_elapsed_time));
        }
    }

    private static View row(AbsListView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            // Matches the row's visible texts, joined by spaces, as a substring, and only among
            // rows currently laid out; when none matches, null is returned.
            if (String.join(" ", AppDriver.visibleTexts(list.getChildAt(i))).contains(text)) return list.getChildAt(i);
        }
        return null;
    }

    private static void tap(AbsListView list, View row) {
        assertNotNull("no such row", row);
        // The row's adapter position and item id come from the list, so the click carries the same
        // values a real tap on that row would.
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        AppDriver.idle();
    }

    /** The stop button: the icon next to play/pause. */
    private static View stopButton(Activity player) {
        // The stop button is found among the play button's siblings by its icon resource, since no
        // id is used for it here.
        ViewGroup controls = (ViewGroup) player.findViewById(R.id.playback_play_button).getParent();
        for (int i = 0; i < controls.getChildCount(); i++) {
            View child = controls.getChildAt(i);
            if (child instanceof ImageView && icon(child) == R.drawable.icon_stop) return child;
        }
        throw new AssertionError("no stop button");
    }

    private static void click(View view) {
        // performClick returns false when the view has no click listener, which fails the test.
        assertTrue(view.performClick());
    }

    private static int icon(View view) {
        // The resource id the drawable was created from, read through its Robolectric shadow; the
        // view must be an ImageView or the cast fails.
        return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
    }

    private static org.robolectric.shadows.ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /** A silent mono 8 kHz 8-bit PCM WAV file of that many seconds. */
    private static void wav(File file, int seconds) throws Exception {
        // One byte a sample at 8000 samples a second: 60 seconds give 480000 data bytes after a
        // 44-byte header.
        int data = 8000 * seconds;
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
            out.writeBytes("RIFF");
            // WAV numbers are little-endian but DataOutputStream writes big-endian, hence every
            // reverseBytes; the RIFF size counts the 36 header bytes after it plus the data,
            // 480036 for 60 seconds.
            out.writeInt(Integer.reverseBytes(36 + data));
            out.writeBytes("WAVEfmt ");
            out.writeInt(Integer.reverseBytes(16));
            out.writeShort(Short.reverseBytes((short) 1)); // PCM
            out.writeShort(Short.reverseBytes((short) 1)); // mono
            out.writeInt(Integer.reverseBytes(8000)); // samples a second
            out.writeInt(Integer.reverseBytes(8000)); // bytes a second
            out.writeShort(Short.reverseBytes((short) 1)); // bytes a sample
            out.writeShort(Short.reverseBytes((short) 8)); // bits a sample
            out.writeBytes("data");
            out.writeInt(Integer.reverseBytes(data));
            // 128 is the midpoint of unsigned 8-bit PCM, so every sample is silence.
            for (int i = 0; i < data; i++) out.write(128);
        }
    }
}
