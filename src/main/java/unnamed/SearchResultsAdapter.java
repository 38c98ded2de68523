/*
 * Shows search result groups in the dialog, one row per group, in the order they were added. Rows
 * are inflated once and then reused through a view holder kept in the tag. Each bind shows the
 * group's name and either a progress bar while loading or its count or timeout text. Callers add
 * groups and then notify the adapter, for example through SearchResultsNotifyRunnable.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galririx.R;
import com.galririx.ui.activities.SearchResultsDialog;

import java.util.ArrayList;
import java.util.List;

public final class SearchResultsAdapter extends BaseAdapter
{

    private SearchResultsAdapter(SearchResultsDialog searchresultsdialog)
    {
        mSearchGroups = new ArrayList<>();
        dialog = searchresultsdialog;
        // LayoutInflater.from needs a Context, and the dialog serves as one.
        mInflater = LayoutInflater.from(dialog);
    }

    public SearchResultsAdapter(SearchResultsDialog searchresultsdialog, SearchResultsNotifyRunnable searchresultsnotifyrunnable)
    {
        this(searchresultsdialog);
    }

    public final void addSearchResultGroup(SearchResultGroup searchresultgroup)
    {
        // Adding a group does not redraw the list; the caller must call notifyDataSetChanged
        // afterwards.
        mSearchGroups.add(searchresultgroup);
    }

    public final int getCount()
    {
        return mSearchGroups.size();
    }

    public final Object getItem(int i)
    {
        return mSearchGroups.get(i);
    }

    public final long getItemId(int i)
    {
        // The position doubles as the id. Groups are only ever appended, so each group keeps its
        // id.
        return (long)i;
    }

    public final View getView(int i, View view, ViewGroup viewgroup)
    {
        SearchResultGroup searchresultgroup = (SearchResultGroup)getItem(i);
        SearchResultViewHolder searchresultviewholder;
        // A recycled view without a tag is inflated again, so only views built here are reused.
        if(view == null || view.getTag() == null)
        {
            dialog.mLogger.debug("Creating Search Results element view...");
            view = mInflater.inflate(R.layout.search_result_row, viewgroup, false);
            searchresultviewholder = new SearchResultViewHolder(this);
            searchresultviewholder.mDisplayName = (TextView)view.findViewById(R.id.result_row);
            searchresultviewholder.mLoading = (ProgressBar)view.findViewById(R.id.progress_bar);
            searchresultviewholder.mResults = (TextView)view.findViewById(R.id.results_status);
            view.setTag(searchresultviewholder);
        } else
        {
            searchresultviewholder = (SearchResultViewHolder)view.getTag();
        }
        searchresultviewholder.mDisplayName.setText(searchresultgroup.getDisplayName());
        if(searchresultgroup.isLoading())
        {
            // 0 is View.VISIBLE and 8 is View.GONE, so only one of the spinner and the result text
            // takes up space.
            searchresultviewholder.mLoading.setVisibility(0);
            searchresultviewholder.mResults.setVisibility(8);
        } else
        {
            searchresultviewholder.mLoading.setVisibility(8);
            searchresultviewholder.mResults.setVisibility(0);
            // The timeout is checked before the count, so a timed-out group shows the timeout text
            // even if some results arrived.
            if(searchresultgroup.isTimedOut())
                searchresultviewholder.mResults.setText(dialog.getString(R.string.search_timed_out));
            else
                searchresultviewholder.mResults.setText(String.valueOf(searchresultgroup.getResultsCount()));
        }
        return view;
    }

    final SearchResultsDialog dialog;
    private LayoutInflater mInflater;
    private List mSearchGroups;
}
