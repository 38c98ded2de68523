/*
 * Checks the welcome screen that follows the first-run alert. Only one alert is showing after the
 * screen is left and returned to. The pager and its dot indicator stay in step across touch
 * swipes, and each button starts its screen. Register is checked through the started intent and
 * its request code 1010. Sign in runs the login screen against the servers, and its RESULT_OK is
 * handed back to the welcome screen by hand.
 */
package com.galririx;

import static com.galririx.AppDriver.EMAIL;
import static com.galririx.AppDriver.PASSWORD;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.ViewGroup;
import com.galririx.ui.activities.MainActivity;
import com.galririx.ui.activities.phone.LoginPhoneActivity;
import com.galririx.ui.activities.phone.RegistrationPhoneActivity;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;

/** The welcome screen's tutorial pager and its dots follow swipes; Register and Sign in open their screens. */
@RunWith(GalririxTestRunner.class)
public class WelcomeTest {

    @BeforeClass
    public static void startServers() throws Exception {
        AppDriver.startServers();
    }

    @AfterClass
    public static void stopServers() {
        AppDriver.stopServers();
    }

    @Test
    public void tourFollowsSwipesAndButtonsOpenRegisterAndSignIn() {
        // the first-run alert shows once, however often the screen goes off and on under it
        Activity main = AppDriver.launch(new Intent(Intent.ACTION_MAIN).setClass(RuntimeEnvironment.getApplication(), MainActivity.class));
        AppDriver.idle();
        AppDriver.leaveAndReturn(main);
        // Only dialogs still showing are counted, so a second copy of the alert created on return
        // would make the count 2.
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(Dialog::isShowing).count());
        AppDriver.confirm();
        Activity welcome = AppDriver.follow();
        ViewPager pager = (ViewPager) welcome.findViewById(R.id.welcome_photos_pager);
        ViewGroup dots = (ViewGroup) welcome.findViewById(R.id.view_pager_indicator);
        assertEquals(5, pager.getAdapter().getCount());
        assertEquals(5, dots.getChildCount());
        assertEquals(0, selectedDot(dots));

        swipeLeft(pager);
        swipeLeft(pager);
        assertEquals(2, pager.getCurrentItem());
        assertEquals(2, selectedDot(dots));

        // Register opens the registration screen; coming back, the tour starts again at its first page
        AppDriver.click(welcome, R.id.register_button_welcome);
        // The registration screen is not driven; only its intent and request code are read before
        // the welcome screen is paused and resumed to mimic coming back.
        ShadowActivity.IntentForResult register = shadowOf(welcome).getNextStartedActivityForResult();
        assertEquals(RegistrationPhoneActivity.class.getName(), register.intent.getComponent().getClassName());
        assertEquals(1010, register.requestCode);
        AppDriver.nextStarted();
        ShadowInstrumentation.getInstrumentation().callActivityOnPause(welcome);
        ShadowInstrumentation.getInstrumentation().callActivityOnResume(welcome);
        assertEquals(0, pager.getCurrentItem());
        assertEquals(5, dots.getChildCount());
        assertEquals(0, selectedDot(dots));

        // Sign in opens the sign-in screen; once it reports success the welcome screen closes
        AppDriver.click(welcome, R.id.login_button_welcome);
        Activity login = AppDriver.follow();
        assertEquals(LoginPhoneActivity.class, login.getClass());
        AppDriver.type(login, R.id.email_field, EMAIL);
        AppDriver.type(login, R.id.password_field, PASSWORD);
        AppDriver.click(login, R.id.login_button);
        assertTrue(AppDriver.waitFor(() -> shadowOf(login).getResultCode() == Activity.RESULT_OK));
        // The test hands the login result to the welcome screen itself through receiveResult, and
        // that result is what makes the welcome screen finish.
        shadowOf(welcome).receiveResult(new Intent(welcome, LoginPhoneActivity.class), Activity.RESULT_OK, null);
        assertTrue(welcome.isFinishing());
    }

    /**
     * Returns the index of the single selected dot, or -1 when none is selected; a second selected
     * dot fails the test.
     */
    private static int selectedDot(ViewGroup dots) {
        int selected = -1;
        for (int i = 0; i < dots.getChildCount(); i++) {
            if (dots.getChildAt(i).isSelected()) {
                assertEquals("more than one dot selected", -1, selected);
                selected = i;
            }
        }
        return selected;
    }

    /** A finger drags across the pager from right to left. */
    private static void swipeLeft(ViewPager pager) {
        // The drag runs along the vertical middle from 80% to 20% of the width in five equal moves
        // 10 ms apart, then lifts at 60 ms. For a pager 480 wide, that goes from 384 to 96 in
        // steps of 57.6.
        float y = pager.getHeight() / 2f;
        float from = pager.getWidth() * 0.8f;
        float to = pager.getWidth() * 0.2f;
        long down = SystemClock.uptimeMillis();
        pager.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, from, y, 0));
        for (int i = 1; i <= 5; i++) {
            pager.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 10, MotionEvent.ACTION_MOVE,
                    from + (to - from) * i / 5, y, 0));
        }
        pager.dispatchTouchEvent(MotionEvent.obtain(down, down + 60, MotionEvent.ACTION_UP, to, y, 0));
        AppDriver.idle();
    }
}
