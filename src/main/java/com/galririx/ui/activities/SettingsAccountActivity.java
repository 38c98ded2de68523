/*
 * Lets the user edit first and last names, sends them to the server when the screen pauses, and
 * undoes them locally if that request fails or times out. onCreate keeps the current names as the
 * rollback point, and each field's summary holds its value, set from AppPreferences. When
 * mDataChanged is true at onPause, the summaries are stored and sent as one request whose id is
 * kept, so only a failure of that request triggers rollback. Facebook login is toggled through
 * onFBStatusClicked, and logging out is confirmed through a yes/no dialog.
 */
package com.galririx.ui.activities;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.preference.EditTextPreference;
import android.preference.PreferenceActivity;
import android.view.View;
import android.view.Window;

import com.galririx.R;
import com.galririx.state.GalririxApplication;

import unnamed.Response;
import unnamed.ResponseListener;
import unnamed.ResponseType;
import unnamed.SetDetailsRequest;
import unnamed.FacebookShare;
import unnamed.ByteFormatter;
import unnamed.AppPreferences;
import unnamed.LastNamePreferenceListener;
import unnamed.AccountExitDialogListener;
import unnamed.AccountRollbackRunnable;
import unnamed.FirstNameChangeListener;
import unnamed.TaskProgressDialog;
import unnamed.AlertDialogs;

public class SettingsAccountActivity extends PreferenceActivity implements ResponseListener
{
    public EditTextPreference mFirstName;
    public EditTextPreference mLastName;

    /**
     * Names as they were when the screen was created; rollback writes them back, and they are not
     * refreshed after a successful save.
     */
    public String mOldFirstName;
    public String mOldLastName;

    /**
     * onPause sends a request only while this is true and resets it before sending.
     */
    public boolean mDataChanged = false;

    /**
     * Id of the last request sent from onPause; error and timeout ignore responses with any other
     * id.
     */
    private int mSetUserDetailsRequestID;

    // Handler passed to the alert dialogs.
    protected Handler handler = new Handler();

    /**
     * This method is called on error in the last SetUserDetails request and it rolls back detail
     * changes.
     */
    public void rollback()
    {
        // Restores both the stored names and the summaries, since onPause reads the summaries as
        // the values to send.
        AppPreferences.setFirstName(mOldFirstName);
        AppPreferences.setLastName(mOldLastName);
        mFirstName.setSummary(mOldFirstName);
        mLastName.setSummary(mOldLastName);
    }

    private void setupAccountSettings()
    {
        // FirstName
        mFirstName = (EditTextPreference) findPreference("FirstName");
        // The summary doubles as the field's current value: onPause reads it back to build the
        // request.
        mFirstName.setSummary(AppPreferences.getFirstName());
        mFirstName.setOnPreferenceChangeListener(new FirstNameChangeListener(this));

        // LastName
        mLastName = (EditTextPreference) findPreference("LastName");
        mLastName.setSummary(AppPreferences.getLastName());
        mLastName.setOnPreferenceChangeListener(new LastNamePreferenceListener(this));
    }

    /** {@inheritDoc} */
    @Override
    public void error(int requestId, Response request)
    {
        // The progress dialog is dismissed for any response type, before the switch.
        TaskProgressDialog.dismissInstance();

        switch (ResponseType.fromClass(request.getClass()))
        {
            case SetUserDetailsResponse:
                if (mSetUserDetailsRequestID == requestId)
                {
                    runOnUiThread(new AccountRollbackRunnable(this));
                    // The caller sees RESULT_CANCELED on failure and code 2 on timeout; 1 asks the
                    // settings root to log out.
                    setResult(RESULT_CANCELED);
                    ByteFormatter.showToast(GalririxApplication.getInstance(), GalririxApplication
                            .getInstance().getHandler(),
                            getString(R.string.userdetails_update_fail));
                }
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);

        // An active Facebook share is released on a configuration change and the login toggle runs
        // again through onFBStatusClicked with no view.
        if (FacebookShare.getInstance().isShareEnabled())
        {
            FacebookShare.getInstance().release();
            onFBStatusClicked(null);
        }
    }

    /** {@inheritDoc} */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.settings_account);
        getWindow().setBackgroundDrawableResource(R.color.screens_background_color);
        getListView().setCacheColorHint(0);
        getListView().setBackgroundColor(0x00000000);

        // Reset here so a new screen starts with no pending change.
        mDataChanged = false;

        mOldFirstName = AppPreferences.getFirstName();
        mOldLastName = AppPreferences.getLastName();

        setupAccountSettings();
    }

    /**
     * Logs out of Facebook if authenticated, otherwise starts the authorization.
     */
    public void onFBStatusClicked(View v)
    {
        if (FacebookShare.getInstance().isAuthenticated())
        {
            FacebookShare.getInstance().logout(this);
        }
        else
        {
            FacebookShare.getInstance().authorize(this);
        }
    }

    public void onLogoutClicked(View v)
    {
        // The answer to the confirmation dialog is handled by AccountExitDialogListener.
        AlertDialogs.showYesNoDialog(this, handler, R.string.confirm_logout, R.string.log_out,
                R.string.yes, R.string.no, new AccountExitDialogListener(SettingsAccountActivity.this));
    }

    /** {@inheritDoc} */
    @Override
    protected void onPause()
    {
        super.onPause();

        if (mDataChanged)
        {
            // The new names are read from the summaries, so the summary text is what gets sent. A
            // null summary is sent as null. They are stored now; rollback restores the old ones.
            final String firstName = mFirstName.getSummary() == null ? null : mFirstName.getSummary().toString();
            final String lastName = mLastName.getSummary() == null ? null : mLastName.getSummary().toString();
            AppPreferences.setFirstName(firstName);
            AppPreferences.setLastName(lastName);
            final SetDetailsRequest setDetailsRequest = new SetDetailsRequest(firstName, lastName);
            setDetailsRequest.addListener(this);

            // Cleared before the send so a second pause does not resend the same names.
            mDataChanged = false;

            ByteFormatter.showToast(GalririxApplication.getInstance(), GalririxApplication
                    .getInstance().getHandler(), getString(R.string.updating_settings));

            mSetUserDetailsRequestID = setDetailsRequest.executeTaskAsync();
        }
    }

    /** {@inheritDoc} */
    @Override
    public void onResponseReceived(int requestId, Response request)
    {
        // Success only shows a toast; unlike error and timeout it does not check the request id,
        // and the rollback names stay as captured in onCreate.
        switch (ResponseType.fromClass(request.getClass()))
        {
            case SetUserDetailsResponse:
                ByteFormatter.showToast(GalririxApplication.getInstance(), GalririxApplication
                        .getInstance().getHandler(), getString(R.string.userdetails_update_success));
                break;
        }
    }

    /** {@inheritDoc} */
    @Override
    public void timeout(int requestId, Response request)
    {
        TaskProgressDialog.dismissInstance();

        switch (ResponseType.fromClass(request.getClass()))
        {
            case SetUserDetailsResponse:
                if (mSetUserDetailsRequestID == requestId)
                {
                    // Rolls back on the UI thread in the same way as error does.
                    runOnUiThread(new AccountRollbackRunnable(this));
                    setResult(2);
                    ByteFormatter.showToast(GalririxApplication.getInstance(), GalririxApplication
                            .getInstance().getHandler(),
                            getString(R.string.userdetails_update_timeout));
                }
                break;
        }
    }

}
