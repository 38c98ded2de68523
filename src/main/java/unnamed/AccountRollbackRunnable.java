package unnamed;

import com.galririx.ui.activities.SettingsAccountActivity;

/**
 * Rolls back the account screen's names on the UI thread. A failed update is reported on the
 * request's thread, and the rollback changes the summaries that the screen shows.
 */
public final class AccountRollbackRunnable implements Runnable
{
    final SettingsAccountActivity activity;

    public AccountRollbackRunnable(SettingsAccountActivity activity)
    {
        this.activity = activity;
    }

    public final void run()
    {
        activity.rollback();
    }
}
