/*
 * Stand-in for the Firebase crash-report service, which no registry here serves.
 * It sends nothing: messages and reports go to logcat, reports under the tag "FirebaseCrash".
 */
package com.google.firebase.crash;

import android.util.Log;

public class FirebaseCrash {
    private static boolean enabled;

    public static void setCrashCollectionEnabled(boolean enable) {
        enabled = enable;
    }

    public static void logcat(int priority, String tag, String message) {
        Log.println(priority, tag, message);
    }

    public static void report(Throwable throwable) {
        if (enabled) {
            Log.e("FirebaseCrash", "report", throwable);
        }
    }
}
