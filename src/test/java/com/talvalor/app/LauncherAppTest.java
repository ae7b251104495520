/*
 * Checks the Timber setup that the test application plants. Warnings and errors must be copied to
 * the Crashlytics and FirebaseCrash log tags, and debug and info lines must not appear in the log
 * at all.
 */
package com.talvalor.app;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.function.Predicate;

import timber.log.Timber;

@RunWith(RobolectricTestRunner.class)
public class LauncherAppTest {

    @Test
    public void warningsAndErrorsReachCrashReportsLowerLevelsDoNot() {
        IllegalStateException failure = new IllegalStateException("disk full");
        Timber.w("cache stale");
        Timber.e(failure, "save failed");
        Timber.d("debug detail");
        Timber.i("info detail");

        // For a warning without a throwable, Crashlytics gets the text prefixed with "message=",
        // and FirebaseCrash gets a Throwable built to carry that same text.
        assertTrue(logged(l -> "Crashlytics".equals(l.tag) && l.msg.equals("message=cache stale")));
        assertTrue(logged(l -> "FirebaseCrash".equals(l.tag) && l.throwable != null
                && "cache stale".equals(l.throwable.getMessage())));
        // For an error, the Crashlytics line only has to start with the message, and FirebaseCrash
        // must receive the very exception instance that was logged.
        assertTrue(logged(l -> "Crashlytics".equals(l.tag) && l.msg.startsWith("message=save failed")));
        assertTrue(logged(l -> "FirebaseCrash".equals(l.tag) && l.throwable == failure));
        // No entry under any tag may contain the debug or info text.
        assertFalse(logged(l -> l.msg.contains("detail")));
    }

    /**
     * ShadowLog records every Log call made during the test, and the check passes as soon as one
     * recorded entry matches.
     */
    private static boolean logged(Predicate<ShadowLog.LogItem> match) {
        return ShadowLog.getLogs().stream().anyMatch(match);
    }
}
