/*
 * Entry screen that records shared files, checks the account and then hands off to the rest of the
 * app. onCreate upgrades preferences, counts usage while the rating alert is active, and collects
 * file paths from an incoming EXTRA_STREAM share. onStart either shows the first-use welcome
 * dialog or calls startAppWithGetAccount. That method retries a pending account update or fetches
 * the account when a session exists, then startApp stores the queue flag and schedules
 * MainStartRouter. onResponseReceived acts on the account result, and an error or timeout on that
 * request closes the screen.
 */
package com.galririx.ui.activities;

import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.galririx.R;
import com.galririx.state.GalririxApplication;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import unnamed.Analytics;
import unnamed.AppPreferences;
import unnamed.ByteFormatter;
import unnamed.GetAccountResponse;
import unnamed.Logger2;
import unnamed.MainActivityDismissListener;
import unnamed.MainStartRouter;
import unnamed.GalririxAccount;
import unnamed.Response;
import unnamed.ResponseType;
import unnamed.AlertDialogs;

public class MainActivity extends BaseActivity {

    /**
     * Created in the constructor, tagged with the "Misc." prefix and the simple class name.
     */
    private Logger2 mLogger;
    
    /**
     * True once an EXTRA_STREAM share yields at least one usable path; false when every path was
     * rejected.
     */
    private boolean mExternalContentReceived;
    
    /**
     * Set only when paths were collected and the MIME type names an accepted kind; otherwise it
     * stays false.
     */
    private boolean mExternalContentReceivedValid;
    
    /**
     * Null until a share with EXTRA_STREAM arrives, then a fresh list of resolved paths that may
     * be empty.
     */
    public List mSelectedFilesPath;
    
    public MainActivity() {
        super();
        mLogger = Logger2.getInstance("Misc." + getClass().getSimpleName());
    }
    
    /**
     * Collects the paths of the files shared with the app through the intent.
     */
    private void getExternalContentReceived() {
        // Each guard must pass in turn: extras present and non-empty, an EXTRA_STREAM key, and a
        // non-null value for it.
        if (getIntent() != null && getIntent().getExtras() != null) {
            Bundle intentExtras = getIntent().getExtras();
            String type = getIntent().getType();
            if (!intentExtras.isEmpty()) {
                Set keys = intentExtras.keySet();
                if (keys != null) {
                    if (intentExtras.containsKey(Intent.EXTRA_STREAM)) {
                        Object intentExtra = intentExtras.get(Intent.EXTRA_STREAM);
                        if (intentExtra != null) {
                            // noOfFiles only picks the plural form of the error toast: 1 for a
                            // single Uri and 2 for a list, whatever the list size.
                            int noOfFiles = 1;
                            mSelectedFilesPath = new ArrayList();
                            // Each Uri in a list is resolved on its own, and rejected ones are
                            // dropped; for example, 3 URIs with one rejected leave 2 paths.
                            if (intentExtra instanceof java.util.List) {
                                List<Uri> fileUris = (List<Uri>)intentExtra;
                                for (Uri uri : fileUris) {
                                    String path = getPath(uri);
                                    if (path != null) {
                                        mSelectedFilesPath.add(path);
                                    }
                                }
                                noOfFiles = 2;
                            } else {
                                String path = getPath((Uri)intentExtra);
                                if (path != null) {
                                    mSelectedFilesPath.add(path);
                                }
                            }
                            // An empty result shows the error toast and marks nothing as received.
                            if (mSelectedFilesPath.isEmpty()) {
                                Toast.makeText(this,
                                        getResources().getQuantityText(
                                                R.plurals.error_sharing_with_galririx, noOfFiles),
                                        Toast.LENGTH_LONG).show();
                                mExternalContentReceived = false;
                            } else {
                                mExternalContentReceived = true;
                                // Substring checks on the MIME type: "image/jpeg" or "text/plain"
                                // pass, while "application/pdf" leaves the flag false even though
                                // its paths were stored.
                                if (type != null
                                        && (type.contains("image") || type.contains("video")
                                                || type.contains("audio") || type.contains("text") ||
                                                type.contains("*/*")))
                                    mExternalContentReceivedValid = true;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Content URIs are resolved through ByteFormatter.getFilePath, and other URIs use their path.
     * A path in the app's data directory or below it comes back null. So does any failure, such as
     * a URI without a scheme, whose null getScheme() makes equals throw.
     */
    private String getPath(Uri uri) {
        String path = null;
        try {
            String candidate;
            if (uri.getScheme().equals(ContentResolver.SCHEME_CONTENT)) {
                candidate = ByteFormatter.getFilePath(this, uri);
            } else {
                candidate = uri.getPath();
            }
            if (candidate == null || !isInsideAppDataDir(candidate)) {
                path = candidate;
            }
        } catch (Exception e) {
            // Nothing to do here
        }
        return path;
    }

    /**
     * Canonical forms resolve ".." segments and symbolic links before comparing. The separator in
     * the prefix test keeps a sibling directory whose name merely starts with the data directory's
     * name from matching.
     */
    private boolean isInsideAppDataDir(String path) throws IOException {
        String dataDir = new File(getApplicationInfo().dataDir).getCanonicalPath();
        String target = new File(path).getCanonicalPath();
        return target.equals(dataDir) || target.startsWith(dataDir + File.separator);
    }
    
    @Override
    protected void updateLastActivity() {
    }
    
    private void showWelcomeAlert() {
        AlertDialogs.showWelcomeDialog(this, handler, R.string.first_usage_welcome_message,
                R.string.welcome, R.drawable.icon, new MainActivityDismissListener(this));
    }
    
    private void startApp() {
        Analytics.logEvent("Application became active", null);
        boolean shouldOpenQueue = false;
        if (getIntent() != null && getIntent().getData() != null) {
            // A queue link is recognised by the prefix of the intent's data string.
            shouldOpenQueue = getIntent().getDataString().startsWith("galririx://queue");
        }
        // Used to open the queue directly
        if (shouldOpenQueue) {
            // Clearing the data stops the same link from reopening the queue when onStart runs
            // startApp again.
            getIntent().setData(null);
            AppPreferences.resetTransferCounts();
            GalririxApplication.getInstance().clearCountNotifications();
        }
        // Stored on every start, so a false value overwrites an earlier true.
        AppPreferences.setShouldOpenQueue(shouldOpenQueue);
        
        // lastActivity is inherited. When it is null, the router runs after 300 ms; otherwise this
        // screen just closes.
        if (lastActivity == null) {
            // Delay the start when no other activity was shown before
            handler.postDelayed(new MainStartRouter(this),
                    300L);
        } else {
            finish();
        }
    }
    
    public final void startAppWithGetAccount() {
        // Account work runs only with a stored session, and startApp follows straight away without
        // waiting for the response.
        if (AppPreferences.getSessionId() != null) {
            // Retry a pending account update, else fetch the account
            if (AppPreferences.getUpdateAccountRequest() != null) {
                mLogger.debug("Retry updating account");
                GalririxApplication.getInstance().notifyUpgradeCheck();
            } else {
                performGetAccount(this);
            }
        }
        startApp();
    }
    
    public final boolean wasValidContentSelectedForUpload() {
        // All four must hold: a non-null, non-empty list plus both flags set by
        // getExternalContentReceived.
        return mSelectedFilesPath != null && mSelectedFilesPath.size() > 0
                && mExternalContentReceived && mExternalContentReceivedValid;
    }
    
    @Override
    public void error(int requestCode, Response response) {
        super.error(requestCode, response);
        // A failed account request closes this screen; other failures only reach the base handler.
        switch (ResponseType.fromClass(response.getClass())) {
            case GetAccounResponse:
                finish();
                break;
            default:
                break;
        }
    }
    
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);
        // Set new shared preferences version
        AppPreferences.upgradePreferences();
        // For example, a stored count of 4 becomes 5 while the rating alert is active; otherwise
        // the count is left unchanged.
        int appUsageCount = AppPreferences.getAppUsageCounter();
        // Count the app usage while the rating alert is active
        if (AppPreferences.isRatingAlertActive()) {
            appUsageCount++;
            AppPreferences.setAppUsageCounter(appUsageCount);
        }
        // Shared files are collected on each creation, before onStart continues the start-up.
        getExternalContentReceived();
    }

    @Override
    public void onResponseReceived(int requestCode, Response response) {
        super.onResponseReceived(requestCode, response);
        switch (ResponseType.fromClass(response.getClass())) {
            case GetAccounResponse:
                GalririxAccount account = ((GetAccountResponse) response).getSubscription();
                // Update the local preferences with the subscription
                AppPreferences.setSubscription(account);
                // An expired subscription opens plan selection with upgrade type 1, unless that
                // type is already set, and skips the remaining checks.
                if (account.isSubscriptionExpired()) {
                    if (AppPreferences.getUpgradeType() != 1) {
                        startSelectAccountPlanActivity(1);
                    }
                    break;
                }
                // A past expiry time on a subscribed or paid plan sets the update alert flag,
                // schedules a refresh and closes the screen.
                if (ByteFormatter.isPast(account.getExpiryMillis())
                        && (account.isSubscribed() || account.plan.isPaidPlan())) {
                    AppPreferences.setUpdateAlertShouldBeDisplayed(true);
                    GalririxApplication.getInstance().scheduleRefresh();
                    finish();
                    break;
                }

                // An upgrade of type 1 is completed here: the type is reset to 0, home base
                // selection opens, and the application's notifyAccountChanged is called.
                if (AppPreferences.getUpgradeType() == 1) {
                    AppPreferences.setUpgradeType(0);
                    startSelectHomeBaseActivity(true, false);
                    GalririxApplication.getInstance().notifyAccountChanged();
                }
                break;
            default:
                break;
        }
    } 

    @Override
    protected void onStart() {
        super.onStart();
        // Preferences are upgraded again on every start, not only in onCreate.
        AppPreferences.upgradePreferences();
        // The first launch shows the welcome dialog, with a MainActivityDismissListener built on
        // this activity, instead of starting the app.
        if (!AppPreferences.isFirstMessageShowed()) {
            showWelcomeAlert();
        } else {
            startAppWithGetAccount();
        }
    }
    
    @Override
    public void timeout(int requestCode, Response response) {
        super.timeout(requestCode, response);
        switch (ResponseType.fromClass(response.getClass())) {
            // A timed-out account request closes the screen, just like an error.
            case GetAccounResponse:
                finish();
                break;
            default:
                break;
        }
    }
    
    @Override
    public boolean shouldFinishOnDBVersionChangedError() {
        return false;
    }
    
}
