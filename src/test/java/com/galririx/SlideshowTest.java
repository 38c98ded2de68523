package com.galririx;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import com.galririx.ui.activities.MainFolderActivity;
import com.galririx.ui.activities.SlideshowActivity;
import java.awt.Color;
import java.io.File;
import java.util.Set;
import java.util.TreeSet;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

/** J13: the tile slideshow of a picture folder, from the open album's action-bar button. */
@RunWith(GalririxTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the tiles are told apart by their decoded colours
public class SlideshowTest {

    @BeforeClass
    public static void startServers() throws Exception {
        AppDriver.startServers();
        File photos = new File(AppDriver.folder, "Photos");
        photos.mkdir();
        PhotoViewerTest.picture(new File(photos, "beach.jpg"), "jpg", Color.RED);
        PhotoViewerTest.picture(new File(photos, "hill.png"), "png", Color.BLUE);
    }

    @AfterClass
    public static void stopServers() {
        AppDriver.stopServers();
    }

    @Test
    public void tilesShowTheFolderPictures() {
        MainFolderActivity album = (MainFolderActivity) PhotoViewerTest.openPicturesAlbum("Photos (2)");
        AppDriver.idle();
        AppDriver.click(album, R.id.actionbar_button_3);
        SlideshowActivity slideshow = AppDriver.follow();
        ViewGroup container = slideshow.findViewById(R.id.container);
        Set<Character> shown = new TreeSet<>();
        assertTrue(AppDriver.waitFor(() -> {
            collectTileColours(container, shown);
            return shown.contains('r') && shown.contains('b');
        }));
    }

    private static void collectTileColours(View view, Set<Character> colours) {
        if (view instanceof ImageView && view.getId() == R.id.slideshow_item && view.isShown() && view.getWidth() > 0) {
            char colour = PhotoViewerTest.colourOf((ImageView) view);
            if (colour != '?') colours.add(colour);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTileColours(((ViewGroup) view).getChildAt(i), colours);
            }
        }
    }
}
