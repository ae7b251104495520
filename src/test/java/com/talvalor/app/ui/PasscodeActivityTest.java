/*
 * Exercises PasscodeActivity by tapping its digit buttons. It covers creating a PIN on the splash
 * route, unlocking, three wrong tries, cancelling, backspace and changing the PIN. Each test
 * begins with a session token and JWT stored in DbHelper. PinCodeManager both seeds a PIN and
 * checks what the screen saved. The tests enter four digits per try, so an eight-digit string
 * counts as two tries.
 */
package com.talvalor.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.talvalor.app.R;
import com.talvalor.app.data.manager.PinCodeManager;
import com.talvalor.app.ui.main.MainActivity;
import com.talvalor.app.ui.splash.SplashActivity;
import com.talvalor.olnetworking_lib.datastorage.DbHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PasscodeActivityTest {
    /**
     * Indexed by digit value: entry 0 is button11, the button pressed for '0', and entry d is
     * button d for 1 to 9.
     */
    private static final int[] DIGITS = {R.id.button11, R.id.button1, R.id.button2, R.id.button3,
            R.id.button4, R.id.button5, R.id.button6, R.id.button7, R.id.button8, R.id.button9};

    /**
     * JUnit creates a new instance for each test, so these helpers are built against that test's
     * application.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private final DbHelper db = new DbHelper(context);
    private final PinCodeManager pins = new PinCodeManager(context);

    @Before
    public void signedIn() {
        db.setToken("session-1");
        db.setJWT("jwt-1");
    }

    @Test
    public void pinCreatedFromSplashThenUnlocksMain() {
        // With the subdomain flag set and a token stored, the intent that the splash screen starts
        // after one second of looper time is reused below to open PasscodeActivity with the same
        // extras.
        context.getSharedPreferences("com.talvalor.app", Context.MODE_PRIVATE).edit()
                .putBoolean("subdomain", true).commit();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent fromSplash = shadowOf(splash).getNextStartedActivity();

        PasscodeActivity create = Robolectric.buildActivity(PasscodeActivity.class, fromSplash).setup().get();
        // 1235 is taken as the new PIN and the screen asks for confirmation. A different 1234 is
        // reported as a mismatch and nothing is saved. The next 1234 counts as a fresh first
        // entry, and a matching 1234 saves the PIN and starts MainActivity.
        press(create, "1235");
        assertEquals(context.getString(R.string.confirm_new_pin), message(create));
        press(create, "1234");
        assertEquals(context.getString(R.string.pin_match_failed), message(create));
        assertFalse(pins.isExistKey());
        press(create, "1234");
        assertEquals(context.getString(R.string.confirm_new_pin), message(create));
        press(create, "1234");
        assertStarted(create, MainActivity.class);

        // A second screen opened from the same intent now finds a saved PIN, so it checks entries:
        // 4321 is rejected and no activity starts.
        PasscodeActivity unlock = Robolectric.buildActivity(PasscodeActivity.class, fromSplash).setup().get();
        press(unlock, "4321");
        assertEquals(context.getString(R.string.invalid_pin), message(unlock));
        assertNull(shadowOf(unlock).getNextStartedActivity());
        press(unlock, "1234");
        assertStarted(unlock, MainActivity.class);
    }

    @Test
    public void thirdWrongPinSignsOutAndRemovesPin() throws Exception {
        pins.createKey("1234");
        PasscodeActivity passcode = Robolectric.buildActivity(PasscodeActivity.class).setup().get();
        // The first two wrong tries start nothing. The third, 3333, signs out: both stored values
        // read "0", the PIN is deleted and LoginActivity starts.
        press(passcode, "11112222");
        assertNull(shadowOf(passcode).getNextStartedActivity());
        press(passcode, "3333");
        assertStarted(passcode, LoginActivity.class);
        assertEquals("0", db.getToken());
        assertEquals("0", db.getJWT());
        assertFalse(pins.isExistKey());
    }

    @Test
    public void cancelOffersSignOut() throws Exception {
        pins.createKey("1234");
        PasscodeActivity passcode = Robolectric.buildActivity(PasscodeActivity.class).setup().get();
        // Cancel only opens a dialog, and the session stays stored until the dialog's positive
        // button is pressed.
        passcode.findViewById(R.id.button_cancel).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("session-1", db.getToken());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The sign-out that follows the click is posted to the main looper, so the looper is idled
        // before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertStarted(passcode, LoginActivity.class);
        assertEquals("0", db.getToken());
        assertEquals("0", db.getJWT());
    }

    @Test
    public void backSpaceClearsLastDigit() throws Exception {
        pins.createKey("1234");
        PasscodeActivity passcode = Robolectric.buildActivity(PasscodeActivity.class).setup().get();
        // Backspace drops the 9 from 129, which leaves 12, and 34 then completes 1234.
        press(passcode, "129");
        passcode.findViewById(R.id.button_back).performClick();
        press(passcode, "34");
        assertStarted(passcode, MainActivity.class);
    }

    @Test
    public void changePinAsksOldThenNewTwice() throws Exception {
        pins.createKey("1234");
        // EVENT 1 with CHANGE_PIN true checks the old PIN first and only then asks for the new one
        // twice.
        Intent change = new Intent(context, PasscodeActivity.class).putExtra("EVENT", 1).putExtra("CHANGE_PIN", true);
        PasscodeActivity passcode = Robolectric.buildActivity(PasscodeActivity.class, change).setup().get();
        press(passcode, "5678");
        assertEquals(context.getString(R.string.invalid_pin), message(passcode));
        press(passcode, "1234");
        assertEquals(context.getString(R.string.create_new_pin), message(passcode));
        // The new PIN entered twice replaces the old one and finishes the screen.
        press(passcode, "56785678");
        assertTrue(passcode.isFinishing());
        assertTrue(pins.checkPin("5678"));
        assertFalse(pins.checkPin("1234"));
    }

    private static void press(Activity activity, String digits) {
        for (char digit : digits.toCharArray()) {
            // Subtracting '0' turns a digit character into its array index, so press accepts only
            // the characters 0 to 9.
            activity.findViewById(DIGITS[digit - '0']).performClick();
        }
    }

    private static String message(Activity activity) {
        return ((TextView) activity.findViewById(R.id.passcode_msg)).getText().toString();
    }

    /**
     * getNextStartedActivity removes the intent it returns, so each recorded start can be checked
     * only once.
     */
    private static void assertStarted(Activity activity, Class<?> next) {
        assertEquals(next.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
