package com.galririx;

import static com.galririx.AppDriver.EMAIL;
import static com.galririx.AppDriver.PASSWORD;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import com.galririx.ui.activities.MainFolderActivity;
import com.galririx.ui.activities.ViewPhotoActivity;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import javax.imageio.ImageIO;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

/** J12: photos of a home-base folder, full screen: the tapped photo, the header toggle, a swipe, a favorite, the slideshow. */
@RunWith(GalririxTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the photos are told apart by their decoded colours
public class PhotoViewerTest {

    @BeforeClass
    public static void startServers() throws Exception {
        AppDriver.startServers();
        File photos = new File(AppDriver.folder, "Photos");
        photos.mkdir();
        picture(new File(photos, "beach.jpg"), "jpg", Color.RED);
        picture(new File(photos, "hill.png"), "png", Color.BLUE);
    }

    @AfterClass
    public static void stopServers() {
        AppDriver.stopServers();
    }

    @Test
    public void tappedPhotoOpensFullScreenThenHeaderToggleSwipeFavoriteAndSlideshow() {
        Activity album = openPicturesAlbum("Photos (2)");
        ImageView redThumb = waitForThumbnail(album, 'r');
        touch(redThumb);
        ViewPhotoActivity viewer = AppDriver.follow();
        AdapterView<?> gallery = viewer.findViewById(R.id.view_photo_gallery);
        assertTrue(AppDriver.waitFor(() -> colourOf(shownPhoto(gallery)) == 'r'));

        // the header fades out by itself; a tap on the photo brings it back, another hides it
        assertTrue(AppDriver.waitFor(() -> !AppDriver.shown(viewer, R.id.fullscreen_header)));
        tapPhoto(gallery);
        assertTrue(AppDriver.shown(viewer, R.id.fullscreen_header));
        tapPhoto(gallery);
        assertTrue(AppDriver.waitFor(() -> !AppDriver.shown(viewer, R.id.fullscreen_header)));

        // a swipe towards the other photo of the folder shows it
        swipe(gallery, gallery.getSelectedItemPosition() == 0);
        assertTrue(AppDriver.waitFor(() -> colourOf(shownPhoto(gallery)) == 'b'));

        // the star marks it a favorite once the home base has taken it
        tapPhoto(gallery);
        assertEquals(R.drawable.ic_action_star_0_holo_dark, drawableId(viewer, R.id.favorite_icon));
        AppDriver.click(viewer, R.id.favorite_icon);
        assertTrue(AppDriver.waitFor(() -> AppDriver.shown(viewer, R.id.favorite_icon)
                && drawableId(viewer, R.id.favorite_icon) == R.drawable.ic_action_star_10_yellow));
        assertFalse(AppDriver.shown(viewer, R.id.favorite_progress));

        // the slideshow moves on every 5 s, from the last photo round to the first, until it is stopped
        AppDriver.click(viewer, R.id.slideshow_icon);
        assertEquals(R.drawable.ic_action_playback_pause_holo_dark, drawableId(viewer, R.id.slideshow_icon));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals('r', colourOf(shownPhoto(gallery)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals('b', colourOf(shownPhoto(gallery)));
        AppDriver.click(viewer, R.id.slideshow_icon);
        assertEquals(R.drawable.ic_action_playback_play_holo_dark, drawableId(viewer, R.id.slideshow_icon));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals('b', colourOf(shownPhoto(gallery)));
    }

    /** Signs in, opens Pictures on the dashboard, refreshes, and enters the album with that label. */
    public static Activity openPicturesAlbum(String label) {
        AppDriver.onWifi();
        Activity selectHomeBase = AppDriver.signIn(AppDriver.launchApp(), EMAIL, PASSWORD);
        assertTrue(AppDriver.waitFor(() -> AppDriver.shown(selectHomeBase, R.id.select_as_default_button)));
        AppDriver.click(selectHomeBase, R.id.select_as_default_button);
        AppDriver.confirm();
        Activity dashboard = AppDriver.follow();
        AppDriver.click(dashboard, R.id.dashboard_pictures);
        MainFolderActivity pictures = AppDriver.follow();
        AppDriver.click(pictures, R.id.actionbar_button_1);
        assertTrue(AppDriver.waitFor(() -> rowWith(pictures, label) != null));
        View row = rowWith(pictures, label);
        int position = pictures.mCurrentAbsListView.getPositionForView(row);
        pictures.mCurrentAbsListView.performItemClick(row, position, pictures.mCurrentAbsListView.getItemIdAtPosition(position));
        return pictures;
    }

    private static View rowWith(MainFolderActivity screen, String text) {
        for (int i = 0; i < screen.mCurrentAbsListView.getChildCount(); i++) {
            View row = screen.mCurrentAbsListView.getChildAt(i);
            if (AppDriver.visibleTexts(row).contains(text)) return row;
        }
        return null;
    }

    /** The collage thumbnail whose picture has that colour ('r', 'g' or 'b'), once loaded. */
    public static ImageView waitForThumbnail(Activity screen, char colour) {
        ImageView[] found = new ImageView[1];
        AppDriver.waitFor(() -> (found[0] = thumbnail(screen.findViewById(android.R.id.content), colour)) != null);
        assertNotNull("no thumbnail coloured " + colour, found[0]);
        return found[0];
    }

    private static ImageView thumbnail(View view, char colour) {
        if (view instanceof ImageView && view.getId() == R.id.thumb_picture && view.isShown()
                && colourOf((ImageView) view) == colour) {
            return (ImageView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ImageView found = thumbnail(((ViewGroup) view).getChildAt(i), colour);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** 'r', 'g' or 'b' for a picture clearly of that colour, else '?'. */
    public static char colourOf(ImageView view) {
        Drawable drawable = view == null ? null : view.getDrawable();
        if (!(drawable instanceof BitmapDrawable)) return '?';
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        int pixel = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        int r = (pixel >> 16) & 0xff, g = (pixel >> 8) & 0xff, b = pixel & 0xff;
        if (r > 200 && g < 60 && b < 60) return 'r';
        if (g > 200 && r < 60 && b < 60) return 'g';
        if (b > 200 && r < 60 && g < 60) return 'b';
        return '?';
    }

    private static ImageView shownPhoto(AdapterView<?> gallery) {
        View selected = gallery.getSelectedView();
        return selected == null ? null : (ImageView) selected.findViewById(R.id.view_photo_image);
    }

    private static int drawableId(Activity screen, int id) {
        return shadowOf(((ImageView) screen.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** A finger taps the view (down, up). */
    public static void touch(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        AppDriver.idle();
    }

    private static void tapPhoto(AdapterView<?> gallery) {
        int position = gallery.getSelectedItemPosition();
        gallery.performItemClick(gallery.getSelectedView(), position, gallery.getItemIdAtPosition(position));
        AppDriver.idle();
    }

    /** A quick stroke across the middle of the gallery, to the left (towards the next photo) or the right. */
    private static void swipe(View gallery, boolean toTheLeft) {
        long start = SystemClock.uptimeMillis();
        float y = gallery.getHeight() / 2f, from = gallery.getWidth() * 0.8f, to = gallery.getWidth() * 0.2f;
        if (!toTheLeft) {
            float t = from;
            from = to;
            to = t;
        }
        gallery.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, from, y, 0));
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
        for (int i = 0; i < 1000; i++) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(10));
            if (main.isIdle()) return;
            main.runOneTask();
        }
    }

    public static void picture(File file, String format, Color colour) throws Exception {
        BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(colour);
        g.fillRect(0, 0, 64, 48);
        g.dispose();
        ImageIO.write(image, format, file);
    }
}
