/*
 * Checks when PasscodeUtil asks for the passcode after an activity comes back to the foreground. A
 * stop of more than sixty seconds leads to PasscodeActivity with EVENT 1, while exactly sixty
 * seconds starts nothing. A screen-off broadcast sent while MainActivity runs makes even a
 * five-second absence ask. returnAfter stops AboutActivity, idles the looper for the given time,
 * brings it back and returns any intent it started.
 */
package com.talvalor.app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.talvalor.app.StandIn;
import com.talvalor.app.ui.PasscodeActivity;
import com.talvalor.app.ui.about.AboutActivity;
import com.talvalor.app.ui.main.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.talvalor.app.util")
public class PasscodeUtilTest {

    @Before
    public void setUp() throws Exception {
        StandIn.reset();
    }

    @Test
    public void screenBackAfterMoreThanAMinuteAsksForPasscode() {
        Intent next = returnAfter(Duration.ofSeconds(61));
        assertEquals(PasscodeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("EVENT", 0));
        // Sixty seconds exactly gives no start, so the limit is strictly more than a minute.
        assertNull(returnAfter(Duration.ofSeconds(60)));
    }

    @Test
    public void screenSwitchedOffAsksForPasscodeWithinAMinute() {
        // MainActivity is set up before the screen-off broadcast is sent.
        Robolectric.buildActivity(MainActivity.class).setup();
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        Intent next = returnAfter(Duration.ofSeconds(5));
        assertEquals(PasscodeActivity.class.getName(), next.getComponent().getClassName());
    }

    private static Intent returnAfter(Duration away) {
        ActivityController<AboutActivity> about = Robolectric.buildActivity(AboutActivity.class).setup();
        about.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(away);
        // The full restart, start and resume sequence is where the elapsed time is checked and the
        // passcode start, if any, is recorded.
        about.restart().start().resume();
        return shadowOf(about.get()).getNextStartedActivity();
    }
}
