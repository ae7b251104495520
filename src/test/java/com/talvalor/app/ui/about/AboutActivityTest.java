/*
 * Drives the about screen under Robolectric in two layouts. On a default-size screen, choosing a
 * list row starts a separate detail activity; the sw600dp qualifier instead puts the detail
 * fragment in the same activity. Both tests compare the shown text with the second entry of
 * R.array.about_texts. The choose helper clicks a row of the item_list fragment and drains the
 * main looper, so the resulting fragment commit or start request can be checked. The tablet test
 * also stops and restarts the activity after setting the lock parameter, and expects a passcode
 * screen on return.
 */
package com.talvalor.app.ui.about;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.ListFragment;
import android.support.v7.app.AppCompatActivity;
import android.widget.ListView;
import android.widget.TextView;

import com.talvalor.app.R;
import com.talvalor.app.StandIn;
import com.talvalor.app.ui.PasscodeActivity;
import com.talvalor.app.util.PasscodeUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {
    /**
     * Index 1 matches row position 1, which both tests choose, so the expected text comes from the
     * same array the list shows.
     */
    private final String privacyText = RuntimeEnvironment.getApplication().getResources()
            .getStringArray(R.array.about_texts)[1];

    @Before
    public void setUp() throws Exception {
        StandIn.reset();
    }

    @Test
    public void phoneOpensChosenSectionOnItsOwnScreen() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        choose(about, 1);
        Intent detail = shadowOf(about).getNextStartedActivity();
        assertEquals(AboutDetailActivity.class.getName(), detail.getComponent().getClassName());
        // Robolectric records the start request but does not launch it, so the captured intent is
        // fed to a freshly built AboutDetailActivity.
        assertEquals(privacyText, detailText(Robolectric.buildActivity(AboutDetailActivity.class, detail).setup().get()));
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void tabletShowsChosenSectionBesideListAndStillAsksPinOnReturn() {
        ActivityController<AboutActivity> controller = Robolectric.buildActivity(AboutActivity.class).setup();
        AboutActivity about = controller.get();
        choose(about, 1);
        // A null next activity shows that the two-pane layout kept the detail in this activity
        // instead of starting another.
        assertNull(shadowOf(about).getNextStartedActivity());
        assertEquals(privacyText, detailText(about));

        // Pausing and stopping, setting the lock parameter and only then restarting reproduces
        // leaving and coming back; the passcode request is looked for after the restart.
        controller.pause().stop();
        PasscodeUtil.setLockParam();
        controller.restart();
        assertEquals(PasscodeActivity.class.getName(), shadowOf(about).getNextStartedActivity().getComponent().getClassName());
    }

    private static void choose(AppCompatActivity activity, int position) {
        ListView list = ((ListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.item_list)).getListView();
        // getChildAt relies on setup() having laid out the list; the position is passed both as
        // the row position and as its id.
        list.performItemClick(list.getChildAt(position), position, position);
        // Idling the main looper runs the work the click posted, such as fragment commits, before
        // the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String detailText(AppCompatActivity activity) {
        return ((TextView) activity.getSupportFragmentManager().findFragmentById(R.id.item_detail_container).getView())
                .getText().toString();
    }
}
