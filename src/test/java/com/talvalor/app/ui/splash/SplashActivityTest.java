/*
 * Checks where the splash screen leads once its delay ends, chosen by stored state. Without a
 * saved subdomain it leads to SubDomainActivity. With a subdomain but no session token it leads to
 * LoginActivity, and with a stored token to PasscodeActivity flagged fromSplashScreen. A deep
 * link's returnRoute query parameter is passed on as the returnUri extra, and pressing back during
 * the delay stops the start. Time is advanced by idling the main looper for a set duration.
 */
package com.talvalor.app.ui.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.talvalor.app.ui.LoginActivity;
import com.talvalor.app.ui.PasscodeActivity;
import com.talvalor.app.ui.SubDomainActivity;
import com.talvalor.olnetworking_lib.datastorage.DbHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void freshInstallOpensSubdomainScreenAfterDelay() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // One second of looper time is taken as long enough for the splash delay, as
        // nextAfterDelay also assumes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(SubDomainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void savedSubdomainWithoutSessionOpensLoginWithDeepLinkRoute() {
        saveSubdomain();
        // The returnRoute value /apps/12 must reappear unchanged as the returnUri extra of the
        // next intent.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("talvalor://open?returnRoute=/apps/12"));
        Intent next = nextAfterDelay(link);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("/apps/12", next.getStringExtra("returnUri"));
    }

    @Test
    public void storedSessionOpensPasscodeFromSplashAlsoFromDeepLink() {
        saveSubdomain();
        // Storing a token through DbHelper is what moves the target from the login screen to the
        // passcode screen.
        new DbHelper(RuntimeEnvironment.getApplication()).setToken("session-1");
        Intent next = nextAfterDelay(new Intent());
        assertEquals(PasscodeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("fromSplashScreen", false));

        // A second splash in the same test reuses the stored session, this time launched from a
        // deep link.
        next = nextAfterDelay(new Intent(Intent.ACTION_VIEW, Uri.parse("talvalor://open?returnRoute=/apps/12")));
        assertEquals(PasscodeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("/apps/12", next.getStringExtra("returnUri"));
    }

    @Test
    public void backDuringDelayStartsNothing() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        splash.onBackPressed();
        // Idling two seconds, longer than the one second used elsewhere, shows the start was
        // cancelled rather than only delayed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    private static void saveSubdomain() {
        // Only the subdomain flag is written; its presence makes the splash skip the subdomain
        // screen.
        RuntimeEnvironment.getApplication().getSharedPreferences("com.talvalor.app", Context.MODE_PRIVATE)
                .edit().putBoolean("subdomain", true).commit();
    }

    private static Intent nextAfterDelay(Intent intent) {
        // Each call builds a new splash, so consecutive calls within one test yield separate
        // activities and intents.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return shadowOf(splash).getNextStartedActivity();
    }
}
