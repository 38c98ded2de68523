package com.galririx.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.galririx.R;
import com.galririx.services.GalririxPlayerService;
import com.galririx.state.GalririxApplication;
import com.galririx.ui.CustomProgressBar;
import com.galririx.ui.activities.phone.SelectAccountPlanPhoneActivity;
import com.galririx.ui.activities.phone.SelectHBPhoneActivity;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutionException;

import unnamed.Analytics;
import unnamed.TransferPausedException;
import unnamed.PdsRequest;
import unnamed.Response;
import unnamed.Request;
import unnamed.RequestExecutor;
import unnamed.ResponseListener;
import unnamed.ErrorCode;
import unnamed.ServerErrorCode;
import unnamed.ConnectionType;
import unnamed.UserErrorCode;
import unnamed.ResponseType;
import unnamed.InvalidShareException;
import unnamed.ShareDownloadTask;
import unnamed.ShareInfoTask;
import unnamed.FileDownloadTask;
import unnamed.UploadResponse;
import unnamed.ServersResponse;
import unnamed.LocalResourceResponse;
import unnamed.ClientHolder;
import unnamed.LteDownloadResponse;
import unnamed.TransferInitRequest;
import unnamed.UploadRequest;
import unnamed.GetAccountRequest;
import unnamed.ScopeRequest;
import unnamed.GetServerRequest;
import unnamed.StorageAvailability;
import unnamed.MediaCategory;
import unnamed.ByteFormatter;
import unnamed.Logger2;
import unnamed.HomeBaseServer;
import unnamed.AlbumTrackItem;
import unnamed.PhotoItem;
import unnamed.GalririxAccount;
import unnamed.ItemCounts;
import unnamed.LibraryItem;
import unnamed.SyncState;
import unnamed.LogoutClearable;
import unnamed.TransferItem;
import unnamed.ResourceRecord;
import unnamed.LocalFileResource;
import unnamed.ConnectivityMonitor;
import unnamed.ItemType;
import unnamed.MediaFile;
import unnamed.DateTakenItem;
import unnamed.TransferListener;
import unnamed.TransferManager;
import unnamed.AppPreferences;
import unnamed.DatabaseManager;
import unnamed.HideProgressRunnable;
import unnamed.RefreshStatusRunnable;
import unnamed.DateDescComparator;
import unnamed.ShowRequestProgressRunnable;
import unnamed.ShowUpgradeDialogRunnable;
import unnamed.SpaceCheckTask;
import unnamed.ResumeTransfersProcess;
import unnamed.AccountLogoutListener;
import unnamed.TaskProgressDialog;
import unnamed.AlertDialogs;
import unnamed.RequestUtil;

/**
 * Implements the request, transfer and logout callbacks so that each request started here can
 * register the activity itself as its listener. Subclasses must answer
 * shouldFinishOnDBVersionChangedError. They fill the status bar by overriding the getters that
 * return null or -1 here, since updateStatusBar hides any part whose getter returns null or -1.
 */
public abstract class BaseActivity extends Activity implements Handler.Callback, ResponseListener, LogoutClearable, TransferListener, AccountLogoutListener {
    public static final boolean DONT_SHOW_REFRESH = false;
    public static final boolean DONT_SHOW_SEARCH = false;
    public static final boolean DONT_SHOW_SLIDESHOW = false;
    /**
     * Same value as the -1 that setupActionBar and updateStatusBar treat as "no icon"; those
     * methods compare against the literal rather than this constant.
     */
    public static final int NO_RESOURCE = -1;
    public static final boolean SHOW_LOGO = true;
    public static final boolean SHOW_REFRESH = true;
    public static final boolean SHOW_SEARCH = true;
    public static final boolean SHOW_SLIDESHOW = true;
    /**
     * Set in onResume and not cleared in onPause. onResume compares it with the resuming activity
     * to tell a re-resume of the same screen from a switch to another screen.
     */
    protected static BaseActivity foregroundActivity;
    /**
     * Set by updateLastActivity in onResume and reset to null in onPause, so it is non-null only
     * while some BaseActivity is resumed.
     */
    protected static BaseActivity lastActivity;
    /**
     * Progress of the running resource refresh, shared by all screens. requestResourcesAsync sets
     * it; the GetResources success, error and timeout paths null it. getStatusProgress returns it,
     * and a null value hides the status-bar progress.
     */
    protected static ItemCounts mCurrentProgressState;
    /**
     * Queued transfers that onDownloadScheduled paused so a streamed file can download alone.
     * Handler message 20 resumes them. The list is replaced, not cleared, on the next pause.
     */
    private static List sInProgressTransferList;
    /**
     * True from requestResourcesAsync until the GetResources response, error or timeout, or until
     * message 3 arrives.
     */
    public static boolean sRefreshing;
    /**
     * getClass() gives the runtime subclass, so each screen logs under its own "Misc.<SimpleName>"
     * tag.
     */
    public Logger2 mLogger = Logger2.getInstance("Misc." + getClass().getSimpleName());
    /**
     * Id returned by signOut for the logout this screen started. The logout branches of
     * onResponseReceived, error and timeout act only when the id matches. Only timeout resets it
     * to -1.
     */
    protected int mLogoutRequest = -1;
    /**
     * Holds the same text as the literal Bundle key written in sendMessageForDelayedToast and read
     * by handleMessage case 23.
     */
    private final String MESSAGE_FOR_DELAYED_TOAST = "message_for_delayed_toast";
    /**
     * Lets updateStatusBar run the findViewById lookups of initStatusBar only once, on the first
     * call after the layout is set.
     */
    protected boolean mStatusBarInitialized;
    private ImageView mComputerIcon;
    private ImageView mConnectionIcon;
    private TextView mConnectionStatus;
    private ImageView mConnectionWarningIcon;
    private CustomProgressBar mContextProgress;
    private TextView mContextProgressLabel;
    private TextView mContextStatus;
    /**
     * Number of uploads finished since the last delayed toast was shown. It selects the singular
     * or plural message, and case 23 resets it to 0.
     */
    private int finishedMultipleUploadsCount;
    private TextView mHomeBaseStatus;
    /**
     * True between onResume and onPause, and false again in onDestroy.
     */
    private boolean mIsActivityActive;

    /**
     * Every BaseActivity is appended in onCreate and removed in onDestroy, so the last element is
     * the most recently created screen still alive. finish() does not remove an entry immediately,
     * so loops that call finish() do not change the list while they walk it.
     */
    private static List activityStack = new ArrayList();

    /**
     * Built from the activity's constructor on the main thread, so its messages are handled on the
     * main looper by handleMessage below.
     */
    public Handler handler = new Handler(this);

    /**
     * Decides, in three tiers, whether the unfetched part of a transfer fits on disk. It clears
     * cached files when that is the only way to fit. It is static synchronized, so concurrent
     * checks run one at a time on the class lock and cannot both delete cache for the same free
     * space.
     */
    public static synchronized StorageAvailability _calculateSpaceForResource(TransferItem target)
    {
        // Only the bytes still to fetch count. For example, a 10 MB file with 4 MB already
        // transferred needs 6 MB.
        long resSize = target.getSize() - target.getTransferredBytes();
        long currentTransfersSize = TransferManager.getInstance().remainingBytes(target);
        // Free space left after keeping the user's minimum free space (the cache budget) and after
        // the bytes TransferManager still owes other transfers. Example: 100 MB free, 20 MB budget
        // and 30 MB outstanding gives 50 MB.
        long remainingSpace = RequestUtil.getAvailableSize() - RequestUtil.getCacheBudget() - currentTransfersSize;
        Log.d("DiskUsage", (new StringBuilder("Resource size: ")).append(resSize).append(" (").append(ByteFormatter.formatFileSize(resSize)).append(")").toString());
        StorageAvailability storageAvailability;
        // Resources of at most 0x300000 bytes (3,145,728) skip every check. Larger ones pass the
        // second tier only when remainingSpace is positive and willResourceFitInAvailableSpace
        // also agrees.
        if (resSize <= 0x300000L)
        {
            Log.d("DiskUsage", "Status: SPACE_AVAILABLE (small-size resource)");
            storageAvailability = StorageAvailability.SPACE_AVAILABLE;
        } else
        if (remainingSpace > 0L && willResourceFitInAvailableSpace(target))
        {
            Log.d("DiskUsage", "Status: SPACE_AVAILABLE");
            storageAvailability = StorageAvailability.SPACE_AVAILABLE;
        } else
        {
            // The values returned here are treated as byte counts of deletable content. Favourites
            // are included only when the keep-favourites preference is off, and shared content is
            // added only when the keep-shared preference is off.
            long downloadedContentSize = DatabaseManager.getFirstResourceId(!AppPreferences.isKeepFavorites());
            long sharedDownloadedContentSize = 0L;
            if (!AppPreferences.isKeepShared())
            {
                sharedDownloadedContentSize = DatabaseManager.getLatestSharedResourceId();
            }
            Log.d("DiskUsage", (new StringBuilder("downloadedContentSize (what can be deleted) = ")).append(downloadedContentSize).append("(").append(ByteFormatter.formatFileSize(downloadedContentSize)).append(")").toString());
            Log.d("DiskUsage", (new StringBuilder("sharedDownloadedContentSize (what can be deleted) = ")).append(sharedDownloadedContentSize).append("(").append(ByteFormatter.formatFileSize(sharedDownloadedContentSize)).append(")").toString());
            // Example for the check below: 40 MB free, 20 MB budget and 30 MB outstanding give
            // remainingSpace = -10 MB. With 50 MB deletable and a 10 MB resource, 40 + 50 = 90 >
            // 20 + 10 = 30, so the cache is cleared.
            long allDownloadedContentSize = downloadedContentSize + sharedDownloadedContentSize;
            // Whether the resource would fit once the deletable downloaded content is removed
            boolean fitsIfCacheCleared = remainingSpace > 0L && resSize < allDownloadedContentSize + remainingSpace
                    || remainingSpace <= 0L && RequestUtil.getAvailableSize() + allDownloadedContentSize > RequestUtil.getCacheBudget() + resSize;
            if (!fitsIfCacheCleared)
            {
                Log.d("DiskUsage", "3. Will the resource fit if we clear downloaded content?: NO_SPACE_AVAILABLE");
                storageAvailability = StorageAvailability.NO_SPACE_AVAILABLE;
            } else
            {
                Log.d("DiskUsage", "3. Will the resource fit if we clear downloaded content?: SPACE_AVAILABLE_IF_CLEAR_CACHE");
                Log.d("DiskUsage", (new StringBuilder("allDownloadedContentSize (what can be deleted) = ")).append(allDownloadedContentSize).append("(").append(ByteFormatter.formatFileSize(allDownloadedContentSize)).append(")").toString());
                Log.d("DiskUsage", "===================== clearing cache =====================");
                // Deletes only until resSize bytes are freed. The fit is therefore checked again
                // below against the new free space, and the result can still be
                // NO_SPACE_AVAILABLE.
                _clearCache(resSize);
                Log.d("DiskUsage", "========================= done ===========================");
                Log.d("DiskUsage", " ");
                if (willResourceFitInAvailableSpace(target))
                {
                    storageAvailability = StorageAvailability.SPACE_AVAILABLE;
                } else
                {
                    storageAvailability = StorageAvailability.NO_SPACE_AVAILABLE;
                }
            }
        }
        return storageAvailability;
    }

    /**
     * Frees at least spaceRequired bytes by deleting cached files in list order, summing the sizes
     * deleteCachedFile reports. The check comes after each deletion, so at least one file is
     * removed when the list is not empty, even for spaceRequired <= 0. An empty list deletes
     * nothing.
     */
    private static void _clearCache(long spaceRequired)
    {
        // The inverted keep-favourites preference is passed, so favourites are candidates only
        // when the user does not keep them.
        List fileList = DatabaseManager.getFilesBySize(!AppPreferences.isKeepFavorites());
        if (!AppPreferences.isKeepShared())
        {
            fileList.addAll(DatabaseManager.getSharedResourcesBySize());
            // The list is re-sorted only when shared resources are merged in. Otherwise the order
            // is whatever getFilesBySize returned.
            Collections.sort(fileList, new DateDescComparator());
        }
        long currentSpace;
        currentSpace = 0L;
        Iterator fileIterator = fileList.iterator();
        while (fileIterator.hasNext()) {
            LibraryItem file = (LibraryItem) fileIterator.next();
            long size = RequestUtil.deleteCachedFile(file);
            currentSpace += size;
            Log.d("DiskUsage", "cleaned up so far: " + ByteFormatter.formatFileSize(currentSpace));
            // Stops as soon as the running total reaches the target. Example: with 6 MB required
            // and files of 4 MB and 3 MB, both are deleted (7 MB) and no more.
            if (currentSpace >= spaceRequired)
                break;
        }
    }

    /**
     * Static reset used before choosing another home base: it clears counters and flags, stops
     * transfers and request executors, then finishes every tracked screen. It starts no new screen
     * itself; launchSelectHB does that.
     */
    public static void changeHomeBase()
    {
        AppPreferences.resetTransferCounts();
        AppPreferences.setIsHomeBaseSelected(false);
        AppPreferences.setIsInHbSelectionScreen(true);
        GalririxApplication.getInstance().clearAllNotifications();
        // Transfers are paused and their listeners dropped before the executors shut down, so no
        // transfer callback reaches a finishing screen.
        TransferManager.getInstance().pauseAll();
        TransferManager.getInstance().resetListeners();
        RequestExecutor.shutdownAll();
        finishAllActivities();
    }

    /**
     * Finishes screens from the top of activityStack down to the nearest DashboardActivity, which
     * survives. When none exists, every tracked screen, this one included, is finished and
     * MainActivity is started in their place.
     */
    private void clearStackAndGotoDashboard() {
        // Look up the stack to the first DashboardActivity
        boolean foundDashboard = false;
        for (int i = activityStack.size() - 1; i >=  0; --i) {
            BaseActivity activity = (BaseActivity) activityStack.get(i);
            if (activity instanceof DashboardActivity) {
                // There was already a DashboardActivity: pop all above
                foundDashboard = true;
                break;
            } else {
                // There was no DashboardActivity: pop next
                activity.finish();
            }
        }
        if (!foundDashboard) {
            Intent intent;
            intent = new Intent(this, MainActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Walks the stack from the top down. Entries stay in the list until each screen's onDestroy
     * removes it.
     */
    private static void finishAllActivities()
    {
        BaseActivity activity;
        for(int i = activityStack.size() - 1; i >= 0; i--)
        {
            activity = (BaseActivity)activityStack.get(i);
            activity.finish();
        }

    }

    /**
     * Must run after the subclass has set its content view. Otherwise the lookups return null and
     * updateStatusBar would dereference them.
     */
    private void initStatusBar()
    {
        mHomeBaseStatus = (TextView)findViewById(R.id.home_base_info);
        mContextProgress = (CustomProgressBar)findViewById(R.id.context_progress);
        mContextProgressLabel = (TextView)findViewById(R.id.context_progress_label);
        mContextStatus = (TextView)findViewById(R.id.context_info);
        mConnectionStatus = (TextView)findViewById(R.id.connection_info);
        mConnectionIcon = (ImageView)findViewById(R.id.connection_image);
        mConnectionWarningIcon = (ImageView)findViewById(R.id.connection_warning);
        mComputerIcon = (ImageView)findViewById(R.id.computer_icon);
        mStatusBarInitialized = true;
    }

    /**
     * The static reset finishes every tracked screen. This one is then finished and replaced by
     * the phone or tablet home-base selection screen, which is asked to fetch the account after
     * the selection.
     */
    private void launchSelectHB()
    {
        MainFolderActivity.changeHomeBase();
        finish();
        Intent homeBaseIntent;
        if(ByteFormatter.isTablet(this))
            homeBaseIntent = new Intent(this, SelectHBActivity.class);
        else
            homeBaseIntent = new Intent(this, SelectHBPhoneActivity.class);
        homeBaseIntent.putExtra("perform_get_account_in_select_hb_screen", true);
        startActivity(homeBaseIntent);
    }

    /**
     * Picks the request for a target. A ResourceRecord whose name needs share info gets
     * ShareInfoTask, and any other ResourceRecord gets ShareDownloadTask. A MediaFile gets
     * ShareDownloadTask, and every other target gets TransferInitRequest.
     */
    public final void scheduleDownload(TransferItem target)
    {
        Object downloadTask;
        if(target instanceof ResourceRecord)
        {
            ResourceRecord res = (ResourceRecord)target;
            if(ByteFormatter.needsShareInfo(res.getName()))
                downloadTask = new ShareInfoTask(res);
            else
                downloadTask = new ShareDownloadTask(target);
        } else
        if(target instanceof MediaFile)
            downloadTask = new ShareDownloadTask(target);
        else
            downloadTask = new TransferInitRequest(target);
        ((Request)downloadTask).addListener(this);
        ((Request)downloadTask).executeTaskAsync();
        // Runs after the asynchronous start, so the analytics event, toast and possible pausing of
        // other transfers follow the request being queued, not its completion.
        onDownloadScheduled(target);
    }
    /**
     * Debounces upload toasts. The first upload queues the singular message for 1 s later. Each
     * further upload within that second increments the count, removes the pending message 23 and
     * queues the plural text instead. For example, three quick uploads produce a single "3 files
     * uploaded" toast.
     */
    private void sendMessageForDelayedToast(String fileName)
    {
        String message = "";
        if(finishedMultipleUploadsCount == 0)
        {
            finishedMultipleUploadsCount++;
            message = String.format(getString(R.string.file_uploaded), fileName);
        } else
        {
            finishedMultipleUploadsCount++;
            message = String.format(getString(R.string.files_uploaded), Integer.valueOf(finishedMultipleUploadsCount));
            // Only the pending message is cancelled here. The count keeps growing until case 23
            // fires and resets it.
            handler.removeMessages(23);
        }
        Message msg = handler.obtainMessage();
        msg.what = 23;
        Bundle dataMessage = new Bundle();
        dataMessage.putString("message_for_delayed_toast", message);
        msg.setData(dataMessage);
        handler.sendMessageDelayed(msg, 1000L);
    }

    private void startUpload(LocalFileResource target)
    {
        Request uploadTask = new UploadRequest(target);
        uploadTask.addListener(this);
        uploadTask.executeTaskAsync();
    }
    /**
     * Acts only on unfinished transfers. Marking the transfer timed out lets a later
     * onStartDownload resume it instead of reporting that it is already downloading.
     */
    private void timeoutResource(TransferItem transfer)
    {
        if(!transfer.isFinished())
        {
            String message = String.format(getString(R.string.file_transfer_timeout), new Object[] {
                transfer.getName()
            });
            ByteFormatter.showToast(this, handler, message);
            transfer.markTimedOutFlag();
            transfer.finishTransfer();
        }
    }
    /**
     * Checks the single rule fsSize > cache budget, where fsSize is free space minus the target's
     * unfetched bytes minus the bytes other transfers still need. Example: 100 MB free, 10 MB left
     * for the target and 30 MB outstanding give 60 MB, which passes a 20 MB budget. An fsSize
     * exactly equal to the budget fails.
     */
    private static boolean willResourceFitInAvailableSpace(TransferItem target)
    {
        long currentTransfersSize = TransferManager.getInstance().remainingBytes(target);
        long fsSize = RequestUtil.getAvailableSize() - (target.getSize() - target.getTransferredBytes()) - currentTransfersSize;
        Log.d("DiskUsage", (new StringBuilder("Free available size:                   ")).append(RequestUtil.getAvailableSize()).append(" (").append(ByteFormatter.formatFileSize(RequestUtil.getAvailableSize())).append(")").toString());
        Log.d("DiskUsage", (new StringBuilder("User set the minimum free space to be: ")).append(RequestUtil.getCacheBudget()).append(" (").append(ByteFormatter.formatFileSize(RequestUtil.getCacheBudget())).append(")").toString());
        Log.d("DiskUsage", (new StringBuilder("Would remain on disk:                  ")).append(fsSize).append(" (").append(ByteFormatter.formatFileSize(fsSize)).append(")").toString());
        Log.d("DiskUsage", (new StringBuilder("Total disk space:                      ")).append(RequestUtil.getTotalSize()).append(" (").append(ByteFormatter.formatFileSize(RequestUtil.getTotalSize())).append(")").toString());
        return fsSize > RequestUtil.getCacheBudget();
    }
    /**
     * Uses the full size here, not the remaining bytes, for the small-file shortcut. Larger
     * targets go to SpaceCheckTask, which receives this activity twice and a null fourth argument,
     * and the outcome is left to that task.
     */
    public void calculateSpaceForResource(TransferItem target)
    {
        long resSize = target.getSize();
        Log.d("DiskUsage", (new StringBuilder("Resource size: ")).append(resSize).append(" (").append(ByteFormatter.formatFileSize(resSize)).append(")").toString());
        if (resSize <= 0x300000L)
        {
            Log.d("DiskUsage", "Status: SPACE_AVAILABLE (small-size resource)");
            // Small targets are scheduled immediately on the calling thread, with no disk check.
            scheduleDownload(target);
        } else
        {
            (new SpaceCheckTask(this, this, target, null)).execute(new TransferItem[] {
                target
            });
        }
    }
    public void clearBackground()
    {
    }
    public void clearBeforeLogout()
    {
    }
    /**
     * Tears down app-wide state before the account-plan screen opens. It unhooks this screen,
     * clears notifications and events, stops transfers, the player service and request executors,
     * then finishes every tracked screen. exitGalririx runs the same steps and also kills the
     * process.
     */
    public void clearBeforeSelectAccount()
    {
        ConnectivityMonitor.getInstance().removeHandler(handler);
        TransferManager.getInstance().removeListener(this);
        GalririxApplication.getInstance().clearAllNotifications();
        GalririxApplication.getInstance().unregisterEvents();
        AppPreferences.resetTransferCounts();
        TransferManager.getInstance().pauseAll();
        TransferManager.getInstance().resetListeners();
        GalririxPlayerService.stop();
        stopService(new Intent(this, GalririxPlayerService.class));
        RequestExecutor.shutdownAll();
        finishAllActivities();
    }
    /**
     * Returns whether an account-plan screen was started. An expired subscription is checked first
     * and uses upgrade type 1; an active subscription uses type 2; otherwise nothing starts.
     * Because starting that screen finishes all tracked screens, callers should not keep using
     * this one after a true result.
     */
    protected boolean displayNextScreen(GalririxAccount account)
    {
        boolean result;
        if(account.isSubscriptionExpired())
        {
            result = true;
            startSelectAccountPlanActivity(1);
        } else
        if(account.isSubscribed())
        {
            result = true;
            startSelectAccountPlanActivity(2);
        } else
        {
            result = false;
        }
        return result;
    }

    /**
     * Shows how many items are still pending in the current refresh, together with the home-base
     * name. That name is null when the app has no network or no current home base.
     */
    public void displayResourcesMessage()
    {
        int remaining = getStatusProgress().getPendingCount();
        AlertDialogs.showTextDialog(this, handler, getString(R.string.getting_resources_message, new Object[] {
            Integer.valueOf(remaining), getHomeBaseName()
        }), getString(R.string.getting_resources_title), R.drawable.icon_conn_refresh);
    }
    /**
     * Shown at most once. The "was displayed" flag is stored before the dialog is posted, so a
     * repeated call from another screen does nothing. A subscribed account gets the early-adopter
     * text under the upgrade title; any other account gets the renew text and title. Both embed
     * the expiry date.
     */
    protected void displayUpdateAccountAlert(GalririxAccount account, BaseActivity activity)
    {
        if(!AppPreferences.isUpdateAlertWasDisplayed())
        {
            AppPreferences.setUpdateAlertWasDisplayed(true);
            AppPreferences.setUpdateAlertShouldBeDisplayed(false);
            int renewTitle = R.string.upgrade_for_free;
            String renewMessage;
            if(account.isSubscribed())
            {
                renewTitle = R.string.upgrade_for_free;
                renewMessage = String.format(getString(R.string.early_adopter_body), new Object[] {
                    account.getExpiryDate()
                });
            } else
            {
                renewTitle = R.string.renew_now;
                renewMessage = String.format(getString(R.string.pro_plan_renew), new Object[] {
                    account.getExpiryDate()
                });
            }
            // The dialog is built on the UI thread, so this method can be called from a request
            // callback thread.
            runOnUiThread(new ShowUpgradeDialogRunnable(this, activity, renewMessage, renewTitle));
        }
    }

    public void error(int requestId, Response response)
    {
        // A paused transfer leaves the progress dialog up. Every other failure dismisses
        // it first.
        if(!(response.exception instanceof TransferPausedException))
            TaskProgressDialog.dismissInstance();
        // The first switch handles each response type. The error-code switch after it then runs
        // for every type, except an invalid-share download, which returns early.
        switch(ResponseType.fromClass(response.getClass()))
        {
            case LogoutResponse:
                // Only the logout this screen started is handled. The mapped message is only
                // logged, and the post-logout task still runs.
                if(mLogoutRequest == requestId)
                {
                    UserErrorCode errorCode = (UserErrorCode)response.errorCode;
                    int errorMessageResourceId = R.string.unknown_issue;
                    if(errorCode != null)
                    switch(errorCode)
                    {
                        default:
                            errorMessageResourceId = R.string.unknown_issue;
                            break;
                    }
                    mLogger.info((new StringBuilder("Error parsed... ")).append(getString(errorMessageResourceId)).toString());
                    GalririxApplication.getInstance().postActivityTask(this);
                    TaskProgressDialog.dismissInstance();
                }
                break;

            // The response object is itself the FileDownloadTask, so its target is read from it
            // directly.
            case FileDownloadResponse:
                TransferItem target = ((FileDownloadTask)response).getTarget();
                // For shared or media-file targets failing with InvalidShareException, only the
                // invalid-share toast is shown. The early return then also skips the error-code
                // handling after the switch. All other download failures map their code to a
                // message and release the target.
                if(!(target instanceof ResourceRecord) && !(target instanceof MediaFile) || !(response.exception instanceof InvalidShareException))
                {
                    String errorMessage = null;
                    if(response.errorCode != null)
                    {
                        ServerErrorCode errCode = (ServerErrorCode)response.errorCode;
                        switch(errCode)
                        {
                            case resourceNotFound:
                                errorMessage = String.format(getString(R.string.resource_not_found), new Object[] {
                                    target.getName()
                                });
                                break;

                            case fileAccessDenied:
                                errorMessage = String.format(getString(R.string.file_access_denied), new Object[] {
                                    target.getName()
                                });
                                break;

                            case notEnoughSpace:
                                errorMessage = String.format(getString(R.string.not_enough_space), new Object[] {
                                    target.getName()
                                });
                                break;
                        }
                    }
                    // A cancelled or queued target overrides any server-code message. Example:
                    // resourceNotFound for a cancelled target shows "already downloaded" instead.
                    if(target.isCancelled())
                        errorMessage = String.format(getString(R.string.already_downloaded), new Object[] {
                            target.getName()
                        });
                    else
                    if(target.isQueued())
                        errorMessage = String.format(getString(R.string.file_changed_while_transferring), new Object[] {
                            target.getName()
                        });
                    // Toasts go through the application context and handler rather than this
                    // screen's.
                    if(errorMessage != null)
                        ByteFormatter.showToast(GalririxApplication.getInstance(), GalririxApplication.getInstance().getHandler(), errorMessage);
                    // The target is finished even when no message applies, so a failed download
                    // does not stay in progress.
                    target.finishTransfer();
                } else
                {
                    ByteFormatter.showToast(this, handler, getString(R.string.invalid_share));
                    return;
                }
                break;

            case FileUploadResponse:
                LocalFileResource target_upload = ((UploadResponse)response).getTransfer();
                String msg_upload = null;
                // Only a queued upload gets a message, and the transfer is finished either way.
                if(target_upload.isQueued())
                    msg_upload = String.format(getString(R.string.file_changed_while_transferring), new Object[] {
                        target_upload.getName()
                    });
                if(msg_upload != null)
                    ByteFormatter.showToast(GalririxApplication.getInstance(), GalririxApplication.getInstance().getHandler(), msg_upload);
                target_upload.finishTransfer();
                break;

            // Clearing the flag and the progress state hides the status-bar progress once the
            // refresh has failed.
            case GetResourcesResponse:
                sRefreshing = false;
                mCurrentProgressState = null;
                GalririxApplication.getInstance().notifyFileListChanged();
                updateUI();
                break;

            case LTEFileDownloadResponse:
                LteDownloadResponse lteDownResponse = (LteDownloadResponse)response;
                GalririxApplication.getInstance().sendLteMessage(
                        String.format(getString(R.string.download_to_lte_request_failed), new Object[] {lteDownResponse.getTransfer().getName()})
                );
                break;

            case SendHBDetailsResponse:
                ByteFormatter.showToast(this, handler, getString(R.string.hb_details_email_sent));
                break;

            default:
                break;
        }
        // Second stage: reacts to the server error code of any response type.
        ErrorCode responseErrorCode = response.errorCode;
        if(responseErrorCode instanceof ServerErrorCode)
        {
            ServerErrorCode errorCode = (ServerErrorCode)responseErrorCode;
            switch(errorCode)
            {
                default:
                    break;

                // Signature failures on local-resource responses, and on downloads of shared or
                // media-file targets, do nothing more. Every other one reports the home base
                // offline.
                case incorrectSignature:
                {
                    if(!(response instanceof LocalResourceResponse))
                    {
                        if(response instanceof FileDownloadTask)
                        {
                            TransferItem signatureTarget = ((FileDownloadTask)response).getTarget();
                            if(signatureTarget instanceof MediaFile || signatureTarget instanceof ResourceRecord)
                                break;
                        }
                        ByteFormatter.showToast(GalririxApplication.getInstance(), GalririxApplication.getInstance().getHandler(), getString(R.string.home_base_not_online));
                        // The stored connection type is downgraded to None only when it was marked
                        // connected, so repeated failures do not rewrite the database or renotify.
                        HomeBaseServer client = DatabaseManager.getCurrentHomebase();
                        if(client != null && client.getConnType().isConnected())
                        {
                            client.setConnType(ConnectionType.None);
                            DatabaseManager.updateHomebase(client);
                            GalririxApplication.getInstance().notifyStateChanged();
                        }
                    }
                    break;
                }

                // Runs a blocking server-list request on the calling thread, then looks up the
                // current home base by UUID.
                case incorrectDbVersion:
                    GetServerRequest getServersRequest = new GetServerRequest();
                    try
                    {
                        HomeBaseServer currentHomebase = DatabaseManager.getCurrentHomebase();
                        List servers = ((ServersResponse)getServersRequest.executeTaskSync()).getServers();
                        HomeBaseServer selectedServer = null;
                        Iterator serverIterator = servers.iterator();
                        // A plain linear search: it ends when the list runs out or a server with
                        // the current UUID is found and marked selected.
                        do
                        {
                            if(!serverIterator.hasNext())
                                break;
                            HomeBaseServer server = (HomeBaseServer)serverIterator.next();
                            if(currentHomebase != null && server.getUuid().equals(currentHomebase.getUuid()))
                            {
                                selectedServer = server;
                                selectedServer.setSelected(true);
                                break;
                            }
                        } while(true);
                        // A missing match also covers a null current home base, because the second
                        // operand is then never evaluated. An unchanged database version with an
                        // empty old-version value means nothing changed, so only the offline toast
                        // is shown. Example: the same version but a recorded old version proceeds
                        // to the reset.
                        if(selectedServer == null || selectedServer.getDbVersion().equals(currentHomebase.getDbVersion()) && currentHomebase.getOldDbVersionOrEmpty().length() <= 0)
                        {
                            ByteFormatter.showToast(this, handler, getString(R.string.home_base_not_online));
                            break;
                        }
                        // Order matters here: the sync position, cached home-base state and
                        // transfers are wiped before the fresh server record is stored, so nothing
                        // from the old database version survives.
                        AppPreferences.clearHbSyncPosition();
                        DatabaseManager.clearHomebaseState();
                        TransferManager.getInstance().clearTransfers();
                        GalririxApplication.getInstance().notifyNetworkReset();
                        DatabaseManager.updateHomebase(selectedServer);
                        ByteFormatter.showToast(GalririxApplication.getInstance(), GalririxApplication.getInstance().getHandler(), getString(R.string.db_version_modified));
                        GalririxApplication.getInstance().notifyRemoteStatusChanged();
                        // Each subclass decides whether it can keep showing content after the
                        // reset.
                        if(shouldFinishOnDBVersionChangedError())
                            finish();
                        break;
                    }
                    catch(InterruptedException e1)
                    {
                        e1.printStackTrace();
                        break;
                    }
                    catch(ExecutionException e2)
                    {
                        e2.printStackTrace();
                    }
                    break;
            }
        }
    }
    /**
     * Full shutdown: the same teardown as clearBeforeSelectAccount, then the process is killed, so
     * nothing after the last call runs.
     */
    protected void exitGalririx()
    {
        ConnectivityMonitor.getInstance().removeHandler(handler);
        TransferManager.getInstance().removeListener(this);
        GalririxApplication.getInstance().clearAllNotifications();
        GalririxApplication.getInstance().unregisterEvents();
        AppPreferences.resetTransferCounts();
        TransferManager.getInstance().pauseAll();
        TransferManager.getInstance().resetListeners();
        GalririxPlayerService.stop();
        stopService(new Intent(this, GalririxPlayerService.class));
        RequestExecutor.shutdownAll();
        finishAllActivities();
        android.os.Process.killProcess(android.os.Process.myPid());
    }
    /**
     * Locks phones to portrait (orientation value 1 is SCREEN_ORIENTATION_PORTRAIT) and returns
     * true in that case. Tablets keep their orientation and get false.
     */
    protected boolean forcedPortrait()
    {
        boolean res;
        if(!ByteFormatter.isTablet(getApplicationContext()))
        {
            setRequestedOrientation(1);
            res = true;
        } else
        {
            res = false;
        }
        return res;
    }
    /**
     * -1 makes updateStatusBar leave the connection icon untouched. Subclasses return a drawable
     * id to show one.
     */
    public int getConnectionIconId()
    {
        return -1;
    }
    public CharSequence getConnectionStatus()
    {
        return null;
    }
    public CharSequence getContextStatus()
    {
        return null;
    }

    /**
     * Returns null when the app reports no network or there is no current home base.
     */
    public String getHomeBaseName()
    {
        String rc = null;
        if(GalririxApplication.getInstance().isNetworkConnected())
        {
            HomeBaseServer client = DatabaseManager.getCurrentHomebase();
            if(client != null)
                rc = client.getName();
        }
        return rc;
    }

    public CharSequence getHomeBaseStatus()
    {
        return null;
    }
    public ItemCounts getStatusProgress()
    {
        return mCurrentProgressState;
    }

    /**
     * rc is never changed, so the callback returns false. Android then also calls the Handler's
     * own handleMessage, which does nothing for this plain Handler. Message codes not listed below
     * are ignored.
     */
    public boolean handleMessage(Message msg)
    {
        boolean rc = false;
        switch(msg.what)
        {
            // Sent by ConnectivityMonitor, as registered in onCreate. The status is refreshed on
            // every change, but transfers resume only when the monitor's current network is
            // connected Wi-Fi.
            case 8: // '\b'
                updateUI();
                ConnectivityMonitor monitor = ConnectivityMonitor.getInstance();
                boolean networkConnected = monitor.networkInfo != null && monitor.networkInfo.getType() == ConnectivityManager.TYPE_WIFI && monitor.networkInfo.isConnected();
                if(networkConnected)
                    resumeAllAsync();
                break;

            case 3: // '\003'
                mLogger.info("Handling get resources finished message.");
                sRefreshing = false;
                updateUI();
                break;

            case 1: // '\001'
            case 2: // '\002'
            case 21: // '\025'
            case 24: // '\030'
                updateUI();
                break;

            // Resumes the transfers that onDownloadScheduled paused 500 ms earlier. Each one goes
            // through resumeDownload and so through the space check again. Message 21 then
            // refreshes the UI.
            case 20: // '\024'
                if(sInProgressTransferList != null && sInProgressTransferList.size() > 0)
                {
                    for(Iterator transferIterator = sInProgressTransferList.iterator(); transferIterator.hasNext(); resumeDownload((TransferItem)transferIterator.next()));
                }
                handler.sendEmptyMessage(21);
                break;

            case 19: // '\023'
                runOnUiThread(new HideProgressRunnable(this));
                break;

            case 28: // '\034'
                clearStackAndGotoDashboard();
                ByteFormatter.resetNavigation();
                break;

            // Registered in onResume and removed in onPause, so only the resumed screen shows LTE
            // results.
            case 29: // '\035'
                Bundle data = msg.getData();
                String messageToDisplay = data.getString("lteMessage");
                ByteFormatter.showToast(GalririxApplication.getInstance(), GalririxApplication.getInstance().getHandler(), messageToDisplay);
                break;

            // The counter is reset even when the message text is missing, so the next upload
            // starts a new singular toast.
            case 23: // '\027'
                Bundle dataMessage = msg.getData();
                String displayMessage = dataMessage.getString("message_for_delayed_toast");
                if(displayMessage != null && !displayMessage.isEmpty())
                    ByteFormatter.showToast(GalririxApplication.getInstance(), GalririxApplication.getInstance().getHandler(), displayMessage);
                finishedMultipleUploadsCount = 0;
                break;
        }
        return rc;
    }

    public boolean hasStatusBar()
    {
        return true;
    }

    public boolean isActivityActive()
    {
        return mIsActivityActive;
    }

    /**
     * True only when the app reports a network, the current home base is marked connected and
     * Android's active network is mobile data ("connectivity" is the Context.CONNECTIVITY_SERVICE
     * name).
     */
    public boolean isConnectedAndNotWiFi()
    {
        boolean rc = false;
        if(GalririxApplication.getInstance().isNetworkConnected())
        {
            HomeBaseServer client = DatabaseManager.getCurrentHomebase();
            if(client != null && client.getConnType().isConnected())
            {
                ConnectivityManager connectivityManager = (ConnectivityManager)getSystemService("connectivity");
                NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                rc = networkInfo != null && networkInfo.isConnectedOrConnecting() && networkInfo.getType() == ConnectivityManager.TYPE_MOBILE;
            }
        }
        return rc;
    }

    /**
     * True when the app reports a network and the current home base connection type is Relay.
     */
    public boolean isConnectedAndRelayed()
    {
        boolean rc = false;
        if(GalririxApplication.getInstance().isNetworkConnected())
        {
            HomeBaseServer client = DatabaseManager.getCurrentHomebase();
            if(client != null && client.getConnType() == ConnectionType.Relay)
                rc = true;
        }
        return rc;
    }
    public Message obtainMessage(int what)
    {
        return handler.obtainMessage(what);
    }
    public void onActionbarButton1Clicked()
    {
    }
    public void onActionbarButton2Clicked()
    {
    }
    public void onActionbarButton3Clicked()
    {
    }
    public void onActionbarIconClicked()
    {
        GalririxApplication.getInstance();
        GalririxApplication.doNothing();
    }
    public void onActionbarLogoClicked()
    {
        clearStackAndGotoDashboard();
    }
    /**
     * Handles only request 104, which showSettingsScreen starts. Result 1041 opens the
     * account-plan screen with upgrade type 1; result 2 returns to the dashboard and resets
     * navigation.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if(requestCode == 104)
            if(resultCode == 1041)
            {
                startSelectAccountPlanActivity(1);
            } else
            if(resultCode == 2)
            {
                clearStackAndGotoDashboard();
                ByteFormatter.resetNavigation();
            }
    }
    /**
     * Every registration made here is undone in onDestroy except message 24.
     */
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        getWindow().setFormat(1);
        GalririxApplication.getInstance().addLogoutListener(this);
        // Connectivity changes arrive as message 8, handled in handleMessage.
        ConnectivityMonitor.getInstance().addHandler(handler, 8);
        GalririxApplication.getInstance().registerHandler(9, handler);
        GalririxApplication.getInstance().registerHandler(12, handler);
        GalririxApplication.getInstance().registerHandler(13, handler);
        GalririxApplication.getInstance().registerHandler(10, handler);
        GalririxApplication.getInstance().registerHandler(11, handler);
        GalririxApplication.getInstance().registerHandler(24, handler);
        GalririxApplication.getInstance().registerHandler(28, handler);
        TransferManager.getInstance().addListener(this);
        // Joining the stack lets changeHomeBase, clearStackAndGotoDashboard and the teardown
        // methods finish this screen later.
        activityStack.add(this);
    }
    protected void onDestroy()
    {
        // Undoes the registrations made in onCreate, but not message 24.
        super.onDestroy();
        ConnectivityMonitor.getInstance().removeHandler(handler);
        TransferManager.getInstance().removeListener(this);
        mIsActivityActive = false;
        // Leaving the stack happens here rather than in finish(), so a finishing screen stays
        // listed until it is destroyed.
        activityStack.remove(this);
        GalririxApplication.getInstance().unregisterHandler(handler);
        GalririxApplication.getInstance().removeLogoutListener(this);
        GalririxApplication.getInstance().removeHandler(9, handler);
        GalririxApplication.getInstance().removeHandler(12, handler);
        GalririxApplication.getInstance().removeHandler(13, handler);
        GalririxApplication.getInstance().removeHandler(10, handler);
        GalririxApplication.getInstance().removeHandler(11, handler);
        GalririxApplication.getInstance().removeHandler(28, handler);
        // The player service is stopped whenever any BaseActivity is destroyed.
        stopService(new Intent(this, GalririxPlayerService.class));
    }
    public void onDownloadCouldNotBeScheduled(TransferItem targetFile)
    {
    }
    /**
     * The analytics key depends only on whether the transfer is a ResourceRecord. The active count
     * is read before the toast-or-pause choice below.
     */
    protected void onDownloadScheduled(TransferItem transfer)
    {
        boolean isShared = transfer instanceof ResourceRecord;
        int transitiveCount = TransferManager.getInstance().countActive();
        String categoryKey;
        if(isShared)
        {
            categoryKey = "Download Shared File";
            Analytics.logEvent(categoryKey, MediaCategory.toCategoryMap(categoryKey, transfer.getDisplayName()));
        } else
        {
            categoryKey = "Download File";
            Analytics.logEvent(categoryKey, MediaCategory.toCategoryMap(categoryKey, transfer.getDisplayName()));
        }
        // Only the transfer whose key equals the stored getStreamingResourceId value skips the start
        // toast. If at least three transfers are active, the queued ones are saved and paused.
        // Message 20 resumes them 500 ms later.
        if(transfer.getKey() != GalririxApplication.getStreamingResourceId())
            Toast.makeText(this, String.format(getString(R.string.start_download), new Object[] {
                transfer.getDisplayName()
            }), 0).show();
        else
        if(transitiveCount >= 3)
        {
            sInProgressTransferList = TransferManager.getInstance().getQueuedTransfers(transfer.getKey());
            TransferManager.getInstance().pauseAllExcept(transfer.getKey());
            handler.sendEmptyMessageDelayed(20, 500L);
        }
        updateUI();
    }
    protected void onHomeBaseDiscovered()
    {
    }
    protected void onHomeBaseDiscovering()
    {
    }
    /**
     * Reacts only to the home_base_info view, which opens the home-base selection screen.
     */
    public void onHomebaseInfoClicked(View view)
    {
        if(view.getId() == R.id.home_base_info)
            launchSelectHB();
    }
    public void onLogout()
    {
        finish();
    }

    /**
     * Consumes the five listed items and passes any other to Activity.
     */
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean called;
        switch(item.getItemId())
        {
            // Only the static reset runs here. It finishes every tracked screen and, unlike
            // launchSelectHB, starts no selection screen.
            case R.id.change_home_base:
                changeHomeBase();
                called = true;
                break;

            case R.id.settings_menu:
                showSettingsScreen();
                called = true;
                break;

            case R.id.exit_menu:
                exitGalririx();
                called = true;
                break;

            case R.id.home_menu:
                clearStackAndGotoDashboard();
                called = true;
                break;

            // The returned id is kept so that only this logout's callbacks are acted on.
            case R.id.log_out:
                mLogoutRequest = GalririxApplication.getInstance().signOut(this, this);
                called = true;
                break;

            default:
                called = super.onOptionsItemSelected(item);
                break;
        }
        return called;
    }
    /**
     * Stops receiving LTE messages and marks the screen inactive. foregroundActivity is left as it
     * is so that onResume can detect a return to the same screen.
     */
    protected void onPause()
    {
        super.onPause();
        GalririxApplication.getInstance().removeHandler(29, handler);
        mIsActivityActive = false;
        lastActivity = null;
    }

    /**
     * Success callback for the requests this screen listens to, dispatched by response type.
     */
    public void onResponseReceived(int requestId, Response response)
    {
        BaseActivity currentActivity = this;
        switch(ResponseType.fromClass(response.getClass()))
        {
            case LogoutResponse:
                if(requestId == mLogoutRequest)
                {
                    GalririxApplication.getInstance().postActivityTask(currentActivity);
                    TaskProgressDialog.dismissInstance();
                }
                break;

            case HomeBaseDiscoveryResponse:
                ClientHolder client_holder = (ClientHolder)response;
                DatabaseManager.saveHomebase(client_holder.getClient());
                mLogger.info("HomeBaseDiscoveryResponse received. Dispatching message !");
                GalririxApplication.getInstance().notifyHomebaseReady();
                break;

            case UrlFileDownloadResponse:
            case FileDownloadResponse:
                mLogger.info("Receiving file download response ...");
                // Both download response types are handled as FileDownloadTask. Only a transfer
                // not yet finished is finished and announced, so a duplicate response shows no
                // second toast.
                TransferItem transfer = ((FileDownloadTask)response).getTarget();
                if(!transfer.isFinished())
                {
                    transfer.finishTransfer();
                    String msg = String.format(getString(R.string.file_downloaded), new Object[] {
                            transfer.getDisplayName()
                    });
                    if(msg != null)
                        if(shouldDisplayCompletedToast())
                            ByteFormatter.showToast(GalririxApplication.getInstance(), GalririxApplication.getInstance().getHandler(), msg);
                }
                break;

            // Finishes the upload, queues the debounced toast and builds a library record for the
            // uploaded file.
            case FileUploadResponse:
                LibraryItem item = null;
                mLogger.info("Receiving file upload response ...");
                LocalFileResource target = ((UploadResponse)response).getTransfer();
                if(!target.isFinished())
                {
                    target.finishTransfer();
                    sendMessageForDelayedToast(target.getName());
                    // Values passed to setPriority: document 1, image 2, video 4, audio 8; any
                    // other file keeps 32. The first matching check wins.
                    short mediaTypeFlag = 32;
                    if(ByteFormatter.isDocument(target.getName()))
                    {
                        mediaTypeFlag = 1;
                    } else
                    if(ByteFormatter.isImageFile(target.getName()))
                    {
                        mediaTypeFlag = 2;
                        item = new PhotoItem();
                    } else
                    if(ByteFormatter.isAudioFile(target.getName()))
                    {
                        mediaTypeFlag = 8;
                    } else
                    if(ByteFormatter.isVideoFile(target.getName()))
                    {
                        mediaTypeFlag = 4;
                        item = new DateTakenItem();
                    }
                    // Only images (PhotoItem) and videos (DateTakenItem) read a date taken; every
                    // other file gets a plain LibraryItem with no date.
                    if(item == null)
                        item = new LibraryItem();
                    else
                    {
                        boolean dateTimeOriginalFound = false;
                        File attachmentFile = new File(target.getPath());
                        try
                        {
                            ExifInterface exif = new ExifInterface(attachmentFile.toString());
                            String dateString = exif.getAttribute("DateTime");
                            if(dateString != null)
                            {
                                // Parses the EXIF "DateTime" tag in "yyyy:MM:dd HH:mm:ss" form and
                                // stores seconds, not milliseconds. For example, 1,500,000 ms
                                // becomes 1,500 s.
                                SimpleDateFormat sdf = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss");
                                Date dateTaken = sdf.parse(dateString);
                                if(dateTaken != null)
                                {
                                    item.setDateTaken(dateTaken.getTime() / 1000L);
                                    dateTimeOriginalFound = true;
                                }
                            }
                        }
                        catch(IOException e)
                        {
                            mLogger.info((new StringBuilder("Exif info is not available for file: ")).append(attachmentFile.getName()).append(" .. setting date taken = 0").toString());
                        }
                        catch(ParseException e)
                        {
                            mLogger.info("Exif info does not contain valid date taken .. setting date taken = 0");
                        }
                        finally
                        {
                            // The current time in seconds is used whenever no date was stored: a
                            // missing tag, an unreadable file or an unparsable value.
                            if(!dateTimeOriginalFound)
                                item.setDateTaken((new Date()).getTime() / 1000L);
                        }
                    }
                    item.setKey(target.getKey());
                    item.setSize(target.getSize());
                    item.setSyncState(SyncState.New);
                    item.setName(target.getName());
                    item.setType(ItemType.File);
                    item.setParentId(target.getParentId());
                    item.setPriority((byte)mediaTypeFlag);
                    item.setPosition(target.getPosition());
                    item.setLength(target.getLength());
                    // The record is filled completely before onFinished is called on it.
                    item.onFinished();
                }
                // An upload also refreshes the resource state below

            case GetResourcesResponse:
                sRefreshing = false;
                mCurrentProgressState = null;
                GalririxApplication.getInstance().notifyFileListChanged();
                updateUI();
                break;

            case LTEFileDownloadResponse:
                LteDownloadResponse lteDownResponse = (LteDownloadResponse)response;
                GalririxApplication.getInstance().sendLteMessage(
                        String.format(getString(R.string.download_to_lte_request_success), new Object[] {lteDownResponse.getTransfer().getName()})
                );
                break;

            default:
                break;
        }
    }
    /**
     * A resume with no other BaseActivity resumed in between (foregroundActivity is still this)
     * sends the time-changed notification. Otherwise this screen becomes the foreground one.
     */
    protected void onResume()
    {
        super.onResume();
        mIsActivityActive = true;
        if(foregroundActivity == this)
            GalririxApplication.getInstance().notifyTimeChanged();
        else
            foregroundActivity = this;

        // Paired with the removal in onPause.
        GalririxApplication.getInstance().registerHandler(29, handler);
        // Needs the content view to be set already, because the first call looks up the status-bar
        // views.
        updateStatusBar();
        updateLastActivity();
    }
    public boolean onSearchRequested()
    {
        boolean result;
        // Search is disabled on the onboarding and tablet home-base screens. Elsewhere it requires
        // a selected home base, and a dialog explains why when none is selected.
        if((this instanceof OnboardingActivity) || (this instanceof SelectHBActivity))
        {
            result = false;
        } else
        {
            if(AppPreferences.isHomeBaseSelected())
                result = super.onSearchRequested();
            else
            {
                AlertDialogs.showMessage(this, handler, R.string.no_homebase_alert_message, R.string.no_homebase);
                result = false;
            }
        }
        return result;
    }
    /**
     * Starts an analytics session with error-level logging and a 60,000 ms session timeout. onStop
     * ends it.
     */
    protected void onStart()
    {
        super.onStart();
        // Enabling Logging
        Analytics.setLoggingEnabled(true);
        // Setting Log Level to ERROR
        Analytics.setLogLevel(Log.ERROR);
        // Setting Session Timeout in Milliseconds
        Analytics.setSessionTimeout(60000l);
        // Starting the Session
        Analytics.startSession(this, "YOUR_ANALYTICS_API_KEY");

    }
    /**
     * Single-target entry point that logs the analytics event as a non-shared download.
     */
    public void onStartDownload(TransferItem target)
    {
        onStartDownload(target, false);
    }
    public void onStartDownload(TransferItem target, boolean isShared)
    {
        BaseActivity currentActivity = this;
        // A target not known to TransferManager goes through the space check. A transferred one is
        // restarted unless its file is already present. A paused or timed-out one is resumed.
        // Otherwise "already downloading" is shown, except for the target whose key equals
        // getPlayingResourceId.
        if(!TransferManager.getInstance().isDownloading(target))
            startDownload(target);
        else
        {
            int messageId = -1;
            // A transferred target whose file is missing restarts, logs analytics, shows the start
            // toast unless it is the streaming target, and returns early so no second toast
            // appears.
            if(target.isTransferred())
            {
                boolean isDownloaded = ByteFormatter.isFileDownloaded(target);
                if(isDownloaded)
                {
                    messageId = R.string.already_downloaded;
                } else
                {
                    startDownload(target);
                    String categoryKey;
                    if(isShared)
                    {
                        categoryKey = "Download Shared File";
                        Analytics.logEvent(categoryKey, MediaCategory.toCategoryMap(categoryKey, target.getDisplayName()));
                    } else
                    {
                        categoryKey = "Download File";
                        Analytics.logEvent(categoryKey, MediaCategory.toCategoryMap(categoryKey, target.getDisplayName()));
                    }
                    if(target.getKey() != GalririxApplication.getStreamingResourceId())
                        Toast.makeText(currentActivity, String.format(getString(R.string.start_download), new Object[] {
                            target.getDisplayName()
                        }), 0).show();
                    return;
                }
            } else
            if(target.isPaused() || target.isTimedOut())
            {
                resumeDownload(target);
            } else
            {
                // The file currently playing is silently ignored. Any other active download gets
                // the "already downloading" toast.
                boolean isTempaleDownload = target.getKey() == GalririxApplication.getPlayingResourceId();
                if(!isTempaleDownload)
                    messageId = R.string.already_downloading;
            }
            // -1 means no message. Otherwise a long toast (duration 1 is LENGTH_LONG) shows the
            // target's name.
            if(messageId != -1)
                Toast.makeText(currentActivity, String.format(getString(messageId), new Object[] {
                    target.getName()
                }), 1).show();
        }
    }
    /**
     * Bulk version: classifies every target, shows a single summary toast, then starts the queued
     * ones.
     */
    public void onStartDownload(List targets, boolean isShared)
    {
        BaseActivity currentActivity = this;
        List files = new ArrayList();
        int alreadyDownloadedCount = 0;
        int alreadyDownloadingCount = 0;
        for(Iterator targetIterator = targets.iterator(); targetIterator.hasNext();)
        {
            TransferItem item = (TransferItem)targetIterator.next();
            // Order matters: a file already on disk counts as downloaded even if the manager knows
            // it. Unknown and transferred targets are queued. Anything else the manager tracks,
            // paused ones included, counts as downloading.
            if(ByteFormatter.isFileDownloaded(item))
                alreadyDownloadedCount++;
            else
            if(!TransferManager.getInstance().isDownloading(item))
                files.add(item);
            else
            if(item.isTransferred())
                files.add(item);
            else
                alreadyDownloadingCount++;
        }

        // Chooses the summary. Example: 5 targets with 2 new, 2 on disk and 1 downloading give
        // case 7 with (2, 2, 1). 0 queued and 0 in both other counts falls to case 2 with no
        // parameters.
        int titleResourceId = R.string.download_all_case_2;
        Object params[] = null;
        if(files.size() == 0)
            if(alreadyDownloadedCount > 0 && alreadyDownloadingCount > 0)
            {
                titleResourceId = R.string.download_all_case_3;
                params = new Integer[] {
                    Integer.valueOf(alreadyDownloadedCount), Integer.valueOf(alreadyDownloadingCount)
                };
            } else
            if(alreadyDownloadedCount > 0)
                titleResourceId = R.string.download_all_case_1;
            else
                titleResourceId = R.string.download_all_case_2;
        else
        if(alreadyDownloadedCount == 0 && alreadyDownloadingCount == 0)
        {
            titleResourceId = R.string.download_all_case_4;
            params = new Integer[] {
                Integer.valueOf(files.size())
            };
        } else
        if(alreadyDownloadedCount > 0 && alreadyDownloadingCount > 0)
        {
            titleResourceId = R.string.download_all_case_7;
            params = new Integer[] {
                Integer.valueOf(files.size()), Integer.valueOf(alreadyDownloadedCount), Integer.valueOf(alreadyDownloadingCount)
            };
        } else
        if(alreadyDownloadedCount > 0)
        {
            titleResourceId = R.string.download_all_case_5;
            params = new Integer[] {
                Integer.valueOf(files.size()), Integer.valueOf(alreadyDownloadedCount)
            };
        } else
        {
            titleResourceId = R.string.download_all_case_6;
            params = new Integer[] {
                Integer.valueOf(files.size()), Integer.valueOf(alreadyDownloadingCount)
            };
        }
        String alertMessage = getString(titleResourceId);
        if(params != null)
            alertMessage = String.format(alertMessage, params);
        // The summary toast appears before any download starts. Each queued target then goes
        // through startDownload's space check and logs its own analytics event.
        Toast.makeText(currentActivity, alertMessage, 1).show();
        for(Iterator fileIterator = files.iterator(); fileIterator.hasNext();)
        {
            TransferItem target = (TransferItem)fileIterator.next();
            startDownload(target);
            String categoryKey;
            if(isShared)
            {
                categoryKey = "Download Shared File";
                Analytics.logEvent(categoryKey, MediaCategory.toCategoryMap(categoryKey, target.getDisplayName()));
            } else
            {
                categoryKey = "Download File";
                Analytics.logEvent(categoryKey, MediaCategory.toCategoryMap(categoryKey, target.getDisplayName()));
            }
        }

    }
    /**
     * Picks the warning title: mobile data plus relay first, then mobile data alone, then relay
     * alone. With neither, no dialog is shown.
     */
    public void onStatusbarClicked(View view)
    {
        int titleResourceId = -1;
        if(isConnectedAndNotWiFi() && isConnectedAndRelayed())
            titleResourceId = R.string.relayed_warning_title_relayed_3G;
        else
        if(isConnectedAndNotWiFi())
            titleResourceId = R.string.relayed_warning_title_3G;
        else
        if(isConnectedAndRelayed())
            titleResourceId = R.string.relayed_warning_title_relayed;
        if(titleResourceId != -1)
            AlertDialogs.showTextDialog(this, handler, String.format(getString(R.string.relayed_warning_message), new Object[] {
                getHomeBaseName()
            }), getString(titleResourceId), R.drawable.ic_warning_small);
    }
    @Override
    protected void onStop() {
        super.onStop();

        Analytics.endSession(this);
    }
    public void onTransferFinished(TransferItem transfer)
    {
    }
    public void onTransferProgress(TransferItem transfer)
    {
        // Fires once the transfer with the stored key has at least getStreamingTarget() bytes. Both
        // stored values are then reset to -1, so later progress on the same transfer does not
        // reopen it.
        if(transfer.getKey() == GalririxApplication.getStreamingResourceId() && transfer.getTransferredBytes() >= GalririxApplication.getStreamingTarget())
        {
            Analytics.logEvent("Stream File", MediaCategory.toCategoryMap("Open File", transfer.getName()));
            TaskProgressDialog.dismissInstance();
            // openResource skips its own "Open File" event when the key equals
            // getPlayingResourceId. The "Stream File" event above is then the only one logged for
            // this open.
            GalririxApplication.setPlayingResourceId(transfer.getKey());
            openResource(transfer);
            GalririxApplication.setStreamingResourceId(-1L);
            GalririxApplication.setStreamingTarget(-1L);
        }
    }
    public void onTransferStarted(TransferItem transfer)
    {
    }
    /**
     * Opens a downloaded file only if it exists on disk. Audio goes to the app's player screen.
     * Images and other files go to a VIEW intent, with its MIME type taken from the file extension
     * when possible.
     */
    public void openResource(TransferItem targetFile)
    {
        if(targetFile != null)
        {
            String fileName = targetFile.getName();
            String aux_mime = "*/*";
            File fileToOpen = new File(targetFile.getPath());
            if(fileToOpen.exists())
            {
                boolean openedfromInbox = true;
                // The "Open File" event is skipped for the playing resource, because
                // onTransferProgress logs a "Stream File" event for it.
                if(GalririxApplication.getPlayingResourceId() != targetFile.getKey())
                    Analytics.logEvent("Open File", MediaCategory.toCategoryMap("Open File", fileName));
                Intent myIntent = new Intent("android.intent.action.VIEW");
                Uri uri = Uri.fromFile(fileToOpen);
                if(ByteFormatter.isVideoFile(fileName))
                {
                    aux_mime = "video/*";
                    if(GalririxPlayerService.isPlaying())
                        GalririxPlayerService.pause();
                    GalririxApplication.getInstance().notifyDeviceListLoaded();
                } else
                if(ByteFormatter.isAudioFile(fileName))
                {
                    Intent myIntent1 = new Intent(this, GalririxPlayerActivity.class);
                    myIntent1.putExtra("Galririx.SongFilename", uri.getPath());
                    if(targetFile instanceof AlbumTrackItem)
                    {
                        myIntent1.putExtra("Galririx.SongTitle", ((AlbumTrackItem)targetFile).getTitle());
                        myIntent1.putExtra("Galririx.SongArtist", ((AlbumTrackItem)targetFile).getArtistsText());
                        myIntent1.putExtra("Galririx.SongAlbum", ((AlbumTrackItem)targetFile).getAlbumOrDefault());
                    } else
                    {
                        myIntent1.putExtra("Galririx.SongTitle", fileName);
                        myIntent1.putExtra("Galririx.SongArtist", getString(R.string.unknown_artist));
                        myIntent1.putExtra("Galririx.SongAlbum", getString(R.string.unknown_album));
                    }
                    // Shared and media-file tracks are flagged as opened from the inbox and pass
                    // -1 as the resource id. Other tracks pass their key.
                    long resourceId = -1L;
                    if((targetFile instanceof ResourceRecord) || (targetFile instanceof MediaFile))
                    {
                        openedfromInbox = true;
                    } else
                    {
                        openedfromInbox = false;
                        resourceId = targetFile.getKey();
                    }
                    myIntent1.putExtra("Galririx.Resource.ID", resourceId);
                    myIntent1.putExtra("player_opened_from_inbox", openedfromInbox);
                    myIntent1.putExtra("Galririx.From.Notification", false);
                    startActivityForResult(myIntent1, 5);
                    return;
                }
                if(ByteFormatter.isImageFile(fileName))
                    aux_mime = "image/*";
                else
                    try
                    {
                        MimeTypeMap myMime = MimeTypeMap.getSingleton();
                        String ext = ByteFormatter.getExtension(fileToOpen.getName().toLowerCase());
                        String type = myMime.getMimeTypeFromExtension(ext);
                        myIntent.setDataAndType(uri, type);
                        startActivityForResult(myIntent, 5);
                        return;
                    }
                    catch(Exception exception) { }
                myIntent.setDataAndType(uri, aux_mime);
                startActivityForResult(myIntent, 5);
            }
        }
    }
    /**
     * The given activity, not necessarily this one, receives the account response.
     */
    protected void performGetAccount(BaseActivity activity)
    {
        GetAccountRequest accountRequest = new GetAccountRequest();
        accountRequest.addListener(activity);
        accountRequest.executeTaskAsync();
    }
    protected void refreshResources()
    {
        if(!GalririxApplication.getInstance().isNetworkConnected())
            ByteFormatter.showToast(this, handler, getString(R.string.no_internet_connection));
        else
            requestResourcesAsync(0L);
    }
    /**
     * The resource cache is cleared before the request starts. The progress state comes from the
     * request before execution, so updateUI can show it immediately.
     */
    protected void requestResourcesAsync(long timestamp)
    {
        DatabaseManager.clearResourcesCache();
        ScopeRequest request = new ScopeRequest(timestamp);
        mCurrentProgressState = request.getListResponse();
        request.addListener(this);
        request.executeTaskAsync();
        sRefreshing = true;
        updateUI();
    }
    public void resumeAllAsync()
    {
        (new ResumeTransfersProcess(this)).executeTaskAsync();
    }
    /**
     * Goes through startDownload, so a resumed transfer is space-checked again before it is
     * scheduled.
     */
    public final void resumeDownload(TransferItem target)
    {
        target.resume();
        startDownload(target);
    }
    public void resumeUpload(LocalFileResource target)
    {
        target.resume();
        startUpload(target);
    }
    /**
     * Prefixes the title with two spaces and puts the icon over the first one, leaving the second
     * as a gap. Flag 33 is SPAN_EXCLUSIVE_EXCLUSIVE.
     */
    protected void setMenuIcon(MenuItem menuItem, int drawableId)
    {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append("  ");
        builder.append(menuItem.getTitle());
        Drawable menuIcon = getResources().getDrawable(drawableId);
        menuIcon.setBounds(0, 0, menuIcon.getIntrinsicWidth(), menuIcon.getIntrinsicHeight());
        builder.setSpan(new ImageSpan(menuIcon), 0, 1, 33);
        menuItem.setTitle(builder);
    }
    /**
     * Each button's visibility also controls its divider. An icon of -1 leaves the button's
     * existing background in place.
     */
    protected void setupActionBar(boolean showLogo, boolean showRefresh, int refreshIcon, boolean showSearch, int searchIcon, boolean showSlideshow, int slideshowIcon)
    {
        findViewById(R.id.actionbar_logo).setVisibility(ByteFormatter.toVisibility(showLogo));
        findViewById(R.id.actionbar_divider_1).setVisibility(ByteFormatter.toVisibility(showRefresh));
        findViewById(R.id.actionbar_button_1).setVisibility(ByteFormatter.toVisibility(showRefresh));
        if(showRefresh && refreshIcon != -1)
            findViewById(R.id.actionbar_button_1).setBackgroundResource(refreshIcon);
        findViewById(R.id.actionbar_divider_2).setVisibility(ByteFormatter.toVisibility(showSearch));
        findViewById(R.id.actionbar_button_2).setVisibility(ByteFormatter.toVisibility(showSearch));
        if(showSearch && searchIcon != -1)
            findViewById(R.id.actionbar_button_2).setBackgroundResource(searchIcon);
        findViewById(R.id.actionbar_divider_3).setVisibility(ByteFormatter.toVisibility(showSlideshow));
        findViewById(R.id.actionbar_button_3).setVisibility(ByteFormatter.toVisibility(showSlideshow));
        if(showSlideshow && slideshowIcon != -1)
            findViewById(R.id.actionbar_button_3).setBackgroundResource(slideshowIcon);
    }

    protected void setupCommonActionBar()
    {
        setupActionBar(true, true, R.drawable.ic_action_refresh, true, R.drawable.ic_action_search, false, -1);
    }

    protected void setupNoButtonsActionBar()
    {
        setupActionBar(true, false, -1, false, -1, false, -1);
    }

    protected void setupRefreshNoSearchActionBar()
    {
        setupActionBar(true, true, R.drawable.ic_action_refresh, false, -1, false, -1);
    }

    protected void setupSlideshowActionBar()
    {
        setupActionBar(true, true, R.drawable.ic_action_refresh, true, R.drawable.ic_action_search, true, R.drawable.ic_action_tiles_small);
    }
    protected boolean shouldDisplayCompletedToast()
    {
        return true;
    }

    public abstract boolean shouldFinishOnDBVersionChangedError();

    public void showProgress(PdsRequest request, int messageId, BaseActivity activity)
    {
        runOnUiThread(new ShowRequestProgressRunnable(this, activity, request, messageId));
    }
    public void showSettingsScreen()
    {
        Intent intent;
        if(Build.VERSION.SDK_INT >= 11)
            intent = new Intent(this, SettingsMainActivity.class);
        else
            intent = new Intent(this, SettingsMainActivity.class);
        // Request code 104 routes the settings result to onActivityResult.
        startActivityForResult(intent, 104);
    }
    protected void startDownload(TransferItem target)
    {
        calculateSpaceForResource(target);
    }
    public void startPurchaseActivity(BaseActivity activity)
    {
        Intent purchaseData = new Intent(activity, PurchaseActivity.class);
        startActivityForResult(purchaseData, 103);
    }
    /**
     * clearBeforeSelectAccount finishes every tracked screen, this one included, before the plan
     * screen starts, and it passes upgrade_type through.
     */
    protected void startSelectAccountPlanActivity(int upgradeType)
    {
        Intent selectAcctPlanIntent;
        if(ByteFormatter.isTablet(this))
            selectAcctPlanIntent = new Intent(this, SelectAccountPlanActivity.class);
        else
            selectAcctPlanIntent = new Intent(this, SelectAccountPlanPhoneActivity.class);
        selectAcctPlanIntent.putExtra("upgrade_type", upgradeType);
        clearBeforeSelectAccount();
        startActivity(selectAcctPlanIntent);
    }
    /**
     * The selection screen starts before this screen finishes, and both flags are passed on as
     * extras.
     */
    public void startSelectHomeBaseActivity(boolean autoStart, boolean perfomAccountRequestAfterFinish)
    {
        Intent selectHomeBaseIntent;
        if(ByteFormatter.isTablet(this))
            selectHomeBaseIntent = new Intent(this, SelectHBActivity.class);
        else
            selectHomeBaseIntent = new Intent(this, SelectHBPhoneActivity.class);
        selectHomeBaseIntent.putExtra("Auto_start_HB", autoStart);
        selectHomeBaseIntent.putExtra("perform_get_account_in_select_hb_screen", perfomAccountRequestAfterFinish);
        startActivity(selectHomeBaseIntent);
        finish();
    }
    /**
     * Timeout callback for requests this screen listens to. Downloads and uploads are marked timed
     * out so that a later start resumes them.
     */
    public void timeout(int requestId, Response response)
    {
        switch(ResponseType.fromClass(response.getClass()))
        {
            case LogoutResponse:
                if(mLogoutRequest == requestId)
                {
                    mLogger.info("Log out timed out.");
                    GalririxApplication.getInstance().postActivityTask(this);
                    TaskProgressDialog.dismissInstance();
                    // Only the timeout path clears the stored logout id.
                    mLogoutRequest = -1;
                }
                break;

            case FileDownloadResponse:
                timeoutResource(((FileDownloadTask)response).getTarget());
                break;

            case FileUploadResponse:
                timeoutResource(((UploadResponse)response).getTransfer());
                break;

            case GetResourcesResponse:
                sRefreshing = false;
                mCurrentProgressState = null;
                GalririxApplication.getInstance().notifyFileListChanged();
                updateUI();
                break;

            case LTEFileDownloadResponse:
                LteDownloadResponse lteDownResponse = (LteDownloadResponse)response;
                GalririxApplication.getInstance().sendLteMessage(
                        String.format(getString(R.string.download_to_lte_request_failed), new Object[] {lteDownResponse.getTransfer().getName()})
                );
                break;

            default:
                break;
        }
    }
    /**
     * Needs initStatusBar to have run, so it is normally reached through updateStatusBar.
     */
    protected void updateContextText()
    {
        CharSequence statusText = getContextStatus();
        if(statusText != null)
        {
            mContextStatus.setText(statusText);
            mContextStatus.setVisibility(View.VISIBLE);
        } else
        {
            mContextStatus.setVisibility(View.GONE);
        }
    }

    protected void updateLastActivity()
    {
        lastActivity = this;
    }
    /**
     * Lazily binds the views, then fills each part from the overridable getters. Everything is
     * skipped when hasStatusBar is false or the layout has no status_bar view.
     */
    public void updateStatusBar()
    {
        if(!mStatusBarInitialized)
            initStatusBar();
        View statusBar = findViewById(R.id.status_bar);
        if(hasStatusBar() && statusBar != null)
        {
            statusBar.setVisibility(View.VISIBLE);
            CharSequence hbStatus = getHomeBaseStatus();
            if(hbStatus != null)
            {
                mHomeBaseStatus.setText(hbStatus);
                mHomeBaseStatus.setVisibility(View.VISIBLE);
                mComputerIcon.setVisibility(View.VISIBLE);
            } else
            {
                mHomeBaseStatus.setVisibility(View.GONE);
                mComputerIcon.setVisibility(View.GONE);
            }
            ItemCounts counts = getStatusProgress();
            if(counts != null)
            {
                mContextProgress.setProgressState(counts);
                mContextProgress.setProgressLabel(mContextProgressLabel);
                mContextProgress.setVisibility(View.VISIBLE);
                mContextProgressLabel.setVisibility(View.VISIBLE);
            } else
            {
                mContextProgress.setProgressState(null);
                mContextProgress.setVisibility(View.GONE);
                mContextProgressLabel.setVisibility(View.GONE);
            }
            updateContextText();
            CharSequence connectionStatus = getConnectionStatus();
            if(connectionStatus != null)
            {
                mConnectionStatus.setText(connectionStatus);
                mConnectionStatus.setVisibility(View.VISIBLE);
            } else
            {
                mConnectionStatus.setVisibility(View.GONE);
            }
            // With an icon id and a current home base: while discovering, the icon becomes the
            // background and the discovery animation plays on top; otherwise the background is
            // cleared and the icon is shown. Without a home base the icon is left as it was.
            int connectionIconId = getConnectionIconId();
            if(connectionIconId != -1)
            {
                HomeBaseServer client = DatabaseManager.getCurrentHomebase();
                if(client != null)
                {
                    if(client.getConnType() == ConnectionType.Discovering)
                    {
                        mConnectionIcon.setBackgroundResource(connectionIconId);
                        mConnectionIcon.setImageResource(R.drawable.discovery_progress);
                        ((AnimationDrawable)mConnectionIcon.getDrawable()).start();
                    } else
                    {
                        mConnectionIcon.setBackgroundDrawable(null);
                        mConnectionIcon.setImageResource(connectionIconId);
                    }
                }
            }
            // The warning icon follows the relayed state on every update.
            mConnectionWarningIcon.setVisibility(ByteFormatter.toVisibility(isConnectedAndRelayed()));
        }
    }

    public void updateTitle()
    {
    }

    /**
     * Safe to call from any thread: runOnUiThread runs the refresh at once on the UI thread or
     * posts it there.
     */
    protected void updateUI()
    {
        runOnUiThread(new RefreshStatusRunnable(this));
    }
    protected void uploadResource(LocalFileResource target)
    {
        startUpload(target);
    }

}
