/*
 * Shows a plan-choice screen whose text and two buttons depend on the "upgrade_type" intent extra:
 * 1 for an expired pro plan and 2 for an early-adopter offer. The button listeners call back into
 * the public upgrade and continue methods. These either open the purchase screen or start an
 * asynchronous account request, with a progress runnable posted on the UI thread. Update or
 * refresh responses store the subscription and move on to home-base selection, and certain update
 * errors trigger a refresh instead of a failure message. Message 27, registered in onCreate,
 * closes the screen.
 */
package com.galririx.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.widget.Button;
import android.widget.TextView;

import com.galririx.R;
import com.galririx.state.GalririxApplication;

import unnamed.AppPreferences;
import unnamed.GatedResponseHandler;
import unnamed.GetAccountResponse;
import unnamed.PlanActionClickListener;
import unnamed.PlanDismissProgressRunnable;
import unnamed.ProExpiredClickListener;
import unnamed.PlanActionClickListener2;
import unnamed.GetAccountRequest;
import unnamed.RefreshingAccountRunnable;
import unnamed.Response;
import unnamed.ResponseType;
import unnamed.SelectAccountPlanClickListener;
import unnamed.SelectAccountPlanFailureRunnable;
import unnamed.SelectAccountPlanRetryFailureRunnable;
import unnamed.UpdateAccountRequest;
import unnamed.UpgradeFailedRunnable;
import unnamed.UpgradingAccountRunnable;
import unnamed.UserErrorCode;

public class SelectAccountPlanActivity extends BaseActivity {
    private Button buttonContinue;
    private Button buttonUpgrade;
    private TextView tvUpgradeText;

    public void continueForEarlyAdopter() {
        // Goes straight to home-base selection with both flags true, the same call made when a
        // purchase returns RESULT_OK, without sending any request.
        startSelectHomeBaseActivity(true, true);
    }

    public final void continueForProExpired() {
        // Sends an update with upgrade type 1, the session's current plan type, period "-" and
        // item 0; the outcome arrives in onResponseReceived, error or timeout.
        performUpgradeAccount(1, GalririxApplication.getSessionInfo().plan.type, "-", 0);
    }

    private void performGetAccount() {
        GetAccountRequest refreshAccountRequest = new GetAccountRequest();
        // The activity listens before the task starts, so its callbacks receive the result; the
        // progress runnable is posted only after the request is running.
        refreshAccountRequest.addListener(this);
        refreshAccountRequest.executeTaskAsync();
        runOnUiThread(new RefreshingAccountRunnable(this, refreshAccountRequest));
    }

    private void performUpgradeAccount(int upgradeType, int planId, String period, int itemId) {
        UpdateAccountRequest updateAccountRequest = new UpdateAccountRequest(upgradeType, planId, period, itemId);
        updateAccountRequest.addListener(this);
        updateAccountRequest.executeTaskAsync();
        runOnUiThread(new UpgradingAccountRunnable(this, updateAccountRequest));
    }

    private void setupUI(int upgradeType) {
        tvUpgradeText = (TextView) findViewById(R.id.upgrade_text);
        buttonUpgrade = (Button) findViewById(R.id.button_upgrade);
        buttonContinue = (Button) findViewById(R.id.button_continue);
        // Any other value, including the default 0 when the extra is absent, keeps the layout's
        // own text and sets no click listeners.
        switch (upgradeType) {
            // Pro plan expired
            case 1:
                tvUpgradeText.setText(R.string.pro_plan_expired_body);
                buttonUpgrade.setText(R.string.upgrade_info);
                buttonUpgrade.setOnClickListener(new PlanActionClickListener2(this));
                buttonContinue.setText(R.string.continue_free);
                buttonContinue.setOnClickListener(new ProExpiredClickListener(this));
                return;
            // Early adopter offer
            case 2:
                // The early-adopter body string serves as a format pattern, filled with the
                // session's expiry date.
                tvUpgradeText.setText(String.format(getString(R.string.early_adopter_body), new Object[]{GalririxApplication.getSessionInfo().getExpiryDate()}));
                buttonUpgrade.setText(R.string.upgrade_for_free);
                buttonUpgrade.setOnClickListener(new SelectAccountPlanClickListener(this));
                buttonContinue.setText(R.string.no_thanks);
                buttonContinue.setOnClickListener(new PlanActionClickListener(this));
                return;
            default:
                return;
        }
    }

    public void upgradeForEarlyAdopter() {
        // Both upgrade paths open the same purchase screen; onActivityResult acts only on request
        // code 103.
        startPurchaseActivity(this);
    }

    public void upgradeForProExpired() {
        startPurchaseActivity(this);
    }

    @Override
    public void error(int responseType, Response response) {
        super.error(responseType, response);
        // Dismisses the progress shown by the request helpers before choosing the follow-up.
        runOnUiThread(new PlanDismissProgressRunnable(this));
        switch (ResponseType.fromClass(response.getClass())) {
            case UpdateAccountResponse:
                // These two codes lead to an account refresh instead of a failure message, so a
                // successful refresh still reaches home-base selection through onResponseReceived.
                if (response.errorCode == UserErrorCode.defaultAlreadySet || response.errorCode == UserErrorCode.proStillActive) {
                    performGetAccount();
                    return;
                } else {
                    runOnUiThread(new SelectAccountPlanFailureRunnable(this));
                    return;
                }
            case GetAccounResponse:
                // A failed refresh only shows the retry-failure message; no further request is
                // sent from here.
                runOnUiThread(new SelectAccountPlanRetryFailureRunnable(this));
                return;
            default:
                return;
        }
    }

    @Override
    public boolean handleMessage(Message message) {
        boolean consumed = false;
        // Message 27 finishes the screen but returns false as consumed; every other value goes to
        // the base handler, whose result is passed on.
        switch (message.what) {
            case 27:
                finish();
                break;
            default:
                consumed = super.handleMessage(message);
                break;
        }
        return consumed;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 103:
                // RESULT_OK passes true as the second flag and 1031 passes false; both reset the
                // stored upgrade type to 0, while any other result code leaves it as onCreate
                // stored it.
                switch (resultCode) {
                    case RESULT_OK:
                        startSelectHomeBaseActivity(true, true);
                        AppPreferences.setUpgradeType(0);
                        break;
                    case 1031:
                        startSelectHomeBaseActivity(true, false);
                        AppPreferences.setUpgradeType(0);
                        break;
                }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_account_plan_layout);
        int upgradeType = getIntent().getIntExtra("upgrade_type", 0);
        setupUI(upgradeType);
        // Persists the received type; it stays until a purchase result of RESULT_OK or 1031 clears
        // it.
        AppPreferences.setUpgradeType(upgradeType);
        // Routes message 27 to this activity's handler, where handleMessage finishes the screen.
        GalririxApplication.getInstance().registerHandler(27, this.handler);
    }

    @Override
    public void onResponseReceived(int responseType, Response response) {
        super.onResponseReceived(responseType, response);
        runOnUiThread(new PlanDismissProgressRunnable(this));
        switch (ResponseType.fromClass(response.getClass())) {
            case UpdateAccountResponse:
                // Update responses are read through the GatedResponseHandler cast and refresh
                // responses through GetAccountResponse; both store the subscription and then open
                // home-base selection with the second flag false.
                AppPreferences.setSubscription(((GatedResponseHandler) response).getSubscription());
                startSelectHomeBaseActivity(true, false);
                return;
            case GetAccounResponse:
                AppPreferences.setSubscription(((GetAccountResponse) response).getSubscription());
                startSelectHomeBaseActivity(true, false);
                return;
            default:
                return;
        }
    }

    @Override
    public boolean shouldFinishOnDBVersionChangedError() {
        // Returns false for every error of this kind.
        return false;
    }

    @Override
    public void timeout(int responseType, Response response) {
        super.timeout(responseType, response);
        // Both request kinds show the same upgrade-failed message, and any other response type
        // does nothing.
        switch (ResponseType.fromClass(response.getClass())) {
            case UpdateAccountResponse:
            case GetAccounResponse:
                runOnUiThread(new UpgradeFailedRunnable(this));
            default:
        }
    }
}
