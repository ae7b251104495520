/*
 * Tests SubDomainActivity against the StandIn server. A known account opens login, or the passcode
 * screen when a token is stored. An unknown account, bad input, a closed port and no network each
 * show an error and stay on the screen. Six quick taps on the logo open SubdomainShadowActivity,
 * and the service suffix edited there is used by the next submit. setUp points the saved olUrl
 * suffix at the server's port before each test.
 */
package com.talvalor.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.talvalor.app.R;
import com.talvalor.app.StandIn;
import com.talvalor.olnetworking_lib.activity.SubdomainShadowActivity;
import com.talvalor.olnetworking_lib.datastorage.DbHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SubDomainActivityTest {
    /**
     * The app's preferences file: the screen reads olUrl from it and saves domain and subdomain
     * into it.
     */
    private final SharedPreferences prefs =
            RuntimeEnvironment.getApplication().getSharedPreferences("com.talvalor.app", Context.MODE_PRIVATE);
    private SubDomainActivity screen;
    private boolean requested;

    @Before
    public void setUp() throws Exception {
        StandIn.reset();
        prefs.edit().putString("olUrl", ".localhost:" + StandIn.port()).commit();
    }

    /**
     * The screen is built once per test and reused, so later submits see the error text and
     * settings left by earlier ones.
     */
    private Intent submit(String subdomain) throws Exception {
        if (screen == null) {
            screen = Robolectric.buildActivity(SubDomainActivity.class).setup().get();
        }
        ((EditText) screen.findViewById(R.id.et_subdomain_value)).setText(subdomain);
        screen.findViewById(R.id.btn_continue).performClick();
        ViewFlipper flipper = screen.findViewById(R.id.viewFlipper);
        // Right after the click, child 1 shows only if a request was started; child 0 is the
        // continue button again.
        requested = flipper.getDisplayedChild() == 1;
        // The check runs in the background, so the looper runs until either a start is recorded or
        // the flipper is back; the result is null when nothing started.
        StandIn.idleUntil(() -> shadowOf(screen).peekNextStartedActivity() != null || flipper.getDisplayedChild() == 0);
        return shadowOf(screen).getNextStartedActivity();
    }

    /**
     * Each tap comes after secondsApart of looper time, so the screen's clock sees taps exactly
     * that far apart.
     */
    private static void tap(View view, int times, int secondsApart) {
        for (int i = 0; i < times; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(secondsApart));
            view.performClick();
        }
    }

    /**
     * Returns null while the error view is hidden, so a hidden message can be told apart from an
     * empty one.
     */
    private String error() {
        TextView error = screen.findViewById(R.id.tv_error_msg);
        return error.getVisibility() == View.VISIBLE ? error.getText().toString() : null;
    }

    @Test
    public void knownAccountIsSavedAndOpensLogin() throws Exception {
        // The server knows acme, so the subdomain and the subdomain flag are saved, login opens
        // and the screen finishes.
        Intent next = submit("acme");
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("acme", prefs.getString("domain", null));
        assertTrue(prefs.getBoolean("subdomain", false));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void knownAccountWithStoredTokenOpensPasscode() throws Exception {
        // A stored token skips login: the passcode screen opens with fromSplashScreen true.
        new DbHelper(RuntimeEnvironment.getApplication()).setToken("stored-session");
        Intent next = submit("acme");
        assertEquals(PasscodeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("fromSplashScreen", false));
    }

    @Test
    public void unknownAccountOrFailedCheckFlipsBackToButtonWithError() throws Exception {
        // The server refuses nosuch: the flipper returns, the check error shows and no domain is
        // saved.
        assertNull(submit("nosuch"));
        assertEquals(screen.getString(R.string.subdomain_error_check), error());
        assertNull(prefs.getString("domain", null));

        // Binding port 0 gets a free port, which the try block closes again, so the request to it
        // is refused; requested confirms that the call was really tried.
        try (ServerSocket socket = new ServerSocket(0)) {
            prefs.edit().putString("olUrl", ".localhost:" + socket.getLocalPort()).commit();
        }
        assertNull(submit("acme"));
        assertTrue(requested);
        assertEquals(screen.getString(R.string.network_connection_error), error());
    }

    @Test
    public void badInputOrNoNetworkShowsErrorWithoutRequest() throws Exception {
        // An empty subdomain and one that contains a dot are both rejected on the device, before
        // any request is made.
        prefs.edit().putString("olUrl", ".public-shadow.com").commit();
        assertNull(submit(""));
        assertFalse(requested);
        assertEquals(screen.getString(R.string.subdomain_error_check), error());
        assertNull(submit("acme.com"));
        assertFalse(requested);
        assertEquals(screen.getString(R.string.subdomain_error_check), error());
        // The label beside the input shows the saved suffix.
        assertEquals(".public-shadow.com", ((TextView) screen.findViewById(R.id.tv_onelogin_com)).getText().toString());
        assertEquals("test", ((TextView) screen.findViewById(R.id.environmentHint)).getText().toString());

        ConnectivityManager cm = (ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the screen reports a connection error and never shows the
        // request child.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertNull(submit("acme"));
        assertFalse(requested);
        assertEquals(screen.getString(R.string.network_connection_error), error());
    }

    @Test
    public void sixQuickLogoTapsOpenServiceSettingsWhoseEditIsUsedNext() throws Exception {
        // With olUrl removed, both screens fall back to the default values checked below.
        prefs.edit().remove("olUrl").commit();
        screen = Robolectric.buildActivity(SubDomainActivity.class).setup().get();
        View logo = screen.findViewById(R.id.actionBarLogo);
        // Six taps 11 seconds apart open nothing, and neither do the next four taps 9 seconds
        // apart; the fifth tap 9 seconds later opens the settings screen.
        tap(logo, 6, 11);
        assertNull(shadowOf(screen).getNextStartedActivity());
        tap(logo, 4, 9);
        assertNull(shadowOf(screen).getNextStartedActivity());
        tap(logo, 1, 9);
        Intent settings = shadowOf(screen).getNextStartedActivity();
        assertEquals(SubdomainShadowActivity.class.getName(), settings.getComponent().getClassName());

        // The settings screen is built from the recorded intent, and its service, device-login and
        // OTP fields start at their defaults.
        Activity shadowScreen = Robolectric.buildActivity(SubdomainShadowActivity.class, settings).setup().get();
        EditText service = shadowScreen.findViewById(com.talvalor.olnetworking_lib.R.id.shadow_domain_value);
        EditText dsl = shadowScreen.findViewById(com.talvalor.olnetworking_lib.R.id.shadow_dlsdomain_value);
        EditText otp = shadowScreen.findViewById(com.talvalor.olnetworking_lib.R.id.shadow_otp_value);
        assertEquals(View.VISIBLE, service.getVisibility());
        assertEquals(".talvalor.com", service.getText().toString());
        assertEquals("https://dsl.us.talvalor.com/users/device_login", dsl.getText().toString());
        assertEquals("https://app.talvalor.com/otp_auto_token/", otp.getText().toString());
        // After the suffix is edited and back is pressed, the settings screen finishes and the
        // next submit reaches the server at the new suffix, which shows the edit was saved.
        service.setText(".localhost:" + StandIn.port());
        shadowScreen.onBackPressed();
        assertTrue(shadowScreen.isFinishing());

        Intent next = submit("acme");
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }
}
