/*
 * Supplies slideshow tiles to a TileLayout of the given width and height. Each createTile call
 * inflates a slideshow item and shows a placeholder thumbnail. ImageCache is then asked to load
 * the next photo into it at half-screen size. A shared index moves on each time and cycles through
 * the photo list.
 */
package unnamed;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import java.util.List;

public final class SlideshowTileLayout extends TileLayout
{

    public SlideshowTileLayout(Activity activity1, List list, int i, int j)
    {
        super(i, j);
        photos = list;
        activity = activity1;
        inflater = LayoutInflater.from(activity1);
    }

    public final Tile createTile()
    {
        Tile tile = new Tile();
        // Inflated with no parent, so the view is unattached and gets no layout params from a
        // root.
        View view = inflater.inflate(com.galririx.R.layout.slideshow_item, null);

        ImageView imageview = (ImageView) view.findViewById(com.galririx.R.id.slideshow_item);
        imageview.setImageResource(com.galririx.R.drawable.thumb_pic);
        imageview.setScaleType(android.widget.ImageView.ScaleType.CENTER_CROP);
        ImageCache imagecache = ImageCache.getInstance();
        // photos must be non-empty and photoIndex below its size, or this get throws
        // IndexOutOfBoundsException.
        TransferItem transferitem = (TransferItem)photos.get(photoIndex++);
        imagecache.display(imageview, transferitem, com.galririx.R.drawable.thumb_pic, ThumbSize.HALF_SCREEN, activity);
        tile.view = view;
        // Wrap around to the first photo once all have been shown
        if(photoIndex == photos.size())
            photoIndex = 0;
        return tile;
    }

    public List photos;
    private Activity activity;
    private LayoutInflater inflater;
    public int photoIndex;
}
