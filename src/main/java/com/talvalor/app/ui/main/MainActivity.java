/*
 * Hosts the launcher's main screen: a toolbar coloured from the branding, a content frame where
 * the app-grid home fragment and a browser pager fragment are shown and hidden in turn, and a
 * sliding menu with a left menu and a right apps menu. onCreate builds these in order.
 * openBrowserPage hides "home" and shows the pager, and the back key or switchContent reverse that
 * and restore the logo. mContent tracks the front fragment, and null marks that the home fragment
 * must be rebuilt. onPause records a timestamp, and onResume, gated by resumeHasRun and
 * isStartActivity, decides when to show the passcode screen again.
 */
package com.talvalor.app.ui.main;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.ListFragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.talvalor.app.R;
import com.talvalor.app.data.receiver.ScreenReceiver;
import com.talvalor.app.ui.browser.BrowserPagerFragment;
import com.talvalor.app.ui.browser.PageManager;
import com.talvalor.app.ui.menu.AppsMenuFragment;
import com.talvalor.app.ui.menu.LeftMenuFragment;
import com.talvalor.app.util.PasscodeUtil;
import com.talvalor.olnetworking_lib.apps.olapp.App;
import com.talvalor.olnetworking_lib.branding.Branding;
import com.talvalor.olnetworking_lib.configuration.OLServiceSettings;
import com.talvalor.olnetworking_lib.datastorage.DbHelper;

/**
 * The MainActivity houses all fragments and maintains instances across rotation
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Manages the browser webviews
     */
    public PageManager pages = new PageManager();

    /**
     * The sliding menu
     */
    public SlidingMenu menu;

    /**
     * Becomes true when the passcode is shown while the activity is re-created
     */
    public boolean isStartActivity;

    /**
     * Read from the "TOKEN" extra of the launching intent in onCreate; it is null when the intent
     * carries no such extra.
     */
    public String TOKEN;

    /**
     * Main/apps fragment
     */
    protected Fragment mContent;

    protected ListFragment mFragRight;

    /**
     * Starts false, so the first onResume after creation only sets it and skips the passcode
     * check.
     */
    private boolean resumeHasRun;

    /**
     * Persistent fragment containing webviews for opened apps
     */
    public BrowserPagerFragment browserPager;

    /**
     * Fragment housing the apps menu
     */
    public AppsMenuFragment appsMenu;

    /**
     * Reference to local db
     */
    public DbHelper dbHelper;

    /**
     * Logo shown in the toolbar
     */
    private ImageView mLogo;

    /**
     * Held so onDestroy can unregister the same receiver instance.
     */
    private BroadcastReceiver mReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is added, so this comes ahead of
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_PROGRESS);
        super.onCreate(savedInstanceState);

        // Receiver that waits for the screen to turn off; unregistered in onDestroy
        IntentFilter screenStateFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        mReceiver = new ScreenReceiver();
        // Registered for ACTION_SCREEN_OFF only, so the receiver hears nothing else from this
        // filter.
        registerReceiver(mReceiver, screenStateFilter);

        setContentView(R.layout.activity_main);

        // Kept so showTitleAppName and showLogo can toggle the logo as the title changes.
        mLogo = findViewById(R.id.actionBarLogo);

        Toolbar mToolbar = findViewById(R.id.toolbar);
        // The toolbar colour comes from the current branding before the toolbar becomes the action
        // bar.
        mToolbar.setBackgroundColor(Branding.getCurrentBranding(this).getCustomColor());
        setSupportActionBar(mToolbar);

        // Remove default title
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // The logo is drawn by the mLogo view instead, so the action bar's own title and logo stay
        // off.
        getSupportActionBar().setDisplayUseLogoEnabled(false);

        // Customize the Action Bar
        getSupportActionBar().setHomeButtonEnabled(true);
        // The up arrow acts as the home button; onOptionsItemSelected toggles the left menu on
        // android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        TextView environmentHint = findViewById(R.id.environmentHint);
        String domain = OLServiceSettings.getDomain(this);
        // Shows which server the app points at, labelled from the domain in the stored service
        // settings.
        environmentHint.setText(OLServiceSettings.getServerLabel(domain));

        dbHelper = new DbHelper(this);

        TOKEN = getIntent().getStringExtra("TOKEN");

        // Re-creation path: the old back stack is emptied, the browser pager goes into
        // content_frame under the "home" back-stack entry, and a fresh MainFragment is added on
        // top, tagged "home".
        if (savedInstanceState != null) {
            Log.i("INSTANCE", "NOT NULL");

            mContent = new MainFragment();

            browserPager = new BrowserPagerFragment();
            getSupportFragmentManager().beginTransaction().remove(browserPager);
            getSupportFragmentManager().beginTransaction().remove(mContent);

            // POP_BACK_STACK_INCLUSIVE with a null name pops every entry, so no earlier browser
            // state stays on the stack.
            getSupportFragmentManager().popBackStack(null,
                    FragmentManager.POP_BACK_STACK_INCLUSIVE);

            getSupportFragmentManager().beginTransaction().replace(R.id.content_frame,
                    browserPager, "browser_pager").addToBackStack("home").commit();

            // Added after the pager, so the home grid sits above it in the same frame and is what
            // shows first.
            getSupportFragmentManager().beginTransaction().add(R.id.content_frame, mContent,
                    "home").commit();

            resumeHasRun = false;
            // Set with resumeHasRun false so the passcode shown here is not shown again by the
            // following onResume calls.
            isStartActivity = true;
            PasscodeUtil.showPasscodeIntent(this, false);
        } else {
            Log.i("INSTANCE", " NULL - CREATE FRAGMENTS");
            mContent = new MainFragment();

            browserPager = new BrowserPagerFragment();

            // First launch: the pager is added first with a "home" back-stack entry, then the home
            // grid over it; both stay in content_frame and are later shown or hidden rather than
            // replaced.
            getSupportFragmentManager().beginTransaction().add(R.id.content_frame,
                    browserPager, "browser_pager").addToBackStack("home").commit();

            getSupportFragmentManager().beginTransaction().add(R.id.content_frame, mContent,
                    "home").commit();
        }

        // menu
        menu = new SlidingMenu(this);
        // LEFT_RIGHT gives a primary left menu and a secondary right menu; margin touch mode opens
        // them only by dragging from the screen edge.
        menu.setMode(SlidingMenu.LEFT_RIGHT);
        menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
        menu.attachToActivity(this, SlidingMenu.SLIDING_WINDOW);
        menu.setShadowWidthRes(R.dimen.shadow_width);
        menu.setShadowDrawable(R.drawable.shadow);
        menu.setFadeDegree(0.35f);
        menu.setBehindWidthRes(R.dimen.behind_width);

        // The menu frame layouts must be set before the fragment transactions below, which target
        // the menu_frame_right and menu_frame_left views inside them.
        menu.setSecondaryMenu(R.layout.menu_frame_right);
        menu.setSecondaryShadowDrawable(R.drawable.shadowright);

        menu.setMenu(R.layout.menu_frame_left);

        LeftMenuFragment leftFrag = new LeftMenuFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.menu_frame_left,
                leftFrag, "menu_frame_left").commit();

        // Kept as a field so other code can reach the right-hand apps menu.
        appsMenu = new AppsMenuFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.menu_frame_right, appsMenu,
                "menu_frame_right").commit();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check and reset keep a second onDestroy from unregistering twice.
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
            mReceiver = null;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Either orientation resets the behind width from the same dimension resource, which may
        // resolve differently per orientation.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            menu.setBehindWidthRes(R.dimen.behind_width);
        }
        else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            //android:configChanges="keyboardHidden|orientation|screenSize" must be declared
            // in manifest in order for this function to be run.
            menu.setBehindWidthRes(R.dimen.behind_width);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }


    /**
     * Passcode gate. Example, with resumeHasRun true and isStartActivity false: this resume shows
     * the passcode and clears resumeHasRun; returning from it only sets resumeHasRun back to true;
     * the next resume shows it again.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (!resumeHasRun) {
            resumeHasRun = true;
            return;
        }

        if (!isStartActivity) {
            resumeHasRun = false;
            PasscodeUtil.showPasscodeIntent(this, false);
        }
        // Cleared on every resume that gets past the first check, so the re-creation skip applies
        // only once.
        isStartActivity = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Records when the app went to the background, for the passcode logic.
        PasscodeUtil.setBackgroundTimeStamp();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Added without an id, so the item gets id 0, which onOptionsItemSelected matches to
        // toggle the right apps menu.
        MenuItem refreshIcon = menu.add("Show Opened Apps").setIcon(R.drawable.more);
        refreshIcon.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM); //Show as action if room
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                if (menu.isMenuShowing()) {
                    menu.showContent();
                } else {
                    menu.showMenu();
                }
                return true;
            // Item id 0 is the "Show Opened Apps" item added in onCreateOptionsMenu.
            case 0:
                if (menu.isSecondaryMenuShowing()) {
                    menu.showContent();
                } else {
                    menu.showSecondaryMenu();
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Brings the browser pager in front of the home grid and opens the app in it; the flag here
     * only picks the slide animations and adds no back-stack entry.
     */
    public void openBrowserPage(App app, boolean addToBackstack) {
        // The pager is normally created in onCreate, so this branch builds and adds one only if it
        // was cleared.
        if (browserPager == null) {
            browserPager = new BrowserPagerFragment();
            Fragment f = getSupportFragmentManager().findFragmentByTag("home");
            getSupportFragmentManager().beginTransaction().hide(f).commit();
            getSupportFragmentManager().beginTransaction().add(R.id.content_frame,
                    browserPager, "browser_pager").commit();
            browserPager.openPage(app);
            mContent = browserPager;
        } else {
            Fragment currentPage = getSupportFragmentManager().findFragmentByTag("home");
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            if (addToBackstack) ft.setCustomAnimations(R.anim.slide_left_to_right, R.anim.slide_right_to_left);
            // Hidden only while attached; a detached home fragment is left alone.
            if (currentPage != null && !currentPage.isDetached()) ft.hide(currentPage);

            if (browserPager != null && browserPager.isAdded()) ft.show(browserPager);
            ft.commit();
            // mContent points at the pager before the page opens, marking the browser as the front
            // content.
            mContent = browserPager;
            browserPager.openPage(app);
        }
    }

    /**
     * Swaps the logo for a plain text title, turning off any custom action-bar view.
     */
    public void showTitleAppName(String title) {
        getSupportActionBar().setDisplayShowCustomEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setTitle(title);

        mLogo.setVisibility(View.GONE);
    }

    /**
     * Hides the title and shows the logo.
     */
    public void showLogo() {
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setTitle("");
        mLogo.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first press is handled, so a held back key does not act repeatedly; every
        // handled press is consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            Fragment shouldBeVisible = getSupportFragmentManager().findFragmentByTag("home");

            // An open side menu is closed first and nothing else happens on this press.
            if (menu.isMenuShowing()) {
                menu.showContent();
                return true;
            }
            // With the home grid visible, back closes the activity.
            if (shouldBeVisible != null && !shouldBeVisible.isHidden()) {
                finish();
            }
            if (browserPager != null && !browserPager.isHidden()) {
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                // The reverse slide animations return from the browser to the home grid, and the
                // logo replaces the app title.
                ft.setCustomAnimations(R.anim.slide_left_to_right_2, R.anim.slide_right_to_left_2);
                ft.hide(browserPager).show(shouldBeVisible).commit();
                mContent = shouldBeVisible;
                showLogo();
            }

            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void switchContent(Fragment fragment, String tag) {
        // mContent is null after switchBrowser. The home fragment is then rebuilt in place of the
        // old one, and the browser pager stays in content_frame, hidden, for the next app.
        if (mContent == null) {
            mContent = new MainFragment();
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            Fragment home = getSupportFragmentManager().findFragmentByTag("home");
            if (home != null) ft.remove(home);
            if (browserPager != null) ft.hide(browserPager);
            ft.add(R.id.content_frame, mContent, "home").commit();
            showLogo();
            menu.showContent();
            return;
        }
        // Normal path: the home fragment already exists, so the pager is hidden and "home" shown
        // again.
        Fragment shouldBeVisible = getSupportFragmentManager().findFragmentByTag("home");
        if (browserPager != null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.hide(browserPager);
            ft.show(shouldBeVisible);
            ft.commit();
            this.showLogo();
        }
        // mContent takes the given fragment while the visible fragment in content_frame stays
        // "home"; the tag argument is unused here.
        mContent = fragment;
        menu.showContent();
    }

    public void switchBrowser(Fragment fragment, String tag) {
        // Null tells the next switchContent to rebuild the home fragment instead of only showing
        // it.
        mContent = null;
        menu.showContent();
    }


}
