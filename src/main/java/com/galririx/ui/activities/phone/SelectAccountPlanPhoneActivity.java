/*
 * Adds nothing to SelectAccountPlanActivity; all behaviour is inherited unchanged.
 */
package com.galririx.ui.activities.phone;

import com.galririx.ui.activities.SelectAccountPlanActivity;

public class SelectAccountPlanPhoneActivity extends SelectAccountPlanActivity {
}
