/*
 * Renders TransferItem rows for a shared-resource list, reusing each row's SharedResourceHolder
 * through the view tag. A row shows the name, the formatted size, a type icon, and a status icon
 * and message. The status is one of three states: downloaded, downloadable or no longer available.
 * The constructor's context must be an Activity, because it is cast for layout inflation and
 * string lookup.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galririx.R;

import java.util.List;

public final class SharedResourceAdapter extends ArrayAdapter {

    private Logger2 logger = Logger2.getInstance((new StringBuilder("UI.")).append(
            getClass().getSimpleName()).toString());
    /**
     * Chooses between the downloadable and unavailable states for items not yet downloaded; starts
     * true.
     */
    private boolean downloadable = true;
    private Activity activity;

    public SharedResourceAdapter(Context context, int layout, List objects, boolean downloadable) {
        super(context, layout, objects);
        activity = (Activity) context;
        this.downloadable = downloadable;
    }

    public final void setUnavailable(boolean unavailable) {
        downloadable = false;
    }

    @Override
    public final View getView(int position, View view, ViewGroup parent) {
        TransferItem resource = (TransferItem) getItem(position);
        SharedResourceHolder holder = null;
        // A recycled view without a tag is treated like no view, and a fresh row is inflated.
        if (view != null && view.getTag() != null) {
            holder = (SharedResourceHolder) view.getTag();
        } else {
            logger.info("Creating share resource view...");
            view = activity.getLayoutInflater().inflate(R.layout.message_item_resource_element,
                    parent, false);
            holder = new SharedResourceHolder(this);
            holder.thumbnail = (ImageView) view.findViewById(R.id.resource_type);
            holder.name = (TextView) view.findViewById(R.id.resource_name);
            holder.size = (TextView) view.findViewById(R.id.resource_size);
            holder.size.setVisibility(0);
            holder.message = (TextView) view.findViewById(R.id.resource_message);
            holder.statusIcon = (ImageView) view.findViewById(R.id.download_status_icon);
            view.setTag(holder);
        }
        holder.name.setText(resource.getDisplayName());
        holder.size.setText(ByteFormatter.formatFileSize(resource.getSize()));
        // The size field's visibility depends on whether size is above zero: size 0 takes the
        // first value, while 2048 takes the second.
        holder.size.setVisibility(resource.getSize() <= 0L ? 8 : 0);
        ByteFormatter.setFileIcon(resource.getResourceType(), resource.getDisplayName(), holder.thumbnail);
        // The downloaded state wins over the downloadable flag; the flag matters only for items
        // not yet downloaded.
        if (ByteFormatter.isFileDownloaded(resource)) {
            holder.statusIcon.setImageResource(R.drawable.icon_downloaded);
            holder.message.setText(activity.getString(R.string.cached_tap_to_open));
            holder.message.setTextColor(activity.getResources().getColor(R.color.subtitle_color));
        } else if (downloadable) {
            holder.statusIcon.setImageResource(R.drawable.icon_not_downloaded);
            holder.message.setText("");
            holder.message.setTextColor(activity.getResources().getColor(R.color.subtitle_color));
        } else {
            holder.statusIcon.setImageResource(R.drawable.ic_warning_small);
            holder.message.setText(activity.getString(R.string.shared_file_no_longer_available));
            holder.message.setTextColor(activity.getResources().getColor(R.color.subtitle_error_color));
        }
        // Only ResourceRecord items get the cached thumbnail, drawn into the same ImageView as the
        // type icon set above.
        if (resource instanceof ResourceRecord)
            ImageCache.getInstance().display(holder.thumbnail, resource, -1, ThumbSize.SHARED_THUMB, activity);
        return view;
    }
}
