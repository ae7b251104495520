/*
 * Shows one app inside a WebView, signs the user in by the app's login method, and closes its own
 * tab. onCreate reads the URL and APP_ID arguments, looks up the App in MainActivity's PageManager
 * and reads the stored session token. onViewCreated then calls authApp, which either fetches
 * basic-auth credentials, fetches a login script (JCode), or loads a server login URL built from
 * the token. For script logins, onPageFinished injects JavaScript that reports form attribute
 * values back through JavaScriptInterface.getFormName, and a match runs perform_login once the
 * page's host matches the app's. A footer bar follows the page scroll through a three-state
 * quick-return machine.
 */
package com.talvalor.app.ui.browser;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.util.JsonReader;
import android.util.Log;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewManager;
import android.webkit.CookieManager;
import android.webkit.HttpAuthHandler;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.talvalor.app.R;
import com.talvalor.app.ui.main.MainActivity;
import com.talvalor.app.ui.misc.LoadingView;
import com.talvalor.olnetworking_lib.apps.olapp.App;
import com.talvalor.olnetworking_lib.authentication.BasicAuthDict;
import com.talvalor.olnetworking_lib.branding.Branding;
import com.talvalor.olnetworking_lib.configuration.OLServiceSettings;
import com.talvalor.olnetworking_lib.datastorage.DbHelper;
import com.talvalor.olnetworking_lib.http.api.LauncherApi;
import com.talvalor.olnetworking_lib.http.api.LauncherResult;

import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;
import java.util.regex.Pattern;

import okhttp3.HttpUrl;

import timber.log.Timber;

@SuppressLint("SetJavaScriptEnabled")
public class BrowserView
  extends Fragment
{
  /**
   * Request code that onActivityResult checks before handing a chosen file to mUploadMessage.
   */
  private static final int FILECHOOSER_RESULTCODE = 1;

  /**
   * Method codes compared with app.getMethod() in authApp and onPageFinished.
   */
  public static final int METHOD_SCRIPT_LOGIN = 1;

  // no scripts to run
  private static final int METHOD_POST_LOGIN   = 2;

  private static final int METHOD_SAML_LOGIN   = 3;

  private static final int METHOD_BASIC_AUTH   = 4;

  /**
   * States of the footer bar used by the scroll callback: fully shown, scrolled away, or coming
   * back while the user scrolls up.
   */
  private static final int STATE_ONSCREEN = 0;
  private static final int STATE_OFFSCREEN = 1;
  private static final int STATE_RETURNING = 2;

  private App app;
  private DbHelper dbHelper;
  private String access_token;

  private View view;
  private ImageButton btn_back;
  private ImageButton btn_forward;
  private ImageButton btn_refresh;
  private ImageButton btn_close;

  private LoadingView preloader;

  /**
   * mQuickReturnHeight is the footer height, read after each layout pass. mMinRawY is the scroll
   * offset the returning footer is measured from.
   */
  private RelativeLayout mQuickReturnView;
  private int mQuickReturnHeight;
  private int mState;
  private int mMinRawY;
  private int mScrollY;

  private LauncherApi launcherApi;
  private String url;
  private String app_id;

  /**
   * Raised in onPageStarted and lowered in onPageFinished, so it counts page loads that have
   * started but not yet finished.
   */
  private int activeLoads = 0;
  /**
   * Stays true until the login script has been injected. onPageFinished, getFormName and its
   * posted Runnable all check it before injecting.
   */
  private boolean firstWebViewLoad = true;
  private CustomWebView webview;

  /**
   * Login script text returned by getJCode. It stays null until that request succeeds, and nothing
   * is injected while it is null.
   */
  private String JCode = null;

  public BrowserView() {
    mState = STATE_ONSCREEN;
    mMinRawY = 0;
  }

  // ********************************************************************************
  // file upload callback
  private ValueCallback<Uri> mUploadMessage;

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent intent)
  {
    // Results for other requests, or results that arrive with no pending upload, are ignored.
    if(requestCode != FILECHOOSER_RESULTCODE || mUploadMessage == null)
      return;

    Uri result = null;

    if(intent != null && resultCode == Activity.RESULT_OK)
      result = intent.getData();

    // The callback always gets an answer, null when the picker was cancelled or returned no data.
    // It is then cleared so it cannot be answered twice.
    mUploadMessage.onReceiveValue(result);
    mUploadMessage = null;
  }

  // *************************************************************************************************************
  // handle links
  private class MyWebViewClient extends WebViewClient {
    private Activity activity;

    MyWebViewClient(Activity activity) {
      this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
      // http and https links stay in this WebView. Returning true stops the WebView from loading
      // the link a second time itself.
      if(url.startsWith("http:") || url.startsWith("https:")) {
        view.loadUrl(url);
        webview.clearHistory();
        return true;
      }

      // Any other scheme is passed to an app that can open it, and a toast is shown if none can.
      // Either way true is returned, so the WebView never tries to load it itself.
      Intent urlIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
      boolean canHandle = view.getContext().getPackageManager().queryIntentActivities(urlIntent, 0).size() > 0;
      if(canHandle){
        try {
          startActivity(urlIntent);
        }catch(ActivityNotFoundException ex){
          Toast.makeText(activity.getApplicationContext(), "Error open url:" + url, Toast.LENGTH_LONG).show();
        }
      }else{
        Toast.makeText(activity.getApplicationContext(), "Error open url:" + url, Toast.LENGTH_LONG).show();
      }
      return true;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
      super.onPageStarted(view, url, favicon);
      activeLoads++;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
      super.onPageFinished(view, url);
      activeLoads--;

      Timber.d("------------------- LOAD FINISHED: " + activeLoads);

      // Only the first finished load finds the preloader attached; later calls skip the removal.
      if(preloader.getParent() != null) {
        ((ViewManager) preloader.getParent()).removeView(preloader);
      }
      if(activeLoads <-10){
        return;
      }

      boolean callPerformLogin = false;
      try {
        // The form check runs only for script-login apps whose login has not yet been injected.
        if ((app.getMethod() == METHOD_SCRIPT_LOGIN) && firstWebViewLoad) {
          callPerformLogin = true;
          Timber.d("------------------- LOAD FINISHED firstWebViewLoad: " + firstWebViewLoad);

          String surl = webview.getUrl();
          if(surl == null || surl.isEmpty()){
            Timber.d("NO URL!");
            return;
          }else{
            Timber.d("surl: " + surl);
            // With no form id value the form check is skipped, but callPerformLogin stays true, so
            // the direct login below can still run.
            if(app.getFormIdValue().length() == 0) {
              Timber.d("NO APP FORM ID!");
            }else{
              Timber.d("CHECK FORMID!");
              // The script reads the attribute named by getFormIdName on every form and joins the
              // values it finds with '&'. For example, two forms whose values are login and search
              // give "login&search", which is passed to getFormName.
              String js = "" +
                "function f(){"+
                  "var forms = document.getElementsByTagName('form');" +
                  "var value; " +
                  "for (var i = 0; i < forms.length; i++) { "+
                    "if (forms[i].getAttribute('%@') != undefined) {" +
                      "if (value == undefined){ " +
                        "value = forms[i].getAttribute('%@'); " +
                      "} else {" +
                        "value = value+'&'+forms[i].getAttribute('%@');" +
                      "}" +
                    "}" +
                  "}"+
                  "JavaScriptInterface.getFormName(value);" +
                "} f();\n";

              js = js.replaceAll("%@", app.getFormIdName());
              loadJavascript(js);
            }
          }
        }
      }
      catch (Exception e) {
        Timber.e(e, "Error while attempting METHOD_SCRIPT_LOGIN process");
        callPerformLogin = false;
      }

      // Runs the login in the same pass when the script has already arrived and the current page
      // is on the app's host.
      if(callPerformLogin && (JCode != null) && firstWebViewLoad && isAppPage(webview.getUrl())) {
        Timber.d("RUN LOGIN!");
        loadJavascript(JCode + " perform_login(document);");
        firstWebViewLoad = false;
      }
    }

    @Override
    public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
      // the credentials go only to the host of their own URL; any other host gets the default answer
      if(app.getBasicAuthDict() != null && host.equalsIgnoreCase(Uri.parse(app.getBasicAuthDict().getUrl()).getHost())){
        handler.proceed(app.getBasicAuthDict().getUserName(), app.getBasicAuthDict().getPassword());
      } else {
        super.onReceivedHttpAuthRequest(view, handler, host, realm);
      }
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
      // A dialog lets the user continue or cancel. The handler is answered only when an activity
      // was supplied.
      if (activity != null) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(R.string.notification_error_ssl_cert_invalid);
        builder.setPositiveButton("continue", (dialogInterface, which) -> {
            // continue
            handler.proceed();
        });
        builder.setNegativeButton("cancel", (dialogInterface, which) -> {
            // cancel
            handler.cancel();
        });
        AlertDialog dialog = builder.create();
        dialog.show();
      }
    }
  }

  /**
   * Exposed to page scripts under the name "JavaScriptInterface". Its methods are called off the
   * UI thread.
   */
  public class JavaScriptInterface
  {
    Context mContext;

    /** Instantiate the interface and set the context */
    JavaScriptInterface(Context c)
    {
      mContext = c;
    }

    /** Receives the form ids found on the web page and runs the login script on a match */
    @JavascriptInterface
    public void getFormName(String name)
    {
      if((JCode != null) && firstWebViewLoad && (name != null)) {
        // The app's form id value is used as a regular expression that must match a whole value.
        // For example, "login.*" matches "loginForm" but not "myLogin".
        Pattern form = Pattern.compile(app.getFormIdValue());

        Log.d("Jinterface", " login!!!!!");
        String idParts[] = name.split("&");
        for (String k : idParts) {
          if (form.matcher(k).matches()) {
            // The WebView may only be used on the UI thread, so the login is posted there. The
            // page host is checked again when the Runnable runs.
            webview.post(new Runnable() {
              @Override
              public void run() {
                if (isAppPage(webview.getUrl())) {
                  loadJavascript(JCode + " perform_login(document);");
                  firstWebViewLoad = false;
                }
              }
            });

            // One match is enough; the login is queued only once per call.
            break;
          }
        }
      }
    }
  }
  // *************************************************************************************************************
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The fragment is retained across configuration changes, which is why onCreateView may find an
    // old view still attached.
    setRetainInstance(true);
    // Both keys are set by BrowserPagerFragment.openPage before the fragment is added.
    if(getArguments().containsKey("URL"))
      url = getArguments().getString("URL");

    if(getArguments().containsKey("APP_ID"))
      app_id = getArguments().getString("APP_ID");

    if(getActivity() instanceof MainActivity) {
      MainActivity mainActivity = (MainActivity) getActivity();
      // The App is found by id in the shared PageManager. It stays null if the host is not a
      // MainActivity.
      app = mainActivity.pages.getApp(app_id);
    }

    // The token is read once here and reused by buildUrl and buildParams.
    dbHelper = new DbHelper(getActivity());
    access_token = dbHelper.getToken();
  }

  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // A view kept from an earlier creation is detached from its old parent before a new one is
    // inflated.
    if (view != null) {
      ViewGroup parent = (ViewGroup) view.getParent();
      if (parent != null)
        parent.removeView(view);
    }

    try {
      view = inflater.inflate(R.layout.browser, container, false);

      //preloader
      preloader = view.findViewById(R.id.preloader);

      mQuickReturnView = view.findViewById(R.id.footer);
      // The footer bar takes the current brand's custom color.
      mQuickReturnView.setBackgroundColor(Branding.getCurrentBranding(getActivity()).getCustomColor());

      // Prepare Web View
      webview = view.findViewById(R.id.webView1);

      btn_refresh = view.findViewById(R.id.browser_refresh);
      btn_back = view.findViewById(R.id.browser_left);
      btn_forward = view.findViewById(R.id.browser_right);
      btn_close = view.findViewById(R.id.browser_close);

      // Enable Javascript
      WebSettings webSettings = webview.getSettings();
      webSettings.setJavaScriptEnabled(true);
      webSettings.setDomStorageEnabled(true);
      webSettings.setAppCacheEnabled(true);
      webSettings.setSupportZoom(true);
      webSettings.setLoadWithOverviewMode(true);
      webSettings.setUseWideViewPort(true);
      webSettings.setDisplayZoomControls(false);
      webSettings.setBuiltInZoomControls(true);

      // Force links and redirects to open in the WebView instead of in a browser
      webview.addJavascriptInterface(new JavaScriptInterface(getActivity()), "JavaScriptInterface");
      webview.setWebChromeClient(new WebChromeClient());
      // MyWebViewClient handles links, page-finished login steps, HTTP auth and SSL errors for
      // this page.
      webview.setWebViewClient(new MyWebViewClient(getActivity()));

      webview.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

      // **********************************************************
      // handle scrolling to show/hide the toolbar
      webview.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
          // The footer height is measured only after layout. computeScrollY sets the flag that
          // lets the scroll callback read offsets.
          mQuickReturnHeight = mQuickReturnView.getHeight();
          webview.computeScrollY();
      });

      // Example with a 100-pixel footer: scrolling to 150 goes OFFSCREEN with mMinRawY 150.
      // Scrolling on to 300 raises mMinRawY to 300, and scrolling back to 280 switches to
      // RETURNING. At 250, translationY is (250 - 300) + 100 = 50.
      webview.setOnScrollChangedCallback((scrollX, scrollY) -> {
          mScrollY = 0;
          int translationY = 0;

          if (webview.scrollYIsComputed()) {
              mScrollY = webview.getComputedScrollY();
          }

          int rawY = mScrollY;

          switch (mState) {
              case STATE_OFFSCREEN:
                  if (rawY >= mMinRawY) {
                      mMinRawY = rawY;
                  } else {
                      mState = STATE_RETURNING;
                  }
                  break;

              case STATE_ONSCREEN:
                  if (rawY > mQuickReturnHeight) {
                      mState = STATE_OFFSCREEN;
                      mMinRawY = rawY;
                  }
                  break;

              case STATE_RETURNING:
                  translationY = (rawY - mMinRawY) + mQuickReturnHeight;

                  // Clamping at 0 moves mMinRawY so that further upward scrolling is measured from
                  // this point.
                  if (translationY < 0) {
                      translationY = 0;
                      mMinRawY = rawY + mQuickReturnHeight;
                  }

                  // At the top of the page the footer is fully shown again.
                  if (rawY == 0) {
                      mState = STATE_ONSCREEN;
                      translationY = 0;
                  }

                  // Scrolling down by more than the footer height sends it offscreen again.
                  if (translationY > mQuickReturnHeight) {
                      mState = STATE_OFFSCREEN;
                      mMinRawY = rawY;
                  }
                  break;
          }
      });
      // **********************************************************

      // enable cookies from any site
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        // Third-party cookies can be set per WebView only from API 21 on.
        CookieManager.getInstance().setAcceptThirdPartyCookies(webview,true);
      }
      CookieManager.getInstance().setAcceptCookie(true);

      // download files through the system download manager
      webview.setDownloadListener((url, userAgent, contentDisposition, mimeType, contentLength) -> {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));

        // The WebView's cookies for the URL are copied to the request so a download behind a login
        // uses the same session. The file name is guessed from the URL, Content-Disposition and
        // MIME type.
        String cookies = CookieManager.getInstance().getCookie(url);
        request.addRequestHeader("cookie", cookies);
        request.allowScanningByMediaScanner();
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, URLUtil.guessFileName(url, contentDisposition, mimeType));

        DownloadManager dm = (DownloadManager) getActivity().getSystemService(Context.DOWNLOAD_SERVICE);
        dm.enqueue(request);
        Toast.makeText(getActivity(), "Downloading File", Toast.LENGTH_SHORT).show();
      });

      btn_refresh.setOnClickListener(v -> webview.reload());

      btn_back.setOnClickListener(view -> {
          if (webview.canGoBack()) {
            webview.goBack();
          }
      });
      btn_forward.setOnClickListener(view -> {
          if (webview.canGoForward()) {
            webview.goForward();
          }
      });
      // The pager fragment is found by its tag and removes this page by its "page_" + id tag.
      btn_close.setOnClickListener(view -> ((BrowserPagerFragment)getFragmentManager().findFragmentByTag("browser_pager")).closePage(app_id));

    } catch (InflateException e) {
      Timber.e(e);
    }

    launcherApi = LauncherApi.getInstance(getActivity());
    return view;
  }

  @Override
  public void onViewCreated(@NonNull View view, Bundle savedInstanceState)
  {
    super.onViewCreated(view, savedInstanceState);
    // Loading happens only on a fresh creation, not when state is being restored.
    if(savedInstanceState == null)
      goToLink();
  }

  @Override
  public void onSaveInstanceState(@NonNull Bundle outState) {
    super.onSaveInstanceState(outState);
  }

  public void goToLink(){
    authApp();
  }

  private void authApp(){
    // Codes other than the four methods are only logged, and nothing is loaded.
    switch(app.getMethod())
    {
      // Credentials are fetched asynchronously; the page loads only after they arrive.
      case METHOD_BASIC_AUTH: // do HTTP Auth dance
        basicAuthCredential(buildParams());
        Timber.d("METHOD_BASIC_AUTH");
        break;

      // The app URL loads only after the script arrives; the login itself is injected later by
      // onPageFinished or getFormName.
      case METHOD_SCRIPT_LOGIN: // run script
        // do JS autofill dance
        getJCode(buildParams());
        Timber.d("METHOD_SCRIPT_LOGIN");
        break;

      case METHOD_POST_LOGIN: // no script needed
        Timber.d("METHOD_POST_LOGIN: URL: " + buildUrl());
        // The server login URL carries the app id and session token; POST and SAML logins use the
        // same URL.
        webview.loadUrl(buildUrl());
        break;

      case METHOD_SAML_LOGIN:
        Timber.d("METHOD_SAML_LOGIN: URL: " + buildUrl());
        webview.loadUrl(buildUrl());
        break;

      default:
        Timber.d("METHOD OTHER !!!!!!!");
        break;
    }
  }

  private String buildUrl(){
    // The id, version and token are appended as query parameters and URL-encoded by HttpUrl.
    HttpUrl url = HttpUrl.parse(OLServiceSettings.getDomain(getContext()) + "/mobile/v1/login?").newBuilder()
      .addQueryParameter("id", app.id)
      .addQueryParameter("version", "2.0.0")
      .addQueryParameter("session_token", access_token)
      .build();
    return url.toString();
  }

  private void basicAuthCredential(HashMap<String, String> params){
    launcherApi
      .basicAuthCredential(params)
      .executeAsync(new LauncherResult<BasicAuthDict>(webview.getContext()){
        @Override
        public void success(BasicAuthDict basicAuthDict) {
          try{
            app.setBasicAuthDict(basicAuthDict);

            Uri uri = Uri.parse(basicAuthDict.getUrl());
            String host = uri.getHost();

            // Stores the credentials for the dictionary's host under the realm "Protected Area".
            // onReceivedHttpAuthRequest also answers prompts from that host.
            webview.setHttpAuthUsernamePassword(
              host,
              "Protected Area",
              app.getBasicAuthDict().getUserName(),
              app.getBasicAuthDict().getPassword());

            // This loads the URL from the fetched credentials, not the app URL.
            webview.loadUrl(app.getBasicAuthDict().getUrl());

          }catch (Exception e){
            Timber.d(e.getMessage());
            e.printStackTrace();
          }

        }
        @Override
        public void error(Exception exception) {
          Timber.d(exception.getMessage());
          exception.printStackTrace();
        }
      });
  }

  private HashMap<String, String> buildParams(){
    HashMap<String, String> params = new HashMap<String, String>();
    params.put("id", app.id);
    params.put("version", "2.0.0");
    params.put("session_token", access_token);
    // The fragment tag, "page_" plus the app id, is sent along with the request.
    params.put("tag", getTag());
    return params;
  }

  // get jcode from server
  public void getJCode(HashMap<String, String> params){

    launcherApi
      .getJCode(params)
      .executeAsync(new LauncherResult<String>(webview.getContext()){
        @Override
        public void success(String jcode) {
          try{
            JCode = jcode;
            Timber.d(JCode);
            webview.loadUrl(app.getUrl());
          }catch(Exception e){
            Timber.d(e.getMessage());
            e.printStackTrace();
          }
        }
        @Override
        public void error(Exception exception){
          Timber.d(exception.getMessage());
          exception.printStackTrace();
        }
      });
  }


  private boolean isAppPage(String pageUrl){
    if (pageUrl == null || app == null || app.getUrl() == null) {
      return false;
    }
    Uri appUri = Uri.parse(app.getUrl());
    Uri pageUri = Uri.parse(pageUrl);
    String appHost = appUri.getHost();
    if (appHost == null || !appHost.equalsIgnoreCase(pageUri.getHost())) {
      return false;
    }
    return !"https".equalsIgnoreCase(appUri.getScheme()) || "https".equalsIgnoreCase(pageUri.getScheme());
  }

  /**
   * evaluateJavascript is used from API 19 on; older versions run the script through a javascript:
   * URL.
   */
  private void loadJavascript(String script){
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      webview.evaluateJavascript(script, value -> {
        JsonReader reader = new JsonReader(new StringReader(value));

        // Must set lenient to parse single values
        try {
          reader.setLenient(true);
          reader.close();
        } catch (IOException e) {
          Timber.e(e, "Error in setting JsonReader to lenient");
        }
      });
    } else {
      webview.loadUrl("javascript:" + script);
    }
  }
}
