package com.talvalor.app.data.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.talvalor.app.util.PasscodeUtil;

/**
 * Marks the app locked when the screen goes off, so the next passcode check asks for the PIN.
 */
public class ScreenReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
            PasscodeUtil.setLockParam();
        }
    }
}
