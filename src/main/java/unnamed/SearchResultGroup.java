/*
 * Holds one row of search results: a display name, a running result count, loading and timed-out
 * flags, and an intent that carries the found ids. Both onResultsReceived and requestTimedOut end
 * loading. The adapter then shows either the count or the timeout text in place of the progress
 * bar.
 */
package unnamed;

import android.content.Intent;

public final class SearchResultGroup
{

    public SearchResultGroup(Intent intent, String displayName, long resultsCount, boolean loading)
    {
        mDisplayName = displayName;
        mResultsCount = resultsCount;
        mLoading = loading;
        mIntent = intent;
    }

    public final String getDisplayName()
    {
        return mDisplayName;
    }

    public final Intent getIntent()
    {
        return mIntent;
    }

    public final long getResultsCount()
    {
        return mResultsCount;
    }

    public final boolean isLoading()
    {
        return mLoading;
    }

    public final boolean isTimedOut()
    {
        return mTimedOut;
    }

    public final void onResultsReceived(Long results[])
    {
        // The ids are unboxed into a long array, which putExtra accepts. A null element throws
        // when it is unboxed.
        long ids[] = new long[results.length];
        for(int i = 0; i < results.length; i++)
            ids[i] = results[i].longValue();

        mIntent.putExtra("search_results", ids);
        mIntent.putExtra("search_in_content", true);
        // The count grows by each batch's size: starting at 0, batches of 3 and then 2 give 5.
        mResultsCount = mResultsCount + (long)results.length;
        mLoading = false;
    }

    public final void requestTimedOut()
    {
        // Only this method sets the timed-out flag, and no method clears it.
        mTimedOut = true;
        mLoading = false;
    }

    public final void setDisplayName(String displayName)
    {
        mDisplayName = displayName;
    }

    public final void setIntent(Intent intent)
    {
        mIntent = intent;
    }

    public final void setLoading(boolean loading)
    {
        mLoading = loading;
    }

    public final void setResultsCount(long resultsCount)
    {
        mResultsCount = resultsCount;
    }

    private String mDisplayName;
    private Intent mIntent;
    private boolean mLoading;
    private long mResultsCount;
    private boolean mTimedOut;
}
