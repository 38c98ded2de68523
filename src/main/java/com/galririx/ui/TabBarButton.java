/*
 * A RadioButton whose button image is a StateListDrawable built from a checked and an unchecked
 * drawable. Two setState overloads build both as GradientTextDrawables from one icon and the text,
 * with different last two arguments per state. The three-resource overload loads two plain
 * drawables and does not use the text. All of them end in applyStateDrawables.
 */
package com.galririx.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.RadioButton;

import com.galririx.R;

import unnamed.GradientTextDrawable;

public class TabBarButton extends RadioButton {

  private Context context;

  public TabBarButton(Context context) {
    super(context);
    this.context = context;
  }

  public TabBarButton(Context context, AttributeSet attrs) {
    super(context, attrs);
    this.context = context;
  }

  /**
   * StateListDrawable uses the first entry whose states all match, so the order sets the priority.
   * Without window focus the checked flag decides, then pressed, then focused, then checked alone.
   * Pressed shows the checked image even on an unchecked button.
   */
  private void applyStateDrawables(Drawable checked, Drawable unchecked) {
    StateListDrawable states = new StateListDrawable();
    Drawable disabled = this.getResources().getDrawable(R.drawable.bottom_bar_highlight);

    // append states explicitly, in order of most specific: active
    // first, inactive second.
    states.addState(new int[] { android.R.attr.state_checked, -android.R.attr.state_window_focused }, checked);
    states.addState(new int[] { -android.R.attr.state_checked, -android.R.attr.state_window_focused }, unchecked);
    states.addState(new int[] { android.R.attr.state_checked, android.R.attr.state_pressed }, checked);
    states.addState(new int[] { -android.R.attr.state_checked, android.R.attr.state_pressed }, checked);
    states.addState(new int[] { android.R.attr.state_checked, android.R.attr.state_focused }, checked);
    states.addState(new int[] { -android.R.attr.state_checked, android.R.attr.state_focused }, unchecked);
    states.addState(new int[] { android.R.attr.state_checked }, checked);
    states.addState(new int[] { -android.R.attr.state_checked }, unchecked);
    // default drawable
    states.addState(new int[] {}, disabled);
    setButtonDrawable(states);
  }

  public void setState(String text, int iconResource) {
    // Checked gets true and 3, unchecked false and 0; the four-argument overload takes these
    // values from the caller.
    Drawable checked = new GradientTextDrawable(context, iconResource, text, true, 3);
    Drawable unchecked = new GradientTextDrawable(context, iconResource, text, false, 0);
    applyStateDrawables(checked, unchecked);
  }

  public void setState(String text, int checkedIcon, int uncheckedIcon) {
    Resources r = this.getResources();
    // Plain resources are used here, so text has no effect.
    Drawable checked = r.getDrawable(checkedIcon);
    Drawable unchecked = r.getDrawable(uncheckedIcon);
    applyStateDrawables(checked, unchecked);
  }

  public void setState(String text, int iconResource, int uncheckedValue, int checkedValue) {
    Drawable unchecked = new GradientTextDrawable(context, iconResource, text, false, uncheckedValue);
    Drawable checked = new GradientTextDrawable(context, iconResource, text, true, checkedValue);
    applyStateDrawables(checked, unchecked);
  }
}
