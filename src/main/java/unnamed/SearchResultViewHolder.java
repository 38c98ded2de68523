/*
 * Caches a search result row's three views, so the adapter looks them up once per inflated row and
 * keeps them in the view's tag.
 */
package unnamed;

import android.widget.ProgressBar;
import android.widget.TextView;

final class SearchResultViewHolder
{

    SearchResultViewHolder(SearchResultsAdapter searchresultsadapter)
    {
        adapter = searchresultsadapter;
    }

    TextView mDisplayName;
    ProgressBar mLoading;
    TextView mResults;
    final SearchResultsAdapter adapter;
}
