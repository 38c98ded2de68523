/*
 * Loads the shared-folder tab of InboxActivity. With no parent it lists one directory entry per
 * folder-share message, newest first. With a parent it lists that folder's children from the
 * database, directories first, and fetches them synchronously from the server when a freshly
 * entered root has none stored. The task reads and rewrites the activity's parent stack and
 * selected resource from the background thread.
 */
package unnamed;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.TextView;

import com.galririx.R;
import com.galririx.ui.activities.InboxActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutionException;

public final class SharedResourcesLoadTask
  extends AsyncTask<Void, Void, List<LibraryItem>>
{
  final InboxActivity activity;
  /**
   * Package-visible so that SharedResDialogRunnable can close it from the UI thread during the
   * folder request.
   */
  ProgressDialog mDialog;
  private boolean mIsForwardNavigation;
  private TransferItem mParent;
  /**
   * String resource chosen in doInBackground and shown by onPostExecute as the list's empty text.
   */
  private int emptyText;
  
  /**
   * This constructor leaves forward navigation false, so the task never selects a resource, marks
   * a message read or fetches from the server.
   */
  public SharedResourcesLoadTask(InboxActivity paramInboxActivity, TransferItem paramTransferItem) {
    this.activity = paramInboxActivity;
    this.mParent = paramTransferItem;
  }
  
  public SharedResourcesLoadTask(InboxActivity paramInboxActivity, TransferItem paramTransferItem, boolean paramBoolean) {
    this.activity = paramInboxActivity;
    this.mParent = paramTransferItem;
    this.mIsForwardNavigation = paramBoolean;
  }
  
  protected final List<LibraryItem> doInBackground(Void... paramVarArgs) {
    List localArrayList;
    this.emptyText = R.string.empty;
    Object localObject1;
    Object localObject2;
    if (this.mParent != null)
    {
      localArrayList = DatabaseManager.getChildResources(this.mParent);
      localObject1 = localArrayList.iterator();
      
      while (((Iterator)localObject1).hasNext()) {
        localObject2 = (LibraryItem)((Iterator)localObject1).next();
        this.activity.mLogger.debug("Transf state " + ((LibraryItem)localObject2).getTransferState());
      }
      
      // When the parent stack holds exactly one entry during forward navigation, that entry
      // becomes the selected resource, and its message is marked read if it was unread.
      if ((this.activity.mParentList.size() == 1) && (this.mIsForwardNavigation))
      {
        this.activity.mSelectedResource = ((ResourceWrapper)this.activity.mParentList.get(0));
        if (!this.activity.mSelectedResource.getFileHandler().isRead()) {
          this.activity.markRead(DatabaseManager.getMessageById(this.activity.mSelectedResource.getSession().getLibraryId()), true);
        }
        
      }
      
      // In the same case with no children stored, the UI thread swaps the loading dialog for the
      // shared-resource dialog while a folder-share request runs synchronously on this thread.
      if ((this.activity.mParentList.size() == 1) && (this.mIsForwardNavigation) && (localArrayList.size() == 0))
      {
        this.activity.runOnUiThread(new SharedResDialogRunnable(this));
        
        try
        {
          LocalResourceResponse localLocalResourceResponse = (LocalResourceResponse)new FolderShareRequest(this.activity.mSelectedResource.getSession(), this.activity.mSelectedResource.getFileHandler().getMessageId(), null).executeTaskSync();
          if ((localLocalResourceResponse.errorCode instanceof ServerErrorCode))
          {
            localObject1 = (ServerErrorCode)localLocalResourceResponse.errorCode;
            if (localObject1 != null) {
              // resourceNotFolder or sharedFolderNotFound end the task with null, which
              // onPostExecute stores as mResources; other codes fall through.
              switch ((ServerErrorCode)localObject1) {
              case resourceNotFolder: 
              case sharedFolderNotFound: 
                return null;
              default:
                break;
              }
            }
          }
          // The list is cleared whatever the outcome and refilled from the database only on
          // success, so a failed request shows an empty list.
          localArrayList.clear();
          if (localLocalResourceResponse.isSuccess()) {
            localArrayList.addAll(DatabaseManager.getChildResources(this.mParent));
          }
        }
        catch (InterruptedException localInterruptedException)
        {
          // An interrupted or failed request only prints its stack trace; the list keeps the
          // database result, which is empty in this case, and sorting continues.
          localInterruptedException.printStackTrace();
        }
        catch (ExecutionException localExecutionException)
        {
          localExecutionException.printStackTrace();
        }
        
      }
      
      Collections.sort(localArrayList, new DirectoryFirstNameComparator(this));
    }
    else
    {
      // At the top level, the parent stack and the selection are reset before the shares are
      // listed.
      this.emptyText = R.string.no_shared_folders;
      this.activity.mParentList.clear();
      this.activity.mSelectedResource = null;
      localObject1 = DatabaseManager.getMessagesByType(ShareType.FolderShare);
      
      localArrayList = new ArrayList();
      Iterator localIterator = ((List)localObject1).iterator();
      while (localIterator.hasNext()) {
        ShareNotification localShareNotification = (ShareNotification)localIterator.next();
        
        // Each folder-share message becomes a directory wrapper that holds its homebase, the
        // message read again by id, and the message's first attachment as its session.
        localObject2 = new ResourceWrapper();
        
        ((ResourceWrapper)localObject2).setProgress(DatabaseManager.getHomebaseById(localShareNotification.getHbId()));
        ShareNotification localShareNotification2 = DatabaseManager.getMessageById(localShareNotification.getMessageId().longValue());
        
        ((ResourceWrapper)localObject2).setFileHandler(localShareNotification2);
        ((ResourceWrapper)localObject2).setSession((ResourceRecord)DatabaseManager.getAttachmentsForMessage(localShareNotification2).get(0));
        
        ((ResourceWrapper)localObject2).setType(ItemType.Directory);
        
        localArrayList.add(localObject2);
      }
      // Newest first; every element here is a ResourceWrapper, which SizeDescComparator requires.
      Collections.sort(localArrayList, new SizeDescComparator(this));
    }
    
    return localArrayList;
  }
  
  protected final void onPostExecute(List<LibraryItem> paramList) {
    // The dialog may already be gone, closed by SharedResDialogRunnable during a server fetch.
    if (this.mDialog.isShowing()) {
      this.mDialog.dismiss();
    }
    this.activity.stopSharedResDialog();
    this.activity.mResources = paramList;
    // The adapter is created on the first load and given the new items afterwards.
    if (this.activity.mSharedFolderAdapter == null) {
      this.activity.mSharedFolderAdapter = new SharedFolderListAdapter(this.activity, this.activity.mResources, this.activity);
    }
    else {
      this.activity.mSharedFolderAdapter.setItems(this.activity.mResources);
    }
    this.activity.mSharedFolderAdapter.notifyDataSetChanged();
    ((TextView)this.activity.mListView.getEmptyView()).setText(this.emptyText);
    this.activity.mListView.setAdapter(this.activity.mSharedFolderAdapter);
    this.activity.setActiveTab(R.id.tab2);
    this.activity.updateUnreadStatusBar();
    this.activity.updateUI();
    this.activity.updateStatusBar();
    this.activity.updateFolderStatus();
  }
  
  protected final void onPreExecute() {
    // The longer shared-folder loading message is used in the same case that can trigger a server
    // fetch in doInBackground.
    int i = (this.activity.mParentList.size() == 1) && (this.mIsForwardNavigation) ? R.string.loading_shared_folders_resources : R.string.loading;
    
    this.mDialog = ProgressDialog.show(this.activity, "", this.activity.getString(i));
    this.mDialog.setOnKeyListener(new SharedResourcesKeyListener(this));
  }
}
