/*
 * Adds nothing to WelcomeScreenActivity; all behaviour is inherited unchanged.
 */
package com.galririx.ui.activities.phone;

import com.galririx.ui.activities.WelcomeScreenActivity;

public class WelcomeScreenPhoneActivity extends WelcomeScreenActivity {
}
