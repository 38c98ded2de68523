/*
 * Row view for a TransferItem list that picks one of several layouts by item type in bind and
 * fills it with titles, icons, thumbnails, download state, favorite and selection controls. Flag
 * bits choose extras: 2 shows the folder path, 4 selects the song layout for album tracks, 8 shows
 * selection checkboxes, 0x10 switches to a queued-transfer look and 0x100 marks remote items.
 * Thumbnail requests cast the context to Activity, so those paths need an Activity context. Taps
 * come back through onClick, which turns them into listener calls and can rebind the row.
 */
package com.galririx.ui.view;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galririx.R;
import com.galririx.state.GalririxApplication;
import com.galririx.ui.CustomTransferDetailView;

import java.util.Set;

import unnamed.Album;
import unnamed.Artist;
import unnamed.AlbumTrackItem;
import unnamed.ByteFormatter;
import unnamed.DateHeaderItem;
import unnamed.DownloadStatus;
import unnamed.FolderPathItem;
import unnamed.ImageCache;
import unnamed.ItemType;
import unnamed.LibraryItem;
import unnamed.MusicFolderAdapter;
import unnamed.ResourceViewType;
import unnamed.MediaFile;
import unnamed.ResourceRecord;
import unnamed.ThumbSize;
import unnamed.TransferItem;
import unnamed.ResourceViewListener;
import unnamed.TransferState;

/**
 * List row that renders one TransferItem with a layout chosen by its resource type. Taps on its
 * controls are forwarded to a ResourceViewListener.
 */
public class ResourceView extends RelativeLayout implements View.OnClickListener
{
	/**
	 * Item, flags and display mode from the last bind; onClick reads them to call the listener and
	 * to rebind.
	 */
	private TransferItem resource;
	private int flags;
	private int displayMode;
	private ResourceViewListener listener;
	/**
	 * Assigned only by the file branches of bind; refreshDownloadStatus and the pause and stop
	 * clicks use it.
	 */
	private DownloadStatusView downloadStatus;
	private ImageView downloadStatusIcon;
	private ImageView favoriteView;
	/**
	 * Category of the last bound layout, returned by getViewType.
	 */
	private ResourceViewType viewType;

	public ResourceView(Context context, ResourceViewListener parent) 
	{
		super(context);
		listener = parent;
	}
	
	/**
	 * viewType is always recorded, but the layout is inflated only when the view is empty or the
	 * plain tag holds a different category. The plain tag must be null or a ResourceViewType; keyed
	 * tags such as context_menu_resource are separate.
	 */
	private void inflateLayout(LayoutInflater inflater, ResourceViewType type, int layoutId)
	{
		viewType = type;
		if (getChildCount() == 0 || (getTag() != null && !((ResourceViewType) getTag()).equals(type)))
		{
			// Old children are removed first so the new layout replaces the previous one instead
			// of stacking beside it.
			removeAllViews();
			inflater.inflate(layoutId, this, true);
		}
	}
	
	private void bindFolder(final Album resource)
	{
		LayoutInflater inflater = LayoutInflater.from(getContext());
		inflateLayout(inflater, ResourceViewType.DIRECTORY, R.layout.folder_resource);
		ByteFormatter.setFileIcon(resource.getResourceType(), resource.getName(), (ImageView) findViewById(R.id.folder_icon));
		((TextView) findViewById(R.id.folder_title)).setText(resource.getName());
		TextView folder_subtitle = (TextView) findViewById(R.id.folder_subtitle);
		ImageView iconView = (ImageView) findViewById(R.id.folder_icon);
		AlbumTrackItem track = resource.getLastTrack();
		if(track != null)
		{
			// Art of the last track replaces the icon through ImageCache; without a track the type
			// icon set above stays.
			ImageCache.getInstance().display(iconView, track, -1, ThumbSize.MINI_THUMB, (Activity)getContext());
		}
		folder_subtitle.setVisibility(View.VISIBLE);
		String artists = "";
		Set<String> sourceGroups = resource.getSources();
		// Up to three source names are joined with commas; more than three collapse to a shared
		// label, and a null or empty set takes the unknown label.
		if(sourceGroups != null && sourceGroups.size() != 0)
		{
			if(sourceGroups.size() > 3)
			{
				artists = "Various Artists";
			}
			else
			{
				int i = 0;
				int count = sourceGroups.size();
				for (String group : sourceGroups)
				{
					i++;
					// The comma is added while i is below count, so sources {A, B} give "A,B" with
					// no trailing comma; order follows the set's iteration order.
					artists += group + (i < count ? "," : "");
				}
			}
		}
		else
		{
			artists = "Unkwnown Artist";
		}
		// For example two sources and 12 tracks give "A,B - 12 songs".
		folder_subtitle.setText(artists + " - " + resource.getTrackCount() + " songs");
	}
	
	private boolean showsPath()
	{
		// Bit 2: show the folder path; the file branch then casts the item to LibraryItem.
		return (flags & 2) == 2;
	}
	
	private boolean isSelectable()
	{
		// Bit 8: show the selection checkbox, checked from isFavorite.
		return (flags & 8) == 8;
	}
	
	private boolean isRemote()
	{
		// Bit 0x100: remote item, which hides subtitles and paths and drops the favorite click
		// listener.
		return (flags & 0x100) == 256;
	}

	public final void refreshDownloadStatus()
	{
		// downloadStatus is set only when bind has handled a file item; before that it is null.
		downloadStatus.updateResource(resource);
	}
	
	/**
	 * Binds the data to the layout.
	 * @param resource The data to be presented.
	 * @param flags Flags to be set on the presenter.
	 * @param displayMode The media type of the list being shown.
	 */
	public final void bind(TransferItem resource, int flags, int displayMode)
	{
		// Stored first because onClick and refreshDownloadStatus read these fields after bind
		// returns.
		this.resource = resource;
		this.flags = flags;
		this.displayMode = displayMode;
		LayoutInflater inflater = LayoutInflater.from(getContext());
		switch (resource.getResourceType())
		{
			case Separator:
				inflateLayout(inflater, ResourceViewType.SEPARATOR, R.layout.resource_separator_layout);
				((TextView) findViewById(R.id.separator_name)).setText(resource.getName());
				// Separators act as headers, so they take neither clicks nor focus.
				setClickable(false);
				setFocusable(false);
				break;
			case Timeline:
			case Directory:
				// Artist and Album rows break out early, so only generic folders and timelines
				// reach the thumbnail block below.
				if (resource instanceof Artist)
				{
					Artist folder = (Artist) resource;
					inflateLayout(LayoutInflater.from(getContext()), ResourceViewType.DIRECTORY, R.layout.folder_resource);
					ByteFormatter.setFileIcon(folder.getResourceType(), folder.getName(), (ImageView) findViewById(R.id.folder_icon));
					((TextView) findViewById(R.id.folder_title)).setText(folder.getName());
					ImageView iconView = (ImageView) findViewById(R.id.folder_icon);
					// The subtitle shows counts such as "3 albums, 40 songs"; the last track's
					// art, when present, replaces the type icon.
					AlbumTrackItem track = folder.getLastTrack();
					if(track != null)
					{
						ImageCache.getInstance().display(iconView, track, -1, ThumbSize.MINI_THUMB, (Activity)getContext());
					}
					((TextView) findViewById(R.id.folder_subtitle)).setVisibility(View.VISIBLE);
					((TextView) findViewById(R.id.folder_subtitle)).setText(folder.getAlbumCount() + " albums, " + folder.getTrackCount() + " songs");
					if(track != null)
					{
						ImageCache.getInstance().display(iconView, track, -1, ThumbSize.MINI_THUMB, (Activity)getContext());
					}
					break;
				}
				else if (resource instanceof Album)
				{
					Album album = (Album) resource;
					bindFolder(album);
					break;
				}
				else
				{
					inflateLayout(inflater, ResourceViewType.DIRECTORY, R.layout.folder_resource);
					ByteFormatter.setFileIcon(resource.getResourceType(), resource.getName(), (ImageView) findViewById(R.id.folder_icon));
					String title;
					String subtitle = "";
					if(resource.getResourceType() == ItemType.Timeline)
					{
						title = resource.getName();
						// Mode 4 picks the video plural and any other mode the photo plural; a
						// null child count is treated as 0.
						int descriptionId = displayMode == 4 ? R.plurals.videos_count :R.plurals.photos_count;
						int count = resource.getChildCount() != null ? resource.getChildCount().intValue() : 0;
						subtitle = getResources().getQuantityString(descriptionId, count, count);
					}
					else
					{
						// Directories show their child count, for example "Docs (5)", or the empty
						// string resource in parentheses when the count is null.
						title = resource.getChildCount() != null ? resource.getName() + " (" + resource.getChildCount() + ")" : resource.getName()	+ " (" + getContext().getString(R.string.empty) + ")";
						if(resource instanceof LibraryItem)
						{
							LibraryItem lib = (LibraryItem) resource;
							subtitle = lib.getFolderName();
						}
					}
					((TextView) findViewById(R.id.folder_title)).setText(title);
					((TextView) findViewById(R.id.folder_subtitle)).setText(subtitle);
					findViewById(R.id.folder_subtitle).setVisibility(View.VISIBLE);
					if(isRemote())
					{
						// Remote rows hide the subtitle even though it was just made visible.
						findViewById(R.id.folder_subtitle).setVisibility(View.GONE);
					}
					findViewById(R.id.share_check).setVisibility(isSelectable() ? View.VISIBLE : View.GONE);
					if(isSelectable())
					{
						((CheckBox)findViewById(R.id.share_check)).setChecked(resource.isFavorite());
					}
				}
				// Only photo (2) and video (4) lists show a thumbnail for folders
				if(displayMode == 2 || displayMode == 4)
				{
					ImageView iconView = (ImageView) findViewById(R.id.folder_icon);
					// The thumbnail source defaults to the row's own item; a folder path item
					// substitutes its child for this mode when it has one, and a date header
					// substitutes its parent when set.
					TransferItem firstResource = resource;
					if(firstResource instanceof FolderPathItem)
					{
						if(((FolderPathItem) firstResource).getChild(displayMode) != null)
						{
							firstResource = ((FolderPathItem) firstResource).getChild(displayMode);
						}
					}
					else if(resource instanceof DateHeaderItem && ((DateHeaderItem)resource).getParent() != null)
					{
						firstResource = ((DateHeaderItem)resource).getParent();
					}
					ImageCache.getInstance().display(iconView, null, firstResource, -1, ThumbSize.MINI_THUMB, (Activity)getContext());
				}
				break;
			case Library:
				inflateLayout(inflater, ResourceViewType.LIBRARY, R.layout.folder_resource);
				ImageView iconView = (ImageView) findViewById(R.id.folder_icon);
    			int resourceId = R.drawable.icon_library_custom;
    			// Priority picks the icon: 1 and 64 docs, 2 photo, 4 video, 8 music; any other
    			// value keeps the custom icon.
    			switch (resource.getPriority()) 
    			{
					case 1:
					case 64:
						resourceId = R.drawable.icon_library_docs;
						break;
					case 2:
						resourceId = R.drawable.icon_library_photo;
						break;
					case 4:
						resourceId = R.drawable.icon_library_video;
						break;
					case 8:
						resourceId = R.drawable.icon_library_music;
						break;
					default:
						break;
				}
    			iconView.setImageResource(resourceId);
				((TextView) findViewById(R.id.folder_title)).setText(resource.getName());
				findViewById(R.id.folder_subtitle).setVisibility(View.GONE);
				break;
			case File:
				if (ByteFormatter.isVideoFile(resource.getName()))
				{
					viewType = ResourceViewType.VIDEO;
				}
				// Bit 4 together with an AlbumTrackItem selects the song layout; every other file
				// uses the basic layout.
				boolean displaysSong = (this.flags & 4) == 4;
				if (resource instanceof AlbumTrackItem && displaysSong)
				{
					// The song title reads "<track number>. <title>", for example "3. Intro", with
					// the formatted duration beside it.
					AlbumTrackItem track = (AlbumTrackItem) resource;
					inflateLayout(inflater, ResourceViewType.MUSIC, R.layout.song_resource);
					((TextView) findViewById(R.id.song_title)).setText(track.getTrackNumber() + ". " + track.getTitle());
					((TextView) findViewById(R.id.song_duration)).setText(ByteFormatter.formatDuration(track.getDuration()));
					findViewById(R.id.share_check).setVisibility(isSelectable() ? View.VISIBLE : View.GONE);
					if(isSelectable())
					{
						((CheckBox)findViewById(R.id.share_check)).setChecked(resource.isFavorite());
					}
					downloadStatus = (DownloadStatusView) findViewById(R.id.resource_download_status);
					// Guarded because findViewById returns null when the inflated song layout has
					// no child with this id.
					if (downloadStatus != null)
					{
						downloadStatus.updateResource(resource);
						downloadStatus.setOnClickListener(this);
						// Idle or finished songs hide the transfer detail text.
						if(resource.getTransferState() == TransferState.Transferred || resource.getTransferState() == TransferState.None)
						{
							downloadStatus.setTransferStatusHidden(true);
						}
					}
					downloadStatusIcon = (ImageView) findViewById(R.id.song_download_status);
					// This local shadows the downloadStatus field inside the block; the field
					// still holds the status view.
					DownloadStatus downloadStatus = ByteFormatter.getDownloadStatus(resource);
					switch(downloadStatus)
					{
						case NOT_DOWNLOADED:
						{
							downloadStatusIcon.setImageResource(R.drawable.icon_not_downloaded);
							break;
						}
						// For incomplete downloads isComplete selects the dirty icon, otherwise
						// the not-downloaded icon; for full downloads it selects dirty over plain
						// downloaded.
						case DOWNLOADED_INCOMPLETE:
						{
							if (resource.isComplete())
							{
								downloadStatusIcon.setImageResource(R.drawable.icon_downloaded_dirty);
							}
							else
							{
								downloadStatusIcon.setImageResource(R.drawable.icon_not_downloaded);
							}
							break;
						}
						case DOWNLOADED:
						{
							if (resource.isComplete())
							{
								downloadStatusIcon.setImageResource(R.drawable.icon_downloaded_dirty);
							}
							else
							{
								downloadStatusIcon.setImageResource(R.drawable.icon_downloaded);
							}
							break;
						}
						default:
							break;
					}
					favoriteView = (ImageView) findViewById(R.id.song_favorite);
					downloadStatusIcon.setOnClickListener(this);
					// While the item is active a spinner takes the star's place; INVISIBLE keeps
					// the star's space so the row layout does not shift.
					if (this.resource.isActive())
					{
						findViewById(R.id.favorite_progress).setVisibility(View.VISIBLE);
						favoriteView.setVisibility(View.INVISIBLE);
					}
					else
					{
						findViewById(R.id.favorite_progress).setVisibility(View.GONE);
						favoriteView.setVisibility(View.VISIBLE);
					}
					favoriteView.setImageResource(resource.isChecked() ? R.drawable.icon_fav_on: R.drawable.icon_fav_off);
					favoriteView.setOnClickListener(this);
					// The star's tag and the keyed context-menu tag both carry the item, so code
					// reading either tag can recover it.
					favoriteView.setTag(this.resource);
					setTag(R.id.context_menu_resource, this.resource);
				}
				else
				{
					inflateLayout(inflater, ResourceViewType.OTHER, R.layout.basic_resource);
					((TextView) findViewById(R.id.resource_title)).setText(resource.getDisplayName());
					findViewById(R.id.share_check).setVisibility(isSelectable() ? View.VISIBLE : View.GONE);
					if(isSelectable())
					{
						((CheckBox)findViewById(R.id.share_check)).setChecked(resource.isFavorite());
					}
					ImageView view = (ImageView) findViewById(R.id.resource_icon);
					// Mode 4 shows a video placeholder until the cache delivers the video
					// thumbnail; mode 8 requests a mini thumbnail with no placeholder set here.
					if(displayMode == 4)
					{
						view.setImageResource(R.drawable.thumb_video);
						ImageCache.getInstance().display(view, null, resource, -1, ThumbSize.VIDEO_THUMB, (Activity)getContext());
					}
					else if(displayMode == 8)
					{
						ImageCache.getInstance().display(view, null, resource, -1, ThumbSize.MINI_THUMB, (Activity)getContext());
					}
					else
					{
						// Other modes start from the file-type icon, and image or video names swap
						// in a placeholder before a thumbnail is requested.
						ByteFormatter.setFileIcon(resource.getResourceType(), resource.getName(), view);
						if(ByteFormatter.isImageFile(resource.getName()) || ByteFormatter.isVideoFile(resource.getName())){
							view.setImageResource(ByteFormatter.isImageFile(resource.getName()) ? R.drawable.icon_file_photo_thumb : R.drawable.icon_file_video_thumb);
							// ResourceRecord and MediaFile items load a shared thumbnail only when
							// remote; other item types always request a mini thumbnail.
							if((resource instanceof ResourceRecord) || (resource instanceof MediaFile))
							{
								if(isRemote())
								{
									ImageCache.getInstance().display(view, resource, -1, ThumbSize.SHARED_THUMB, (Activity)getContext());
								}
							}
							else
							{
								ImageCache.getInstance().display(view, null, resource, -1, ThumbSize.MINI_THUMB, (Activity)getContext());
							}
						}

					}
					downloadStatus = (DownloadStatusView) findViewById(R.id.resource_download_status);
					downloadStatus.updateResource(resource);
					downloadStatus.setOnClickListener(this);
					downloadStatusIcon = (ImageView) findViewById(R.id.download_status_icon);
					favoriteView = (ImageView) findViewById(R.id.favorite_check);
					// Bit 0x10 switches from the download-state look to a queued-transfer look
					// with an upload or download icon, a finished message and no star.
					boolean isOfflineAccessible = (this.flags & 0x10) == 16;
					if (!isOfflineAccessible)
					{
						DownloadStatus downloadStatus = ByteFormatter.getDownloadStatus(resource);
						switch (downloadStatus)
						{
							case NOT_DOWNLOADED:
							{
								downloadStatusIcon.setImageResource(R.drawable.icon_not_downloaded);
								break;
							}
							case DOWNLOADED_INCOMPLETE:
							{
								if (resource.isComplete())
								{
									downloadStatusIcon.setImageResource(R.drawable.icon_downloaded_dirty);
								}
								else
								{
									downloadStatusIcon.setImageResource(R.drawable.icon_not_downloaded);
								}
								break;
							}
							case DOWNLOADED:
							{
								if (resource.isComplete())
								{
									downloadStatusIcon.setImageResource(R.drawable.icon_downloaded_dirty);
								}
								else
								{
									downloadStatusIcon.setImageResource(R.drawable.icon_downloaded);
								}
								break;
							}
							default:
								break;
						}
						downloadStatusIcon.setOnClickListener(this);
						if (this.resource.isActive()) 
						{
							findViewById(R.id.favorite_progress).setVisibility(View.VISIBLE);
							favoriteView.setVisibility(View.INVISIBLE);
						} 
						else 
						{
							findViewById(R.id.favorite_progress).setVisibility(View.GONE);
							favoriteView.setVisibility(View.VISIBLE);
						}
						favoriteView.setImageResource(resource.isChecked() ? R.drawable.icon_fav_on: R.drawable.icon_fav_off);
						// Remote favorites use their own filled icon.
						if(resource.isChecked() && isRemote())
						{
							favoriteView.setImageResource(R.drawable.icon_fav_on_remote);
						}
						favoriteView.setOnClickListener(this);
						favoriteView.setTag(this.resource);
						CustomTransferDetailView view2 = (CustomTransferDetailView) findViewById(R.id.download_status_text);
						view2.setDownloadMessage(R.string.cached_tap_to_open);
					} 
					else 
					{
						downloadStatusIcon.setImageResource(this.resource.isUploading() ? R.drawable.icon_queue_upload: R.drawable.icon_queue_download);
						CustomTransferDetailView view2 = (CustomTransferDetailView) findViewById(R.id.download_status_text);
						view2.setDownloadMessage(R.string.finished);
						favoriteView.setVisibility(View.GONE);
					}
					// Bit 2 requires the item to be a LibraryItem, or the cast below throws.
					if(showsPath())
					{
						((TextView) findViewById(R.id.resource_path)).setText(((LibraryItem)resource).getFolderName());
					}
					if(isRemote())
					{
						// Remote rows keep the star but lose the click listener set above.
						favoriteView.setOnClickListener(null);
					}
					// Path visibility follows bit 2, then remote rows hide it regardless.
					findViewById(R.id.resource_path).setVisibility(ByteFormatter.toVisibility(showsPath()));
					if(isRemote())
					{
						findViewById(R.id.resource_path).setVisibility(View.GONE);
					}
					setTag(R.id.context_menu_resource, resource);
				}
				// Both branches assigned these views, so they can be disabled together while a
				// transfer is active.
				favoriteView.setEnabled(!this.resource.isActive());
				downloadStatusIcon.setEnabled(!this.resource.isActive());
				break;
			default:
				break;
		}
	}

	public final void clearListener()
	{
		listener = null;
	}
	
	public final ResourceViewListener getListener() {
		return listener;
	}

	public final ResourceViewType getViewType() 
	{
		return viewType;
	}

	@Override
	public void onClick(View v)
	{
		// After clearListener every tap is ignored, including the sharing toggle.
		if(listener == null)
		{
			return;
		}
		switch(v.getId())
		{
			// Both favorite stars and the download status icon route to the same toggle.
			case R.id.favorite_check:
			case R.id.song_favorite:
			case R.id.download_status_icon:
				listener.onToggleFavorite(resource);
				break;
			case R.id.pause_download:
				// The item is linked to this row only if it has no view yet, so an existing link
				// is kept.
				if(resource.getView() == null)
				{
					resource.setView(this);
				}
				// Paused or timed-out transfers resume and any other state pauses; the status view
				// is then redrawn from the item's new state.
				if(resource.isPaused() || resource.isTimedOut())
				{
					listener.onResumeTransfer(resource);
				}
				else
				{
					listener.onPauseTransfer(resource);
				}
				downloadStatus.updateResource(resource);
				break;
			case R.id.stop_download:
				listener.onCancelTransfer(resource);
				downloadStatus.updateResource(resource);
				break;
			case R.id.song_container:
				// While sharing, a tap toggles selection and rebinds with the stored flags and
				// mode so the checkbox reflects it; otherwise the context menu opens.
				if(GalririxApplication.isSharing())
				{
					MusicFolderAdapter.toggleSelection(resource);
					bind(resource, flags, displayMode);break;
				}
				listener.onShowContextMenu(v);
				break;
			default:
				break;
		}
	}

	public void setListener(ResourceViewListener customListener)
	{
		this.listener = customListener;
	}
}
