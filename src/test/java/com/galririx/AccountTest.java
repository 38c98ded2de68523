package com.galririx;

import static com.galririx.AppDriver.EMAIL;
import static com.galririx.AppDriver.PASSWORD;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.preference.EditTextPreference;
import android.preference.PreferenceActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import com.galririx.ui.activities.SettingsAccountActivity;
import com.galririx.ui.activities.SettingsMainActivity;
import com.galririx.ui.activities.WelcomeScreenActivity;
import com.galririx.ui.activities.phone.ForgotPasswordPhoneActivity;
import com.galririx.ui.activities.phone.RegistrationPhoneActivity;
import com.galririx.ui.activities.phone.SelectHBPhoneActivity;
import com.galririx.ui.settings.EmailInfoSettings;
import java.util.HashMap;
import java.util.Map;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import unnamed.AppPreferences;

/** Sign in, create an account, reset a password, profile names, sign out. */
@RunWith(GalririxTestRunner.class)
public class AccountTest {
    /**
     * Set by settings() so the sign-out test can check that the dashboard Settings was opened from
     * is finishing too; it stays null in tests that never call settings().
     */
    private Activity dashboard;

    @BeforeClass
    public static void startServers() throws Exception {
        // Starts the servers every test in this class shares; the account lookup on the next line
        // needs the back end running, so the order matters.
        AppDriver.startServers();
        // the user marked "Home PC" as the default home base on an earlier sign-in
        AppDriver.backEnd.account(EMAIL).defaultHomeBase = AppDriver.homeBase.getUuid();
    }

    /** The app keeps the last screen shown in a static field: each test leaves the app as a user would. */
    @After
    public void closeApp() {
        AppDriver.closeApp();
    }

    @AfterClass
    public static void stopServers() {
        // Runs once after the last test; the failing-update test stops and restarts the servers
        // itself, so this stops the restarted ones.
        AppDriver.stopServers();
    }

    @Test
    public void wrongPasswordIsRefusedAndTheRightOneSignsIn() {
        Activity welcome = AppDriver.launchApp();
        AppDriver.click(welcome, R.id.login_button_welcome);
        Activity login = AppDriver.follow();
        AppDriver.type(login, R.id.email_field, EMAIL);
        // "secret13" is not the account's password, so the login must end with the failure alert
        // and no session id stored.
        AppDriver.type(login, R.id.password_field, "secret13");
        AppDriver.click(login, R.id.login_button);
        assertTrue(AppDriver.waitFor(() -> login.getString(R.string.log_in_failed).equals(AppDriver.alertText())));
        assertTrue(TextUtils.isEmpty(AppPreferences.getSessionId()));

        // Dismisses the failure alert so the same login screen can be used again with the right
        // password.
        AppDriver.confirm();
        AppDriver.type(login, R.id.password_field, PASSWORD);
        AppDriver.click(login, R.id.login_button);
        // A successful sign-in moves on to choosing a home base, and the stored email must be the
        // one typed.
        assertEquals(SelectHBPhoneActivity.class, AppDriver.follow().getClass());
        assertEquals(EMAIL, AppPreferences.getUserEmail());
        // Checked with the back end itself and not only the stored preference: the stored uid and
        // sid must open the account.
        assertTrue(sessionIsLive(AppPreferences.getStoredUserId(), AppPreferences.getSessionId()));
    }

    @Test
    public void registrationRefusesDifferingPasswordsThenCreatesTheAccount() {
        String email = "bob@example.com";
        // The confirmation "tent>stove2" differs from the password "tent>stove1" that register
        // types, so the form must be refused.
        Activity registration = register(email, "tent>stove2");
        assertTrue(AppDriver.waitFor(
                () -> registration.getString(R.string.mismatch_password_text).equals(AppDriver.alertText())));
        // The refused form left no account for this email on the back end.
        assertNull(AppDriver.backEnd.account(email));

        AppDriver.confirm();
        // Only the confirmation is retyped; the email, password and terms box keep what register
        // set.
        AppDriver.type(registration, R.id.confirm_password_field, "tent>stove1");
        AppDriver.click(registration, R.id.register_button);
        Activity selectHomeBase = AppDriver.follow();
        assertEquals(SelectHBPhoneActivity.class, selectHomeBase.getClass());
        // a new account has no home base yet: the screen says how to set one up
        assertTrue(AppDriver.waitFor(() -> AppDriver.shown(selectHomeBase, R.id.thankyou_screen)));
        // The new account exists and its uid is the one the app stored, so the app is signed in as
        // the account it just created.
        assertNotNull(AppDriver.backEnd.account(email));
        assertEquals(AppDriver.backEnd.account(email).uid, AppPreferences.getStoredUserId());
        assertTrue(sessionIsLive(AppPreferences.getStoredUserId(), AppPreferences.getSessionId()));
    }

    @Test
    public void registrationToAnAddressThatCannotExistIsRefusedAsAnInvalidEmail() {
        // An address in the reserved .invalid domain; the test expects the invalid-email alert and
        // no stored session.
        Activity registration = register("bob@example.invalid", "tent>stove1");
        assertTrue(AppDriver.waitFor(() -> registration.getString(R.string.invalid_email).equals(AppDriver.alertText())));
        assertTrue(TextUtils.isEmpty(AppPreferences.getSessionId()));
    }

    @Test
    public void forgottenPasswordIsResetForARegisteredEmailOnly() {
        Activity welcome = AppDriver.launchApp();
        AppDriver.click(welcome, R.id.login_button_welcome);
        Activity login = AppDriver.follow();
        // An address with no account, so the first reset request must end with the user-not-exist
        // alert.
        AppDriver.type(login, R.id.email_field, "ann@example.org");
        AppDriver.click(login, R.id.forgot_password_link);
        Activity forgot = AppDriver.follow();
        assertEquals(ForgotPasswordPhoneActivity.class, forgot.getClass());
        AppDriver.click(forgot, R.id.send_forgot_password);
        assertTrue(AppDriver.waitFor(
                () -> forgot.getString(R.string.reset_password_user_not_exist).equals(AppDriver.alertText())));

        AppDriver.confirm();
        AppDriver.type(forgot, R.id.email_field, EMAIL);
        AppDriver.click(forgot, R.id.send_forgot_password);
        assertTrue(AppDriver.waitFor(() -> forgot.getString(R.string.forgot_password_ok).equals(AppDriver.alertText())));
        // Exactly one reset is recorded for the account: the refused request for the unregistered
        // address counted against it not at all.
        assertEquals(1, AppDriver.backEnd.account(EMAIL).passwordResets);
    }

    @Test
    public void namesEditedInAccountSettingsReachTheBackEnd() {
        SettingsMainActivity settings = settings();
        // Opens the account sub-screen from the main settings list by its preference key.
        AppDriver.clickPreference(settings, "pref_account_screen");
        PreferenceActivity account = AppDriver.follow();
        assertEquals(SettingsAccountActivity.class, account.getClass());
        editName(account, "FirstName", "Ann");
        editName(account, "LastName", "Lee");
        // Leaves the account screen; the test then waits for the back end to hold the new names
        // rather than assuming they arrive at once.
        AppDriver.back(account);
        // Waits on the last name, the later of the two edits, and then checks the first name
        // directly.
        assertTrue(AppDriver.waitFor(() -> "Lee".equals(AppDriver.backEnd.account(EMAIL).lastName)));
        assertEquals("Ann", AppDriver.backEnd.account(EMAIL).firstName);

        // reopened, the screen shows the saved names, and a new first name alone keeps the last name
        AppDriver.clickPreference(settings, "pref_account_screen");
        PreferenceActivity again = AppDriver.follow();
        // A new account screen instance, so its summary comes from the saved names and not from
        // the views of the first one.
        assertEquals("Lee", String.valueOf(again.findPreference("LastName").getSummary()));
        editName(again, "FirstName", "Annie");
        AppDriver.back(again);
        assertTrue(AppDriver.waitFor(() -> "Annie".equals(AppDriver.backEnd.account(EMAIL).firstName)));
        // The last name is unchanged on the back end after only the first name was edited.
        assertEquals("Lee", AppDriver.backEnd.account(EMAIL).lastName);
    }

    @Test
    public void aNameTheBackEndCouldNotSaveIsRolledBackWithoutSigningOut() throws Exception {
        SettingsMainActivity settings = settings();
        AppDriver.clickPreference(settings, "pref_account_screen");
        PreferenceActivity account = AppDriver.follow();
        // The session id and the shown first name are taken before the back end stops, to compare
        // against after the failed update.
        String sid = AppPreferences.getSessionId();
        String name = String.valueOf(account.findPreference("FirstName").getSummary());
        // With the back end stopped, the name update cannot be saved.
        AppDriver.backEnd.stop();
        try {
            editName(account, "FirstName", "Zed");
            AppDriver.leaveAndReturn(account);
            // the screen says the update failed and shows the saved name again
            assertTrue(AppDriver.waitFor(() -> name.equals(String.valueOf(account.findPreference("FirstName").getSummary()))
                    && account.getString(R.string.userdetails_update_fail).equals(ShadowToast.getTextOfLatestToast())));
            AppDriver.back(account);
            // Delivers the account screen's result to Settings, so any reaction to it happens
            // before the checks below.
            AppDriver.returnResult(account, settings);
            // a sign-out would begin by stopping the player service
            assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService());
            // Settings is still open and the session id unchanged: the failed update left the user
            // signed in.
            assertFalse(settings.isFinishing());
            assertEquals(sid, AppPreferences.getSessionId());
        } finally {
            // Runs even when an assertion fails, so later tests get running servers again;
            // startServers also sets the default home base again.
            AppDriver.stopServers();
            startServers();
        }
    }

    @Test
    public void signingOutEndsTheSessionAndShowsTheWelcomeScreen() {
        SettingsMainActivity settings = settings();
        // Kept to ask the back end afterwards whether this session was ended.
        String uid = AppPreferences.getStoredUserId();
        String sid = AppPreferences.getSessionId();
        AppDriver.clickPreference(settings, "pref_account_screen");
        PreferenceActivity account = AppDriver.follow();
        // The log-out button sits inside the row of the email info preference, so it is found
        // through the list's adapter and not by id.
        rowButton(account, EmailInfoSettings.class, R.string.log_out).performClick();
        AppDriver.idle();
        // Accepts the sign-out confirmation; the idle calls around it let the dialog show and then
        // let the confirmed sign-out run.
        AppDriver.confirm();
        AppDriver.idle();
        // Delivers the account screen's result to Settings; the welcome screen is followed only
        // after this.
        AppDriver.returnResult(account, settings);

        Activity welcome = AppDriver.follow();
        assertEquals(WelcomeScreenActivity.class, welcome.getClass());
        assertTrue(AppDriver.shown(welcome, R.id.login_button_welcome));
        // Both the screens that led to the account screen are finishing, so Back cannot return to
        // the signed-in app.
        assertTrue(settings.isFinishing() && dashboard.isFinishing());
        assertTrue(TextUtils.isEmpty(AppPreferences.getSessionId()));
        // The old uid and sid no longer open the account on the back end.
        assertFalse(sessionIsLive(uid, sid));
    }

    // ---------------------------------------------------------------------------------------------

    /** The signed-in user opens Settings from the dashboard of the default home base. */
    private SettingsMainActivity settings() {
        // Stored in the field so that a test can later check whether the dashboard was finished.
        dashboard = AppDriver.signInToDashboard();
        // Settings is reached through the dashboard's options menu, clicked through the
        // Robolectric shadow.
        shadowOf(dashboard).clickMenuItem(R.id.settings_menu);
        return AppDriver.follow();
    }

    /** From the welcome screen, fills in the registration form with password "tent>stove1" and sends it. */
    private static Activity register(String email, String confirmation) {
        // Starts the app afresh and opens registration from the welcome screen.
        AppDriver.click(AppDriver.launchApp(), R.id.register_button_welcome);
        Activity registration = AppDriver.follow();
        assertEquals(RegistrationPhoneActivity.class, registration.getClass());
        AppDriver.type(registration, R.id.email_field, email);
        AppDriver.type(registration, R.id.password_field, "tent>stove1");
        AppDriver.type(registration, R.id.confirm_password_field, confirmation);
        // Ticked on every call, so each test varies only the email and the confirmation.
        AppDriver.click(registration, R.id.agree_to_tos);
        AppDriver.click(registration, R.id.register_button);
        // Returned without waiting, so callers wait for the alert or follow the next screen
        // themselves.
        return registration;
    }

    /** Opens a name preference, types the name into its dialog and presses OK. */
    private static void editName(PreferenceActivity screen, String key, String name) {
        AppDriver.clickPreference(screen, key);
        ((EditTextPreference) screen.findPreference(key)).getEditText().setText(name);
        // Presses OK; the idle lets the preference store the value and update its summary before
        // the check.
        AppDriver.confirm();
        AppDriver.idle();
        // The summary shows the new name even when the back end later refuses it, which the
        // rollback test's wait for the old name depends on.
        assertEquals(name, String.valueOf(screen.findPreference(key).getSummary()));
    }

    /** The button with this text in the row that shows the first preference of this type. */
    private static Button rowButton(PreferenceActivity screen, Class<?> type, int text) {
        // Idles first so the list has its rows bound before they are searched.
        AppDriver.idle();
        ListView list = screen.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (type.isInstance(list.getAdapter().getItem(i))) {
                // The row is built anew by the adapter with no convert view, so it need not be on
                // screen to be searched.
                View row = list.getAdapter().getView(i, null, list);
                for (View v : row.getTouchables()) {
                    // The button is matched by its shown text against the string resource; the
                    // first match in the first matching row is returned.
                    if (v instanceof Button && screen.getString(text).equals(((Button) v).getText().toString())) {
                        return (Button) v;
                    }
                }
            }
        }
        // No such row or button fails the test with the button's text.
        throw new AssertionError("no button " + screen.getString(text));
    }

    /** Whether the back end still honours this session. */
    private static boolean sessionIsLive(String uid, String sid) {
        // Client id, session id and user id go to /user/getaccount; only a stat of "ok" counts as
        // live, so an error reply or a missing stat counts as ended.
        Map<String, String> p = new HashMap<>();
        p.put("cid", "Android-1.0");
        p.put("sid", sid);
        p.put("uid", uid);
        return "ok".equals(AppDriver.backEnd.call("/user/getaccount", p).get("stat"));
    }
}
