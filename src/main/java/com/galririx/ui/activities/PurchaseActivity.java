/*
 * Runs the upgrade screen: it loads a pricing web page chosen from the session account, shows or
 * hides three purchase buttons, and starts purchases through the Play Store billing service or the
 * Amazon PurchasingManager, depending on the integer market_version resource. Availability checks
 * and toasts go through a shared Handler as queued messages, and the UI reads
 * mPurchaseAvailabilityCheckStep to decide what to show. A purchase ends in performUpgradeAccount,
 * which updates the account locally, stores a pending UpdateAccountRequest and sends it. The
 * server outcome arrives in onResponseReceived, error or timeout, each of which closes the
 * progress dialog and finishes the activity with a result code.
 */
package com.galririx.ui.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.amazon.inapp.purchasing.PurchasingManager;
import com.galririx.R;
import com.galririx.business.purchasing.playstore.PlayStoreBillingService;
import com.galririx.state.GalririxApplication;

import java.util.Calendar;
import java.util.Date;

import unnamed.AmazonPurchaseObserver;
import unnamed.AppPreferences;
import unnamed.BillingCallbacks;
import unnamed.ByteFormatter;
import unnamed.GatedResponseHandler;
import unnamed.GooglePlayPurchaseObserver;
import unnamed.GalririxAccount;
import unnamed.PurchaseAvailabilityCheckStep;
import unnamed.PurchaseMessageHandler;
import unnamed.PurchaseViewsUpdater;
import unnamed.PurchaseWebViewClient;
import unnamed.Response;
import unnamed.ResponseListener;
import unnamed.ResponseType;
import unnamed.ShowPurchaseErrorRunnable;
import unnamed.ShowPurchaseProgressRunnable;
import unnamed.UpdateAccountRequest;

public class PurchaseActivity extends Activity implements View.OnClickListener, ResponseListener {
    private static final String KEY_SUBSCRIPTION_DETAILS = "subscriptionDetails";
    private static final String KEY_SUBSCRIPTION_PERIOD = "subscriptionPeriod";
    private static final String KEY_SUBSCRIPTION_PURCHASE_TOKEN = "purchaseToken";
    private static final String KEY_SUBSCRIPTION_USER = "subscriptionUser";
    private static final String KEY_PAYMENT_TIMESTAMP = "subscriptionTimestamp";

    private static final int MESSAGE_CHECK_PLAYSTORE_PURCHASE = 10;
    private static final int MESSAGE_CHECK_APPSTORE_PURCHASE = 11;
    private static final int MESSAGE_SUBSCRIPTION_PURCHASED = 12;
    private static final int MESSAGE_UPDATE_PURCHASE_OPTIONS = 13;
    private static final int MESSAGE_SHOW_SHORT_TOAST = 14;
    private static final int MESSAGE_SHOW_LONG_TOAST = 15;

    private ProgressDialog mProgressDialog = null;
    /**
     * Public so that the web view client and the show-page, show-error and show-progress runnables
     * built from this activity can switch these three views.
     */
    public WebView mWebView;
    public ProgressBar mWebviewProgress;
    public View mErrorMessage;

    /**
     * purchase requests and updates
     */
    private GooglePlayPurchaseObserver mGalririxPurchaseObserver;
    /**
     * Only created in onCreate when market_version is 1, so every Play Store path below must run
     * only in that build.
     */
    public PlayStoreBillingService mBillingService;

    private AmazonPurchaseObserver amazonPurchasingObserver;

    /**
     * ui elements
     */
    private int mStoreVersion;
    private Button mPurchaseOption1;
    private Button mPurchaseOption2;
    private Button mPurchaseOption3;
    private TextView mPurchaseStatus;

    /**
     * Written here and by the purchase observers; updatePurchaseOptions reads it to choose between
     * a waiting message, a not-available message and the buttons.
     */
    public PurchaseAvailabilityCheckStep mPurchaseAvailabilityCheckStep = PurchaseAvailabilityCheckStep.NOT_STARTED;

    /**
     * Every send* helper posts through this one handler, so the work it dispatches runs later on
     * the handler's looper and never inline in the caller.
     */
    protected Handler handler = new PurchaseMessageHandler(this);

    /**
     * Chooses a pricing page string from plan, subscription and expiry state. Example: a free-plan
     * account that is not subscribed, with Google Play API version 2, gets
     * GALRIRIX_PRICING_FREE_SUBSCRIPTIONS; a paid account that is not expired and is lifetime gets
     * GALRIRIX_PRICING_PRO_LIFETIME.
     */
    public final String getUrlForWebView(GalririxAccount account) {
        String url;
        if (account.plan.isFreePlan()) {
            if (account.isSubscribed()) {
                url = getString(R.string.GALRIRIX_PRICING_EARLY_ADOPTER);
            } else {
                if (AppPreferences.getGooglePlayApiVersion() == 2) {
                    url = getString(R.string.GALRIRIX_PRICING_FREE_SUBSCRIPTIONS);
                } else {
                    url = getString(R.string.GALRIRIX_PRICING_FREE);
                }
            }
        } else {
            if (account.isExpired()) {
                url = getString(R.string.GALRIRIX_PRICING_PRO_EXPIRED);
            } else {
                if (account.isLifetime()) {
                    url = getString(R.string.GALRIRIX_PRICING_PRO_LIFETIME);
                } else {
                    url = getString(R.string.GALRIRIX_PRICING_PRO_EXPIRE_SOON);
                }
            }
        }
        return url;
    }

    /**
     * Any exception from dismissing is ignored so that the error, timeout and success paths still
     * reach finish().
     */
    private void hideProgressDialog() {
        try {
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
        } catch (Exception e) {
        }
    }

    private boolean isGooglePlayBuild() {
        return mStoreVersion == 1;
    }

    private void onPurchaseOption1Clicked() {
        if (mStoreVersion == 1) {
            purchaseOneMonthFromGooglePlay();
        } else if (mStoreVersion == 2) {
            purchaseOneMonthFromAmazonAppstore();
        }
    }

    private void onPurchaseOption2Clicked() {
        if (mStoreVersion == 1) {
            purchaseOneYearFromGooglePlay();
        } else if (mStoreVersion == 2) {
            purchaseOneYearFromAmazonAppstore();
        }
    }

    private void onPurchaseOption3Clicked() {
        // The third button is acted on only for a subscribed account, the same case in which
        // showPurchaseButtons makes it visible.
        GalririxAccount acc = GalririxApplication.getSessionInfo();
        if (acc.isSubscribed()) {
            optInEarlyAdopter();
        }
    }

    /**
     * Records the new plan on the session account at once, then sends the same change to the
     * server; the stored request lets a later start see an update still pending.
     */
    public final void performUpgradeAccount(int accountType, int subscriptionType,
                                            String paymentId, int subscriptionPeriod,
                                            final String purchaseToken,
                                            String user, long timestamp) {
        /** make local update of subscription */
        GalririxAccount acc = GalririxApplication.getSessionInfo();
        acc.plan.type = accountType;
        acc.subscription.subscriptionId = subscriptionType;
        Calendar currentDate = Calendar.getInstance();
        // Extends from the current expiry. Example: period 1 adds one calendar month, period 2 one
        // year; any other period, such as the 0 passed by optInEarlyAdopter, sets the calendar to
        // epoch so expiry becomes 0.
        currentDate.setTime(new Date(acc.getExpiryMillis()));
        switch (subscriptionPeriod) {
            case 1:
                currentDate.add(Calendar.MONTH, 1);
                break;
            case 2:
                currentDate.add(Calendar.YEAR, 1);
                break;
            default:
                currentDate.setTime(new Date(0L));
        }
        // expiry is kept in seconds, so the milliseconds are divided by 1000; 1,500,000 ms becomes
        // 1,500.
        acc.expiry = currentDate.getTimeInMillis() / 1000;

        AppPreferences.setSubscription(acc);

        /** make remote subscription */
        UpdateAccountRequest reg = null;
        // Only periods 3 and 4 send the purchase token, user and timestamp; the other periods use
        // the shorter constructor and drop those arguments.
        if (subscriptionPeriod == 3 || subscriptionPeriod == 4) {
            reg = new UpdateAccountRequest(accountType, subscriptionType, paymentId, subscriptionPeriod,
                    purchaseToken, user, timestamp);
        } else {
            reg = new UpdateAccountRequest(accountType, subscriptionType, paymentId, subscriptionPeriod);
        }

        // Saved before sending, so startPurchaseAvailabilityCheck and updatePurchaseOptions see a
        // pending request until onResponseReceived clears it.
        AppPreferences.setUpdateAccountRequest(reg);
        // Registering this activity routes the server outcome to onResponseReceived, error or
        // timeout, each of which dismisses the dialog opened below.
        reg.addListener(this);
        reg.executeTaskAsync();
        showProgressDialog(R.string.upgrading_account);
    }

    private void setupUI() {
        String pricingUrlForWebView = getUrlForWebView(GalririxApplication.getSessionInfo());

        mWebviewProgress = (ProgressBar) findViewById(R.id.purchase_webpage_progress);
        mWebView = (WebView) findViewById(R.id.purchase_webpage);
        mErrorMessage = findViewById(R.id.purchase_webpage_error);

        // The progress runnable is posted before the load starts; the PurchaseWebViewClient
        // installed next is built from this activity so that it can switch the page, progress and
        // error views.
        runOnUiThread(showProgress());
        mWebView.loadUrl(pricingUrlForWebView);

        /** configure pricing webview to display progress of page load  */
        PurchaseWebViewClient mWebViewClient = new PurchaseWebViewClient(this);
        mWebView.setWebViewClient(mWebViewClient);

        mPurchaseOption1 = (Button) findViewById(R.id.purchase_option_1);
        mPurchaseOption1.setOnClickListener(this);

        mPurchaseOption2 = (Button) findViewById(R.id.purchase_option_2);
        mPurchaseOption2.setOnClickListener(this);

        mPurchaseOption3 = (Button) findViewById(R.id.purchase_option_3);
        mPurchaseOption3.setOnClickListener(this);

        mPurchaseStatus = (TextView) findViewById(R.id.purchase_status);
    }

    public final Runnable showError() {
        return new ShowPurchaseErrorRunnable(this);
    }

    public final Runnable showPage() {
        return new PurchaseViewsUpdater(this);
    }

    private Runnable showProgress() {
        return new ShowPurchaseProgressRunnable(this);
    }

    /**
     * Only one dialog is kept: any visible one is dismissed first. The arguments give an empty
     * title, an indeterminate spinner and a dialog the user cannot cancel.
     */
    private void showProgressDialog(final int messageId) {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }

        mProgressDialog = ProgressDialog.show(this, "", getString(messageId), true, false);

    }

    /**
     * Hides all buttons and the status text first, then reveals by account: a subscribed account
     * sees only option 3, any other sees options 1 and 2. A null account leaves everything hidden.
     */
    private void showPurchaseButtons() {
        mPurchaseOption1.setVisibility(View.GONE);
        mPurchaseOption2.setVisibility(View.GONE);
        mPurchaseOption3.setVisibility(View.GONE);
        mPurchaseStatus.setVisibility(View.GONE);

        GalririxAccount acc = GalririxApplication.getSessionInfo();

        if (acc != null) {
            if (acc.isSubscribed()) {
                mPurchaseOption3.setVisibility(View.VISIBLE);
            } else {
                mPurchaseOption1.setVisibility(View.VISIBLE);
                mPurchaseOption2.setVisibility(View.VISIBLE);
                // With billing API version 2 the first two buttons get subscription labels to
                // match the subscription product ids used by the purchase methods.
                if (AppPreferences.getGooglePlayApiVersion() == 2) {
                    mPurchaseOption1.setText(R.string.subscribe_monthly);
                    mPurchaseOption2.setText(R.string.subscribe_yearly);
                }
            }
        }
    }

    /**
     * Option 3 is left as it is; only the first two buttons give way to the status text.
     */
    private void showPurchaseStatus(final String statusMsg) {
        mPurchaseOption1.setVisibility(View.GONE);
        mPurchaseOption2.setVisibility(View.GONE);
        mPurchaseStatus.setVisibility(View.VISIBLE);
        mPurchaseStatus.setText(statusMsg);
    }

    /**
     * Decides which message to queue. An account that cannot purchase, or one with an update
     * already pending, only refreshes the options; otherwise the step becomes STARTED and the
     * store check for this build is queued.
     */
    private void startPurchaseAvailabilityCheck() {
        GalririxAccount acc = GalririxApplication.getSessionInfo();
        if (!acc.canPurchase()) {
            sendEmptyMessage(MESSAGE_UPDATE_PURCHASE_OPTIONS);
        } else {
            /**
             * if there is an update account request pending, only update purchase options on main view
             */
            if (AppPreferences.getUpdateAccountRequest() != null) {
                sendEmptyMessage(MESSAGE_UPDATE_PURCHASE_OPTIONS);
            } else {
                mPurchaseAvailabilityCheckStep = PurchaseAvailabilityCheckStep.STARTED;
                /**
                 * check if purchase options are available
                 */
                if (mStoreVersion == 1) {
                    sendEmptyMessage(MESSAGE_CHECK_PLAYSTORE_PURCHASE);
                } else {
                    sendEmptyMessage(MESSAGE_CHECK_APPSTORE_PURCHASE);
                }
            }
        }
    }

    /**
     * Picks what the button area shows. An account that cannot purchase gets the early-adopter
     * button if subscribed, otherwise the lifetime text; a pending update shows its progress text;
     * otherwise the check step decides, and every step before a result shows the verifying text.
     */
    public final void updatePurchaseOptions() {
        GalririxAccount acc = GalririxApplication.getSessionInfo();
        if (!acc.canPurchase()) {
            if (acc.isSubscribed()) {
                showPurchaseButtons();
            } else {
                showPurchaseStatus(getString(R.string.lifetime_pro));
            }
        } else {
            if (AppPreferences.getUpdateAccountRequest() != null) {
                showPurchaseStatus(getString(R.string.update_account_in_progress));
            } else {
                switch (mPurchaseAvailabilityCheckStep) {
                    case NOT_STARTED:
                    case STARTED:
                    case PLAYSTORE_IN_PROGRESS:
                    case APPSTORE_IN_PROGRESS:
                        showPurchaseStatus(getString(R.string.verifying_purchase_options));
                        break;
                    case RESULT_NOT_AVAILABLE:
                        showPurchaseStatus(getString(R.string.purchase_options_not_available));
                        break;
                    case RESULT_AVAILABLE:
                        showPurchaseButtons();
                        break;
                }
            }
        }
    }

    @Override
    public void error(int requestId, Response request) {
        // Only update-account failures are handled; other response types are ignored.
        switch (ResponseType.fromClass(request.getClass())) {
            case UpdateAccountResponse:
                GalririxApplication.getInstance().notifyUpgradeCheck();

                // The toast goes through the application's handler, not this activity's, since the
                // activity finishes just below.
                ByteFormatter.showToast(getApplicationContext(), GalririxApplication.getInstance().getHandler(),
                        "Galririx server could not be updated. We will keep retrying in background.");

                /** (server->phone) update failed, indicate error */
                setResult(1031);
                // The dialog is dismissed before finish() so it does not outlive the activity.
                hideProgressDialog();
                finish();
                break;
            default:
                break;
        }
    }

    public Handler getDefaultHandler() {
        return handler;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.purchase_option_1:
                onPurchaseOption1Clicked();
                break;
            case R.id.purchase_option_2:
                onPurchaseOption2Clicked();
                break;
            case R.id.purchase_option_3:
                onPurchaseOption3Clicked();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        /** set main chrome */
        setContentView(R.layout.purchase);
        setTitle("Galririx Pro");

        // Must be read before setupUI and the availability check, both of which branch on the
        // store version.
        mStoreVersion = getResources().getInteger(R.integer.market_version);

        setupUI();

        /** check purchase options on UI immediately */
        startPurchaseAvailabilityCheck();

        /** add observers as needed */
        if (isGooglePlayBuild()) {
            mGalririxPurchaseObserver = new GooglePlayPurchaseObserver(this, getDefaultHandler());
            mBillingService = new PlayStoreBillingService();
            mBillingService.setBaseContext(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        /** clean up as needed */
        if (isGooglePlayBuild() && mBillingService != null) {
            mBillingService.unbind();
        }
    }

    @Override
    public void onResponseReceived(int requestId, Response request) {
        // Only update-account responses are handled; other response types are ignored.
        switch (ResponseType.fromClass(request.getClass())) {
            case UpdateAccountResponse:
                /**
                 * (server->phone) server has acknowledged our request to update the subscription;
                 * local state is prepared in performUpgradeAccount, so here the account from the
                 * response is stored and the pending request is cleared
                 */
                GalririxAccount freshSubscription = ((GatedResponseHandler) request).getSubscription();
                AppPreferences.setSubscription(freshSubscription);
                // Clearing the pending request lets later availability checks run the store checks
                // again instead of showing the in-progress text.
                AppPreferences.clearUpdateAccountRequest();

                /** (server->phone) update done, indicate success */
                setResult(RESULT_OK);
                hideProgressDialog();
                finish();
                break;
            default:
                break;

        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        /** add as needed */
        if (mStoreVersion == 1) {
            // The observer is created in onCreate, which always runs before onStart, so it is not
            // null here for a Play Store build.
            BillingCallbacks.register(mGalririxPurchaseObserver);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        /** clean up */
        if (isGooglePlayBuild()) {
            BillingCallbacks.unregister();
        }
    }

    public void optInEarlyAdopter() {
        GalririxAccount acc = GalririxApplication.getSessionInfo();
        // Passes period 0, so performUpgradeAccount sets expiry to 0 and builds the short request
        // without token, user or timestamp.
        performUpgradeAccount(2, acc.subscription.subscriptionId,
                "-", 0, null, null, 0L);
    }

    public void purchaseOneMonthFromAmazonAppstore() {
        PurchasingManager.initiatePurchaseRequest("galririx.pro.subscription.1month");
    }

    /**
     * Billing API version 2 uses the monthly subscription id with item type "subs"; any other
     * version uses the one-month id with a null type.
     */
    public void purchaseOneMonthFromGooglePlay() {
        int billingVersion = AppPreferences.getGooglePlayApiVersion();
        String subscriptionPlanId = billingVersion == 2 ? "galririx.pro.subscription.monthly" : "galririx.pro.subscription.1month";
        String subscriptionPlanType = billingVersion == 2 ? "subs" : null;

        if (!mBillingService.requestPurchase(subscriptionPlanId,
                AppPreferences.getStoredUserId(),
                subscriptionPlanType)) {
            // A false result from requestPurchase only produces a long toast; no other state
            // changes.
            sendMessage(MESSAGE_SHOW_LONG_TOAST, getString(R.string.playstore_connect_error));
        }
    }

    public void purchaseOneYearFromAmazonAppstore() {
        PurchasingManager.initiatePurchaseRequest("galririx.pro.subscription.1year");
    }

    /**
     * Same scheme as the monthly purchase: version 2 gives the yearly subscription id and "subs",
     * any other version the one-year id and a null type.
     */
    public void purchaseOneYearFromGooglePlay() {
        int billingVersion = AppPreferences.getGooglePlayApiVersion();
        String subscriptionPlanId = billingVersion == 2 ? "galririx.pro.subscription.yearly" : "galririx.pro.subscription.1year";
        String subscriptionPlanType = billingVersion == 2 ? "subs" : null;

        if (!mBillingService.requestPurchase(subscriptionPlanId,
                AppPreferences.getStoredUserId(),
                subscriptionPlanType)) {
            sendMessage(MESSAGE_SHOW_LONG_TOAST, getString(R.string.playstore_connect_error));
        }
    }

    public void sendEmptyMessage(int messageType) {
        handler.sendEmptyMessage(messageType);
    }

    public void sendMessage(int messageType, Object object) {
        handler.obtainMessage(messageType, object).sendToTarget();
    }

    /**
     * Queues the message to be handled after the given number of milliseconds.
     */
    public void sendMessageDelayed(int messageType, Object object, long millis) {
        handler.sendMessageDelayed(handler.obtainMessage(messageType, object), millis);
    }

    @Override
    public void timeout(int requestId, Response request) {
        switch (ResponseType.fromClass(request.getClass())) {
            case UpdateAccountResponse:
                GalririxApplication.getInstance().notifyUpgradeCheck();

                ByteFormatter.showToast(getApplicationContext(), GalririxApplication.getInstance().getHandler(),
                        "Galririx server could not be updated. We will keep retrying in background.");

                /** (server->phone) update timed out, indicate error */
                setResult(1031);
                hideProgressDialog();
                finish();
                break;
            default:
                break;

        }
    }

    /**
     * Registering a new observer is how availability is tested here; the observer, built with this
     * activity, receives the PurchasingManager callbacks. Each call registers a new observer.
     */
    public void verifyAmazonAppstorePurchase() {
        /** test whether service is available by registering an observer */
        amazonPurchasingObserver = new AmazonPurchaseObserver(this, getApplicationContext());
        PurchasingManager.registerObserver(amazonPurchasingObserver);
    }

    public void verifyGooglePlayPurchase() {
        // Asks the billing service about API version 2 with type "subs"; a false result only shows
        // a long toast.
        if (!mBillingService.checkBillingSupported(2, "subs")) {
            sendMessage(MESSAGE_SHOW_LONG_TOAST, "In-App purchase not supported");
        }
    }
}
