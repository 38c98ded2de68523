/*
 * Loads the inbox's file-share messages. onPreExecute shows a loading dialog. doInBackground reads
 * the messages and whether any folder share exists. onPostExecute then installs the list in the
 * InboxActivity's list view, selects the first tab and refreshes the screen.
 */
package unnamed;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.TextView;

import com.galririx.R;
import com.galririx.ui.activities.InboxActivity;

import java.util.List;

public final class SharedFilesLoadTask
  extends AsyncTask<Void, Void, List<ShareNotification>>
{
  final InboxActivity activity;
  private ProgressDialog mDialog;
  
  private SharedFilesLoadTask(InboxActivity paramInboxActivity) {
    this.activity = paramInboxActivity;
  }
  
  public SharedFilesLoadTask(InboxActivity paramInboxActivity, InboxActivityAccessor paramAccessor) {
    this(paramInboxActivity);
  }
  
  protected final List<ShareNotification> doInBackground(Void... paramVarArgs) {
    // Stored on the background thread; onPostExecute, which refreshes the tabs, runs only after
    // this method returns.
    this.activity.mHasFolderSharedInInbox = DatabaseManager.hasFolderShareMessages();
    return DatabaseManager.getMessagesByType(ShareType.FileShare);
  }
  
  protected final void onPostExecute(List<ShareNotification> paramList) {
    this.activity.updateTabs();
    this.activity.mMessages = paramList;
    
    // mDialog was created in onPreExecute, which always runs before this method, so it is not null
    // here.
    if (this.mDialog.isShowing()) {
      this.mDialog.dismiss();
    }
    
    // The adapter is built on the first load and afterwards reused with the new list, so one
    // adapter serves all reloads.
    if (this.activity.mInboxAdapter == null) {
      this.activity.mInboxAdapter = new MessageListAdapter(this.activity.mMessages, this.activity);
    } else {
      this.activity.mInboxAdapter.setMessages(this.activity.mMessages);
      this.activity.mInboxAdapter.notifyDataSetChanged();
    }
    
    this.activity.mListView.setAdapter(this.activity.mInboxAdapter);
    ((TextView)this.activity.mListView.getEmptyView()).setText(R.string.no_shared_files);
    this.activity.setActiveTab(R.id.tab1);
    this.activity.updateUnreadStatusBar();
    this.activity.updateStatusBar();
    this.activity.updateUI();
    // The folder parent stack is emptied on every file-list load.
    this.activity.mParentList.clear();
    this.activity.updateFolderStatus();
  }
  
  protected final void onPreExecute() {
    this.mDialog = ProgressDialog.show(this.activity, "", this.activity.getString(R.string.loading));
    this.mDialog.setOnKeyListener(new SharedFilesKeyListener(this));
  }
}
