/*
 * Sets up app-wide state at process start. It keeps the application context in a static field for
 * static callers and obtains the Firebase Analytics instance. It also plants a Timber tree that
 * sends warnings and errors to Crashlytics and Firebase Crash. getContext returns null until
 * onCreate has run.
 */
package com.talvalor.app;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crash.FirebaseCrash;

import timber.log.Timber;

public class LauncherApp extends Application {

    public FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Static so code without an Application reference can reach a context; set once in onCreate.
     */
    private static Context mContext;

    @Override
    public void onCreate() {
        super.onCreate();

        mContext = getApplicationContext();

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // From here on, every Timber call in the process also passes through
        // CrashReportingTree.log.
        Timber.plant(new CrashReportingTree());
        FirebaseCrash.setCrashCollectionEnabled(true);
    }

    public static Context getContext() {
        return mContext;
    }

    public FirebaseAnalytics getFirebaseAnalytics() {
        return mFirebaseAnalytics;
    }

    /** A tree which logs important information for crash reporting. */
    private class CrashReportingTree extends Timber.Tree {
        private static final String CRASHLYTICS_KEY_PRIORITY = "priority";
        private static final String CRASHLYTICS_KEY_TAG = "tag";
        private static final String CRASHLYTICS_KEY_MESSAGE = "message";

        @Override
        protected void log(int priority, String tag, String message, Throwable t) {
            // Only WARN, ERROR and ASSERT continue, so routine logging never reaches crash
            // reports.
            if (priority == Log.VERBOSE || priority == Log.DEBUG || priority == Log.INFO) {
                return;
            }

            if (t == null) {
                // A message-only call such as Timber.e("text") gets an Exception carrying that
                // message, so both report calls receive a Throwable.
                t = new Exception(message);
            }

            // Keys are set before logException so they are already recorded when the exception is
            // logged.
            Crashlytics.setInt(CRASHLYTICS_KEY_PRIORITY, priority);
            Crashlytics.setString(CRASHLYTICS_KEY_TAG, tag);
            Crashlytics.setString(CRASHLYTICS_KEY_MESSAGE, message);

            Crashlytics.logException(t);
            FirebaseCrash.logcat(priority, tag, message);
            FirebaseCrash.report(t);
        }
    }
}
