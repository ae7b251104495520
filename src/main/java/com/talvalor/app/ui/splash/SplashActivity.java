/*
 * Shows the splash layout for one second, then closes itself and opens the next screen. If the
 * stored "subdomain" preference flag is false, it opens subdomain setup. Otherwise it opens the
 * passcode screen when the database token is neither "0" nor empty, and the login screen when it
 * is. A "returnRoute" query parameter on the launching intent's data URI is handed to the passcode
 * and login screens as the "returnUri" extra. Pressing back during the delay sets a flag that
 * stops any forwarding.
 */
package com.talvalor.app.ui.splash;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;

import com.talvalor.app.R;
import com.talvalor.app.ui.LoginActivity;
import com.talvalor.app.ui.PasscodeActivity;
import com.talvalor.app.ui.SubDomainActivity;
import com.talvalor.olnetworking_lib.configuration.Compatibility;
import com.talvalor.olnetworking_lib.datastorage.DbHelper;

import timber.log.Timber;

/**
 * Splash screen that forwards to subdomain setup, login or passcode screen
 */
public class SplashActivity extends AppCompatActivity {

    Handler handler;

    private static final int SPLASH_DURATION = 1 * 1000; // 1 second.


    private DbHelper dbHelper;
    /**
     * Defaults to empty so the "returnUri" extra is never null when the intent has no URI or the
     * parameter is absent.
     */
    private String returnUri = "";

    /**
     * Set by onBackPressed and read when the delayed task runs; when true, startApplication opens
     * nothing.
     */
    private boolean mIsBackButtonPressed;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.splash_screen);

        dbHelper = new DbHelper(this);
        handler = new Handler();
        init();
    }


    private void init() {

        Uri uri = getIntent().getData();
        if (uri != null) {
            Timber.d("URI: " + uri);

            // getQueryParameter returns null when the key is missing, hence the reset below; for
            // example "?returnRoute=home" yields "home".
            returnUri = uri.getQueryParameter("returnRoute");
            if (returnUri == null) {
                returnUri = "";
            }
        }

        // The posted task is not removed on back press, so the back flag is what keeps it from
        // opening a screen; finish runs first so the splash is not left on the back stack behind
        // the next screen.
        handler.postDelayed(() -> {
            finish();
            startApplication();
        }, SPLASH_DURATION);
    }

    private Boolean getSubdomainFlag(){
        SharedPreferences sharedPreferences = getSharedPreferences("com.talvalor.app", MODE_PRIVATE);


        // A missing key reads as false, so a first launch always goes to subdomain setup.
        return sharedPreferences.getBoolean("subdomain", false);
    }

    private void startApplication() {

        Boolean isSubDomainExists = getSubdomainFlag();

        if (!mIsBackButtonPressed) {

            if (!isSubDomainExists) {

                startActivity(new Intent(this, SubDomainActivity.class));

            } else {
                String token = dbHelper.getToken();
                // Both "0" and the empty string count as having no stored session, which routes to
                // login.
                if (!token.equals("0") && !token.equals("")) {
                    Intent intent = new Intent(SplashActivity.this, PasscodeActivity.class);
                    intent.putExtra("returnUri", returnUri);
                    intent.putExtra("fromSplashScreen", true);
                    // Where the compatibility check passes, the default transition is suppressed
                    // and a fade is used instead.
                    if (Compatibility.isJellyBean()) {
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        startActivity(intent);
                        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    } else {
                        startActivity(intent);
                    }

                } else {
                    final Intent intent = new Intent(this, LoginActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    intent.putExtra("returnUri", returnUri);
                    startActivity(intent);
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The flag is set before super finishes the activity, so a task that is already pending
        // sees it.
        mIsBackButtonPressed = true;
        super.onBackPressed();
    }
}
