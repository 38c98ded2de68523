/*
 * Adds nothing to RegistrationActivity; all behaviour is inherited unchanged.
 */
package com.galririx.ui.activities.phone;

import com.galririx.ui.activities.RegistrationActivity;

public class RegistrationPhoneActivity extends RegistrationActivity {
}
