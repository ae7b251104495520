/*
 * Tests the two side menus held by MainActivity's menu object. The right menu is toggled by
 * toolbar item 0, lists opened apps by name in the order they were opened, and brings a chosen
 * page to the front. The left menu opens from the home button, shows the user's name and leads to
 * home, about and PIN change. Closing a page removes its row from the right list. A third test
 * rebuilds the home screen after switchBrowser and checks that its tiles still open pages.
 */
package com.talvalor.app.ui.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.Toolbar;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.talvalor.app.R;
import com.talvalor.app.StandIn;
import com.talvalor.app.ui.PasscodeActivity;
import com.talvalor.app.ui.about.AboutActivity;
import com.talvalor.app.ui.main.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SideMenusTest {

    @Before
    public void setUp() throws Exception {
        StandIn.reset();
        StandIn.signIn();
    }

    @Test
    public void rightMenuListsOpenedAppsAndBringsChosenOneBack() throws Exception {
        MainActivity activity = StandIn.mainScreen();
        FragmentManager fragments = activity.getSupportFragmentManager();
        StandIn.tapApp(activity, "alpha Wiki");
        StandIn.tapApp(activity, "Beta HR");
        shadowOf(Looper.getMainLooper()).idle();

        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // Item id 0 toggles the right menu; the two calls further down open it and close it again.
        toolbar.getMenu().performIdentifierAction(0, 0);
        assertTrue(activity.menu.isSecondaryMenuShowing());
        // The right menu is a list fragment tagged menu_frame_right whose items are the app names.
        ListView list = ((AppsMenuFragment) fragments.findFragmentByTag("menu_frame_right")).getListView();
        assertEquals(2, list.getCount());
        assertEquals("alpha Wiki", list.getItemAtPosition(0));
        assertEquals("Beta HR", list.getItemAtPosition(1));

        // performItemClick needs no view here; position 0 is the first app opened, alpha Wiki.
        list.performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(fragments.findFragmentByTag("page_12").isHidden());
        assertTrue(fragments.findFragmentByTag("page_13").isHidden());
        assertFalse(activity.menu.isMenuShowing());

        fragments.findFragmentByTag("page_12").getView().findViewById(R.id.browser_close).performClick();
        // The count drops without idling the looper, so the row is removed during the close click
        // itself.
        assertEquals(1, list.getCount());
        assertEquals("Beta HR", list.getItemAtPosition(0));

        toolbar.getMenu().performIdentifierAction(0, 0);
        toolbar.getMenu().performIdentifierAction(0, 0);
        assertFalse(activity.menu.isMenuShowing());
    }

    @Test
    public void leftMenuShowsUserAndLeadsHomeAboutAndChangePin() throws Exception {
        MainActivity activity = StandIn.mainScreen();
        TextView userName = activity.findViewById(R.id.user_name);
        // The user name is filled in asynchronously, so the test waits for it before using the
        // menu.
        StandIn.idleUntil(() -> "Alice Liddell".contentEquals(userName.getText()));

        StandIn.tapApp(activity, "alpha Wiki");
        // The home button opens the left menu even while a page is shown.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.menu.isMenuShowing());
        activity.findViewById(R.id.menu_home).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        FragmentManager fragments = activity.getSupportFragmentManager();
        assertFalse(fragments.findFragmentByTag("home").isHidden());
        assertTrue(fragments.findFragmentByTag("browser_pager").isHidden());
        assertFalse(activity.menu.isMenuShowing());

        activity.findViewById(R.id.menu_about).performClick();
        assertEquals(AboutActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.menu_change_pin).performClick();
        Intent pin = shadowOf(activity).getNextStartedActivity();
        assertEquals(PasscodeActivity.class.getName(), pin.getComponent().getClassName());
        // CHANGE_PIN set to true is what the menu adds to its passcode request.
        assertTrue(pin.getBooleanExtra("CHANGE_PIN", false));
    }

    @Test
    public void homeRebuiltAfterSwitchBrowserStillOpensApps() throws Exception {
        MainActivity activity = StandIn.mainScreen();
        // switchBrowser is called with nulls, then the home entry rebuilds the home fragment; the
        // wait makes sure grids exist before a tile is tapped.
        activity.switchBrowser(null, null);
        activity.findViewById(R.id.menu_home).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        StandIn.idleUntil(() -> ((ViewGroup) activity.findViewById(R.id.app_container)).getChildCount() > 0);

        StandIn.tapApp(activity, "alpha Wiki");
        shadowOf(Looper.getMainLooper()).idle();
        FragmentManager fragments = activity.getSupportFragmentManager();
        assertTrue(fragments.findFragmentByTag("home").isHidden());
        assertTrue(fragments.findFragmentByTag("browser_pager").isVisible());
        assertTrue(fragments.findFragmentByTag("page_12").isVisible());
    }
}
