/*
 * Stand-in for the install-tracking SDK's entry point (com.fiksu.asotracking.InstallTracking, whose
 * start call is the obfuscated a(Application)). It records nothing.
 */
package com.fiksu.asotracking;

import android.app.Application;

public final class InstallTracking {

	private InstallTracking() {
	}

	public static void a(Application application) {
	}
}
