/*
 * Drives the photo screens under Robolectric against home-base servers started once per class,
 * serving a Photos folder with a red JPEG and a blue PNG. The first test opens the red photo full
 * screen and checks several things in turn: the header's auto-hide and tap toggle, a swipe to the
 * other photo, marking it a favorite, and a slideshow that advances every five seconds and halts
 * when stopped. The second test checks that the album's tile slideshow shows both pictures. Photos
 * are told apart by the character AppDriver.colourOf returns ('r', 'b', or '?' when it cannot
 * place one), and icons by the resource their drawable was created from. Swipes are built from
 * touch events, and their scroll animation is run by moving the clock in steps.
 */
package com.galririx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import com.galririx.ui.activities.MainFolderActivity;
import com.galririx.ui.activities.SlideshowActivity;
import com.galririx.ui.activities.ViewPhotoActivity;
import java.awt.Color;
import java.io.File;
import java.time.Duration;
import java.util.Set;
import java.util.TreeSet;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

/**
 * Photos of a home-base folder, full screen: the tapped photo, the header toggle, a swipe, a favorite, the slideshow.
 * The tile slideshow of the open album, from its action-bar button.
 */
@RunWith(GalririxTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the photos are told apart by their decoded colours
public class PhotoViewerTest {

    @BeforeClass
    public static void startServers() throws Exception {
        AppDriver.startServers();
        File photos = new File(AppDriver.folder, "Photos");
        photos.mkdir();
        AppDriver.picture(new File(photos, "beach.jpg"), "jpg", Color.RED);
        AppDriver.picture(new File(photos, "hill.png"), "png", Color.BLUE);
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
    public void tappedPhotoOpensFullScreenThenHeaderToggleSwipeFavoriteAndSlideshow() {
        Activity album = AppDriver.openPicturesAlbum("Photos (2)");
        // The thumbnail whose colour reads 'r' is beach.jpg, so the viewer opens on the red photo.
        ImageView redThumb = AppDriver.waitForThumbnail(album, 'r');
        AppDriver.touch(redThumb);
        ViewPhotoActivity viewer = AppDriver.follow();
        AdapterView<?> gallery = viewer.findViewById(R.id.view_photo_gallery);
        // The gallery's selected view holds the shown photo; decoding can lag, so the colour is
        // waited for.
        assertTrue(AppDriver.waitFor(() -> AppDriver.colourOf(shownPhoto(gallery)) == 'r'));

        // the header fades out by itself; a tap on the photo brings it back, another hides it
        assertTrue(AppDriver.waitFor(() -> !AppDriver.shown(viewer, R.id.fullscreen_header)));
        tapPhoto(gallery);
        assertTrue(AppDriver.shown(viewer, R.id.fullscreen_header));
        tapPhoto(gallery);
        assertTrue(AppDriver.waitFor(() -> !AppDriver.shown(viewer, R.id.fullscreen_header)));

        // a swipe towards the other photo of the folder shows it
        swipe(gallery, gallery.getSelectedItemPosition() == 0);
        assertTrue(AppDriver.waitFor(() -> AppDriver.colourOf(shownPhoto(gallery)) == 'b'));

        // the star marks it a favorite once the home base has taken it
        tapPhoto(gallery);
        assertEquals(R.drawable.ic_action_star_0_holo_dark, drawableId(viewer, R.id.favorite_icon));
        AppDriver.click(viewer, R.id.favorite_icon);
        // The icon turns to the yellow star only after the home base answers, so the test waits
        // for it; by then the progress indicator must be hidden.
        assertTrue(AppDriver.waitFor(() -> AppDriver.shown(viewer, R.id.favorite_icon)
                && drawableId(viewer, R.id.favorite_icon) == R.drawable.ic_action_star_10_yellow));
        assertFalse(AppDriver.shown(viewer, R.id.favorite_progress));

        // the slideshow moves on every 5 s, from the last photo round to the first, until it is stopped
        AppDriver.click(viewer, R.id.slideshow_icon);
        // Blue is showing when the slideshow starts, so the first 5 s step wraps round to red and
        // the second returns to blue.
        assertEquals(R.drawable.ic_action_playback_pause_holo_dark, drawableId(viewer, R.id.slideshow_icon));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals('r', AppDriver.colourOf(shownPhoto(gallery)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals('b', AppDriver.colourOf(shownPhoto(gallery)));
        AppDriver.click(viewer, R.id.slideshow_icon);
        assertEquals(R.drawable.ic_action_playback_play_holo_dark, drawableId(viewer, R.id.slideshow_icon));
        // After stopping, a further 5 s must leave blue showing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals('b', AppDriver.colourOf(shownPhoto(gallery)));
    }

    @Test
    public void tilesShowTheFolderPictures() {
        MainFolderActivity album = AppDriver.openPicturesAlbum("Photos (2)");
        AppDriver.idle();
        // The third action-bar button of the open album starts the tile slideshow.
        AppDriver.click(album, R.id.actionbar_button_3);
        SlideshowActivity slideshow = AppDriver.follow();
        ViewGroup container = slideshow.findViewById(R.id.container);
        Set<Character> shown = new TreeSet<>();
        // Tiles can load over several rounds, so colours are gathered across waits into one set
        // until both 'r' and 'b' have appeared.
        assertTrue(AppDriver.waitFor(() -> {
            collectTileColours(container, shown);
            return shown.contains('r') && shown.contains('b');
        }));
    }

    private static void collectTileColours(View view, Set<Character> colours) {
        // Only shown, laid-out slideshow tiles count; a zero width means the tile has not been
        // measured yet.
        if (view instanceof ImageView && view.getId() == R.id.slideshow_item && view.isShown() && view.getWidth() > 0) {
            char colour = AppDriver.colourOf((ImageView) view);
            // '?' is left out so an unreadable tile never satisfies the wait.
            if (colour != '?') colours.add(colour);
        }
        // Walks the whole view tree depth first, since tiles can sit at any nesting level of the
        // container.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTileColours(((ViewGroup) view).getChildAt(i), colours);
            }
        }
    }

    private static ImageView shownPhoto(AdapterView<?> gallery) {
        View selected = gallery.getSelectedView();
        // null while the gallery has no selected view.
        return selected == null ? null : (ImageView) selected.findViewById(R.id.view_photo_image);
    }

    private static int drawableId(Activity screen, int id) {
        return shadowOf(((ImageView) screen.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static void tapPhoto(AdapterView<?> gallery) {
        int position = gallery.getSelectedItemPosition();
        // Reaches the viewer's item-click listener as a user tap would; the idle afterwards lets
        // the header toggle run.
        gallery.performItemClick(gallery.getSelectedView(), position, gallery.getItemIdAtPosition(position));
        AppDriver.idle();
    }

    /** A quick stroke across the middle of the gallery, to the left (towards the next photo) or the right. */
    private static void swipe(View gallery, boolean toTheLeft) {
        long start = SystemClock.uptimeMillis();
        // From 80% to 20% of the width at half height; a 1000 px wide gallery gives 800 → 200.
        float y = gallery.getHeight() / 2f, from = gallery.getWidth() * 0.8f, to = gallery.getWidth() * 0.2f;
        if (!toTheLeft) {
            float t = from;
            from = to;
            to = t;
        }
        gallery.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, from, y, 0));
        // Five moves 10 ms apart step evenly, 680, 560, 440, 320, 200 in that example, and the up
        // at 60 ms closes a 600 px stroke in 60 ms.
        for (int i = 1; i <= 5; i++) {
            gallery.dispatchTouchEvent(MotionEvent.obtain(start, start + i * 10, MotionEvent.ACTION_MOVE,
                    from + (to - from) * i / 5, y, 0));
        }
        gallery.dispatchTouchEvent(MotionEvent.obtain(start, start + 60, MotionEvent.ACTION_UP, to, y, 0));
        animate();
        AppDriver.idle();
    }

    /**
     * Lets a scroll animation run to its end. Gallery's fling posts itself again at once until its scroller is
     * done, which the looper's idling (at a standing clock) never sees; here the clock moves 10 ms a step.
     */
    private static void animate() {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        // At most 1000 steps, i.e. 10 s of clock time, so a scroller that never finishes cannot
        // hang the test; it returns as soon as nothing is queued.
        for (int i = 0; i < 1000; i++) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(10));
            if (main.isIdle()) return;
            main.runOneTask();
        }
    }
}
