/*
 * Posts a photo from the full-screen viewer to Facebook twice. Before the class runs, one green
 * JPEG is placed in a Photos folder under AppDriver.folder, and the album lists it as Photos (1).
 * The first post signs in, takes a caption and records one upload, whose picture file is decoded
 * and checked for green. The second post comes after that cached file is deleted; it must fail
 * with a toast and add no upload.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.net.Uri;
import android.widget.ImageView;
import com.galririx.AppDriver;
import com.galririx.GalririxTestRunner;
import com.galririx.R;
import com.galririx.ui.activities.FacebookShareDescriptionActivity;
import com.galririx.ui.activities.ViewPhotoActivity;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;
import javax.imageio.ImageIO;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** A photo viewed full screen is posted to Facebook with a caption. */
@RunWith(GalririxTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the posted picture is checked by its decoded colour
public class FacebookPostTest {

    @BeforeClass
    public static void startServers() throws Exception {
        AppDriver.startServers();
        File photos = new File(AppDriver.folder, "Photos");
        photos.mkdir();
        AppDriver.picture(new File(photos, "lawn.jpg"), "jpg", Color.GREEN);
    }

    @AfterClass
    public static void stopServers() {
        AppDriver.stopServers();
    }

    @Test
    public void signsInPostsTheShownPhotoWithItsCaptionThenCannotPostAnUncachedOne() throws Exception {
        Activity album = AppDriver.openPicturesAlbum("Photos (1)");
        AppDriver.touch(AppDriver.waitForThumbnail(album, 'g'));
        ViewPhotoActivity viewer = AppDriver.follow();
        assertTrue(AppDriver.waitFor(() -> AppDriver.colourOf(
                (ImageView) viewer.findViewById(R.id.view_photo_image)) == 'g'));

        // not signed in to Facebook yet: the icon signs in first, then asks for a caption
        AppDriver.click(viewer, R.id.facebook_icon);
        FacebookShareDescriptionActivity describe = AppDriver.follow();
        AppDriver.type(describe, R.id.fb_share_description_et, "Our lawn");
        AppDriver.click(describe, R.id.upload_photo_button);
        assertTrue(AppDriver.waitFor(describe::isFinishing));
        AppDriver.idle();
        assertEquals(describe.getString(R.string.facebook_photo_uploaded), ShadowToast.getTextOfLatestToast());

        List uploads = FacebookShare.getInstance().session.getUploads();
        assertEquals(1, uploads.size());
        // Each upload is an Object array: index 0 holds the picture's URI string and index 1 the
        // caption.
        Object[] upload = (Object[]) uploads.get(0);
        assertEquals("Our lawn", upload[1]);
        BufferedImage posted = ImageIO.read(new File(Uri.parse((String) upload[0]).getPath()));
        // getRGB gives packed ARGB, so bits 8–15 are green and bits 16–23 are red. The centre
        // pixel must be strongly green and weakly red.
        int pixel = posted.getRGB(posted.getWidth() / 2, posted.getHeight() / 2);
        assertTrue("posted picture is not the green lawn", ((pixel >> 8) & 0xff) > 200 && ((pixel >> 16) & 0xff) < 60);

        // signed in now, the icon goes straight to the caption; with the picture gone from the app's cache
        // (the system may clear it) nothing is posted and the app says so
        assertTrue(new File(Uri.parse((String) upload[0]).getPath()).delete());
        AppDriver.click(viewer, R.id.facebook_icon);
        FacebookShareDescriptionActivity again = AppDriver.follow();
        AppDriver.click(again, R.id.upload_photo_button);
        assertTrue(AppDriver.waitFor(again::isFinishing));
        AppDriver.idle();
        assertEquals(again.getString(R.string.facebook_photo_not_uploaded), ShadowToast.getTextOfLatestToast());
        // The upload count stays at 1, so the failed post recorded nothing.
        assertEquals(1, FacebookShare.getInstance().session.getUploads().size());
    }
}
