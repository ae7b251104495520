/*
 * Drives LoginActivity against the StandIn server. Setup clears static state, selects the acme
 * account, opens the screen, waits for its WebView to load a URL and takes the JavaScript bridge
 * that the page would call. Each sign-in runs over HTTP with StandIn.deviceLogin. The resulting
 * token and JWT are then fed to the bridge by hand, and the tests check what was stored, which
 * activity started next and how links are handled.
 */
package com.talvalor.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.talvalor.app.R;
import com.talvalor.app.StandIn;
import com.talvalor.olnetworking_lib.datastorage.DbHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private LoginActivity screen;
    private String pageUrl;
    private LoginActivity.JavaScriptInterface page;

    @Before
    public void openLoginPage() throws Exception {
        StandIn.reset();
        StandIn.useAccount("acme");
        screen = Robolectric.buildActivity(LoginActivity.class).setup().get();
        WebView web = screen.findViewById(R.id.webView);
        // The page loads asynchronously, so the looper runs until the WebView has recorded a URL;
        // read any earlier, pageUrl could be null.
        StandIn.idleUntil(() -> shadowOf(web).getLastLoadedUrl() != null);
        pageUrl = shadowOf(web).getLastLoadedUrl();
        page = (LoginActivity.JavaScriptInterface) shadowOf(web).getJavascriptInterface("JavaScriptInterface");
    }

    @Test
    public void signInStoresTokenAndJwtAndOpensPasscode() throws Exception {
        // The login URL is built from the chosen subdomain and the port suffix that useAccount
        // saved.
        assertEquals("https://acme.localhost:" + StandIn.port() + "/users/device_login?subdomain=acme", pageUrl);
        String[] signedIn = StandIn.deviceLogin(pageUrl, "alice", "wonderland");
        // Stands in for the page's two bridge calls: getJWT receives the JWT first, then login
        // receives the session token.
        page.getJWT(signedIn[1]);
        page.login(signedIn[0]);

        DbHelper db = new DbHelper(screen);
        assertEquals(signedIn[0], db.getToken());
        assertEquals(signedIn[1], db.getJWT());
        assertEquals(PasscodeActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // After a good login, the screen stores both values, starts PasscodeActivity and finishes
        // itself.
        assertTrue(screen.isFinishing());

        // opened from a deep link: the route goes on to the passcode screen
        LoginActivity linked = Robolectric.buildActivity(LoginActivity.class,
                new Intent().putExtra("returnUri", "/apps/12")).setup().get();
        ((LoginActivity.JavaScriptInterface) shadowOf((WebView) linked.findViewById(R.id.webView))
                .getJavascriptInterface("JavaScriptInterface")).login(signedIn[0]);
        // The returnUri extra from the intent that opened the login screen is passed on unchanged
        // to the passcode screen.
        Intent next = shadowOf(linked).getNextStartedActivity();
        assertEquals(PasscodeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("/apps/12", next.getStringExtra("returnUri"));
    }

    @Test
    public void onlyDeviceLoginLinksOpenInThePage() throws Exception {
        WebView web = screen.findViewById(R.id.webView);
        WebViewClient client = shadowOf(web).getWebViewClient();
        String outside = "https://elsewhere.example.test/help";
        // A link away from the login host is consumed, so the WebView keeps its page and an
        // ACTION_VIEW intent is started for the link.
        assertTrue(client.shouldOverrideUrlLoading(web, outside));
        assertEquals(pageUrl, shadowOf(web).getLastLoadedUrl());
        Intent opened = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(outside, opened.getDataString());

        String same = "https://acme.localhost:" + StandIn.port() + "/users/password";
        // A link on the login host is also consumed, but it is loaded into the WebView itself.
        assertTrue(client.shouldOverrideUrlLoading(web, same));
        assertEquals(same, shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void wrongPasswordStoresNothingAndUpReturnsToSubdomain() throws Exception {
        assertNull(StandIn.deviceLogin(pageUrl, "alice", "wrong"));
        // Wrong credentials return a page without the token element, so deviceLogin gives null;
        // the bridge then receives empty strings, both stored values still read "0", and the
        // screen stays open.
        page.getJWT("");
        page.login("");
        assertEquals("0", new DbHelper(screen).getToken());
        assertEquals("0", new DbHelper(screen).getJWT());
        assertFalse(screen.isFinishing());

        // The Up button leads back to the subdomain screen.
        shadowOf(screen).clickMenuItem(android.R.id.home);
        Intent up = shadowOf(screen).getNextStartedActivity();
        assertEquals(SubDomainActivity.class.getName(), up.getComponent().getClassName());
    }
}
