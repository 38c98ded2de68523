/*
 * Lists shared folders and other library items in one adapter view. A ResourceWrapper item gets
 * its own row showing the sender, folder name, server name, an unread badge and a connection icon,
 * filled through a SharedFolderViewHolder kept as the view's tag. Every other item is built or
 * refilled by RequestUtil at 256 by 64. Row kinds are told apart by the tag's class, so a recycled
 * view of the wrong kind is replaced instead of reused.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galririx.R;

import java.util.List;

public final class SharedFolderListAdapter extends BaseAdapter
{
    private LayoutInflater inflater;
    private List items;
    private ResourceViewListener callback;
    /**
     * Kept for string lookups and for the RequestUtil view builders.
     */
    private Context context;

    public SharedFolderListAdapter(Context context, List items, ResourceViewListener callback)
    {
        this.inflater = LayoutInflater.from(context);
        this.items = items;
        this.callback = callback;
        this.context = context;
    }

    /**
     * Returns the library item for the given position.
     * 
     *@param position
     *@return LibraryItem
     */

    public final LibraryItem getItemAt(int position)
    {
        // Entries must be LibraryItem, and the position must lie within the list.
        return (LibraryItem) items.get(position);
    }

    /**
     * Returns the list of items.
     * 
     *@return the list of items.
     */
    public final List getItems()
    {
        return items;
    }

    /**
     * Sets a list of items.
     * 
     *@param items
     */
    public final void setItems(List items)
    {
        // Replaces the list reference only; this method does not call notifyDataSetChanged.
        this.items = items;
    }

    /* (non-Javadoc)
     * @see android.widget.Adapter#getCount()
     */
    @Override
    public final int getCount()
    {
        return items.size();
    }

    /* (non-Javadoc)
     * @see android.widget.Adapter#getItem(int)
     */
    @Override
    public final Object getItem(int position)
    {
        return getItemAt(position);
    }

    /* (non-Javadoc)
     * @see android.widget.Adapter#getItemId(int)
     */
    @Override
    public final long getItemId(int position)
    {
        // The position doubles as the id, so an item's id changes when the list is reordered.
        return position;
    }

    /* (non-Javadoc)
     * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
     */
    @Override
    public final View getView(int position, View convertView, ViewGroup parent)
    {
        View view = convertView;
        final LibraryItem item = getItemAt(position);
        if (item instanceof ResourceWrapper)
        {
            final ResourceWrapper wrapper = (ResourceWrapper) item;
            // A recycled row is reused only if its tag is a SharedFolderViewHolder; any other row
            // is dropped and a new one inflated.
            if (view == null
                    || !(view.getTag() instanceof SharedFolderViewHolder))
            {
                view = this.inflater.inflate(
                        R.layout.shared_folders_list_item, null);
                SharedFolderViewHolder holder = new SharedFolderViewHolder(this);
                holder.connIcon = (ImageView) view
                        .findViewById(R.id.share_folder_conn_icon);
                view.findViewById(R.id.share_folder_thumb);
                holder.nameText = (TextView) view
                        .findViewById(R.id.share_folder_name);
                holder.userNameText = (TextView) view
                        .findViewById(R.id.share_folder_user_name);
                holder.hbNameText = (TextView) view
                        .findViewById(R.id.share_folder_hb_name);
                holder.newBadge = (ImageView) view.findViewById(R.id.new_thumb);

                view.setTag(holder);
            }
            // Read back from the tag so new and reused rows go through the same fill steps below.
            SharedFolderViewHolder holder = (SharedFolderViewHolder) view
                    .getTag();
            // Puts the from_label string and a space before the sender's display name.
            holder.userNameText.setText(context
                    .getString(R.string.from_label)
                    + " "
                    + wrapper.getFileHandler().getDisplayName());
            holder.nameText.setText(wrapper.getSession().getName());

            // Read items hide the badge with INVISIBLE, which keeps its space, so the row layout
            // does not shift.
            if (wrapper.getFileHandler().isRead())
            {
                holder.newBadge.setVisibility(View.INVISIBLE);
            }
            else
            {
                holder.newBadge.setVisibility(View.VISIBLE);
            }

            HomeBaseServer progress = wrapper.getProgress();
            holder.hbNameText.setText(wrapper.getFileHandler().getHbName());

            // With no server object, GONE removes the connection icon from the layout entirely.
            if (progress == null)
            {
                holder.connIcon.setVisibility(View.GONE);
            }
            else
            {
                holder.connIcon.setVisibility(View.VISIBLE);
                // Discovering and any other state fall to the default branch and show the same
                // offline icon as None.
                switch (progress.getConnType())
                {
                    case None:
                        holder.connIcon.setImageResource(R.drawable.icon_conn_offline);
                        break;
                    case Local:
                        holder.connIcon.setImageResource(R.drawable.ic_conn_remote_local);
                        break;
                    case Relay:
                        holder.connIcon.setImageResource(R.drawable.ic_conn_remote_relayed);
                        break;
                    case External:
                        holder.connIcon.setImageResource(R.drawable.ic_conn_remote_direct);
                        break;
                    default:
                        holder.connIcon.setImageResource(R.drawable.icon_conn_offline);
                }
            }
        }
        else
        {
            // With no view or an untagged view a new resource view is created; any tagged view, a
            // shared-folder row included, is passed to obtainResourceView with the item.
            if (view == null || view.getTag() == null)
            {
                view = RequestUtil.createResourceView(context, item, callback,
                        256, 64);
            }
            else
            {
                view = RequestUtil.obtainResourceView(context, view, callback,
                        item, 256, 64);
            }
        }

        return view;
    }
}
