/*
 * Runs the whole app once from end to end. The servers start and the Play store is joined before
 * the launcher activity opens. The landing screen's decor view is then drawn into a bitmap and
 * saved as a PNG, and its visible texts are printed. The finally block always stops the servers.
 */
package com.galririx;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README): the stand-in back end and home base run, the Play store stand-in is joined, the app
 * starts from its launcher activity under Robolectric, routes, and the screen it lands on is written to
 * target/start-screen.png, its texts printed.
 */
@RunWith(GalririxTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        AppDriver.startServers();
        AppDriver.joinPlayStore();
        try {
            Activity screen = AppDriver.launchApp();
            AppDriver.idle();
            View decor = screen.getWindow().getDecorView();
            // The decor view must already be laid out with a non-zero size, since createBitmap
            // rejects a zero width or height.
            Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bitmap));
            File out = new File("target/start-screen.png");
            // FileOutputStream creates no directories, so target/ must already exist under the
            // working directory.
            try (FileOutputStream stream = new FileOutputStream(out)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            }
            System.out.println("Landed on " + screen.getClass().getSimpleName() + ", screen in " + out.getAbsolutePath());
            for (String text : AppDriver.visibleTexts(decor)) {
                System.out.println("  " + text);
            }
        } finally {
            AppDriver.stopServers();
        }
    }
}
