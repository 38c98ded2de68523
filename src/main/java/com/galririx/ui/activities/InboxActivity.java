/*
 * Shows two lists in one activity: the inbox of share messages on the first tab, and shared
 * folders with their contents on the second. mCurrentTab and the mParentList directory stack
 * together set the view mode, which decides what clicks, context menus and the refresh button do.
 * Delete, mark-read, inbox and folder-share requests run asynchronously with this activity as
 * listener. Their results come back through onResponseReceived, error and timeout, which close the
 * shared progress dialog and refresh the inbox. Files are opened from the local copy only when its
 * size matches; otherwise a download, a stream or the photo viewer is started.
 */
package com.galririx.ui.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.galririx.R;
import com.galririx.state.GalririxApplication;
import com.galririx.ui.view.ResourceView;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import unnamed.MessageListAdapter;
import unnamed.Response;
import unnamed.ResponseListener;
import unnamed.SharedFolderListAdapter;
import unnamed.ErrorCode;
import unnamed.ServerErrorCode;
import unnamed.ResponseType;
import unnamed.TransferState;
import unnamed.FileDownloadTask;
import unnamed.MessageReceivedResponse;
import unnamed.DeleteInboxRequest;
import unnamed.InboxRequest;
import unnamed.FolderShareRequest;
import unnamed.InboxMarkRequest;
import unnamed.ByteFormatter;
import unnamed.DownloadStatus;
import unnamed.Logger2;
import unnamed.ResourceWrapper;
import unnamed.HomeBaseServer;
import unnamed.ShareNotification;
import unnamed.LibraryItem;
import unnamed.TransferItem;
import unnamed.ItemType;
import unnamed.ShareType;
import unnamed.AppPreferences;
import unnamed.DatabaseManager;
import unnamed.SharedViewRefresher;
import unnamed.NotifyFolderAdapterTask;
import unnamed.DeleteFolderMessageListener;
import unnamed.DontShowAgainListener;
import unnamed.ShowDialogRunnable;
import unnamed.AutoPlayDownloadListener;
import unnamed.DownloadingToastRunnable;
import unnamed.UnreadStatusRefresher;
import unnamed.ReloadSharedParentRunnable;
import unnamed.StopSharedDialogTask;
import unnamed.StopSharedDialogOnFailure;
import unnamed.RefreshSharedResourcesRunnable;
import unnamed.NotifyFolderAdapterOnRefresh;
import unnamed.NotifyFolderAdapterOnUpdate;
import unnamed.NotifyFolderAdapterOnLoad;
import unnamed.SharedFilesLoadTask;
import unnamed.SharedResourcesLoadTask;
import unnamed.SharedResourceType;
import unnamed.TaskProgressDialog;
import unnamed.AlertDialogs;
import unnamed.ResourceViewListener;

/**
 * Acts as click listener for the tab labels, item-click listener for the list, listener for every
 * request it starts, and listener for transfer events from resource rows.
 */
public class InboxActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
        ResponseListener, ResourceViewListener {

    public Logger2 mLogger = Logger2.getInstance("UI." + DatabaseManager.class.getSimpleName());
    public ListView mListView;

    private TextView mFolderInfoTextView;
    private TextView mFolderNameTextView;
    private View mFolderStatus;
    private ProgressDialog mSharedResourcesDialog;
    /**
     * Long-pressed row view used by context-menu actions; download status is refreshed through it
     * only when it is a ResourceView.
     */
    private View mSelectedView;
    private Handler mHandler = new Handler();
    private TextView mTab1;
    private TextView mTab2;
    /**
     * Holds R.id.tab1 or R.id.tab2 once a tab is active; the initial -1 makes getCurrentViewMode
     * report UNKNOWN.
     */
    private int mCurrentTab = -1;
    /**
     * Stack of directories entered on the shared folders tab. Empty means the folder root is
     * shown, and the last element is the folder currently listed.
     */
    public LinkedList mParentList = new LinkedList();
    public List mMessages;
    public MessageListAdapter mInboxAdapter;
    /**
     * Key of a resource to open as soon as its download response arrives; reset to -1 after use so
     * later downloads of other files do not open.
     */
    public long mPlayAutomaticallyResourceId;
    /**
     * Supplies the session and file handler used to re-request a folder share and to fill the
     * folder status header, so it must be set before either runs inside a folder.
     */
    public ResourceWrapper mSelectedResource;
    public SharedFolderListAdapter mSharedFolderAdapter;
    public List mResources;
    /**
     * Set back to true at the start of every response, error and timeout callback, and cleared
     * only when the server reports sharedFolderNotFound or resourceNotFolder.
     */
    public boolean mIsValidShare = true;
    /**
     * Decides whether setupTabs shows one tab or two, through getTabCount.
     */
    public boolean mHasFolderSharedInInbox = false;
    private TextView mUnreadStatusBar;

    /**
     * The listener is attached before the task starts so that the result reaches this activity's
     * response, error or timeout callback.
     */
    public final void deleteMessage(ShareNotification message) {
        DeleteInboxRequest deleteInboxRequest = new DeleteInboxRequest(message);
        deleteInboxRequest.addListener(this);
        deleteInboxRequest.executeTaskAsync();
    }

    /**
     * Example: tab2 active with one directory pushed gives SHARED_FOLDER_INSIDE, tab2 with an
     * empty stack gives SHARED_FOLDER_ROOT, and mCurrentTab still -1 gives UNKNOWN.
     */
    public final SharedResourceType getCurrentViewMode() {
        return mCurrentTab == R.id.tab1 ? SharedResourceType.SHARED_FILE : (mCurrentTab == R.id.tab2 ? (mParentList.isEmpty() ? SharedResourceType.SHARED_FOLDER_ROOT : SharedResourceType.SHARED_FOLDER_INSIDE) : SharedResourceType.UNKNOWN);
    }

    /**
     * Returns null at the folder root, which is the parent handed to SharedResourcesLoadTask when
     * backing out to the top level.
     */
    public final LibraryItem getLastParentInStack() {
        return mParentList.isEmpty() ? null : (LibraryItem) mParentList.get(mParentList.size() - 1);
    }

    /**
     * Counts messages whose read flag is false. mMessages must be non-null, and an empty list
     * yields 0. The loop ends only when the iterator is exhausted.
     */
    private int getUnreadMessagesCount() {
        int i = 0;
        Iterator iterator = mMessages.iterator();
        do {
            if (!iterator.hasNext()) {
                return i;
            }
            ShareNotification shareNotification = (ShareNotification) iterator.next();
            if (!shareNotification.isRead())
                i++;
        } while (true);
    }

    /**
     * read is the new state to store, not a toggle. On error or timeout the callbacks toggle the
     * message's read flag locally and show a toast.
     */
    public final void markRead(ShareNotification message, boolean read) {
        InboxMarkRequest markReadRequest = new InboxMarkRequest(message, read);
        markReadRequest.addListener(this);
        markReadRequest.executeTaskAsync();
    }

    /**
     * A download is needed when the local file is missing, is an image, or its length differs from
     * the expected size. Example: 500 bytes on disk for a 1000-byte resource starts a download.
     * The key is recorded as both the playing and the streaming resource, along with its streaming
     * target, before the download starts. A matching non-image file is opened by the base class.
     */
    private void openResource(LibraryItem resource, ResourceView resourceView) {
        if (resource == null) {
            return;
        }
        File file = new File(resource.getPath());
        // Images and incomplete local copies are always fetched again
        boolean needsDownload = false;
        if (!file.exists()) {
            needsDownload = true;
        } else if (ByteFormatter.isImageFile(resource.getName()) || file.length() != resource.getSize()) {
            needsDownload = true;
        }

        if (needsDownload) {
            GalririxApplication.setPlayingResourceId(resource.getKey());
            GalririxApplication.setStreamingResourceId(resource.getKey());
            GalririxApplication.setStreamingTarget(ByteFormatter.getStreamingTarget(resource));
            onStartDownload(resource);
            // The row view is optional; callers without one pass null.
            if (resourceView != null) {
                resourceView.refreshDownloadStatus();
            }
        } else {
            super.openResource(resource);
        }
    }

    /**
     * Runs the refresher through runOnUiThread, so response callbacks can call it whichever thread
     * they arrive on.
     */
    private void refreshInbox() {
        runOnUiThread(new SharedViewRefresher(this));
    }

    /**
     * When offline only a toast is shown and no request is made. With refreshFilesFolders true, a
     * cancelable progress dialog is bound to the request. Every callback closes it through
     * TaskProgressDialog.dismissInstance.
     */
    private void refreshInbox(boolean refreshFilesFolders) {
        GalririxApplication.getInstance();
        if (!GalririxApplication.isNetworkConnected()) {
            ByteFormatter.showToast(this, handler, getString(R.string.no_internet_connection));
        } else {
            InboxRequest inboxRequest = new InboxRequest();
            inboxRequest.addListener(this);
            if (refreshFilesFolders) {
                TaskProgressDialog taskProgressDialog = TaskProgressDialog.getInstance(this);
                taskProgressDialog.setTask(inboxRequest);
                taskProgressDialog.setMessage(getString(R.string.refreshing_inbox));
                taskProgressDialog.setCancelable(true);
                taskProgressDialog.setCanceledOnTouchOutside(false);
                taskProgressDialog.show();
            }
            inboxRequest.executeTaskAsync();
        }
    }

    /**
     * Does nothing unless a folder has been entered. The spinner it starts cannot be cancelled by
     * the user, so it stays up until stopSharedResDialog runs. The session's last access time is
     * set to 0 before the share is requested again.
     */
    public final void refreshSharedResources() {
        if (getCurrentViewMode() == SharedResourceType.SHARED_FOLDER_INSIDE) {
            startSharedResDialog();
            mSelectedResource.getSession().setLastAccess(0L);
            FolderShareRequest folderShareRequest = new FolderShareRequest(mSelectedResource.getSession(), mSelectedResource.getFileHandler().getMessageId(), null);
            folderShareRequest.addListener(this);
            folderShareRequest.executeTaskAsync();
        }
    }

    /**
     * Switching to the tab that is already current does nothing, so the title is updated only on a
     * real change. An id other than tab1 or tab2 is still stored, but no tab is restyled.
     */
    public final void setActiveTab(int tab) {
        if (mCurrentTab != tab) {
            switch (tab) {
                case R.id.tab1: {
                    setSelectedTab(R.id.tab1);
                } break;

                case R.id.tab2: {
                    setSelectedTab(R.id.tab2);
                } break;
            }
            mCurrentTab = tab;
            updateTitle();
        }
    }

    /**
     * Exactly one of the two tabs gets the active background, and the other gets the stacked one.
     */
    private void setSelectedTab(int tabId) {
        updateTabState(R.id.tab1, R.id.tab1 == tabId);
        updateTabState(R.id.tab2, R.id.tab2 == tabId);
    }

    /**
     * The number of tabs comes from getTabCount: the second tab and its separator appear only when
     * a folder share exists. A null tab bar is tolerated, but the tab views themselves are assumed
     * to exist in the layout.
     */
    private void setupTabs() {
        View tabBar = findViewById(R.id.tab_bar);
        if (!supportsTabs()) {
            if (tabBar != null) {
                tabBar.setVisibility(View.GONE);
            }

        } else {
            if (tabBar != null) {
                tabBar.setVisibility(View.VISIBLE);
            }

            int tabCount = getTabCount();
            if (tabCount > 0) {
                mTab1 = (TextView) findViewById(R.id.tab1);
                mTab1.setOnClickListener(this);
                mTab1.setText(getTabName(1));
                mTab1.setVisibility(View.VISIBLE);
            }
            if (tabCount > 1) {
                mTab2 = (TextView) findViewById(R.id.tab2);
                mTab2.setOnClickListener(this);
                mTab2.setText(getTabName(2));
                mTab2.setVisibility(View.VISIBLE);
                View sep1 = findViewById(R.id.tabSeparator1);
                if (sep1 != null) {
                    sep1.setVisibility(View.VISIBLE);
                }
            }
            // Tab1 is styled as active right after setup, whatever mCurrentTab holds.
            if (tabCount > 0) {
                mTab1.setBackgroundResource(R.drawable.ab_transparent_dark_holo);
            }
        }
    }

    /**
     * The buttons are swapped relative to their labels: the negative button reads "continue" and
     * deletes the message, while the positive one reads "cancel". Both listeners receive the
     * checkbox, so either choice can record "don't show again". The dialog is shown through
     * runOnUiThread.
     */
    private void showEjectConfirmation(final ShareNotification message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflaterDialogLayout = LayoutInflater.from(this);
        View layout = inflaterDialogLayout.inflate(R.layout.do_not_show_this_message_again, null);
        final CheckBox checkbox = (CheckBox) layout.findViewById(R.id.checkbox_dont_show_again);
        builder.setView(layout);
        builder.setMessage(getString(R.string.eject_confirmation));
        builder.setTitle(R.string.warning);
        builder.setNegativeButton(getString(R.string.continue_), new DeleteFolderMessageListener(this, checkbox, message));
        builder.setPositiveButton(getString(R.string.cancel), new DontShowAgainListener(this, checkbox));
        runOnUiThread(new ShowDialogRunnable(this, builder));
    }

    /**
     * A new dialog is built on each call and replaces the earlier reference.
     */
    public final void startSharedResDialog() {
        mSharedResourcesDialog = new ProgressDialog(this);
        mSharedResourcesDialog.setCancelable(false);
        mSharedResourcesDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mSharedResourcesDialog.setIndeterminate(true);
        mSharedResourcesDialog.setMessage(getString(R.string.loading_shared_folders_resources));
        mSharedResourcesDialog.setTitle(R.string.please_wait);
        mSharedResourcesDialog.show();
    }

    /**
     * Safe to call when no spinner was ever started or it is already closed.
     */
    public final void stopSharedResDialog() {
        if (mSharedResourcesDialog != null && mSharedResourcesDialog.isShowing()) {
            mSharedResourcesDialog.dismiss();
        }
    }

    /**
     * A complete local copy goes through openResource. Otherwise, if the file is missing or has
     * fewer transferred bytes than the streaming target stored in GalririxApplication, a streaming
     * progress dialog is shown and the streaming id and target are set for this resource. If
     * enough bytes are present, the partial file is opened at once. Example: a 1 MB target with 2
     * MB of 10 MB transferred opens immediately. In both partial cases the download is started
     * unless the resource already reports being transferred.
     */
    private void streamResource(LibraryItem resource, ResourceView resourceView) {
        if (resource == null) {
            return;
        }
        File file = new File(resource.getPath());
        boolean fileExists = file.exists();
        boolean fileExistsAndFullySynced = fileExists && file.length() == resource.getSize();

        if (fileExistsAndFullySynced) {
            openResource(resource, resourceView);
        } else {
            if (!fileExists || resource.getTransferredBytes() < GalririxApplication.getStreamingTarget()) {
                TaskProgressDialog streamingProgressDialog = TaskProgressDialog.getInstance(this);
                streamingProgressDialog.setMessage(getString(R.string.streaming, resource.getName()));
                streamingProgressDialog.setCancelable(true);
                streamingProgressDialog.setCanceledOnTouchOutside(true);
                streamingProgressDialog.show();
                GalririxApplication.setStreamingResourceId(resource.getKey());
                GalririxApplication.setStreamingTarget(ByteFormatter.getStreamingTarget(resource));
            } else {
                GalririxApplication.setPlayingResourceId(resource.getKey());
                super.openResource(resource);
            }

            if (!fileExists || !resource.isTransferred()) {
                onStartDownload(resource);
                if (resourceView != null) {
                    resourceView.refreshDownloadStatus();
                }
            }
        }
    }

    /**
     * Inside a folder, the header replaces the tab bar. It shows the session name when the current
     * parent is a ResourceWrapper, and otherwise the item name. The subtitle combines the file
     * handler's display name with the progress name, or an empty string when there is no progress.
     */
    public final void updateFolderStatus() {
        if (mCurrentTab != R.id.tab2 || mParentList.isEmpty()) {
            mFolderStatus.setVisibility(View.GONE);
            findViewById(R.id.tab_bar).setVisibility(View.VISIBLE);
        } else {
            mFolderStatus.setVisibility(View.VISIBLE);
            findViewById(R.id.tab_bar).setVisibility(View.GONE);
            LibraryItem lastParent = getLastParentInStack();
            String folderName = lastParent.getName();
            if (lastParent instanceof ResourceWrapper) {
                folderName = ((ResourceWrapper) lastParent).getSession().getName();
            }

            String sharedResourceStatus = "";
            if (mSelectedResource.getProgress() != null) {
                sharedResourceStatus = mSelectedResource.getProgress().getName();
            }

            mFolderNameTextView.setText(folderName);
            mFolderInfoTextView.setText(String.format(getString(R.string.shared_folder_status_subtitle),
                    mSelectedResource.getFileHandler().getDisplayName(), sharedResourceStatus));

        }
    }

    /**
     * invalidate forces the tab to redraw with its new background.
     */
    private void updateTabState(int tabId, boolean isActive) {
        View tab = findViewById(tabId);
        if (tab != null) {
            if (isActive) {
                tab.setBackgroundResource(R.drawable.ab_transparent_dark_holo);
            } else {
                tab.setBackgroundResource(R.drawable.ab_stacked_transparent_dark_holo);
            }

            // Runs whether the tab is active or not, so the old background does not linger.
            tab.invalidate();
        }
    }

    /**
     * The bar appears only on the shared files view when something is unread. Example: 3 unread
     * uses the plural string formatted with 3, while exactly 1 uses the singular string.
     */
    public final void updateUnreadStatusBar() {
        int unreadCount = getUnreadMessagesCount();
        if (unreadCount > 0 && getCurrentViewMode() == SharedResourceType.SHARED_FILE) {
            mUnreadStatusBar.setVisibility(View.VISIBLE);
            if (unreadCount > 1) {
                mUnreadStatusBar.setText(String.format(getString(R.string.unread_messages), unreadCount));
            } else {
                mUnreadStatusBar.setText(getString(R.string.unread_message));
            }
        } else {
            mUnreadStatusBar.setVisibility(View.GONE);
        }
    }

    /**
     * The base class handles the error first, then the dialog is closed. A failed delete shows a
     * message and refreshes. A failed shared-resources load clears the cached shared resources and
     * stops the spinner; a missing or non-folder share marks the share invalid and returns without
     * an inbox refresh. A failed mark-read toggles the local read flag and shows a toast. Types
     * not listed only refresh.
     */
    public void error(int id, Response res) {
        mLogger.info("Error received : " + ResponseType.fromClass(res.getClass()).toString());

        super.error(id, res);
        TaskProgressDialog.dismissInstance();
        mIsValidShare = true;
        MessageReceivedResponse response;
        ErrorCode errorCode;
        switch (ResponseType.fromClass(res.getClass())) {
            case DeleteInboxMessageResponse:
                AlertDialogs.showMessage(this, mHandler, R.string.delete_message_error, -1);
                refreshInbox();
                return;
            // A download error skips the switch and goes straight to the server error check below.
            case FileDownloadResponse:
                break;
            case GetSharedResourcesRespsonse:
                DatabaseManager.deleteAllSharedResources();
                runOnUiThread(new StopSharedDialogOnFailure(this));
                errorCode = res.errorCode;
                if (errorCode instanceof ServerErrorCode) {
                    ServerErrorCode serverErrorCode = (ServerErrorCode) errorCode;
                    if (errorCode != null) {
                        switch (serverErrorCode) {
                            case sharedFolderNotFound:
                            case resourceNotFolder:
                                mIsValidShare = false;
                                return;
                        }
                    }
                }
                break;
            case MarkMessageReadResponse:
                try {
                    response = (MessageReceivedResponse) res;
                    ShareNotification message = response.getMessage();
                    message.setRead(!message.isRead());
                } catch (ClassCastException e) {
                    mLogger.error("Inconsistent response/response type: MarkMessageReadResponse");
                }
                GalririxApplication app = GalririxApplication.getInstance();
                ByteFormatter.showToast(app,
                        GalririxApplication.getInstance().getHandler(),
                        getResources().getString(R.string.mark_message_error));
                refreshInbox();
                return;
            default:
                refreshInbox();
                return;
        }

        // Reached only by download and shared-resources errors. resourceNotFound and
        // incorrectDbVersion also schedule a shared resources refresh, and every path here ends
        // with an inbox refresh.
        errorCode = res.errorCode;
        if (errorCode instanceof ServerErrorCode) {
            ServerErrorCode serverErrorCode = (ServerErrorCode) errorCode;
            if (errorCode != null) {
                switch (serverErrorCode) {
                    case resourceNotFound:
                    case incorrectDbVersion:
                        runOnUiThread(new RefreshSharedResourcesRunnable(this));
                        break;
                }
            }
        }
        refreshInbox();
    }

    public int getConnectionIconId() {
        return ByteFormatter.getConnectionIconId();
    }

    public CharSequence getConnectionStatus() {
        return ByteFormatter.getConnectionStatus(this);
    }

    /**
     * Counts the rows of the adapter that belongs to the active tab, using the singular string
     * only for exactly 1. Example: 0 rows gives the plural string with 0. Without an adapter for
     * that tab, the base status is used.
     */
    public CharSequence getContextStatus() {
        CharSequence base = null;
        if (mInboxAdapter != null && mCurrentTab == R.id.tab1) {
            base = String.format(getString(mInboxAdapter.getCount() != 1 ? R.string.items_count : R.string.item_count),
                    mInboxAdapter.getCount());
            mLogger.info("Context status : " + base);
        } else {
            if (mSharedFolderAdapter != null && mCurrentTab == R.id.tab2) {
                base = String.format(getString(mSharedFolderAdapter.getCount() != 1 ? R.string.items_count : R.string.item_count),
                        mSharedFolderAdapter.getCount());
                mLogger.info("Context status : " + base);
            } else {
                base = super.getContextStatus();
            }
        }
        return base;
    }

    @Override
    public CharSequence getHomeBaseStatus() {
        HomeBaseServer homebase = DatabaseManager.getCurrentHomebase();
        // Falls back to the base status when no current home base is stored.
        return (homebase != null) ? homebase.getName() : super.getHomeBaseStatus();
    }

    /**
     * Returns 2 only when a folder share exists in the inbox, and 1 otherwise.
     */
    public int getTabCount() {
        int cnt = 1;
        if (mHasFolderSharedInInbox) {
            cnt = 2;
        }
        return cnt;
    }

    /**
     * Takes a 1-based tab index; any value other than 1 or 2 yields null.
     */
    public String getTabName(int tabId) {
        String tabName = null;
        switch (tabId) {
            case 1:
                tabName = getString(R.string.tab_shared_files);
                break;
            case 2:
                tabName = getString(R.string.tab_shared_folders);
                break;
        }
        return tabName;
    }

    /**
     * Inside a folder, only that folder's contents are reloaded. Every other view refreshes the
     * whole inbox with a progress dialog. The refresh menu item follows the same rule.
     */
    public void onActionbarButton1Clicked() {
        SharedResourceType viewMode = getCurrentViewMode();
        if (viewMode == SharedResourceType.SHARED_FOLDER_INSIDE) {
            refreshSharedResources();
        } else {
            refreshInbox(true);
        }
    }

    public void onActionbarButton1Clicked(View v) {
        onActionbarButton1Clicked();
    }

    public void onActionbarLogoClicked(View v) {
        onActionbarLogoClicked();
    }

    /**
     * The transfer is marked both cancelled and finished before the folder adapter is notified on
     * the UI thread.
     */
    public void onCancelTransfer(TransferItem resource) {
        resource.markCancelled();
        resource.markFinished();
        runOnUiThread(new NotifyFolderAdapterOnLoad(this));
    }

    /**
     * A load task starts only when the tapped tab is not already current, so a repeat tap costs
     * nothing. A null parent means the top level.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tab1:
                if (mCurrentTab != R.id.tab1) {
                    new SharedFilesLoadTask(this, null).execute();
                }
                break;

            case R.id.tab2:
                if (mCurrentTab != R.id.tab2) {
                    new SharedResourcesLoadTask(this, null).execute();
                }
                break;
        }
    }

    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * The row position arrives in the "selected_message_id" extra set by onCreateContextMenu; -1
     * means no row, and the item is then left to the base class. rowItem is found only for the
     * inbox and the folder root, so inside a folder mark-read and delete do nothing. File actions
     * always read from mSharedFolderAdapter.
     */
    public boolean onContextItemSelected(MenuItem item) {
        boolean processed = true;
        Intent itemIntent = item.getIntent();
        int messageIndex = itemIntent.getIntExtra("selected_message_id", -1);
        View checkBox = mSelectedView;
        if (messageIndex != -1) {
            SharedResourceType s = getCurrentViewMode();
            ShareNotification rowItem = null;
            switch (s) {
                case SHARED_FILE:
                    rowItem = mInboxAdapter.getMessage(messageIndex);
                    break;

                case SHARED_FOLDER_ROOT:
                    rowItem = ((ResourceWrapper) mSharedFolderAdapter.getItemAt(messageIndex)).getFileHandler();
                    break;
            }

            processed = true;
            switch (item.getItemId()) {
                default:
                    processed = false;
                    break;

                // downloadOnly is false, so a missing or partial copy leads to a confirmation
                // dialog or toast rather than a silent download.
                case R.id.open:
                    LibraryItem selectedFile = mSharedFolderAdapter.getItemAt(messageIndex);
                    if (selectedFile != null) {
                        openResource(selectedFile,
                                checkBox != null && checkBox instanceof ResourceView ? (ResourceView) checkBox : null,
                                false);
                        break;
                    }
                    break;

                // The base class opens the local copy without the size check.
                case R.id.open_cached:
                    super.openResource(mSharedFolderAdapter.getItemAt(messageIndex));
                    break;

                case R.id.stream_attachment:
                    streamResource(mSharedFolderAdapter.getItemAt(messageIndex),
                            checkBox != null && checkBox instanceof ResourceView ? (ResourceView) checkBox : null);
                    break;

                // Restart cancels the current transfer, then continues through redownload and
                // download.
                case R.id.restart_download:
                    onCancelTransfer(mSharedFolderAdapter.getItemAt(messageIndex));
                    // falls through: a restart resets the download and starts it again
                case R.id.redownload:
                    LibraryItem resource = mSharedFolderAdapter.getItemAt(messageIndex);
                    // The complete flag is reset only when external storage is mounted; otherwise
                    // the download case below shows the SD card toast.
                    if (ByteFormatter.isExternalStorageMounted(true)) {
                        resource.setComplete(false);
                        resource.onFinished();
                    }
                    // falls through to start the download
                case R.id.download:
                case R.id.download_attachment:
                    resource = mSharedFolderAdapter.getItemAt(messageIndex);
                    if (resource != null) {
                        boolean sdCard = ByteFormatter.isExternalStorageMounted(true);
                        if (sdCard) {
                            onStartDownload(resource);
                        } else {
                            Toast.makeText(this, getString(R.string.sd_card_not_mounted), Toast.LENGTH_SHORT).show();
                        }
                    }

                    if (checkBox instanceof ResourceView) {
                        ((ResourceView) checkBox).refreshDownloadStatus();
                    }
                    break;

                // The resource is marked incomplete and finished before it is cancelled, and then
                // the row and the whole UI are updated.
                case R.id.cancel_download:
                    resource = mSharedFolderAdapter.getItemAt(messageIndex);
                    resource.setComplete(false);
                    resource.onFinished();
                    onCancelTransfer(resource);
                    if (checkBox instanceof ResourceView) {
                        ((ResourceView) checkBox).refreshDownloadStatus();
                    }
                    updateUI();
                    break;

                // Passing the negation of the current flag makes one menu entry serve both
                // directions.
                case R.id.mark_read:
                    if (rowItem != null) {
                        markRead(rowItem, !rowItem.isRead());
                    }
                    break;

                case R.id.delete_message:
                    if (rowItem != null) {
                        // Folder shares ask for confirmation when that preference is set;
                        // everything else is deleted at once.
                        if (rowItem.getShareType() == ShareType.FolderShare && AppPreferences.isShowEjectConfirmation()) {
                            showEjectConfirmation(rowItem);
                        } else {
                            deleteMessage(rowItem);
                        }
                    }
                    break;
            }
        }

        // Returns true when this method handled the item or the base class did.
        if (!processed && !super.onContextItemSelected(item)) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * requestWindowFeature must come before setContentView, and the tab views exist only after the
     * layout is set. The "GetInbox" extra triggers a server refresh with a dialog, and the shared
     * files list loads in every case.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.inbox_layout);
        setupTabs();

        mUnreadStatusBar = (TextView) findViewById(R.id.unread_status);

        mListView = (ListView) findViewById(android.R.id.list);
        mListView.setEmptyView(findViewById(android.R.id.empty));
        mListView.setOnItemClickListener(this);

        mFolderStatus = findViewById(R.id.folder_status);
        mFolderNameTextView = (TextView) findViewById(R.id.folder_status_title);
        mFolderInfoTextView = (TextView) findViewById(R.id.folder_status_subtitle);

        // Long-pressing a row therefore calls onCreateContextMenu.
        registerForContextMenu(mListView);

        if (getIntent().getBooleanExtra("GetInbox", false)) {
            refreshInbox(true);
        }

        setupRefreshNoSearchActionBar();

        new SharedFilesLoadTask(this, null).execute();
    }

    /**
     * Builds the menu for the current view mode. In inbox and folder-root modes, the mark-read and
     * delete items carry an intent holding the row position. Inside a folder the inbox menu is
     * cleared and replaced by the resource menu, set up by setupContextMenu. menuInfo is cast to
     * AdapterContextMenuInfo, which matches menus registered on the list view.
     */
    public void onCreateContextMenu(ContextMenu menu, View parent, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, parent, menuInfo);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.inbox_context_menu, menu);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        Intent clickIntent;
        LibraryItem resource;
        ShareNotification message;
        MenuItem menuItem;
        SharedResourceType viewMode = getCurrentViewMode();
        switch (viewMode) {
            case SHARED_FILE:
                message = mInboxAdapter.getMessage(info.position);
                clickIntent = new Intent();
                clickIntent.putExtra("selected_message_id", info.position);

                menuItem = menu.findItem(R.id.mark_read);
                // The title shows the action that will be taken, so a read message offers "mark
                // unread".
                int titleResourceId = message.isRead() ? R.string.mark_unread : R.string.mark_read;
                menuItem.setTitle(titleResourceId);
                menuItem.setIntent(clickIntent);
                menuItem = menu.findItem(R.id.delete_message);
                menuItem.setIntent(clickIntent);
                break;

            case SHARED_FOLDER_ROOT:
                resource = mSharedFolderAdapter.getItemAt(info.position);
                message = ((ResourceWrapper) resource).getFileHandler();
                clickIntent = new Intent();
                clickIntent.putExtra("selected_message_id", info.position);

                menuItem = menu.findItem(R.id.mark_read);
                titleResourceId = message.isRead() ? R.string.mark_unread : R.string.mark_read;
                menuItem.setTitle(titleResourceId);
                menuItem.setIntent(clickIntent);

                menuItem = menu.findItem(R.id.delete_message);
                // At the folder root, deleting the message is labelled as ejecting the share.
                menuItem.setTitle(R.string.eject);
                menuItem.setIntent(clickIntent);
                break;

            case SHARED_FOLDER_INSIDE:
                menu.clear();

                resource = mSharedFolderAdapter.getItemAt(info.position);
                if (resource != null) {
                    inflater.inflate(R.menu.shared_resource_context_menu, menu);
                    clickIntent = new Intent();
                    clickIntent.putExtra("selected_message_id", info.position);
                    clickIntent.putExtra("selected_file", info.position);
                    menu.setHeaderTitle(resource.getName());
                    setupContextMenu(menu, resource, clickIntent);
                    break;
                }
                break;
            default:
                break;
        }
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.inbox_menu, menu);
        return true;
    }

    /**
     * On tab1 the message opens in ReadMessageActivity and is marked read if needed. Otherwise a
     * directory is pushed onto the stack and its contents loaded. A directly openable file uses
     * the inherited single-argument openResource. An image goes to the three-argument overload,
     * which always launches the photo viewer for images. Any other file shows its context menu so
     * the user can choose.
     */
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        if (mCurrentTab == R.id.tab1) {
            ShareNotification message = mInboxAdapter.getMessage(position);
            Intent intent = new Intent(this, ReadMessageActivity.class);
            intent.putExtra("selected_message_id", message.getMessageId());
            startActivity(intent);
            if (!message.isRead()) {
                markRead(message, true);
            }
        } else {
            LibraryItem resource = mSharedFolderAdapter.getItemAt(position);
            ItemType resourceType = resource.getResourceType();
            if (resourceType == ItemType.Directory) {
                mParentList.add(resource);
                new SharedResourcesLoadTask(this, getLastParentInStack(), true).execute();
            } else if (ByteFormatter.canOpenDirectly(resource)) {
                openResource(resource);
            } else if (ByteFormatter.isImageFile(resource.getName())) {
                openResource(resource, null, false);
            } else {
                view.showContextMenu();
            }
        }
    }

    /**
     * Inside a folder, Back pops one level and reloads. When the stack becomes empty the parent is
     * null, which reloads the folder root. The event is consumed so the activity stays open.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            SharedResourceType viewMode = getCurrentViewMode();
            if (viewMode == SharedResourceType.SHARED_FOLDER_INSIDE) {
                mParentList.removeLast();
                new SharedResourcesLoadTask(this, getLastParentInStack(), false).execute();
                return true;
            } else {
                return super.onKeyDown(keyCode, event);
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        boolean processed = true;
        switch (item.getItemId()) {
            case R.id.refresh_inbox:
                SharedResourceType viewMode = getCurrentViewMode();
                if (viewMode == SharedResourceType.SHARED_FOLDER_INSIDE) {
                    refreshSharedResources();
                } else {
                    refreshInbox(true);
                }
                break;

            default:
                processed = super.onOptionsItemSelected(item);
                break;
        }
        return processed;
    }

    public void onPauseTransfer(TransferItem transfer) {
        transfer.markPaused();
        runOnUiThread(new NotifyFolderAdapterOnUpdate(this));
    }

    /**
     * Always allows the menu to show as inflated.
     */
    public boolean onPrepareOptionsMenu(Menu menu) {
        return true;
    }

    /**
     * The base class handles the response first, then the dialog is closed. A delete updates the
     * UI and then falls through to the default inbox refresh. A shared-resources response clears
     * the cached shared resources and reloads the current parent. A download response opens the
     * file when it matches mPlayAutomaticallyResourceId. Example: a pending key of 42 and a
     * finished download of key 42 open the file and reset the key to -1.
     */
    public void onResponseReceived(int id, Response res) {
        mLogger.info("Response received : " + ResponseType.fromClass(res.getClass()).toString());

        super.onResponseReceived(id, res);
        TaskProgressDialog.dismissInstance();
        mIsValidShare = true;
        switch (ResponseType.fromClass(res.getClass())) {
            case DeleteInboxMessageResponse:
                updateUI();
            default:
                refreshInbox();
                break;

            case GetSharedResourcesRespsonse:
                DatabaseManager.deleteAllSharedResources();
                runOnUiThread(new ReloadSharedParentRunnable(this));
                break;

            case FileDownloadResponse:
                // The response object for a download is the FileDownloadTask itself, so its target
                // is the transferred item.
                FileDownloadTask task = (FileDownloadTask) res;
                TransferItem resource = task.getTarget();
                if (resource.getKey() == mPlayAutomaticallyResourceId) {
                    openResource(resource);
                    mPlayAutomaticallyResourceId = -1;
                }
                updateUI();
                break;
        }
    }

    protected void onResume() {
        super.onResume();
    }

    /**
     * The download is restarted only when the transfer reports it is downloading after resume; the
     * adapter is refreshed in every case.
     */
    public void onResumeTransfer(TransferItem transfer) {
        transfer.resume();
        if (transfer.isDownloading()) {
            resumeDownload(transfer);
        }
        runOnUiThread(new NotifyFolderAdapterOnRefresh(this));
    }

    public void onShowContextMenu(View view) {
    }

    /**
     * Every download started from this screen passes true to the base onStartDownload.
     */
    public void onStartDownload(TransferItem resource) {
        super.onStartDownload(resource, true);
    }

    public void onToggleFavorite(TransferItem resource) {
    }

    public void onTransferFinished(TransferItem t) {
        runOnUiThread(new NotifyFolderAdapterTask(this));
    }

    /**
     * Uses the same local-copy test as the two-argument overload, then picks one action. An image
     * opens in ViewPhotoActivity. downloadOnly records the playing and streaming state and starts
     * a download. A resource not yet transferred prompts with a yes/no dialog, worded for playing
     * or opening. A transferred resource whose local file is missing or the wrong size only gets a
     * toast posted.
     */
    protected void openResource(LibraryItem resource, ResourceView resourceView, boolean downloadOnly) {
        if (resource == null) {
            return;
        }
        File file = new File(resource.getPath());
        // Images and incomplete local copies are never opened from the local file
        boolean needsDownload = false;
        if (!file.exists()) {
            needsDownload = true;
        } else if (ByteFormatter.isImageFile(resource.getName()) || file.length() != resource.getSize()) {
            needsDownload = true;
        }

        if (needsDownload) {
            if (ByteFormatter.isImageFile(resource.getName())) {
                Intent dialogIntent = new Intent(this, ViewPhotoActivity.class);
                // The adapter items are copied into a separate list before the static hand-off to
                // the photo viewer, which also receives the key of the image to show first.
                ArrayList photos = new ArrayList(mSharedFolderAdapter.getItems());
                ViewPhotoActivity.setResourcesToView(photos);
                dialogIntent.putExtra("selected_file", resource.getKey());
                startActivity(dialogIntent);
            } else if (downloadOnly) {
                GalririxApplication.setPlayingResourceId(resource.getKey());
                GalririxApplication.setStreamingResourceId(resource.getKey());
                GalririxApplication.setStreamingTarget(ByteFormatter.getStreamingTarget(resource));
                onStartDownload(resource);
                if (resourceView != null) {
                    resourceView.refreshDownloadStatus();
                }
            } else if (!resource.isTransferred()) {
                int warningMessageId = ByteFormatter.isPlayableFile(resource.getName()) ? R.string.should_download_resource_and_play
                        : R.string.should_download_resource_and_open;
                AlertDialogs.showYesNoDialog(this, handler, warningMessageId, R.string.perform_download, R.string.yes, R.string.no,
                        new AutoPlayDownloadListener(this, resource, resourceView));
            } else {
                handler.post(new DownloadingToastRunnable(this, resource));
            }
        } else {
            super.openResource(resource);
        }
    }

    /**
     * A complete file whose status is not NOT_DOWNLOADED hides stream, open and download. It then
     * offers open-cached and redownload when Transferred, or cancel and restart otherwise. All
     * other resources get stream only for audio or video files not yet downloaded, open for files,
     * titled "view" for images and "play" for media, and download for files not yet downloaded.
     * Directories end up with these items hidden. Each visible item carries clickIntent so the
     * selection handler can find the row.
     */
    protected void setupContextMenu(ContextMenu menu, TransferItem resource, Intent clickIntent) {
        DownloadStatus downloadStatus = ByteFormatter.getDownloadStatus(resource);
        boolean downloaded = downloadStatus == DownloadStatus.DOWNLOADED;
        boolean isFile = resource.getResourceType() == ItemType.File;
        if (isFile && resource.isComplete() && downloadStatus != DownloadStatus.NOT_DOWNLOADED) {
            MenuItem item;
            menu.findItem(R.id.stream_attachment).setVisible(false);
            menu.findItem(R.id.open).setVisible(false);
            menu.findItem(R.id.download).setVisible(false);
            if (resource.getTransferState() == TransferState.Transferred) {
                item = menu.findItem(R.id.open_cached);
                item.setIntent(clickIntent);
                item.setVisible(true);
                item = menu.findItem(R.id.redownload);
                item.setIntent(clickIntent);
                item.setVisible(true);
            } else {
                item = menu.findItem(R.id.cancel_download);
                item.setIntent(clickIntent);
                item.setVisible(true);
                item = menu.findItem(R.id.restart_download);
                item.setIntent(clickIntent);
                item.setVisible(true);
            }
        } else {
            MenuItem item = menu.findItem(R.id.stream_attachment);
            item.setIntent(clickIntent);
            item.setVisible(false);
            if (!downloaded && (ByteFormatter.isAudioFile(resource.getName()) || ByteFormatter.isVideoFile(
                    resource.getName()))) {
                item.setVisible(isFile);
            }

            item = menu.findItem(R.id.open);
            item.setIntent(clickIntent);
            item.setVisible(isFile);
            if (ByteFormatter.isImageFile(resource.getName())) {
                item.setTitle(getString(R.string.view));
            } else if (ByteFormatter.isAudioFile(resource.getName()) || ByteFormatter.isVideoFile(
                    resource.getName())) {
                item.setTitle(getString(R.string.play));
            }

            item = menu.findItem(R.id.download);
            item.setVisible(!downloaded && isFile);
            item.setIntent(clickIntent);
        }
    }

    public boolean shouldFinishOnDBVersionChangedError() {
        return true;
    }

    public boolean supportsTabs() {
        return true;
    }

    /**
     * Mirrors error, but every type, including those not listed, ends with an inbox refresh. A
     * shared-resources timeout clears the cache and stops the spinner, a delete timeout shows a
     * message, and a mark-read timeout toggles the local flag and shows a toast.
     */
    public void timeout(int id, Response res) {
        mLogger.info("Timeout received : " + ResponseType.fromClass(res.getClass()).toString());

        super.timeout(id, res);
        TaskProgressDialog.dismissInstance();
        mIsValidShare = true;
        MessageReceivedResponse response;
        switch (ResponseType.fromClass(res.getClass())) {

            case GetSharedResourcesRespsonse:
                DatabaseManager.deleteAllSharedResources();
                runOnUiThread(new StopSharedDialogTask(this));
                break;

            case DeleteInboxMessageResponse:
                AlertDialogs.showMessage(this, mHandler, R.string.delete_message_timeout, -1);
                break;

            case MarkMessageReadResponse:
                try {
                    response = (MessageReceivedResponse) res;
                    ShareNotification message = response.getMessage();
                    message.setRead(!message.isRead());
                } catch (ClassCastException e) {
                    mLogger.error("Inconsistent response/response type: MarkMessageReadResponse");
                }
                GalririxApplication app = GalririxApplication.getInstance();
                ByteFormatter.showToast(app,
                        GalririxApplication.getInstance().getHandler(),
                        getResources().getString(R.string.mark_message_timeout));
                break;
        }
        refreshInbox();
    }

    /**
     * Re-inflates the layout so the tab bar can change after the folder-share state changes. Every
     * view reference is bound again because setContentView replaces the old views. The inherited
     * status bar flag is cleared so the status bar is set up again. Unlike onCreate, no window
     * feature is requested and no list load is started.
     */
    public void updateTabs() {
        setContentView(R.layout.inbox_layout);
        mStatusBarInitialized = false;
        setupTabs();

        mUnreadStatusBar = (TextView) findViewById(R.id.unread_status);

        mListView = (ListView) findViewById(android.R.id.list);
        mListView.setEmptyView(findViewById(android.R.id.empty));
        mListView.setOnItemClickListener(this);

        mFolderStatus = findViewById(R.id.folder_status);
        mFolderNameTextView = (TextView) findViewById(R.id.folder_status_title);
        mFolderInfoTextView = (TextView) findViewById(R.id.folder_status_subtitle);

        registerForContextMenu(mListView);
    }

    /**
     * The base update runs first, then the unread bar is refreshed on the UI thread, since the
     * unread count can change with any update.
     */
    public void updateUI() {
        super.updateUI();
        runOnUiThread(new UnreadStatusRefresher(this));
    }
}
