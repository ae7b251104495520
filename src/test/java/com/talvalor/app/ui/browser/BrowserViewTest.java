/*
 * Exercises the in-app browser opened from a home grid tile. Each tapped app gets a fragment
 * tagged page_ plus its id inside a browser_pager fragment, which is shown while the home fragment
 * is hidden. The WebView in that page is driven through its Robolectric shadow. The tests cover
 * four login paths: a server login URL carrying the session token, a scripted form fill injected
 * when a page finishes, answers to HTTP basic-auth challenges, and a confirmation dialog on
 * certificate errors. The opened helper waits until the page fragment has a view and returns its
 * web view, and assertServerLogin checks the loaded URL part by part.
 */
package com.talvalor.app.ui.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.net.Uri;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.talvalor.app.R;
import com.talvalor.app.StandIn;
import com.talvalor.app.ui.main.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BrowserViewTest {
    /**
     * Token returned by StandIn.signIn in setUp; assertServerLogin expects it as the session_token
     * query parameter.
     */
    private String token;

    @Before
    public void setUp() throws Exception {
        StandIn.reset();
        token = StandIn.signIn();
    }

    @Test
    public void tileOpensServerLoginPageAndCloseReturnsToGrid() throws Exception {
        MainActivity activity = StandIn.mainScreen();
        FragmentManager fragments = activity.getSupportFragmentManager();

        StandIn.tapApp(activity, "alpha Wiki");
        // The tile named alpha Wiki opens the page tagged page_12, so the id passed here must
        // match the tapped app.
        assertServerLogin(opened(activity, "12"), "12");
        assertTrue(fragments.findFragmentByTag("home").isHidden());
        assertFalse(fragments.findFragmentByTag("browser_pager").isHidden());
        assertEquals("alpha Wiki", activity.getSupportActionBar().getTitle());
        // The analytics event is checked only through the log tag: a button_press entry must have
        // been written by the tile tap.
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").stream().anyMatch(log -> log.msg.startsWith("button_press ")));

        fragments.findFragmentByTag("page_12").getView().findViewById(R.id.browser_close).performClick();
        // Closing removes the page fragment asynchronously, so the test waits for its tag to
        // vanish before checking that home is back.
        StandIn.idleUntil(() -> fragments.findFragmentByTag("page_12") == null);
        assertFalse(fragments.findFragmentByTag("home").isHidden());
        assertTrue(fragments.findFragmentByTag("browser_pager").isHidden());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.actionBarLogo).getVisibility());

        // Opening a second app after closing the first checks that the pager can host a new page
        // once the previous one is gone.
        StandIn.tapApp(activity, "Beta HR");
        assertServerLogin(opened(activity, "13"), "13");
    }

    @Test
    public void scriptLoginLoadsAppAndRunsScriptOnlyOnItsPage() throws Exception {
        MainActivity activity = StandIn.mainScreen();
        StandIn.tapApp(activity, "Zeta Mail");
        WebView web = opened(activity, "11");
        // The login URL is loaded after an asynchronous step, so the test waits until any URL has
        // been loaded before comparing.
        StandIn.idleUntil(() -> shadowOf(web).getLastLoadedUrl() != null);
        assertEquals("https://mail.example.test/login", shadowOf(web).getLastLoadedUrl());

        WebViewClient client = shadowOf(web).getWebViewClient();
        // Loading another host and reporting it finished checks that the login script is injected
        // only for the app's own login page.
        web.loadUrl("https://elsewhere.example.test/login");
        client.onPageFinished(web, "https://elsewhere.example.test/login");
        assertFalse(shadowOf(web).getLastEvaluatedJavascript().contains("perform_login"));
        // no form on the page carries the attribute
        BrowserView.JavaScriptInterface page = (BrowserView.JavaScriptInterface) shadowOf(web).getJavascriptInterface("JavaScriptInterface");
        // Called directly, as page script would call it, with no form name.
        page.getFormName(null);

        web.loadUrl("https://mail.example.test/login");
        client.onPageFinished(web, "https://mail.example.test/login");
        // The evaluated script must define perform_login, embed the app's user name and end with
        // the call perform_login(document).
        String script = shadowOf(web).getLastEvaluatedJavascript();
        assertTrue(script, script.contains("function perform_login(document)") && script.contains("alice.mail")
                && script.endsWith(" perform_login(document);"));

        // signed in once: neither the form check nor a later page runs the script again
        web.evaluateJavascript("after login", null);
        page.getFormName("login-form");
        client.onPageFinished(web, "https://mail.example.test/login");
        shadowOf(Looper.getMainLooper()).idle();
        // The marker still being last proves that neither the form check nor the repeated page
        // finish injected the login script again.
        assertEquals("after login", shadowOf(web).getLastEvaluatedJavascript());
    }

    @Test
    public void basicAuthAppLoadsItsUrlAndAnswersTheLoginChallenge() throws Exception {
        MainActivity activity = StandIn.mainScreen();
        StandIn.tapApp(activity, "Files");
        WebView web = opened(activity, "14");
        StandIn.idleUntil(() -> shadowOf(web).getLastLoadedUrl() != null);
        assertEquals("https://files.example.test/", shadowOf(web).getLastLoadedUrl());

        // Records every handler call in order, so one list shows both the credentials given and
        // the refusal.
        List<String> answers = new ArrayList<>();
        HttpAuthHandler handler = new HttpAuthHandler() {
            @Override
            public void proceed(String user, String password) {
                answers.add(user + " " + password);
            }

            @Override
            public void cancel() {
                answers.add("cancel");
            }
        };
        // The first challenge comes from the app's own host and is answered with its stored user
        // and password; the second, from another host, is cancelled.
        shadowOf(web).getWebViewClient().onReceivedHttpAuthRequest(web, handler, "files.example.test", "Protected Area");
        shadowOf(web).getWebViewClient().onReceivedHttpAuthRequest(web, handler, "elsewhere.example.test", "Protected Area");
        assertEquals(List.of("alice.files f1les-pass", "cancel"), answers);
    }

    @Test
    public void sslErrorAsksBeforeProceeding() throws Exception {
        MainActivity activity = StandIn.mainScreen();
        StandIn.tapApp(activity, "alpha Wiki");
        WebView web = opened(activity, "12");
        List<String> answers = new ArrayList<>();
        // The handler records proceed or cancel; the empty list checked below shows neither is
        // called before the user answers the dialog.
        shadowOf(web).getWebViewClient().onReceivedSslError(web, new SslErrorHandler() {
            @Override
            public void proceed() {
                answers.add("proceed");
            }

            @Override
            public void cancel() {
                answers.add("cancel");
            }
        }, new SslError(SslError.SSL_UNTRUSTED, (SslCertificate) null, "https://wiki.example.test/"));

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.notification_error_ssl_cert_invalid), shadowOf(dialog).getMessage().toString());
        assertTrue(answers.isEmpty());
        // Pressing the negative button and then idling the looper delivers the cancel to the
        // handler.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("cancel"), answers);
    }

    /**
     * Waits for both the fragment and its view, because the fragment exists before its view is
     * created; the WebView is then found by its layout id.
     */
    private static WebView opened(MainActivity activity, String id) throws InterruptedException {
        FragmentManager fragments = activity.getSupportFragmentManager();
        StandIn.idleUntil(() -> fragments.findFragmentByTag("page_" + id) != null
                && fragments.findFragmentByTag("page_" + id).getView() != null);
        return fragments.findFragmentByTag("page_" + id).getView().findViewById(R.id.webView1);
    }

    private void assertServerLogin(WebView web, String id) throws Exception {
        Uri url = Uri.parse(shadowOf(web).getLastLoadedUrl());
        // Clearing the query leaves scheme, host, port and path, so the base address is compared
        // whole and each query parameter separately; the port comes from StandIn.port().
        assertEquals("https://acme.localhost:" + StandIn.port() + "/mobile/v1/login", url.buildUpon().clearQuery().build().toString());
        assertEquals(id, url.getQueryParameter("id"));
        assertEquals("2.0.0", url.getQueryParameter("version"));
        assertEquals(token, url.getQueryParameter("session_token"));
    }
}
