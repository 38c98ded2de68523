/*
 * Builds a LibraryIndex off the UI thread and installs it into a MusicFolderAdapter. onPreExecute
 * shows a loading dialog, and doInBackground passes the first list argument to
 * LibraryIndex.create. onPostExecute then stores the result in adapter.data, dismisses the dialog
 * and notifies the adapter.
 */
package unnamed;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.galririx.R;

import java.util.List;

final class LoadFolderTask extends AsyncTask {

    private ProgressDialog progressDialog;
    private MusicFolderAdapter adapter;

    LoadFolderTask(MusicFolderAdapter adapter) {
        super();
        this.adapter = adapter;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        List[] lists = (List[]) params;
        // With no arguments the result is null, and onPostExecute stores that null in
        // adapter.data.
        if (lists.length > 0)
            return LibraryIndex.create(lists[0]);
        return null;
    }

    @Override
    protected final void onPostExecute(Object result) {
        LibraryIndex data = (LibraryIndex) result;
        adapter.data = data;
        if (progressDialog.isShowing())
            progressDialog.dismiss();
        adapter.notifyDataSetChanged();
    }

    @Override
    protected final void onPreExecute() {
        progressDialog = ProgressDialog.show(adapter.activity2, "", adapter.activity2.getString(R.string.loading));
    }
}
