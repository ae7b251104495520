/*
 * Shows a four-digit PIN pad that either checks the stored PIN, creates and confirms a new one, or
 * checks the old PIN before a new one is set. onCreate picks the starting state from the intent
 * extras and from whether PinCodeManager already holds a key. clickBtnFunc sends each button to
 * enterPin, backFunc or cancelFunc. enterPin builds the PIN as an int in passcode, fills one of
 * four dot images per digit, and acts on the current state when the fourth digit arrives. Success
 * finishes the activity and, for OPEN_MAIN, starts MainActivity; repeated wrong PINs clear the
 * tokens and the PIN and open LoginActivity.
 */
package com.talvalor.app.ui;

import android.app.ActivityOptions;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.talvalor.app.R;
import com.talvalor.app.data.exception.StorePinFileNotFoundException;
import com.talvalor.app.data.manager.PinCodeManager;
import com.talvalor.app.ui.main.MainActivity;
import com.talvalor.app.util.FontUtil;
import com.talvalor.app.util.PasscodeUtil;
import com.talvalor.olnetworking_lib.configuration.Compatibility;
import com.talvalor.olnetworking_lib.datastorage.DbHelper;

import java.util.Locale;

public class PasscodeActivity extends AppCompatActivity {

    /**
     * One fade-in instance per dot, so each dot image runs its own animation; enterPin, reset and
     * backFunc restart them.
     */
    private Animation animationFadeIn1;
    private Animation animationFadeIn2;
    private Animation animationFadeIn3;
    private Animation animationFadeIn4;

    /**
     * Entry states kept in state. ENTERPASSWORD is 0, the int default, so state starts there
     * unless onCreate picks ENTEROLDPASSWORD or SETPASSWORD.
     */
    private static final int ENTERPASSWORD = 0;
    private static final int SETPASSWORD = 1;
    private static final int VERIFYPASSWORD = 2;
    private static final int ENTEROLDPASSWORD = 3;

    // number of times to allow wrong passcode input before forcing signout
    private static final int MAX_COUNT_FAIL_PIN = 3;

    /**
     * Values of the "EVENT" extra. After a correct or newly created PIN only OPEN_MAIN starts
     * MainActivity; OPEN_CHILD just finishes, returning to whatever activity lies beneath.
     */
    public static final int OPEN_MAIN = 0;
    public static final int OPEN_CHILD = 1;

    /**
     * Digits entered so far, 0 to 4; enterPin sees 5 only briefly, on the press after a complete
     * entry, and restarts it at 1.
     */
    private int code_count = 0;
    /**
     * passcode is the PIN built as a number with the first digit weighted 1000; passcode2 holds
     * the first entry of a new PIN until it is confirmed.
     */
    private int passcode = 0;
    private int passcode2 = 0;

    private int open_type = OPEN_MAIN;// OPEN_MAIN or OPEN_CHILD
    /**
     * From the "CHANGE_PIN" extra: the old PIN is asked first, and Cancel simply closes the
     * screen.
     */
    private boolean change_pin = false;
    private int state;

    /**
     * pinColorDown marks a filled dot, pinColorNormal an empty one.
     */
    private int pinColorDown;
    private int pinColorNormal;

    private TextView passcode_msg;
    private RelativeLayout passcode_msg_panel;

    private DbHelper dbHelper;

    private ImageView img1, img2, img3, img4;
    private Button cancelBtn;
    private PinCodeManager pinCode;
    /**
     * Flipped by onRestart on each restart; onCreate sets it true.
     */
    private boolean needPin;


    private Handler handler = new Handler();
    private Typeface font;

    /**
     * Never null after onCreate, since a missing extra becomes an empty string.
     */
    private String returnUri = "";

    // keeps a tally of number of times incorrect passcode entered
    private int count_wrong_pin = 0;

    // if true indicates the passcode activity launched from the splash screen
    private boolean fromSplashScreen = false;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // locks screen to portrait orientation for phones
        if(!Compatibility.isTablet(this)) {
            // Tablets are left free to rotate; phones are held in portrait.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_passcode);

        cancelBtn = findViewById(R.id.button_cancel);

        pinColorDown = getResources().getColor(R.color.pin_code_down);
        pinColorNormal = getResources().getColor(R.color.pin_code_normal);
        passcode_msg_panel = findViewById(R.id.passcode_msg_panel);
        passcode_msg = findViewById( R.id.passcode_msg );

        TableLayout passcodeTable = findViewById(R.id.table_buttons);

        img1 = findViewById(R.id.img_code_1);
        img2 = findViewById(R.id.img_code_2);
        img3 = findViewById(R.id.img_code_3);
        img4 = findViewById(R.id.img_code_4);

        font = FontUtil.get( getApplicationContext(), FontUtil.Style.BOOK );
        passcode_msg.setTypeface( font );

        Intent intentPassCode = getIntent();
        fromSplashScreen = intentPassCode.getBooleanExtra("fromSplashScreen", false);
        returnUri = intentPassCode.getStringExtra("returnUri");
        if(returnUri == null){
            returnUri = "";
        }
        open_type = intentPassCode.getIntExtra( "EVENT", OPEN_MAIN );
        change_pin = intentPassCode.getBooleanExtra( "CHANGE_PIN", false );
        // This sets ENTEROLDPASSWORD, but the key check below still switches to SETPASSWORD when
        // no PIN is stored.
        if(change_pin){
            state = ENTEROLDPASSWORD;
        }

        animationFadeIn1 = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
        animationFadeIn2 = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
        animationFadeIn3 = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
        animationFadeIn4 = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);

        dbHelper = new DbHelper(this);
        pinCode = new PinCodeManager(this);

        //apply font
        for(int i = 0;i < passcodeTable.getChildCount();i++) {
            View row = passcodeTable.getChildAt(i);
            if (row instanceof TableRow) {
                for (int j = 0; j < ((TableRow) row).getChildCount(); j++) {
                    View btn = ((TableRow) row).getChildAt(j);
                    if (btn instanceof Button) {
                        ((Button) btn).setTypeface(font);
                    }
                }
            }
        }

        // With no stored key the user must create one and Cancel keeps its layout text; with a
        // key, Cancel reads Sign out except during a PIN change.
        if(!(pinCode.isExistKey())) {
            state = SETPASSWORD;
            passcode_msg.setText(R.string.create_new_pin);
            passcode_msg_panel.setVisibility(View.VISIBLE);
        } else {
            if (!change_pin) {
                cancelBtn.setText(R.string.sign_out);
            }
            passcode_msg.setText(R.string.enter_existing_pin);
            passcode_msg_panel.setVisibility(View.VISIBLE);
        }

        // Set so that the first onRestart asks for the PIN again.
        needPin = true;
    }

    /**
     * Validate the provided password. If the passcode is valid then a boolean is
     * returned indicating successful verification.
     * @param loginpass The passcode to verify.
     * @return True if passcode is valid. False otherwise.
     */
    private boolean validPassword(int loginpass) {
        try {
            // Integer.toString drops leading zeros: digits 0,1,2,3 give passcode 123 and key
            // "123". createKey receives the same form, so a stored PIN and a checked one are
            // written alike. A missing PIN store file counts as a wrong PIN.
            String key = Integer.toString(loginpass);
            return pinCode.checkPin(key);
        } catch (StorePinFileNotFoundException e) {
            return false;
        }
    }

    /**
     * Clear inputs for re-enter passcode
     */
    private void reset(){
        // Clears the dots and the digit count but not passcode; callers zero passcode themselves
        // where needed.
        code_count = 0;
        img1.setBackgroundColor(pinColorNormal);
        img1.startAnimation(animationFadeIn1);
        img2.setBackgroundColor(pinColorNormal);
        img2.startAnimation(animationFadeIn2);
        img3.setBackgroundColor(pinColorNormal);
        img3.startAnimation(animationFadeIn3);
        img4.setBackgroundColor(pinColorNormal);
        img4.startAnimation(animationFadeIn4);
    }

    /**
     * Handles passcode input.
     * @param value Number that was keyed into the PIN pad dialog.
     */
    private void enterPin(int value) {

        code_count++;
        // Any digit hides the message, so a shown "invalid" or "confirm" prompt disappears once
        // typing starts.
        passcode_msg_panel.setVisibility( View.INVISIBLE );

        // After a fourth digit the dots stay filled and code_count stays 4, so the result stays
        // visible. The next digit arrives as count 5, clears dots and passcode and becomes the
        // first digit: after a wrong 1234, pressing 5 gives code_count 1 and passcode 5000.
        if (code_count >= 5) {
            reset();
            passcode = 0;
            code_count = 1;
        }

        switch (code_count) {
            case 1:
                img1.setBackgroundColor(pinColorDown);
                img1.startAnimation(animationFadeIn1);
                // Digits 4,0,7,2 build 4000 + 0 + 70 + 2 = 4072.
                passcode += value * 1000;
                break;
            case 2:
                img2.setBackgroundColor(pinColorDown);
                img2.startAnimation(animationFadeIn2);
                passcode += value * 100;
                break;
            case 3:
                img3.setBackgroundColor(pinColorDown);
                img3.startAnimation(animationFadeIn3);
                passcode += value * 10;
                break;
            case 4:
                img4.setBackgroundColor(pinColorDown);
                img4.startAnimation(animationFadeIn4);
                passcode += value * 1;

                // Only the fourth digit triggers a check or a state change.
                switch (state) {
                    case ENTERPASSWORD:
                        if (validPassword(passcode)) {
                            // finish only marks this activity for closing, so MainActivity still
                            // starts afterwards and the PIN screen is not left on the back stack.
                            this.finish();

                            if (open_type == OPEN_MAIN) {
                                Intent main = new Intent(this, MainActivity.class);
                                if (Compatibility.isJellyBean()) {
                                    startActivity(main, ActivityOptions.makeCustomAnimation(getApplicationContext(), android.R.anim.fade_in, android.R.anim.fade_out).toBundle());
                                } else {
                                    startActivity(main);
                                }
                            }
                        } else {
                            // Only failures in ENTERPASSWORD are counted; with MAX_COUNT_FAIL_PIN
                            // at 3, the third wrong PIN triggers the forced sign-out.
                            count_wrong_pin++;
                            passcode_msg.setText(R.string.invalid_pin);
                            passcode_msg_panel.setVisibility(View.VISIBLE);
                            if (count_wrong_pin >= MAX_COUNT_FAIL_PIN) {
                                showWarningMsgFailPin();
                            }
                        }
                        break;

                    case SETPASSWORD:
                        // The first entry is kept and the next four digits are compared with it in
                        // VERIFYPASSWORD.
                        passcode2 = passcode;
                        passcode_msg.setText(R.string.confirm_new_pin);
                        passcode_msg_panel.setVisibility(View.VISIBLE);
                        state = VERIFYPASSWORD;
                        break;

                    case VERIFYPASSWORD:
                        // On a mismatch the state goes back to SETPASSWORD, so the next four digits
                        // start a new PIN.
                        if (passcode == passcode2) {
                            try {
                                // If createKey returns false or throws, a toast is shown and state
                                // stays VERIFYPASSWORD, so the next four digits are again compared
                                // with passcode2.
                                if (pinCode.createKey(Integer.toString(passcode))) {
                                    this.finish();

                                    if (open_type == OPEN_MAIN) {
                                        Intent mainActivity = new Intent(this, MainActivity.class);
                                        if (Compatibility.isJellyBean()) {
                                            startActivity(mainActivity, ActivityOptions.makeCustomAnimation(getApplicationContext(), android.R.anim.fade_in, android.R.anim.fade_out).toBundle());
                                        } else {
                                            startActivity(mainActivity);
                                        }
                                    }
                                } else {
                                    Toast.makeText( this, R.string.failed_pin_creation, Toast.LENGTH_LONG ).show();
                                }
                            } catch (Exception e){
                                e.printStackTrace();
                                Toast.makeText( this, R.string.failed_pin_creation, Toast.LENGTH_LONG ).show();
                            }
                        } else {
                            passcode_msg.setText(R.string.pin_match_failed);
                            passcode_msg_panel.setVisibility(View.VISIBLE);
                            state = SETPASSWORD;
                        }
                        break;

                    // Wrong old PINs here are not counted in count_wrong_pin, so a PIN change
                    // never forces a sign-out.
                    case ENTEROLDPASSWORD:
                        if (validPassword(passcode)) {
                            passcode_msg.setText(R.string.create_new_pin);
                            passcode_msg_panel.setVisibility(View.VISIBLE);
                            state = SETPASSWORD;
                        } else {
                            state = ENTEROLDPASSWORD;
                            passcode_msg.setText(R.string.invalid_pin);
                            passcode_msg_panel.setVisibility(View.VISIBLE);
                        }
                        break;
                }
                break;
        }
    }

    /**
     * Signs out and removes the stored PIN after too many incorrect pin inputs.
     */
    private void showWarningMsgFailPin(){
        // Both tokens are overwritten with "0". The PIN is also removed, so the next time this
        // screen opens it finds no key and starts in SETPASSWORD.
        dbHelper.setToken("0");
        dbHelper.setJWT("0");

        pinCode.removePin();

        finish();
        Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
        startActivity(intent);
    }

    /**
     * Handles Cancel button pushes.
     */
    private void cancelFunc() {

        // Without change_pin, Cancel while entering a PIN asks to sign out. With change_pin it
        // always closes. While creating a PIN it only clears the input, keeping state, so a
        // confirm step stays a confirm step.
        if(!change_pin && (state == ENTERPASSWORD || state == ENTEROLDPASSWORD)){
            signOut();
        } else if(change_pin){
            finish();
        } else if(!change_pin && (state == SETPASSWORD || state == VERIFYPASSWORD)){
            reset();
            passcode = 0;
        }
    }

    private AlertDialog.Builder ad;
    /**
     * Asks before signing out; unlike showWarningMsgFailPin it leaves the stored PIN in place. The
     * negative button only closes the dialog.
     */
    private void signOut() {
        ad = new AlertDialog.Builder(this);
        ad.setTitle(R.string.sign_out);
        ad.setMessage(R.string.sign_out_text);

        ad.setPositiveButton(R.string.sign_out, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dbHelper.setToken("0");
                dbHelper.setJWT("0");
                finish();
                Intent signout = new Intent(getApplicationContext(), LoginActivity.class);
                startActivity(signout);
            }
        });

        ad.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        ad.setCancelable(true);
        ad.show();
    }

    /**
     * If the user has entered partial password and presses backspace, then reset the passcode
     * variable and reset the UI item to the previous state
     */
    private void backFunc(){

        // Zeroes the last entered digit. After 1,2,3 passcode is 1230 and code_count 3; "%04d"
        // gives "1230", index 2 becomes "0", giving 1200, and dot 3 is cleared below. Padding
        // keeps positions when the PIN starts with 0: digits 0,5 give 500, formatted "0500".
        if(code_count > 0 ) {
            // pad to four digits so that leading zeros keep each digit at its position
            String temp = String.format(Locale.US, "%04d", passcode);
            StringBuilder builder = new StringBuilder(temp);

            if (builder.length() > 1 && builder.length() >= code_count) {
                int toReplace = code_count - 1;
                builder.replace(toReplace, code_count, "0");
                passcode = Integer.parseInt(builder.toString());
            }
        }

        // With code_count 0 nothing matches, so Back on empty input changes nothing.
        switch (code_count) {
            case 1:
                img1.setBackgroundColor(pinColorNormal);
                img1.startAnimation(animationFadeIn1);
                code_count--;
                break;
            case 2:
                img2.setBackgroundColor(pinColorNormal);
                img2.startAnimation(animationFadeIn2);
                code_count--;
                break;
            case 3:
                img3.setBackgroundColor(pinColorNormal);
                img3.startAnimation(animationFadeIn3);
                code_count--;
                break;
            case 4:
                img4.setBackgroundColor(pinColorNormal);
                img4.startAnimation(animationFadeIn4);
                code_count--;
                break;
        }
    }

    /**
     * Base function for all button pushes. Each push is assigned a different value.
     * @param view The tapped button; includes numbers, Cancel & Back.
     */
    public void clickBtnFunc(View view){

        // button11 is the key that enters 0.
        switch (view.getId()) {
            case R.id.button1:
                enterPin(1);
                break;
            case R.id.button2:
                enterPin(2);
                break;
            case R.id.button3:
                enterPin(3);
                break;
            case R.id.button4:
                enterPin(4);
                break;
            case R.id.button5:
                enterPin(5);
                break;
            case R.id.button6:
                enterPin(6);
                break;
            case R.id.button7:
                enterPin(7);
                break;
            case R.id.button8:
                enterPin(8);
                break;
            case R.id.button9:
                enterPin(9);
                break;
            case R.id.button11:
                enterPin(0);
                break;
            case R.id.button_back:
                backFunc();
                break;
            case R.id.button_cancel:
                cancelFunc();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed, so it never goes behind the PIN screen; only when opened from
        // the splash screen does it finish this activity. A repeat count of 0 ignores auto-repeats
        // from a held key.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            if (fromSplashScreen) { //if this is launched from Splash Screen
                finish(); // don't allow to return
            }
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // needPin == true indicates this Activity came to foreground
        if (needPin) {
            PasscodeUtil.showPasscodeIntent(this, false);
            needPin = false;
        }else {
            // onResume is called directly here, and needPin is set back to true, so restarts
            // alternate between requesting the passcode screen and simply resuming.
            onResume();
            needPin = true;
        }

        //Animate the loading of the passcode page
        RelativeLayout upperLayout = findViewById(R.id.relativeLayout);
        RelativeLayout passcodeLayout = findViewById(R.id.passcode_msg_panel);
        RelativeLayout bottomLayout = findViewById(R.id.relativeLayout2);

        // slides up from 400 pixels below its resting place
        TranslateAnimation animationSlideIn = new TranslateAnimation(0,0,400,0);
        // Starts 300 ms late and keeps its end position once finished.
        animationSlideIn.setDuration(300);
        animationSlideIn.setInterpolator(new AccelerateDecelerateInterpolator());
        animationSlideIn.setFillAfter(true);
        animationSlideIn.setStartOffset(300);

        // slides down from 400 pixels above its resting place
        TranslateAnimation animationWhiteIn = new TranslateAnimation(0,0,-400,0);
        animationWhiteIn.setDuration(300);
        animationWhiteIn.setFillAfter(true);
        animationWhiteIn.setFillEnabled(true);
        animationWhiteIn.setInterpolator(new AccelerateDecelerateInterpolator());

        // slides down from 400 pixels above its resting place, more slowly
        TranslateAnimation animationBlueIn = new TranslateAnimation(0,0,-400,0);
        animationBlueIn.setDuration(1000);
        animationBlueIn.setFillAfter(true);
        animationBlueIn.setFillEnabled(true);
        animationBlueIn.setInterpolator(new AccelerateDecelerateInterpolator());

        // animate bottom area - move from bottom to top
        Animation bottomAnim = AnimationUtils.loadAnimation(this,  R.anim.move_bottom_to_top);

        // animate upper area - move from top to bottom
        Animation upperAnim = AnimationUtils.loadAnimation(this, R.anim.move_top_to_bottom);

        // The upper and bottom areas use the XML animations; the message panel uses the slide-in
        // built above.
        bottomLayout.startAnimation(bottomAnim);
        upperLayout.startAnimation(upperAnim);

        // animate message panel slide up from bottom
        passcodeLayout.startAnimation(animationSlideIn);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Runs on every stop, including after finish(), so PasscodeUtil gets a new background
        // timestamp each time this screen leaves view.
        PasscodeUtil.setBackgroundTimeStamp();
    }
}
