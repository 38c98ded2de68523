/*
 * Shows the transfer queue as a list backed by a DownloadListAdapter, built on MainFolderActivity
 * with the screen type set to QUEUE. Taps and context-menu items act on one transfer through the
 * adapter, found by the key the menu stores in an Intent; option-menu items run bulk pause,
 * resume, cancel or remove actions through a QueueUpdateTask. The status bar shows the item count,
 * the current home base and the connection state, and is refreshed on the UI thread when the
 * "homebases" table changes or updateUI runs.
 */
package com.galririx.ui.activities;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import com.galririx.R;
import com.galririx.state.GalririxApplication;

import java.util.List;

import unnamed.CancelAllTransfersAction;
import unnamed.Nameable;
import unnamed.ByteFormatter;
import unnamed.DatabaseManager;
import unnamed.DbContentListener;
import unnamed.DownloadListAdapter;
import unnamed.FileCategory;
import unnamed.LibraryItem;
import unnamed.HomeBaseServer;
import unnamed.TransferItem;
import unnamed.Logger2;
import unnamed.PauseAllTransfersAction;
import unnamed.QueueAdapterRefreshRunnable;
import unnamed.QueueUpdateTask;
import unnamed.RemoveDownloadedTransfersAction;
import unnamed.ResumeAllTransfersAction;
import unnamed.StatusBarUpdateRunnable;

public class QueueActivity extends MainFolderActivity implements AdapterView.OnItemClickListener, DbContentListener {
    private Logger2 mLogger;

    public QueueActivity() {
        // getClass() is used, so a subclass logs under its own simple name after the "UI." prefix.
        mLogger = Logger2.getInstance("UI." + getClass().getSimpleName());
    }

    /**
     * Iterates over a copy of the items because each resumeTransfer reloads the adapter; only
     * items the adapter reports as resumable are resumed one by one, then resumeAll runs once for
     * the whole list.
     */
    public final void resumeAllTransfers() {
        for (TransferItem n : (List<TransferItem>) ((DownloadListAdapter) mAdapter)
                .getItemsCopy()) {
            if (((DownloadListAdapter) mAdapter).canResume(n)) {
                resumeTransfer(n);
            }
        }
        ((DownloadListAdapter) mAdapter).resumeAll();
    }

    /**
     * Every single resume reloads the adapter so the row reflects the new transfer state.
     */
    private void resumeTransfer(TransferItem laf) {
        super.onResumeTransfer(laf);
        ((DownloadListAdapter) mAdapter).reload();
    }

    /**
     * Listener for the "homebases" table registered in onCreate; the update is posted with
     * runOnUiThread so the status bar is touched on the UI thread whichever thread reports the
     * change.
     */
    @Override
    public void dbContentChanged(Nameable contentChange) {
        runOnUiThread(new StatusBarUpdateRunnable(this));
    }

    @Override
    protected DownloadListAdapter getAdapter() {
        return new DownloadListAdapter(this, null);
    }

    @Override
    public int getConnectionIconId() {
        return ByteFormatter.getConnectionIconId();
    }

    @Override
    public CharSequence getConnectionStatus() {
        return ByteFormatter.getConnectionStatus(this);
    }

    @Override
    public CharSequence getContextStatus() {
        // Chooses singular or plural wording from the adapter count and formats the count into it.
        // Example: a count of 1 uses item_count, a count of 3 uses items_count with 3; with no
        // adapter the parent's status is used.
        CharSequence context;
        if (mAdapter != null) {
            String itemWord = ((DownloadListAdapter) mAdapter).getCount() == 1 ?
                    getString(R.string.item_count)
                    :
                    getString(R.string.items_count);
            context = String.format(itemWord, ((DownloadListAdapter) mAdapter).getCount());
            mLogger.info("Context status : " + context);
        } else {
            context = super.getContextStatus();
        }

        return context;
    }

    @Override
    public CharSequence getHomeBaseStatus() {
        // Falls back to the parent's text when there is no current home base.
        HomeBaseServer homeBase = DatabaseManager.getCurrentHomebase();
        return homeBase != null ? homeBase.getName() : super.getHomeBaseStatus();
    }

    @Override
    public void onActionbarLogoClicked(View view) {
        onActionbarLogoClicked();
    }

    @Override
    public void onCancelTransfer(TransferItem laf) {
        super.onCancelTransfer(laf);
        ((DownloadListAdapter) mAdapter).reload();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        boolean r = true;

        /** extract resource id */
        long selectedResourceId = item.getIntent().getLongExtra("selected_file", -1l);
        if (selectedResourceId == -1l) {
            mLogger.debug("Cannot perform context item selected action on resource id=-1.");
            r = super.onContextItemSelected(item);
        } else {
            switch (item.getItemId()) {
                case R.id.mi_open_downloaded:
                    openResource(((DownloadListAdapter) mAdapter).findById(selectedResourceId));
                    break;
                case R.id.mi_pause:
                    ((DownloadListAdapter) mAdapter).pauseById(selectedResourceId);
                    break;
                case R.id.mi_resume:
                    resumeTransfer(((DownloadListAdapter) mAdapter).findById(selectedResourceId));
                    break;
                case R.id.mi_cancel:
                    ((DownloadListAdapter) mAdapter).cancelById(selectedResourceId);
                    break;
                case R.id.mi_remove_downloaded:
                    ((DownloadListAdapter) mAdapter).removeById(selectedResourceId);
                    break;
                case R.id.mi_stream:
                    // The streaming id, playing id and streaming target are all set before
                    // streamResource is called.
                    LibraryItem fr = (LibraryItem) ((DownloadListAdapter) mAdapter).findById(selectedResourceId);
                    GalririxApplication.setStreamingResourceId(fr.getKey());
                    GalririxApplication.setPlayingResourceId(fr.getKey());
                    GalririxApplication.setStreamingTarget(ByteFormatter.getStreamingTarget(fr));
                    streamResource(fr, null);
                    break;
                default:
                    r = super.onContextItemSelected(item);
                    break;
            }
        }

        return r;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the screen type is already in place while the parent's
        // creation runs.
        mScreenType = FileCategory.QUEUE;
        super.onCreate(savedInstanceState);
        // Keeps this activity informed of changes to the "homebases" table so the status bar can
        // refresh.
        DatabaseManager.addListener(this, "homebases");
        setupNoButtonsActionBar();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

        /** obtain resource */
        TransferItem selectedFile = (TransferItem) ((DownloadListAdapter) mAdapter).getItem(info.position);

        /** create context menu and hidden resource intent */
        if (selectedFile != null && selectedFile.getKey() > 0) {
            Intent i = new Intent();
            i.putExtra("selected_file", selectedFile.getKey());

            /** define context */
            getMenuInflater().inflate(R.menu.queue_resource_context_menu, menu);

            /** enable/disable menu entries based on resource properties */
            MenuItem miOpenLocal = menu.findItem(R.id.mi_open_downloaded);
            miOpenLocal.setVisible(((DownloadListAdapter) mAdapter).isRemovable(selectedFile));
            miOpenLocal.setIntent(i);

            MenuItem miRemoveDownloaded = menu.findItem(R.id.mi_remove_downloaded);
            miRemoveDownloaded.setVisible(((DownloadListAdapter) mAdapter).canRemove(selectedFile));
            miRemoveDownloaded.setIntent(i);

            MenuItem miStream = menu.findItem(R.id.mi_stream);
            miStream.setVisible(ByteFormatter.isVideoFile(selectedFile.getName()) ||
                    ByteFormatter.isAudioFile(selectedFile.getName()));
            miStream.setIntent(i);

            MenuItem miPause = menu.findItem(R.id.mi_pause);
            // Pause visibility is taken from clearOverlappingSelections, while resume and cancel
            // use their own adapter checks.
            miPause.setVisible(((DownloadListAdapter) mAdapter).clearOverlappingSelections(selectedFile));
            miPause.setIntent(i);

            MenuItem miResume = menu.findItem(R.id.mi_resume);
            miResume.setVisible(((DownloadListAdapter) mAdapter).canResume(selectedFile));
            miResume.setIntent(i);

            MenuItem miCancel = menu.findItem(R.id.mi_cancel);
            miCancel.setVisible(((DownloadListAdapter) mAdapter).canCancel(selectedFile));
            miCancel.setIntent(i);
        } else {
            mLogger.debug("Cannot create context menu for null resource or without id.");
            // Clearing the menu leaves nothing to show for a null item or one without a key.
            menu.clear();
        }
    }

    @Override
    protected void onCreateParent(Bundle savedInstanceState) {

    }

    @Override
    public void onItemClick(AdapterView av, View row, int position, long id) {
        TransferItem laf = (TransferItem) ((DownloadListAdapter) mAdapter).getItem(position);
        // don't show the contextmenu for downloaded files
        if (laf.isTransferred()) {
            openResource(laf);
        } else {
            mCurrentAbsListView.showContextMenuForChild(row);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean r = true;
        // A fresh task is built on every call, and each bulk action gets its own action object
        // with this activity and a null second argument.
        QueueUpdateTask queueUpdateTask = new QueueUpdateTask(this, null);
        switch (item.getItemId()) {
            case R.id.mi_pause_all:
                queueUpdateTask.execute(new PauseAllTransfersAction(this, null));
                break;
            case R.id.mi_resume_all:
                queueUpdateTask.execute(new ResumeAllTransfersAction(this, null));
                break;
            case R.id.mi_cancel_all:
                queueUpdateTask.execute(new CancelAllTransfersAction(this, null));
                break;
            case R.id.mi_remove_downloaded:
                queueUpdateTask.execute(new RemoveDownloadedTransfersAction(this, null));
                break;
            default:
                r = super.onOptionsItemSelected(item);
                break;
        }

        return r;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuInflater mi = getMenuInflater();

        /** first, clear old content and then inflate appropriate menu for screen context */
        menu.clear();
        mi.inflate(R.menu.queue_resource_menu, menu);

        // An empty list hides all four bulk actions whatever the adapter's any* checks return.
        boolean anyItems = ((DownloadListAdapter) mAdapter).getCount() != 0;

        menu.findItem(R.id.mi_pause_all).setVisible(
                anyItems && (((DownloadListAdapter) mAdapter).anyPausable()));
        menu.findItem(R.id.mi_resume_all).setVisible(
                anyItems && ((DownloadListAdapter) mAdapter).anyResumable());
        menu.findItem(R.id.mi_cancel_all).setVisible(
                anyItems && ((DownloadListAdapter) mAdapter).anyCancellable());
        menu.findItem(R.id.mi_remove_downloaded).setVisible(
                anyItems && ((DownloadListAdapter) mAdapter).anyRemovable());

        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the list and status on each return to the screen, since transfers may have
        // changed while it was hidden.
        updateUI();
    }

    @Override
    public boolean shouldFinishOnDBVersionChangedError() {
        return true;
    }

    @Override
    public void updateUI() {
        super.updateUI();
        // The refresh is posted with runOnUiThread so updateUI can be called from any thread.
        runOnUiThread(new QueueAdapterRefreshRunnable(this));
    }
}
