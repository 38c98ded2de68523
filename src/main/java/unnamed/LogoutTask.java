/*
 * Runs the logout sequence for the given activity. It deselects and saves the current homebase,
 * then clears session, transfer and UI state. It stops transfers, requests and playback, clears
 * notifications, resets login-related preferences and logs out of Facebook sharing. It then lets
 * the activity clear its own state and tells the application. Finally it opens the welcome screen
 * if asked and finishes the activity.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;

import com.galririx.services.GalririxPlayerService;
import com.galririx.state.GalririxApplication;
import com.galririx.ui.activities.MainFolderActivity;
import com.galririx.ui.activities.WelcomeScreenActivity;

public final class LogoutTask implements Runnable {

    private Activity activity;
    private boolean redirectToWelcome;
    private GalririxApplication application;

    public LogoutTask(GalririxApplication application, Activity activity, boolean redirectToWelcome) {
        this.application = application;
        this.activity = activity;
        this.redirectToWelcome = redirectToWelcome;
    }

    @Override
    public final void run() {
        GalririxApplication.getLogger(this.application).info("Logged out successfully!");
        HomeBaseServer homebase = DatabaseManager.getCurrentHomebase();
        if (homebase != null) {
            homebase.setSelected(false);
            DatabaseManager.saveHomebase(homebase);
        }
        MainFolderActivity.clearStates();
        AppPreferences.clearSessionId();
        AppPreferences.resetTransferCounts();
        TransferManager.getInstance().pauseAll();
        TransferManager.getInstance().resetListeners();
        RequestExecutor.shutdownAll();
        if (GalririxPlayerService.isPlaying() || GalririxPlayerService.isPaused()) {
            GalririxPlayerService.stop();
        }
        this.application.clearAllNotifications();
        AppPreferences.setIsHomeBaseSelected(false);
        AppPreferences.setIsInHbSelectionScreen(true);
        AppPreferences.setUpdateAlertWasDisplayed(false);
        // The activity passed in must implement LogoutClearable, because the next step casts it to
        // that type. Any other activity throws ClassCastException before notifyLogout and finish
        // run.
        FacebookShare.getInstance().logout(this.activity);
        ((LogoutClearable)activity).clearBeforeLogout();
        application.notifyLogout();
        if (this.redirectToWelcome) {
            Intent intent = new Intent(activity, WelcomeScreenActivity.class);
            activity.startActivity(intent);
        }
        activity.finish();
    }
}
