/*
 * Backs the folder screen's list: LoadTask fills items off the UI thread, then headers are added
 * and the list sorted. In list and grid mode each position is one item; in collage mode each
 * position is a row holding a slice of items whose length follows the layout strategy's repeating
 * 3, 4 or 5 pattern, and the row count and slices are cached until resetCache clears them.
 * Selection is a static list of item keys shared by every instance and the static helpers. Every
 * data-change notification is routed to the UI thread through NotifyRunnable.
 */
package unnamed;

import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.internal.util.Predicate;
import com.galririx.R;
import com.galririx.state.GalririxApplication;
import com.galririx.ui.activities.MainFolderActivity;
import com.galririx.ui.view.PicturesCollageItem;
import com.galririx.ui.view.ResourceView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class MainFolderAdapter extends BaseAdapter implements View.OnTouchListener
{
    /**
     * Shared strategies; only these two are ever assigned to layoutStrategy.
     */
    private static final LayoutStrategy threeColumnLayout;
    private static final LayoutStrategy twoColumnLayout;
    /**
     * Static, so every adapter instance and the static helpers share one selection of boxed keys.
     */
    private static List selectedIds;
    /**
     * Set by reload and cleared in LoadTask.onPostExecute; the delayed progress runnable checks it
     * so no dialog appears once loading has finished.
     */
    boolean loading;
    private Logger2 log;
    /**
     * Thumbnails per row for each row kind; getItem slices rows with these sizes while
     * LayoutStrategy.countRows uses its own identical table, so both must change together or the
     * row count and the slices disagree.
     */
    private HashMap columnCounts;
    /**
     * Slot ids in a collage row, indexed by slot; a row kind can use at most five slots.
     */
    private final int thumbIds[] = {
        R.id.picture_thumb_1, R.id.picture_thumb_2, R.id.picture_thumb_3, R.id.picture_thumb_4, R.id.picture_thumb_5
    };
    /**
     * Collage row index to that row's item slice, filled lazily by getItem.
     */
    private Map cachedPages;
    /**
     * -1 marks the row count as unknown; getCount recomputes it whenever it is not positive.
     */
    private int cachedCount;
    protected MainFolderActivity activity;
    protected List items;
    private LayoutInflater inflater;
    /**
     * Null until pickLayout or setColumnCount sets it.
     */
    private LayoutStrategy layoutStrategy;
    private LayoutMode displayType;
    protected int mediaType;
    /**
     * Number of header entries appended to items by addAlphabetHeaders or addDateHeaders;
     * getDataCount subtracts it.
     */
    int headerCount;
    Predicate filter;
    protected TransferItem parent;
    List recentItems;
    protected GroupMode mode;
    private boolean invertSelection;
    /**
     * Date range of the loaded items in milliseconds; each constructor starts it at
     * Integer.MAX_VALUE and Integer.MIN_VALUE widened to long, Timeline loading resets both to 0,
     * and addDateHeaders sets the earliest and latest item dates.
     */
    private long minTime;
    private long maxTime;

    static 
    {
        twoColumnLayout = new TwoColumnLayout((byte)0);
        threeColumnLayout = new ThreeColumnLayout((byte)0);
        selectedIds = new ArrayList();
    }

    /**
     * Creates an adapter with a filter and no parent, so mediaType is 0 and displayType stays
     * null, which isCollageMode reads as not collage.
     */
    public MainFolderAdapter(MainFolderActivity activity1, Predicate predicate)
    {
        log = Logger2.getInstance((new StringBuilder()).append("UI.").append(getClass().getSimpleName()).toString());
        columnCounts = new HashMap();
        cachedPages = new HashMap();
        cachedCount = -1;
        items = new ArrayList();
        mode = GroupMode.Albums;
        invertSelection = false;
        minTime = 0x7fffffffL;
        maxTime = 0xffffffff80000000L;
        filter = predicate;
        activity = activity1;
        inflater = LayoutInflater.from(activity);
        columnCounts.put(Integer.valueOf(0), Integer.valueOf(3));
        columnCounts.put(Integer.valueOf(1), Integer.valueOf(4));
        columnCounts.put(Integer.valueOf(2), Integer.valueOf(5));
        log.info("Creating...");
    }

    /**
     * Creates an adapter for one parent item with a given display type and media type; the filter
     * is left null.
     */
    public MainFolderAdapter(MainFolderActivity activity1, TransferItem transferitem, LayoutMode layoutmode, int i)
    {
        log = Logger2.getInstance((new StringBuilder()).append("UI.").append(getClass().getSimpleName()).toString());
        columnCounts = new HashMap();
        cachedPages = new HashMap();
        cachedCount = -1;
        items = new ArrayList();
        mode = GroupMode.Albums;
        invertSelection = false;
        minTime = 0x7fffffffL;
        maxTime = 0xffffffff80000000L;
        displayType = layoutmode;
        mediaType = i;
        parent = transferitem;
        activity = activity1;
        inflater = LayoutInflater.from(activity);
        columnCounts.put(Integer.valueOf(0), Integer.valueOf(3));
        columnCounts.put(Integer.valueOf(1), Integer.valueOf(4));
        columnCounts.put(Integer.valueOf(2), Integer.valueOf(5));
    }

    /**
     * Passing a Long makes List.remove match by value instead of treating the number as an index.
     */
    public static void deselect(long l)
    {
        if (selectedIds.contains(Long.valueOf(l)))
        {
            selectedIds.remove(Long.valueOf(l));
        }
    }

    // When a directory is selected, drops selections of other items shown in this list
    private void clearOverlappingSelections(TransferItem transferitem)
    {
        // Only a directory triggers the clearing; any other item leaves the selection alone.
        if (transferitem.getResourceType() == ItemType.Directory)
        {
            for (int i = 0; i < selectedIds.size(); i++)
            {
                for (TransferItem transferitem1 : (List<TransferItem>)items)
                {
                    // A selected key is dropped only if it belongs to an item currently in items
                    // and is not the directory's own key; keys of items not shown are kept.
                    if (((Long)selectedIds.get(i)).longValue() == transferitem1.getKey() && ((Long)selectedIds.get(i)).longValue() != transferitem.getKey())
                    {
                        // The item's favorite flag flips together with its selection, so it is
                        // flipped back as the key is removed.
                        transferitem1.toggleFavorite();
                        selectedIds.remove(i);
                        // Removing shifts later keys down, so the index steps back to revisit this
                        // slot, and break moves on to the next key.
                        i--;
                        break;
                    }
                }
            }
        }
    }

    public static long[] getSelectedIds()
    {
        long al[] = new long[selectedIds.size()];
        for (int i = 0; i < al.length; i++)
        {
            al[i] = ((Long)selectedIds.get(i)).longValue();
        }

        return al;
    }

    public static int getSelectedCount()
    {
        return selectedIds.size();
    }

    public static void clearSelection()
    {
        selectedIds.clear();
    }

    public static boolean isSelectionActive()
    {
        return false;
    }

    private LayoutStrategy pickLayout()
    {
        // Only picks by orientation when no strategy is set yet, so setColumnCount is kept:
        // taller than wide gives three columns, otherwise two.
        if (layoutStrategy == null)
        {
            Display display = activity.getWindowManager().getDefaultDisplay();
            if (display.getHeight() > display.getWidth())
            {
                layoutStrategy = threeColumnLayout;
            } else
            {
                layoutStrategy = twoColumnLayout;
            }
        }
        return layoutStrategy;
    }

    /**
     * Picks the database query from mode and whether a parent is set: without a parent it loads
     * the top level for mediaType, with one it loads that parent's contents. Artists, Songs and
     * Playlist return an empty list.
     */
    public List loadItems()
    {
        boolean flag = false;
        List list = new ArrayList();
        switch (mode)
        {
        case Albums:
            if (parent == null)
            {
                if (mediaType == 64)
                {
                    flag = true;
                }
                list = DatabaseManager.getResourcesForLibType(mediaType, flag);
            } else
            {
                list = DatabaseManager.getFilesByParent(parent, (long)mediaType);
            }
            break;

        case Folders:
            if (parent == null)
            {
                list = DatabaseManager.getResourcesForLibTree(mediaType);
            } else
            {
                list = DatabaseManager.getChildrenForLib(parent, (long)mediaType);
            }
            break;

        case Timeline:
            // The date range is reset here and filled by addDateHeaders after the load.
            minTime = 0L;
            maxTime = 0L;
            if (parent == null)
            {
                list = DatabaseManager.getMonthHeaders(mediaType);
            } else
            {
                list = DatabaseManager.getResourcesForMonth(parent, mediaType);
            }
            break;

        default:
            break;
        }
        return list;
    }

    /**
     * Any value other than 2 selects the three-kind strategy, e.g. 4 does. Cached rows depend on
     * the pattern, so the cache is reset.
     */
    public final void setColumnCount(int i)
    {
        if (i == 2)
        {
            layoutStrategy = twoColumnLayout;
        } else
        {
            layoutStrategy = threeColumnLayout;
        }
        resetCache();
    }

    /**
     * Only records the mode and refreshes; the items are not reloaded until reload runs.
     */
    public final void setMode(GroupMode groupmode)
    {
        mode = groupmode;
        notifyDataSetChanged();
    }

    public final void setDisplayType(LayoutMode layoutmode)
    {
        displayType = layoutmode;
    }

    public final void setRecentItems(List list)
    {
        recentItems = list;
    }

    public final void setInvertSelection(boolean flag)
    {
        invertSelection = flag;
    }

    public final void setHeaderHidden(boolean flag)
    {
    }

    /**
     * Clears the static selection and unflags every item, iterating a copy of items.
     */
    public void unselectAll()
    {
        clearSelection();
        TransferItem transferitem;
        // The update clause runs after each body, so every fetched item gets setFavorite(false).
        for (Iterator iterator = getItemsCopy().iterator(); iterator.hasNext(); transferitem.setFavorite(false))
        {
            transferitem = (TransferItem)iterator.next();
        }

    }

    /**
     * Fisher–Yates shuffle: from the last index down, position i swaps with a random j in 0..i.
     * Row slices are stale afterwards and are cleared, while the cached row count stays valid
     * because the item count is unchanged.
     */
    public final void shuffle()
    {
        Random random = new Random();
        for (int i = items.size() - 1; i >= 0; i--)
        {
            int j = random.nextInt(i + 1);
            TransferItem transferitem = (TransferItem)items.get(j);
            items.set(j, items.get(i));
            items.set(i, transferitem);
        }

        cachedPages.clear();
        notifyDataSetChanged();
    }

    /**
     * Clears other selections first when a directory is picked, then flips this item's selection
     * and refreshes.
     */
    public final void toggleItem(TransferItem transferitem)
    {
        clearOverlappingSelections(transferitem);
        toggleSelection(transferitem);
        notifyDataSetChanged();
    }

    /**
     * remove returns false when the key was absent, so each call flips membership; the favorite
     * flag flips with it, e.g. two calls leave both as they were.
     */
    public static void toggleSelection(TransferItem transferitem)
    {
        if (!selectedIds.remove(Long.valueOf(transferitem.getKey())))
        {
            selectedIds.add(Long.valueOf(transferitem.getKey()));
        }
        transferitem.toggleFavorite();
    }

    /**
     * Adds the key only if absent, so there are no duplicates; unlike toggleSelection it does not
     * change the favorite flag.
     */
    public final void selectItem(TransferItem transferitem)
    {
        clearOverlappingSelections(transferitem);
        if (!selectedIds.contains(transferitem.getKey()))
        {
            selectedIds.add(Long.valueOf(transferitem.getKey()));
        }
        notifyDataSetChanged();
    }

    public final GroupMode getMode()
    {
        return mode;
    }

    public final boolean isTimelineRoot()
    {
        return mode == GroupMode.Timeline && parent == null;
    }

    /**
     * True only for Albums, Folders or Timeline with no parent; LoadTask adds headers only when
     * this holds.
     */
    public boolean isRootLevel()
    {
        boolean flag = false;
        switch (mode)
        {
        case Albums:
        case Folders:
        case Timeline:
            if (parent == null)
            {
                flag = true;
            }
            break;

        default:
            break;
        }
        return flag;
    }

    /**
     * Defaults to a list; inside a parent with media type 2 it shows a collage when enabled and a
     * grid otherwise, and in Folders mode only when that parent has no subdirectories. Timeline
     * also resets the date range here, before addDateHeaders sets it.
     */
    public LayoutMode chooseViewType()
    {
        LayoutMode layoutmode = LayoutMode.List;
        switch (mode)
        {
        case Albums:
            if (parent != null && mediaType == 2)
            {
                layoutmode = ByteFormatter.isCollageEnabled() ? LayoutMode.Collage : LayoutMode.Grid;
            }
            break;

        case Folders:
            if (parent != null && mediaType == 2 && DatabaseManager.countChildrenByType(ItemType.Directory, parent.getKey()) == 0)
            {
                layoutmode = ByteFormatter.isCollageEnabled() ? LayoutMode.Collage : LayoutMode.Grid;
            }
            break;

        case Timeline:
            minTime = 0L;
            maxTime = 0L;
            if (parent != null && mediaType == 2)
            {
                layoutmode = ByteFormatter.isCollageEnabled() ? LayoutMode.Collage : LayoutMode.Grid;
            }
            break;

        default:
            break;
        }
        return layoutmode;
    }

    public final int indexOf(TransferItem transferitem)
    {
        return items.indexOf(transferitem);
    }

    public final TransferItem getParent()
    {
        return parent;
    }

    /**
     * In list or grid mode every item, headers included, is a position. In collage mode the count
     * is the number of rows the non-header items fill, computed once via countRows and reused
     * until resetCache; e.g. 10 items with three kinds give 3 rows.
     */
    public int getCount()
    {
        if (!isCollageMode())
        {
            return items.size();
        }
        int i = getDataCount();
        if (i == 0)
        {
            return 0;
        }
        if (cachedCount > 0)
        {
            return cachedCount;
        } else
        {
            activity.calculateHeaderHeight();
            cachedCount = pickLayout().countRows(i);
            return cachedCount;
        }
    }

    /**
     * Outside collage mode it returns the item at i, or null when i is out of range. In collage
     * mode it returns row i's item list, cached per row.
     */
    public Object getItem(int i)
    {
        if (!isCollageMode())
        {
            if (i >= 0 && i < items.size())
            {
                return (TransferItem)items.get(i);
            } else
            {
                return null;
            }
        }
        Object obj = (List)cachedPages.get(Integer.valueOf(i));
        if (obj != null)
        {
            return obj;
        }
        ArrayList arraylist = new ArrayList();
        int ai[] = pickLayout().getColumnPattern();
        int j = ai.length;
        int k = -1;
        int l = 0;
        // skip the items shown in the rows before this one
        for (int row = 0; row < i; row++)
        {
            k++;
            if (k >= j)
            {
                k = 0;
            }
            l += ((Integer)columnCounts.get(Integer.valueOf(ai[k]))).intValue();
        }

        // k ends at the pattern index of row i-1, or -1 for row 0, so one more step gives row i's
        // kind.
        int i1 = k + 1;
        if (i1 < j)
        {
            k = i1;
        } else
        {
            k = 0;
        }
        // Last index of the row, clamped to the last item so a short final row holds only what
        // remains; e.g. with three kinds, row 2 starts after 3+4=7 items and ends at 7+5-1=11, and
        // with 10 items it is clamped to 9, giving items 7 to 9.
        i1 = (l + ((Integer)columnCounts.get(Integer.valueOf(ai[k]))).intValue()) - 1;
        int j1 = items.size() - 1;
        if (j1 < i1)
        {
            i1 = j1;
        }
        for (; l <= i1; l++)
        {
            arraylist.add(items.get(l));
        }

        cachedPages.put(Integer.valueOf(i), arraylist);
        return arraylist;
    }

    /**
     * The position is the id, so ids change when items move.
     */
    public long getItemId(int i)
    {
        return i;
    }

    /**
     * Outside collage mode it gives 1 for letter headers and 0 for everything else, matching the
     * count of 2; in collage mode it gives the row kind.
     */
    public int getItemViewType(int i)
    {
        if (!isCollageMode())
        {
            return (TransferItem)getItem(i) instanceof SortableNameItem ? 1 : 0;
        } else
        {
            return pickLayout().getColumnForPosition(i);
        }
    }

    /**
     * Builds a collage row, a grid cell or a list row for position i, reusing the recycled view
     * when it carries a tag.
     */
    public View getView(int i, View view, ViewGroup viewgroup)
    {
        if (isCollageMode())
        {
            ArrayList arraylist = (ArrayList)getItem(i);
            if (arraylist != null && arraylist.size() != 0)
            {
                int j = getItemViewType(i);
                int k = ((Integer)columnCounts.get(Integer.valueOf(j))).intValue();
                int l = arraylist.size();
                ArrayList arraylist1;
                // A recycled row comes from a row of the same view type, so its slot list has k
                // entries.
                if (view != null && view.getTag() != null)
                {
                    arraylist1 = (ArrayList)view.getTag();
                } else
                {
                    int i1 = pickLayout().getLayoutRes(i);
                    view = inflater.inflate(i1, viewgroup, false);
                    arraylist1 = new ArrayList();
                    for (int j1 = 0; j1 < k; j1++)
                    {
                        view.findViewById(thumbIds[j1]);
                        PicturesCollageItem picturescollageitem = (PicturesCollageItem)view.findViewById(thumbIds[j1]);
                        picturescollageitem.thumbPicture.setOnTouchListener(this);
                        arraylist1.add(picturescollageitem);
                    }

                    view.setTag(arraylist1);
                    double d = pickLayout().getRatio(j);
                    // Width -1 fills the parent; the height is the kind's ratio of the content
                    // height, e.g. 0.4 of it for kind 0 in the three-kind layout.
                    view.setLayoutParams(new AbsListView.LayoutParams(-1, (int)(d * (double)MainFolderActivity.CONTENT_HEIGHT)));
                }
                // A short final row first hides every slot (4 is INVISIBLE, which keeps the
                // space), then the loop below shows only the filled ones.
                if (k > l)
                {
                    for (int k1 = 0; k1 < k; k1++)
                    {
                        ((PicturesCollageItem)arraylist1.get(k1)).setVisibility(4);
                    }

                }
                for (int l1 = 0; l1 < l; l1++)
                {
                    PicturesCollageItem picturescollageitem2 = (PicturesCollageItem)arraylist1.get(l1);
                    TransferItem transferitem1 = (TransferItem)arraylist.get(l1);
                    picturescollageitem2.setVisibility(0);
                    picturescollageitem2.thumbPicture.setImageResource(R.drawable.thumb_pic);
                    // The item is stored on the image under the collage layout id so onTouch can
                    // read it back.
                    picturescollageitem2.thumbPicture.setTag(R.layout.pictures_collage_layout, transferitem1);
                    picturescollageitem2.shareCheck.setVisibility(4);
                    if (GalririxApplication.isSharing())
                    {
                        picturescollageitem2.shareCheck.setVisibility(0);
                        // The checkbox shows only while sharing is active and reflects whether the
                        // key is selected.
                        picturescollageitem2.shareCheck.setChecked(selectedIds.contains(Long.valueOf(transferitem1.getKey())));
                    }
                    ImageCache.getInstance().display(picturescollageitem2.thumbPicture, picturescollageitem2.thumbProgressBar, transferitem1, R.drawable.thumb_pic, ThumbSize.THUMB, activity);
                }

            }
        } else
        {
            TransferItem transferitem = (TransferItem)getItem(i);
            if (transferitem != null)
            {
                switch (displayType)
                {
                case Grid:
                    ThumbViewHolder thumbviewholder;
                    int i2;
                    if (view != null && view.getTag() != null)
                    {
                        thumbviewholder = (ThumbViewHolder)view.getTag();
                    } else
                    {
                        log.info("Creating Main Folder thumnail element view...");
                        view = inflater.inflate(R.layout.thumb_view_element, viewgroup, false);
                        thumbviewholder = new ThumbViewHolder(this, (byte)0);
                        thumbviewholder.thumb = (ImageView)view.findViewById(R.id.image_thumb);
                        thumbviewholder.title = (TextView)view.findViewById(R.id.folder_thumb_name);
                        thumbviewholder.frame = (RelativeLayout)view.findViewById(R.id.thumb_frame);
                        thumbviewholder.progress = (ProgressBar)view.findViewById(R.id.progress_bar);
                        thumbviewholder.checkBox = (CheckBox)view.findViewById(R.id.share_check);
                        view.setTag(thumbviewholder);
                    }
                    // 8 is GONE and 0 is VISIBLE throughout.
                    i2 = 8;
                    if (GalririxApplication.isSharing())
                    {
                        byte byte0;
                        // Only selectable items get a checkbox: non-directories normally,
                        // directories only when invertSelection is set.
                        if (invertSelection && transferitem.getResourceType() == ItemType.Directory || !invertSelection && transferitem.getResourceType() != ItemType.Directory)
                        {
                            byte0 = 0;
                        } else
                        {
                            byte0 = 8;
                        }
                        i2 = byte0;
                        thumbviewholder.checkBox.setChecked(selectedIds.contains(Long.valueOf(transferitem.getKey())));
                    }
                    thumbviewholder.checkBox.setVisibility(i2);
                    byte byte1 = 8;
                    if (transferitem.getResourceType() == ItemType.Directory)
                    {
                        byte1 = 0;
                        thumbviewholder.title.setText(transferitem.getName());
                    }
                    thumbviewholder.title.setVisibility(byte1);
                    // Directories get a folder frame and show the newest file under them as the
                    // thumbnail, with a video placeholder for media type 4 and a picture one
                    // otherwise; with no such file the progress bar is hidden and the placeholder
                    // stays.
                    if (transferitem.getResourceType() == ItemType.Directory)
                    {
                        thumbviewholder.frame.setBackgroundResource(R.drawable.thumb_folder_frame);
                        thumbviewholder.frame.setVisibility(0);
                        int l2 = (int)ByteFormatter.dpToPx(10);
                        thumbviewholder.frame.setPadding(l2, l2, l2, l2);
                        TransferItem transferitem2 = DatabaseManager.getLatestFileForParent(transferitem, mediaType);
                        int j3;
                        if (mediaType == 4)
                        {
                            j3 = R.drawable.thumb_video;
                        } else
                        {
                            j3 = R.drawable.thumb_pic;
                        }
                        thumbviewholder.thumb.setVisibility(0);
                        thumbviewholder.thumb.setImageResource(j3);
                        thumbviewholder.progress.setVisibility(0);
                        if (transferitem2 != null)
                        {
                            ImageCache.getInstance().display(thumbviewholder.thumb, thumbviewholder.progress, transferitem2, j3, ThumbSize.THUMB, activity);
                        } else
                        {
                            thumbviewholder.progress.setVisibility(8);
                        }
                    } else
                    {
                        // Other items get a thin frame and an icon picked from type and name.
                        thumbviewholder.thumb.setVisibility(0);
                        thumbviewholder.frame.setBackgroundResource(R.drawable.thumb_frame);
                        int k2 = (int)ByteFormatter.dpToPx(3);
                        thumbviewholder.frame.setPadding(k2, k2, k2, k2);
                        ByteFormatter.setFileIcon(transferitem.getResourceType(), transferitem.getName(), thumbviewholder.thumb);
                    }
                    // Files also load their real thumbnail over the icon, falling back to an
                    // invalid-video or invalid-picture image chosen by name.
                    if (transferitem.getResourceType() == ItemType.File)
                    {
                        thumbviewholder.frame.setVisibility(0);
                        int l3;
                        if (ByteFormatter.isVideoFile(transferitem.getName()))
                        {
                            l3 = R.drawable.thumb_video_invalid;
                        } else
                        {
                            l3 = R.drawable.thumb_pic_invalid;
                        }
                        thumbviewholder.progress.setVisibility(0);
                        ImageCache.getInstance().display(thumbviewholder.thumb, thumbviewholder.progress, transferitem, l3, ThumbSize.THUMB, activity);
                    }
                    break;

                case List:
                    // Flag bits for the resource view: 2 for recent or favorites screens, 16 for
                    // the queue, otherwise 0; bit 8 is added under the same selectable rule as the
                    // grid checkbox.
                    int j2 = 0;
                    if (activity.getScreenType() == FileCategory.RECENT || activity.getScreenType() == FileCategory.FAVORITES)
                    {
                        j2 = 2;
                    } else
                    if (activity.getScreenType() == FileCategory.QUEUE)
                    {
                        j2 = 16;
                    } else
                    {
                        FileCategory filecategory = activity.getScreenType();
                        FileCategory filecategory1 = FileCategory.MUSIC;
                        if (filecategory == filecategory1)
                        {
                            j2 = 0;
                        }
                    }
                    if (GalririxApplication.isSharing() && (invertSelection && transferitem.getResourceType() == ItemType.Directory || !invertSelection && transferitem.getResourceType() != ItemType.Directory))
                    {
                        j2 |= 8;
                    }
                    ResourceView resourceview;
                    if (view != null && view.getTag() != null)
                    {
                        resourceview = RequestUtil.obtainResourceView(activity, view, activity, transferitem, j2, mediaType);
                    } else
                    {
                        resourceview = RequestUtil.createResourceView(activity, transferitem, activity, j2, mediaType);
                    }
                    // The tag makes the next call take the obtain path when this view is recycled.
                    resourceview.setTag(resourceview.getViewType());
                    view = resourceview;
                    break;

                default:
                    break;
                }
            }
        }
        return view;
    }

    /**
     * Row kinds in collage mode; otherwise two types, items and letter headers.
     */
    public int getViewTypeCount()
    {
        if (isCollageMode())
        {
            return pickLayout().getColumnCount();
        } else
        {
            return 2;
        }
    }

    /**
     * Adds one header per distinct first character and groups every non-letter under '#', e.g.
     * Apple and 7up give headers A and #. Duplicates are detected by SortableNameItem's equality.
     * Names must be non-empty, since charAt(0) throws on an empty one.
     */
    public final void addAlphabetHeaders()
    {
        HashSet hashset = new HashSet();
        for (TransferItem transferitem : (List<TransferItem>)items)
        {
            char c = transferitem.getName().charAt(0);
            Character.isLetter(c);
            if (!Character.isLetter(c))
            {
                c = '#';
            }
            SortableNameItem sortablenameitem = new SortableNameItem(String.valueOf(c));
            if (!hashset.contains(sortablenameitem))
            {
                hashset.add(sortablenameitem);
            }
        }

        // headerCount is set before the headers are appended and sorted in, so getDataCount
        // excludes them.
        headerCount = hashset.size();
        items.addAll(hashset);
        sortItems();
    }

    /**
     * Every item must be a DateHeaderItem or the cast throws. Records the earliest and latest
     * dates in minTime and maxTime and adds one YearGroup per distinct group under YearGroup's
     * equality, then sorts them in. With no items minTime becomes Long.MAX_VALUE and maxTime
     * Long.MIN_VALUE.
     */
    public final void addDateHeaders()
    {
        HashSet hashset = new HashSet();
        long l = Long.MAX_VALUE;
        long l1 = Long.MIN_VALUE;
        for (TransferItem transferitem : (List<TransferItem>)items)
        {
            DateHeaderItem dateheaderitem = (DateHeaderItem)transferitem;
            long l2 = dateheaderitem.getDate().getTime();
            if (l2 < l)
            {
                l = l2;
            }
            if (l2 > l1)
            {
                l1 = l2;
            }
            YearGroup yeargroup = new YearGroup(dateheaderitem.getDate());
            if (!hashset.contains(yeargroup))
            {
                hashset.add(yeargroup);
            }
        }

        headerCount = hashset.size();
        items.addAll(hashset);
        sortItems();
        minTime = l;
        maxTime = l1;
    }

    /**
     * loading is set before the task starts so the delayed progress runnable sees it; LoadTask
     * clears it once the items are in place.
     */
    public void reload()
    {
        loading = true;
        (new LoadTask(this, (byte)0)).execute(new Void[0]);
    }

    /**
     * Inside a parent with media type 2 or 4 that is a directory without subdirectories, or a
     * Timeline item, items sort by size descending and then by name; Timeline mode otherwise uses
     * YearAndItemComparator, and anything else uses natural order, so items must be Comparable.
     */
    protected void sortItems()
    {
        if (parent != null && (mediaType == 2 || mediaType == 4) && (parent.getResourceType() == ItemType.Directory && DatabaseManager.countChildrenByType(ItemType.Directory, parent.getKey()) == 0 || parent.getResourceType() == ItemType.Timeline))
        {
            Collections.sort(items, new DateNameComparator(this));
        } else
        if (mode == GroupMode.Timeline)
        {
            Collections.sort(items, new YearAndItemComparator());
        } else
        {
            Collections.sort(items);
        }
    }

    /**
     * Stops at the first directory; an empty list gives false.
     */
    public final boolean hasDirectories()
    {
        for (Iterator iterator = items.iterator(); iterator.hasNext();)
        {
            if (((TransferItem)iterator.next()).getResourceType() == ItemType.Directory)
            {
                return true;
            }
        }

        return false;
    }

    public boolean hasFiles()
    {
        for (Iterator iterator = items.iterator(); iterator.hasNext();)
        {
            if (((TransferItem)iterator.next()).getResourceType() == ItemType.File)
            {
                return true;
            }
        }

        return false;
    }

    /**
     * Items minus headers, e.g. 20 entries with 4 letter headers give 16; a null list counts as 0.
     */
    public int getDataCount()
    {
        if (items == null)
        {
            return 0;
        } else
        {
            return items.size() - headerCount;
        }
    }

    public final long getMaxTime()
    {
        return maxTime;
    }

    public final long getMinTime()
    {
        return minTime;
    }

    /**
     * A new list, so callers can iterate while items is reordered or replaced.
     */
    public List getItemsCopy()
    {
        return new ArrayList(items);
    }

    public final List getRecentItems()
    {
        return recentItems;
    }

    /**
     * Posts the real notification through NotifyRunnable so it can be called from the background;
     * runOnUiThread runs it at once when already on the UI thread.
     */
    public void notifyDataSetChanged()
    {
        activity.runOnUiThread(new NotifyRunnable(this));
    }

    /**
     * Calling equals on the constant makes a null displayType read as not collage.
     */
    public final boolean isCollageMode()
    {
        return LayoutMode.Collage.equals(displayType);
    }

    /**
     * Action 1 is ACTION_UP, so only a finished touch selects the thumbnail's item; returning true
     * consumes every event on the image.
     */
    public boolean onTouch(View view, MotionEvent motionevent)
    {
        if (motionevent.getAction() == 1)
        {
            TransferItem transferitem = (TransferItem)view.getTag(R.layout.pictures_collage_layout);
            if (transferitem != null)
            {
                activity.handleThumbPictureSelection(view, transferitem);
            }
        }
        return true;
    }

    /**
     * Calls the base-class method directly; calling the overridden notifyDataSetChanged from
     * NotifyRunnable would post again endlessly.
     */
    void superNotifyDataSetChanged()
    {
        super.notifyDataSetChanged();
    }

    public final void setParent(TransferItem transferitem)
    {
        parent = transferitem;
    }

    /**
     * Forgets the row count and row slices so the next getCount and getItem rebuild them.
     */
    public final void resetCache()
    {
        cachedCount = -1;
        cachedPages.clear();
    }
}
