/*
 * A Runnable that calls notifyDataSetChanged on the dialog's adapter, so rows can redraw after
 * groups change wherever a Runnable is queued.
 */
package unnamed;

import com.galririx.ui.activities.SearchResultsDialog;

public final class SearchResultsNotifyRunnable
    implements Runnable
{

    public final void run()
    {
        dialog.mAdapter.notifyDataSetChanged();
    }

    public SearchResultsNotifyRunnable(SearchResultsDialog searchresultsdialog)
    {
        dialog = searchresultsdialog;
    }

    final SearchResultsDialog dialog;
}
