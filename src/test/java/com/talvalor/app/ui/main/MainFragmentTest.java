/*
 * Checks the home screen MainActivity builds after sign-in. The toolbar takes the branding colour,
 * which is also saved to the currentBranding file. Apps appear as one grid per category, each tile
 * holding an icon and its name. Further tests cover pull-to-refresh rebuilding the grids, an
 * error_page fragment when the apps request fails, fetching the URL of a tile that has none before
 * opening it, an alert for a script app without a URL, and a network-required dialog that opens
 * the app only after confirmation. Server addresses are switched by writing olUrl into the app's
 * shared preferences before the screen is built.
 */
package com.talvalor.app.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvalor.app.R;
import com.talvalor.app.StandIn;
import com.talvalor.olnetworking_lib.datastorage.DbHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MainFragmentTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        StandIn.reset();
        StandIn.signIn();
    }

    @Test
    public void showsBrandingAndOneSortedGridPerCategoryAndReloadsOnPull() throws Exception {
        MainActivity activity = StandIn.mainScreen();

        // 0xFF336699 is the colour #336699 with full alpha, the same value looked for in the saved
        // file below.
        assertEquals(0xFF336699, ((ColorDrawable) activity.findViewById(R.id.toolbar).getBackground()).getColor());
        // The file is read as one string with readUTF, which must contain the quoted colour.
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(new File(context.getFilesDir(), "currentBranding")))) {
            assertTrue(in.readUTF().contains("\"#336699\""));
        }
        ViewGroup grids = activity.findViewById(R.id.app_container);
        Map<String, List<String>> shown = new HashMap<>();
        // Tile names are collected per category label, so the map comparison ignores category
        // order but keeps tile order within each grid.
        for (int i = 0; i < grids.getChildCount(); i++) {
            ViewGroup grid = grids.getChildAt(i).findViewById(R.id.category_container);
            List<String> names = new ArrayList<>();
            for (int t = 0; t < grid.getChildCount(); t++) {
                View tile = grid.getChildAt(t);
                names.add(((TextView) tile.findViewById(R.id.app_name)).getText().toString());
                assertNotNull(((ImageView) tile.findViewById(R.id.app_icon)).getDrawable());
            }
            shown.put(((TextView) grids.getChildAt(i).findViewById(R.id.category_name)).getText().toString(), names);
        }
        // Lowercase alpha Wiki is expected before Zeta Mail, an order that plain character-code
        // sorting would reverse.
        assertEquals(Map.of("WORK", List.of("alpha Wiki", "Zeta Mail"),
                "COMPANY", List.of("Beta HR", "Files", "Late Url")), shown);

        // Robolectric does not draw, so the spinner animation that ends a pull never calls the
        // layout's listener; call the listener MainFragment set, as the layout would.
        SwipeRefreshLayout pull = activity.findViewById(R.id.pull_refresh_scrollview);
        // mListener is a private field of the layout, so reflection is needed to reach it.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        // The old first grid is kept so the wait below can tell rebuilt grids from the original
        // ones.
        View before = grids.getChildAt(0);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(pull)).onRefresh();
        assertTrue(pull.isRefreshing());
        // Two grids whose first child differs from the old one mean the reload replaced the views;
        // refreshing must then be off.
        StandIn.idleUntil(() -> grids.getChildCount() == 2 && grids.getChildAt(0) != before);
        assertFalse(pull.isRefreshing());
    }

    @Test
    public void failedLoadShowsErrorPage() throws Exception {
        int closedPort;
        // Binding port 0 takes a free port, and closing the socket leaves nothing listening there,
        // so the apps request cannot connect.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        // olUrl holds the part after the subdomain, here a local host on the closed port; commit
        // writes it before the screen reads it.
        context.getSharedPreferences("com.talvalor.app", Context.MODE_PRIVATE).edit()
                .putString("olUrl", ".localhost:" + closedPort).commit();

        MainActivity activity = StandIn.mainScreen();

        // The error page must sit inside app_container, where the grids would otherwise be.
        assertSame(activity.findViewById(R.id.app_container),
                activity.getSupportFragmentManager().findFragmentByTag("error_page").getView().getParent());

        // a server that answers the apps request with an error status
        context.getSharedPreferences("com.talvalor.app", Context.MODE_PRIVATE).edit()
                .putString("olUrl", ".localhost:" + StandIn.port() + "/none").commit();
        // A new screen is built so that the changed olUrl is read again.
        activity = StandIn.mainScreen();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("error_page"));
    }

    @Test
    public void tileWithoutUrlFetchesItBeforeOpening() throws Exception {
        MainActivity activity = StandIn.mainScreen();
        StandIn.tapApp(activity, "Late Url");
        // The app is added to activity.pages only after its URL has been fetched, so waiting for
        // id 15 waits for that request.
        StandIn.idleUntil(() -> activity.pages.get("15") != null);
        assertEquals("https://late.example.test/signin", activity.pages.getApp("15").getUrl());
        assertEquals("https://late.example.test/home", activity.pages.getApp("15").getTrigger_url());
    }

    @Test
    public void scriptAppWithoutUrlShowsAlertInsteadOfOpening() throws Exception {
        // Signs in as another user whose list includes Notes, storing the first element of the
        // returned array as the session token.
        new DbHelper(context).setToken(StandIn.deviceLogin("https://acme.localhost:" + StandIn.port()
                + "/users/device_login?subdomain=acme", "dave", "notebook")[0]);
        MainActivity activity = StandIn.mainScreen();
        StandIn.tapApp(activity, "Notes");
        StandIn.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("Notes"));
        // No page with id 17 exists, showing that the alert replaced opening the app.
        assertNull(activity.pages.get("17"));
    }

    @Test
    public void withoutNetworkAsksBeforeOpening() throws Exception {
        MainActivity activity = StandIn.mainScreen();
        // A null active network makes the screen treat the device as offline.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        StandIn.tapApp(activity, "alpha Wiki");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.network_required_title), shadowOf(dialog).getTitle().toString());
        assertNull(activity.pages.get("12"));

        // Confirming the dialog opens the app anyway, and the wait ends once page 12 exists.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        StandIn.idleUntil(() -> activity.pages.get("12") != null);
    }
}
