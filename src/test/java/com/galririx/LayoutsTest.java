/*
 * Inflates every layout listed in R.layout into a fresh parent inside a real activity. It fails
 * with the layout's name when inflation throws or leaves the parent empty.
 */
package com.galririx;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import java.lang.reflect.Field;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/** Every layout of the app inflates, custom views included, inside an activity as the screens use them. */
@RunWith(GalririxTestRunner.class)
public class LayoutsTest {

    @Test
    public void everyLayoutInflates() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LayoutInflater inflater = LayoutInflater.from(activity);
        // Each public field of R.layout is a static int resource id, read with a null receiver.
        for (Field layout : R.layout.class.getFields()) {
            // A fresh parent for each layout means the child count reflects that layout alone.
            FrameLayout parent = new FrameLayout(activity);
            try {
                // Attaching to the parent applies its layout params, and layouts whose root is a
                // merge tag can only be inflated this way.
                inflater.inflate(layout.getInt(null), parent, true);
            } catch (RuntimeException e) {
                throw new AssertionError("layout " + layout.getName() + " does not inflate", e);
            }
            // A merge layout with no children would inflate without error, so the child count is
            // checked separately.
            assertTrue("layout " + layout.getName() + " is empty", parent.getChildCount() > 0);
        }
    }
}
