/*
 * Settings row that shows the Facebook sign-in state, switching between red sign-out and blue
 * sign-in styling. It implements the session auth and logout callbacks, and each callback
 * re-renders the state into the last bound view. Only the two-argument constructor registers with
 * SessionEvents and sets listensForSession. For such instances, onBindView installs an
 * attach-state listener so callbacks are held only while the row is on screen.
 */
package com.galririx.ui.settings;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.galririx.R;

import unnamed.AuthListener;
import unnamed.LogoutListener;
import unnamed.FacebookShare;
import unnamed.RequestUtil;
import unnamed.SessionEvents;

public class FacebookInfoSettings extends Preference implements LogoutListener, AuthListener {
	
	/**
	 * Most recently bound row; updateLoginState writes into this view.
	 */
	private View settingsView;
	
	/**
	 * True only for instances built by the two-argument constructor.
	 */
	private boolean listensForSession;
	
	// Session callbacks are held only while the bound row is attached to a window.
	private final View.OnAttachStateChangeListener sessionListenerScope = new View.OnAttachStateChangeListener() {
		@Override
		public void onViewAttachedToWindow(View v) {
			// Removing before adding keeps a single registration when the row is attached
			// repeatedly.
			SessionEvents.removeAuthListener(FacebookInfoSettings.this);
			SessionEvents.removeLogoutListener(FacebookInfoSettings.this);
			SessionEvents.addAuthListener(FacebookInfoSettings.this);
			SessionEvents.addLogoutListener(FacebookInfoSettings.this);
		}

		@Override
		public void onViewDetachedFromWindow(View v) {
			SessionEvents.removeAuthListener(FacebookInfoSettings.this);
			SessionEvents.removeLogoutListener(FacebookInfoSettings.this);
		}
	};
	
	public FacebookInfoSettings(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public FacebookInfoSettings(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		// Registers immediately, before any view exists; the attach listener later takes over the
		// registration scope.
		SessionEvents.addAuthListener(this);
		SessionEvents.addLogoutListener(this);
		listensForSession = true;
	}

	public FacebookInfoSettings(Context context) {
		super(context);
	}
	
	/**
	 * Reads authentication from FacebookShare and sets the background, button text and name label
	 * to match; lookup or cast failures are printed and ignored.
	 */
	private void updateLoginState() {
		try {
			boolean isLoggedIn = (FacebookShare.getInstance().isAuthenticated());
			
			if (isLoggedIn) {
				RequestUtil.setBackgroundRecursive(settingsView, R.drawable.red_button_selector);
			} else {
				RequestUtil.setBackgroundRecursive(settingsView, R.drawable.blue_button_selector);
			}
			// Logged in shows a sign-out title and the logged-in label; otherwise it shows sign-in
			// and not-logged-in.
			int titleResId = isLoggedIn ? R.string.sign_out : R.string.sign_in;
			String name = getContext().getString(isLoggedIn ? R.string.logged_in : R.string.not_logged_in);
			
			RequestUtil.setButtonTextRecursive(settingsView, titleResId);
			((TextView) RequestUtil.findViewByIdRecursive(settingsView, R.id.settings_fb_name)).setText(name);
		} catch (Exception e) {
			e.printStackTrace();
		}	
	}
	
	@Override
	public final void onLogout() {
		updateLoginState();
	}

	@Override
	public void onAuthFail(String reason) {
		updateLoginState();
	}

	@Override
	public void onAuthSucceed() {
		updateLoginState();
	}

	@Override
    protected void onBindView(View view) { 
		super.onBindView(view);
		
		settingsView = view;
		if (listensForSession) {
			// Removing first stops a rebind from stacking duplicate attach listeners on a recycled
			// view.
			view.removeOnAttachStateChangeListener(sessionListenerScope);
			view.addOnAttachStateChangeListener(sessionListenerScope);
		}
		updateLoginState();
    }

}
