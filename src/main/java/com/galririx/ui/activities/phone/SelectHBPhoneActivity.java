/*
 * Adds nothing to SelectHBActivity; all behaviour is inherited unchanged.
 */
package com.galririx.ui.activities.phone;

import com.galririx.ui.activities.SelectHBActivity;

public class SelectHBPhoneActivity extends SelectHBActivity {
}
