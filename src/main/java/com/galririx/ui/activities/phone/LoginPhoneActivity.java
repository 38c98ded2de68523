/*
 * Adds nothing to LoginActivity; all behaviour is inherited unchanged.
 */
package com.galririx.ui.activities.phone;

import com.galririx.ui.activities.LoginActivity;

public class LoginPhoneActivity extends LoginActivity {
}
