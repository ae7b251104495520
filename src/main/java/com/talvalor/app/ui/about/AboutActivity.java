package com.talvalor.app.ui.about;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;

import com.talvalor.app.R;
import com.talvalor.app.util.FontUtil;
import com.talvalor.app.util.PasscodeUtil;
import com.talvalor.olnetworking_lib.branding.Branding;

/**
 * An activity representing a list of About sections. This activity
 * has different presentations for handset and tablet-size devices. On
 * handsets, the activity presents a list of sections, which when touched,
 * lead to a {@link AboutDetailActivity} representing
 * item details. On tablets, the activity presents the list of items and
 * item details side-by-side using two vertical panes.
 * <p/>
 * The activity makes heavy use of fragments. The list of items is a
 * {@link AboutFragment} and the item details
 * (if present) is a {@link AboutDetailFragment}.
 * <p/>
 * This activity also implements the required
 * {@link AboutFragment.Callbacks} interface
 * to listen for item selections.
 */
public class AboutActivity extends AppCompatActivity
        implements AboutFragment.Callbacks {

    /**
     * Whether or not the activity is in two-pane mode, i.e. running on a tablet
     * device.
     */
    private boolean mTwoPane;

    /*
     * needPin is a boolean value to determine whether to show PasscodeActivity.java activity when user
     * navigates between application screens
     */
    private boolean needPin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_item_list);

        setTitle(R.string.about_title);

        Toolbar toolbar = findViewById(R.id.toolbar);

        toolbar.setBackgroundColor(Branding.getCurrentBranding(this).getCustomColor());
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayUseLogoEnabled(false);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        final TextView domainLabel = findViewById(R.id.domain_label);
        domainLabel.setTypeface(FontUtil.get(getApplicationContext(), FontUtil.Style.BOOK));

        if (findViewById(R.id.item_detail_container) != null) {
            // The detail container view will be present only in the
            // large-screen layouts (res/values-large and
            // res/values-sw600dp). If this view is present, then the
            // activity should be in two-pane mode.
            mTwoPane = true;

            // In two-pane mode, list items should be given the
            // 'activated' state when touched.
            ((AboutFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.item_list))
                    .setActivateOnItemClick(true);
        }

        // Armed at creation, so the first return from the background asks for the PIN.
        needPin = true;
    }

    /**
     * Callback method from {@link AboutFragment.Callbacks}
     * indicating that the item with the given ID was selected.
     */
    @Override
    public void onItemSelected(String id) {
        if (mTwoPane) {
            // In two-pane mode, show the detail view in this activity by
            // adding or replacing the detail fragment using a
            // fragment transaction.
            Bundle arguments = new Bundle();
            arguments.putString("item_id", id);
            AboutDetailFragment fragment = new AboutDetailFragment();
            fragment.setArguments(arguments);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.item_detail_container, fragment)
                    .commit();

        } else {
            // In single-pane mode, simply start the detail activity
            // for the selected item ID. Opening it clears the flag, so coming back from
            // AboutDetailActivity does not ask for the PIN.
            needPin = false;
            Intent detailIntent = new Intent(this, AboutDetailActivity.class);
            detailIntent.putExtra("item_id", id);
            startActivity(detailIntent);
        }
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

        // Each restart toggles the flag. A prompt clears it, so the following restart, such as
        // returning from the prompt, skips the check. A skipped check re-arms it for the next
        // restart.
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
        super.onStop();
        // Stamped on every stop, including stops caused by opening the detail screen.
        PasscodeUtil.setBackgroundTimeStamp();
    }

}
