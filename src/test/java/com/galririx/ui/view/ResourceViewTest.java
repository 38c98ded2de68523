/*
 * Binds a paused download and a song to fresh ResourceView rows in a bare activity and reads the
 * texts they show. The transfer line is read only after a full measure, layout and draw.
 */
package com.galririx.ui.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;
import com.galririx.GalririxTestRunner;
import com.galririx.R;
import java.io.File;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import unnamed.AlbumTrackItem;
import unnamed.LibraryItem;

/** Sizes and durations as a file list row shows them. */
@RunWith(GalririxTestRunner.class)
public class ResourceViewTest {

    @Test
    public void rowShowsPausedBytesAndSongDuration() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        LibraryItem talk = new LibraryItem();
        // 3145728 bytes is 3 × 1048576, shown as 3.0 MB; the 1572864 transferred bytes are 1.5 ×
        // 1048576, shown as 1.5 MB.
        talk.parseJson(new JSONObject("{id:7, mtype:'', name:'talk.pdf', pid:1, mid:1, type:'f', size:3145728}"));
        // as the queue reads it back from the database, with its local path
        talk.setPath(new File(activity.getCacheDir(), "talk.pdf").getPath());
        // The item goes to downloading, gains half its bytes, and is then paused, which is the
        // state the expected Paused line describes.
        talk.markDownloading();
        talk.addTransferredBytes(1572864);
        talk.markPaused();
        ResourceView row = new ResourceView(activity, null);
        row.bind(talk, 0, 0);
        assertEquals("Paused, 1.5 MB of 3.0 MB", drawnText(row, R.id.download_status_text));

        AlbumTrackItem song = new AlbumTrackItem();
        song.parseJson(new JSONObject("{id:8, mtype:'', name:'boat.mp3', pid:1, mid:1, type:'f', size:4000000,"
                + " mediaInfo:{title:'Boat Song', duration:185, track:3}}"));
        song.setPath(new File(activity.getCacheDir(), "boat.mp3").getPath());
        row = new ResourceView(activity, null);
        row.bind(song, 4, 8);
        assertEquals("3. Boat Song", ((TextView) row.findViewById(R.id.song_title)).getText().toString());
        // A duration of 185 s is 3 minutes 5 seconds, written as 3:05, and the title is prefixed
        // with track number 3.
        assertEquals("3:05", ((TextView) row.findViewById(R.id.song_duration)).getText().toString());
    }

    /** The text a view shows once the row is drawn (the transfer line is written while drawing). */
    private static String drawnText(View row, int id) {
        row.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        row.layout(0, 0, row.getMeasuredWidth(), row.getMeasuredHeight());
        // The height is at least 1 because createBitmap rejects the zero height that an empty
        // measured row would give.
        row.draw(new Canvas(Bitmap.createBitmap(480, Math.max(1, row.getMeasuredHeight()), Bitmap.Config.ARGB_8888)));
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
