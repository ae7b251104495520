package com.talvalor.app.ui.about;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.talvalor.app.R;
import com.talvalor.app.util.PasscodeUtil;
import com.talvalor.olnetworking_lib.branding.Branding;

/**
 * An activity representing a single About section detail screen.
 * This activity is only used on handset devices. On tablet-size devices,
 * item details are presented side-by-side with a list of items
 * in a {@link AboutActivity}.
 * <p/>
 * This activity is mostly just a 'shell' activity containing nothing
 * more than a {@link AboutDetailFragment}.
 */
public class AboutDetailActivity extends AppCompatActivity {

	/*
	 * needPin is a boolean value to determine whether to show PasscodeActivity.java activity when user
	 * navigates between application screens
	 */
    private boolean needPin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_item_detail);
        
        Toolbar toolbar = findViewById(R.id.toolbar);

        toolbar.setBackgroundColor(Branding.getCurrentBranding(this).getCustomColor());
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayUseLogoEnabled(false);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // savedInstanceState is non-null when there is fragment state
        // saved from previous configurations of this activity
        // (e.g. when rotating the screen from portrait to landscape).
        // In this case, the fragment will automatically be re-added
        // to its container so we don't need to manually add it.
        // For more information, see the Fragments API guide at:
        //
        // http://developer.android.com/guide/components/fragments.html
        //
        if (savedInstanceState == null) {
            // Create the detail fragment and add it to the activity
            // using a fragment transaction.
            Bundle arguments = new Bundle();
            // Forwards item_id unchanged. A missing extra becomes null in the fragment arguments.
            arguments.putString("item_id",
                    getIntent().getStringExtra("item_id"));
            AboutDetailFragment fragment = new AboutDetailFragment();
            fragment.setArguments(arguments);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.item_detail_container, fragment)
                    .commit();
        }

        // Armed at creation, so the first return from the background asks for the PIN.
        needPin = true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
    
    /**
     * Activity life cycle: onRestart()
     * Called after activity has been stopped and user comes back to activity. we are performing pin check when an user comes back to the app
     */
    
    @Override
    protected void onRestart() {
        super.onRestart();

        // Each restart toggles the flag. A prompt clears it so the following restart skips the
        // check, and a skipped check re-arms it for the next restart.
        if (needPin) {
            PasscodeUtil.showPasscodeIntent(this, false);
            needPin = false;
        } else {
            onResume();
            needPin = true;
        }
    }

    @Override
    protected void onStop() {
        // Stamped on every stop, whether the app went to the background or another screen covered
        // this one.
        super.onStop();
        PasscodeUtil.setBackgroundTimeStamp();
    }
}
