package com.galririx.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

/**
 * Gallery whose fling animation gets faster as the fling gets faster, and which moves one item per
 * fling.
 */
public class CustomGallery extends Gallery {

  public void setWidth(int value) {
    // intentionally ignored
  }

  public void setOrientation(int orientation) {
    // intentionally ignored
  }

  public CustomGallery(Context context) {
    super(context);
    setAnimationDuration(1300);    
  }

  public CustomGallery(Context context, AttributeSet attrs) {
    super(context, attrs);
    setAnimationDuration(1300);
  }

  /**
   * Handle what happens when the user flings the widget from left to right, or right to left.
   */
  @Override
  public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
    velocityX = Math.abs(velocityX);
    float x1 = e1.getX(), x2 = e2.getX(), min = 600, max = 2500;
    // Speed is clamped to 1000..2500, so the duration below runs from 800000/400 = 2000 ms down to
    // 800000/1900 = 421 ms.
    velocityX = velocityX > max ? max : velocityX < 1000 ? 1000 : velocityX;
    // make max speed mean quicker animation, and add minimum
    setAnimationDuration((int)Math.floor(1.0f/(velocityX - min) * 800000));
    // A finger moving right (x1 < x2) steps to the previous item, the same as pressing left.
    onKeyDown(x1 < x2 ? KeyEvent.KEYCODE_DPAD_LEFT : KeyEvent.KEYCODE_DPAD_RIGHT, null);
    return true;
  }

  @Override
  public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
    setAnimationDuration(600); // reset duration
    return super.onScroll(e1, e2, distanceX, distanceY);
  }
}
