/*
 * Supplies full-screen photo views from a list of transfer items and preloads the neighbour of the
 * current photo. The constructor passes the list and filter to ByteFormatter.applyFilter once.
 * After that, getView reuses a tagged view holder or inflates a new one, and asks the shared
 * ImageCache to display the large image with a progress bar. preloadNeighbour picks the next or
 * previous item within bounds and gives the cache a callback that messages the activity when
 * loading ends.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.android.internal.util.Predicate;
import com.galririx.R;
import com.galririx.ui.activities.BaseActivity;

import java.util.Iterator;
import java.util.List;

/**
 * Adapter for full screen photo items.
 */
public final class PhotoPagerAdapter extends BaseAdapter
{
    /**
     * Entries must be TransferItem; all positions and ids below refer to this list as it stands
     * after the constructor's applyFilter call.
     */
    private List photos;
    private Predicate filter;
    private LayoutInflater inflater;
    /**
     * Package-visible so the preload callbacks can obtain and handle messages on the activity.
     */
    BaseActivity activity;
    private Logger2 log = Logger2.getInstance("UI."
            + this.getClass().getSimpleName());

    public PhotoPagerAdapter(List photos, Predicate filter, BaseActivity activity)
    {
        Direction direction = Direction.NEXT;
        this.photos = photos;
        this.filter = filter;
        this.activity = activity;

        inflater = LayoutInflater.from(this.activity);
        // Runs only once here, so items added to the list later are not passed through applyFilter
        // by this adapter.
        ByteFormatter.applyFilter(this.photos, this.filter);
        notifyDataSetChanged();
    }

    /**
     * Returns photo position for a given id.
     * 
     *@param id
     *
     *@return integer
     */
    public final int getPositionById(long id)
    {
        // Linear scan that returns the index of the first item whose key equals id, or -1 when
        // none matches; e.g. keys 7, 9, 12 and id 12 give 2.
        int pos = 0;
        for (Iterator i = photos.iterator(); i.hasNext();)
        {
            TransferItem item = (TransferItem) i.next();
            if (item.getKey() == id)
            {
                return pos;
            }
            pos++;
        }
        return -1;
    }

    /**
     * Returns photo based on position.
     * 
     *@param position a list of photos.
     *@return TransferItem transfer item
     */
    public final TransferItem getPhoto(int position)
    {
        return (TransferItem) photos.get(position);
    }

    /**
     * Preloads the photo next to the given position in the given direction.
     * 
     *@param direction.
     *@param position.
     */
    public final void preloadNeighbour(Direction direction, int position)
    {
        if (direction == Direction.NEXT)
        {
            // At the last position, where position equals count minus one, there is no next photo
            // and nothing is preloaded.
            if (position + 1 < getCount())
            {
                ImageCache.getInstance().preload(
                        getPhoto(position + 1), 
                        ThumbSize.LARGE,
                        false, activity, new NextPreloadCallback(this));
            }
        }
        else
        {
            // Position 0 has no previous photo, so nothing is preloaded.
            if (position - 1 >= 0)
            {
                ImageCache.getInstance().preload(
                        getPhoto(position - 1), 
                        ThumbSize.LARGE,
                        false, activity, new PreviousPreloadCallback(this));
            }
        }
    }

    /* (non-Javadoc)
     * @see android.widget.Adapter#getCount()
     */
    @Override
    public final int getCount()
    {
        return photos.size();
    }

    /* (non-Javadoc)
     * @see android.widget.Adapter#getItem(int)
     */
    @Override
    public final Object getItem(int position)
    {
        return getPhoto(position);
    }

    /* (non-Javadoc)
     * @see android.widget.Adapter#getItemId(int)
     */
    @Override
    public final long getItemId(int position)
    {
        // Item keys serve as the adapter's item ids, so ids follow the photo rather than its
        // position.
        return getPhoto(position).getKey();
    }

    /* (non-Javadoc)
     * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
     */
    @Override
    public final View getView(int position, View convertView,
            ViewGroup parent)
    {
        View view = convertView;
        final TransferItem item = getPhoto(position);

        PhotoViewHolder viewHolder;
        // A recycled view is reused only if it carries a holder tag; otherwise a new view is
        // inflated and tagged.
        if (view != null && view.getTag() != null)
        {
            viewHolder = (PhotoViewHolder) view.getTag();
        }
        else
        {
            log.info("Creating full screen photo item view...");
            // Inflated against the parent for its layout parameters but not attached, because the
            // adapter view attaches it itself.
            view = inflater.inflate(R.layout.view_photo_item_layout,
                    parent, false);
            viewHolder = new PhotoViewHolder(this);

            viewHolder.imageView = (ImageView) view
                    .findViewById(R.id.view_photo_image);
            viewHolder.progressBar = (ProgressBar) view
                    .findViewById(R.id.loading_image_progress);

            view.setTag(viewHolder);
        }
        // Called for both new and reused views, so a recycled view switches to this position's
        // photo.
        ImageCache.getInstance().display(viewHolder.imageView, viewHolder.progressBar, item,
                R.drawable.invalid_pic, ThumbSize.LARGE,
                activity);
        return view;
    }
}
