/*
 * Collects the account subdomain, checks it locally and against the server, then hands off to the
 * login or passcode screen. onCreate wires the views through init and restores any subdomain saved
 * under "domain" in the app's private preferences, while a TextWatcher flags disallowed characters
 * as the user types. Continue validates the input and connectivity, swaps the button for a spinner
 * and runs an asynchronous availability check. A positive answer saves the value, picks the next
 * screen by whether DbHelper holds a token, sets the "subdomain" flag and finishes this activity;
 * a negative answer or error brings the button back with an error message.
 */
package com.talvalor.app.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.talvalor.app.R;
import com.talvalor.app.util.FontUtil;
import com.talvalor.olnetworking_lib.activity.SubdomainShadowActivity;
import com.talvalor.olnetworking_lib.configuration.Compatibility;
import com.talvalor.olnetworking_lib.configuration.OLServiceSettings;
import com.talvalor.olnetworking_lib.datastorage.DbHelper;
import com.talvalor.olnetworking_lib.http.api.LauncherApi;
import com.talvalor.olnetworking_lib.http.api.LauncherResult;

import java.util.regex.Pattern;

import timber.log.Timber;

/**
 * A screen where the user enters and validates the account subdomain.
 */
public class SubDomainActivity extends AppCompatActivity {

    /**
     * Private preferences file holding the saved subdomain under "domain" and the boolean
     * "subdomain" flag; the editor is reused by saveSettings and setSubdomainFlag.
     */
    private SharedPreferences settings;
    private SharedPreferences.Editor settingsEditor;

    /**
     * Launch modes passed to startLoginActivity(Context, Class, int); the no-argument
     * startLoginActivity uses EMPTY_TOKEN when no token is stored and RETURN_URI otherwise.
     */
    private final int EMPTY_TOKEN = 0;
    private final int EMPTY_RETURN_URI = 1;
    private final int RETURN_URI = 2;

    private String returnUri = "";

    private DbHelper dbHelper;
    private String adminCommandPayload = "";
    private Typeface gothamFont;
    private EditText etSubdomainValue;
    private ProgressBar pbSpinner;
    private ViewFlipper vfButtonSpinner;
    private TextView tvErrorMsg;
    private Button btnContinue;
    private TextView tvOneLogin;

    /**
     * Timestamp in elapsedRealtime milliseconds of the last logo tap, plus the number of taps
     * counted after the first tap of the current run.
     */
    private long mLastClickTime = 0;
    private byte clickCounter = 0;

    @Override
    protected final void onCreate(Bundle savedInstanceState) {

        dbHelper = new DbHelper(this);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.subdomain_layout);
        // Loaded before init because the init helpers apply gothamFont to their views.
        gothamFont = Typeface.createFromAsset(this.getAssets(), "fonts/Gotham-Book.otf");

        settings = getSharedPreferences("com.talvalor.app", MODE_PRIVATE);
        settingsEditor = settings.edit();

        init();

        // Six taps on the logo within 10 seconds of each other open the shadow subdomain screen
        findViewById(R.id.actionBarLogo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: after a gap longer than 10 seconds, the first tap only records the time
                // and resets the count; taps two to six, each within 10 seconds of the previous
                // one, raise the count to 5, which opens the shadow screen and resets the count to
                // 0. Any gap over 10 seconds makes that tap the first of a new run.
                if (SystemClock.elapsedRealtime() - mLastClickTime > 10000) {
                    mLastClickTime = SystemClock.elapsedRealtime();
                    clickCounter = 0;
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
                ++clickCounter;
                if (clickCounter == 5) {
                    clickCounter = 0;
                    Intent intent = new Intent(SubDomainActivity.this, SubdomainShadowActivity.class);
                    startActivity(intent);
                }
            }
        });
    }

    private void init() {

        // Order matters: tvErrorMsg must exist before initTextViewsSubdomain restores a saved
        // value, because setText there fires the TextWatcher, which touches tvErrorMsg.
        initTextViewsErrorMessages();
        initTextViewsSubdomain();
        initButtonSpinnerSubdomainCheck();
        initHeader();
    }

    private void initTextViewsSubdomain() {

        //Static Label
        TextView subdomainLabel = findViewById(R.id.subdomain_label);
        subdomainLabel.setTypeface(FontUtil.get(this, FontUtil.Style.BOOK));

        etSubdomainValue = findViewById(R.id.et_subdomain_value);
        etSubdomainValue.addTextChangedListener(new TextWatcher() {
            // Runs after onTextChanged, so the colour chosen here replaces the neutral one set
            // below: the error colour with a visible message if any disallowed character is
            // present, the normal colour with the message hidden otherwise.
            public void afterTextChanged(Editable s) {
                if (isSpecialChars(etSubdomainValue.getText().toString())) {
                    tvErrorMsg.setVisibility(View.VISIBLE);
                    tvErrorMsg.setText(R.string.subdomain_error_check);
                    etSubdomainValue.setTextColor(getResources().getColor(R.color.subdomain_error_msg));
                } else {
                    tvErrorMsg.setVisibility(View.GONE);
                    etSubdomainValue.setTextColor(getResources().getColor(R.color.subdomain_msg));
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                etSubdomainValue.setTextColor(getResources().getColor(R.color.subdomain_onelogin_com));
            }
        });

        tvOneLogin = findViewById(R.id.tv_onelogin_com);
        tvOneLogin.setText(OLServiceSettings.getOlUrl(SubDomainActivity.this));
        etSubdomainValue.setTypeface(gothamFont);
        // Prefills the field only when a non-empty subdomain was saved by an earlier successful
        // check.
        if (settings.getString("domain", "") != null && !settings.getString("domain", "").isEmpty()) {
            etSubdomainValue.setText(settings.getString("domain", ""));
        }

        tvOneLogin.setTypeface(gothamFont);
    }

    private void initTextViewsErrorMessages() {
        tvErrorMsg = findViewById(R.id.tv_error_msg);
        tvErrorMsg.setVisibility(View.GONE);
        tvErrorMsg.setText(R.string.subdomain_error_check);
        tvErrorMsg.setTypeface(gothamFont);
    }

    private void initButtonSpinnerSubdomainCheck() {

        btnContinue = findViewById(R.id.btn_continue);
        btnContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onContinuePressed();
            }
        });

        pbSpinner = findViewById(R.id.pb_spinner);
        pbSpinner.setVisibility(View.GONE);
        vfButtonSpinner = findViewById(R.id.viewFlipper);
        vfButtonSpinner.setInAnimation(this, R.anim.fade_in);
        vfButtonSpinner.setOutAnimation(this, R.anim.fade_out);
        btnContinue.setTypeface(gothamFont);
    }

    private void initHeader() {
        Toolbar toolbar = findViewById(R.id.toolbar);

        toolbar.setBackgroundColor(getResources().getColor(R.color.style_color));
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayUseLogoEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(false);

        // Shows a label for the configured server environment in the header.
        final String devenv = OLServiceSettings.getDomain(this);
        final TextView environmentHintTextView = this.findViewById(R.id.environmentHint);
        environmentHintTextView.setText(OLServiceSettings.getServerLabel(devenv));
    }

    public void onContinuePressed() {
        String subdomainValue = etSubdomainValue.getText().toString();
        // The empty check is needed separately because isSpecialChars returns false for an empty
        // string.
        if (subdomainValue == null || subdomainValue.isEmpty() || isSpecialChars(subdomainValue)) {
            showErrorMessage(R.string.subdomain_error_check);
        } else {
            if (!isNetworkConnected()) {
                showErrorMessage(R.string.network_connection_error);
            } else {
                // Flips from the button to the spinner. The rejected-subdomain and failed-check
                // branches below flip back with showPrevious.
                vfButtonSpinner.showNext();
                validateSubdomainUpdateUI(subdomainValue);
            }
        }
    }

    private void showErrorMessage(final int error_message) {
        tvErrorMsg.setVisibility(View.VISIBLE);
        tvErrorMsg.setText(error_message);
    }

    private boolean isNetworkConnected() {
        ConnectivityManager connMgr = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when there is no default network, which counts as not
        // connected.
        return (networkInfo != null && networkInfo.isConnected());
    }

    private void validateSubdomainUpdateUI(String subdomainValue) {
        // The check URL is built from the subdomain, and the response is delivered to the
        // LauncherResult callbacks below rather than returned here.
        String requestUrl = OLServiceSettings.getDomainCheckUrl(SubDomainActivity.this, subdomainValue);

        LauncherApi.getInstance(this).checkSubdomainAvailable(requestUrl)
                .executeAsync(new LauncherResult<Boolean>(this) {
                    @Override
                    public void success(Boolean data) {
                        // On true, the value is saved before the next screen starts, and finish
                        // removes this screen from the back stack so Back does not return to it.
                        if (data) {
                            Timber.d("subdomain value is true");
                            saveSettings();
                            startLoginActivity();
                            finish();
                        } else {
                            // A rejected subdomain restores the button, marks the text in the
                            // error colour and shows the same message as local validation.
                            btnContinue.setText("Continue");
                            vfButtonSpinner.showPrevious();
                            etSubdomainValue.setTextColor(getResources().getColor(R.color.subdomain_error_msg));
                            showErrorMessage(R.string.subdomain_error_check);
                        }
                    }

                    @Override
                    public void error(Exception e) {
                        Timber.d(e.getLocalizedMessage());
                        // A failed request is reported as a connection problem; the entered text
                        // keeps its colour.
                        vfButtonSpinner.showPrevious();
                        showErrorMessage(R.string.network_connection_error);
                    }
                });

    }

    /**
     * True if the string has any character other than ASCII letters, digits or hyphen; for example
     * "acme-co" passes but "acme.co" is flagged because of the dot.
     */
    private boolean isSpecialChars(String str) {
        Pattern pattern = Pattern.compile("[^A-Za-z0-9-]");
        return pattern.matcher(str).find();
    }

    private void setSubdomainFlag() {

        // commit writes synchronously, so the flag is stored before this method returns.
        settingsEditor.putBoolean("subdomain", true);
        settingsEditor.commit();
    }

    private void saveSettings() {
        String subdomainValue = etSubdomainValue.getText().toString();

        // An empty field falls back to the value "app"; any other value is stored exactly as
        // typed.
        if (subdomainValue.length() > 0) {
            settingsEditor.putString("domain", subdomainValue);
        } else {
            settingsEditor.putString("domain", "app");
        }
        settingsEditor.commit();
    }

    /**
     * Kicks of the Login screen when we are in the correct state to show it
     */
    private void startLoginActivity(Context context, Class<?> activity, int method) {
        // Every launch carries returnUri as an extra, and setSubdomainFlag runs afterwards
        // whichever mode was chosen, including the default mode that starts nothing.
        Intent intent = new Intent(context, activity);
        intent.putExtra("returnUri", returnUri);

        switch (method) {
            case EMPTY_TOKEN:
                // NO_ANIMATION suppresses the default transition, and overridePendingTransition
                // then applies a fade in its place.
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intent);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                break;
            case EMPTY_RETURN_URI:
                startActivity(intent);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                break;
            case RETURN_URI:
                // This extra is added only in RETURN_URI mode; the fade transition is used only
                // when Compatibility.isJellyBean() returns true, otherwise the system default
                // transition plays.
                intent.putExtra("fromSplashScreen", true);
                if (Compatibility.isJellyBean()) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivity(intent);
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                } else {
                    startActivity(intent);
                }
                break;
            default:
                break;
        }
        setSubdomainFlag();
    }

    /**
     * Starts the login activity based on if
     * there is a PIN which should compel the
     * passcode service to handle startup
     */
    private void startLoginActivity() {
        // A stored token of "0" or "" counts as no token and leads to LoginActivity; any other
        // token leads to PasscodeActivity in RETURN_URI mode.
        String strDBToken = dbHelper.getToken();
        if (strDBToken.equals("0") || strDBToken.equals("")) {
            startLoginActivity(this, LoginActivity.class, EMPTY_TOKEN);
        } else {
            startLoginActivity(this, PasscodeActivity.class, RETURN_URI);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
