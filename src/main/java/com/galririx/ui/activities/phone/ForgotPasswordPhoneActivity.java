/*
 * Adds nothing to ForgotPasswordActivity; all behaviour is inherited unchanged.
 */
package com.galririx.ui.activities.phone;

import com.galririx.ui.activities.ForgotPasswordActivity;

public class ForgotPasswordPhoneActivity extends ForgotPasswordActivity {
}
