/*
 * Decides whether to reopen the passcode screen, using two static values shared across calls: the
 * second the app went to the background and a device-lock flag. The two setters record these, and
 * showPasscodeIntent reads them.
 */
package com.talvalor.app.util;

import android.app.Activity;
import android.content.Intent;

import com.talvalor.app.ui.PasscodeActivity;

/**
 * class to handle PasscodeActivity opening logic
 */

public class PasscodeUtil {
  /**
   * Starts at 0, so before any background time is recorded the elapsed time is huge and the
   * passcode shows.
   */
  private static int backgroundTimeStamp = 0;
  private static boolean deviceWasLocked = false;

  public static void showPasscodeIntent(Activity activity, Boolean changePin) {
    int timestamp =  (int)(System.currentTimeMillis() / 1000L);
    Boolean showPasscode = false;

    if (deviceWasLocked) {
      showPasscode = true;
      // The lock flag is consumed, so one lock triggers only one prompt.
      deviceWasLocked = false;
    } else {
      // Backgrounded at 1000 and checked at 1061 gives 61 > 60, so the passcode shows; at 1060 it
      // does not.
      showPasscode = (timestamp - backgroundTimeStamp) > 60;
    }

    if (changePin || showPasscode) {
      Intent intent = new Intent(activity, PasscodeActivity.class);
      intent.putExtra("EVENT", PasscodeActivity.OPEN_CHILD);
      if (changePin) {
        intent.putExtra("CHANGE_PIN", true);
      }
      activity.startActivity(intent);
    }
  }

  public static void setBackgroundTimeStamp() {
    backgroundTimeStamp = (int)(System.currentTimeMillis() / 1000L);
  }

  public static void setLockParam() {
    deviceWasLocked = true;
  }
}
