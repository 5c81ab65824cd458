/*
 * Intercepts the back key before the input method handles it and posts a dismiss-keyboard event on
 * the bus instead, at most once per 500 ms. Other keys are passed on to the normal key dispatch.
 */
package com.brarovex.videotray.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

import com.brarovex.videotray.eventbus.MessageEvent;

import de.greenrobot.event.EventBus;

public class PincodeEditText extends EditText {

  EventBus eventBus = EventBus.getDefault();
  /**
   * Set to false for 500 ms after each post, so that back presses in that window are swallowed
   * without posting again.
   */
  private boolean canDismiss = true;
  public PincodeEditText(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public PincodeEditText(Context context) {
    super(context);
  }

  @Override
  public boolean onKeyPreIme(int keyCode, KeyEvent event) {
    if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
      if (canDismiss) {
        canDismiss = false;
        eventBus.post(new MessageEvent("MSG_DISMISS_KEYBOARD"));
        postDelayed(new Runnable() {
          @Override
          public void run() {
            canDismiss = true;
          }
        }, 500);
      }
      // True consumes every back press, including those swallowed within the 500 ms window.
      return true;
    } else {
      return super.dispatchKeyEvent(event);
    }
  }
}
