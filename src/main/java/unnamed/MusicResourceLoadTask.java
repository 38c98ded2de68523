/*
 * Loads the music library away from the UI thread: onPreExecute shows a loading dialog;
 * doInBackground fetches and sorts the file resources, records the owned servers on the activity
 * and builds a LibraryIndex; onPostExecute stores that index on the activity, dismisses the dialog
 * and hands the index to the adapter. mDialog is set in onPreExecute, which AsyncTask runs before
 * the other two, so onPostExecute can dismiss it.
 */
package unnamed;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.galririx.R;
import com.galririx.ui.activities.MusicActivity;

import java.util.Collections;
import java.util.List;

public final class MusicResourceLoadTask extends AsyncTask<Void, Void, LibraryIndex>
{
    final MusicActivity activity;
    
    private ProgressDialog mDialog;
    
    public MusicResourceLoadTask(MusicActivity activity)
    {
        this.activity = activity;
    }

    @Override
    protected final LibraryIndex doInBackground(Void... params)
    {
        // Get all music files.
        List list = DatabaseManager.getFileResources(8);
        
        // Sort them.
        Collections.sort(list);
                          
        // Fetch complete list of owned servers
        activity.mOwnedServers = ByteFormatter.getOwnedServers();
        
        // Insert into library
        return LibraryIndex.create(list);
    }
    
    @Override
    protected final void onPostExecute(LibraryIndex results)
    {
        activity.mResources = results;
        
        // Dismiss progress dialog.
        if (mDialog.isShowing()) mDialog.dismiss();
        
        // Display library.
        activity.mAdapter.setData(activity.mResources);
        activity.mAdapter.notifyDataSetChanged();
    }
    
    @Override
    protected final void onPreExecute()
    {
        // Create the progress dialog
        mDialog = ProgressDialog.show(activity, "", activity.getString(R.string.loading));
        // The key listener consumes the first press of the search key while the dialog is showing.
        mDialog.setOnKeyListener(new ProgressDialogKeyListener(this));
    }
}
