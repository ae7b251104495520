/*
 * Shows the web login page in a WebView and hands the tokens it exposes back to the app. onCreate
 * wipes cookies, cache and form data, then loadWebLogin fetches the device-login base URL
 * asynchronously and loads the login URL built from it. After each page finishes, injected
 * JavaScript reads the data-jwt and data-token attributes of the element with id "token" and
 * passes them to JavaScriptInterface, which stores them through DbHelper. A non-empty token closes
 * this screen and opens PasscodeActivity. The callback sets dslUrl, and the WebViewClient reads
 * it.
 */
package com.talvalor.app.ui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.talvalor.app.R;
import com.talvalor.app.ui.misc.LoadingView;
import com.talvalor.olnetworking_lib.configuration.OLServiceSettings;
import com.talvalor.olnetworking_lib.datastorage.DbHelper;
import com.talvalor.olnetworking_lib.http.api.LauncherApi;
import com.talvalor.olnetworking_lib.http.api.LauncherResult;

import timber.log.Timber;

public class LoginActivity extends AppCompatActivity
{
    /**
     * Request code checked in onActivityResult; a RESULT_OK reply reloads the login page with the
     * preloader running.
     */
    public static final int CODE_UPDATE_PAGE = 19;

    private DbHelper dbHelper;
    private WebView web_login;
    /**
     * Base URL of the device-login site, null until loadWebLogin's success callback runs; the link
     * filter and the first-load reload both read it.
     */
    String dslUrl;
    /**
     * Lets onPageFinished reload the login URL only once, after the first page completes.
     */
    private boolean firstLoad = true;
    private LoadingView preloader;
    /**
     * Falls back to an empty string so the value passed on to PasscodeActivity is never null.
     */
    private String returnUri = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        dbHelper = new DbHelper(this);
        returnUri = getIntent().getStringExtra("returnUri");
        if(returnUri == null){
            returnUri = "";
        }

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(getResources().getColor(R.color.style_color));
        setSupportActionBar(toolbar);

        // Non-null because setSupportActionBar just ran; the up arrow enabled here is handled in
        // onOptionsItemSelected.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayUseLogoEnabled(false);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        CookieSyncManager.createInstance(this);
        // Removing all cookies makes each visit start a new login session.
        CookieManager.getInstance().removeAllCookie();

        preloader = findViewById(R.id.preloader);

        web_login = findViewById(R.id.webView);

        // Form data, history and caches, disk included, are cleared so nothing from an earlier
        // login is reused.
        web_login.clearFormData();
        web_login.clearHistory();
        web_login.clearMatches();
        web_login.clearCache(true);

        WebSettings webSettings = web_login.getSettings();
        // JavaScript must be on for the injected javascript: URLs and the interface calls to run.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAppCacheEnabled(false);
        webSettings.setSaveFormData(false);
        webSettings.setSavePassword(false);

        ((TextView)findViewById(R.id.environmentHint)).setText(OLServiceSettings.getServerLabel(OLServiceSettings.getDomain(this)));

        // The scripts injected in onPageFinished call the methods below under this name.
        web_login.addJavascriptInterface(new JavaScriptInterface(this), "JavaScriptInterface");

        web_login.setWebViewClient(new MyWebViewClient());

        loadWebLogin();
    }

    private void loadWebLogin()
    {
        // Nothing loads until success runs; on error the failure is only logged and the WebView
        // stays empty.
        LauncherApi.getInstance(web_login.getContext()).getDSLBaseURL()
                .executeAsync(new LauncherResult<String>(web_login.getContext()) {
                    @Override
                    public void success(String dslBaseUrl) {
                        LoginActivity.this.dslUrl = dslBaseUrl;
                        String logInUrl = OLServiceSettings.getLogInUrl(LoginActivity.this, LoginActivity.this.dslUrl);
                        web_login.loadUrl(logInUrl);
                    }

                    @Override
                    public void error(Exception ex) {
                        Timber.d(ex);
                        ex.printStackTrace();
                    }
                });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case android.R.id.home:
                // Starting SubDomainActivity in a new, cleared task means Back does not return to
                // this screen.
                Intent home = new Intent(this, SubDomainActivity.class);
                home.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                home.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(home);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    @Override
    public void onActivityResult(int request, int result, Intent data)
    {
        // Other request codes, or results other than RESULT_OK, are ignored.
        if(request == CODE_UPDATE_PAGE && result == RESULT_OK)
        {
            preloader.setVisibility(View.VISIBLE);
            preloader.start();
            loadWebLogin();
        }
    }

    // Simple JavaScriptInterface
    public class JavaScriptInterface {
        Context mContext;

        JavaScriptInterface(Context c) {
            mContext = c;
        }

        @JavascriptInterface
        public void login(String pinToken) {
            Timber.d("TOKEN received");

            // A null or empty token means the page has no token yet, so the login screen stays
            // open.
            if(pinToken != null && !pinToken.equals(""))
            {
                // finish only schedules closing, so the token is still stored and the next screen
                // started from this instance.
                finish();

                dbHelper.setToken(pinToken);

                // PasscodeActivity receives the token under "TOKEN" and the return target under
                // "returnUri".
                Intent intent = new Intent(mContext, PasscodeActivity.class);
                intent.putExtra("TOKEN", pinToken);
                intent.putExtra("returnUri", returnUri);
                startActivity(intent);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        }

        @JavascriptInterface
        public void getJWT(String tokenJWT) {
            // setJWT is only called for a non-empty value.
            if(tokenJWT != null && !tokenJWT.equals(""))
            {
                dbHelper.setJWT(tokenJWT);
            }
        }
    }

    // Implement onPageStarted onPageFinished events
    private class MyWebViewClient extends WebViewClient
    {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Only the device-login site opens here, where pages reach the JavaScript interface;
            // other links open outside the app
            Uri link = Uri.parse(url);
            // Hosts compare case-insensitively, so a link whose host differs only in letter case
            // still loads here. A link with no host, such as mailto:, goes to the ACTION_VIEW
            // branch.
            if (link.getHost() != null && link.getHost().equalsIgnoreCase(Uri.parse(dslUrl).getHost())) {
                view.loadUrl(url);
            } else {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, link));
                } catch (ActivityNotFoundException e) {
                    // If no app can handle the link, it is logged and dropped.
                    Timber.d(e);
                }
            }
            // Returning true in both branches keeps the WebView from loading the URL on its own.
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url)
        {
            super.onPageFinished(view, url);

            if (firstLoad)
            {
                // Passing false clears only the in-memory cache before the single reload of the
                // login URL.
                web_login.clearCache(false);

                web_login.loadUrl(OLServiceSettings.getLogInUrl(LoginActivity.this, dslUrl));

                firstLoad = false;
            }

            // The preloader is hidden after every finished page, including reloads started from
            // onActivityResult.
            preloader.setVisibility(View.INVISIBLE);
            preloader.stop();

            // The JWT script is issued before the login script, because login may close this
            // screen.
            web_login.loadUrl("javascript:JavaScriptInterface.getJWT(document.getElementById('token').getAttribute('data-jwt'));");
            web_login.loadUrl("javascript:JavaScriptInterface.login(document.getElementById('token').getAttribute('data-token'));");
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }
    };
}
