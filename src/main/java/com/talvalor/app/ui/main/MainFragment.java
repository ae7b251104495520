/*
 * Shows the app grid: once its view exists it fetches branding and app categories through
 * LauncherApi and builds one titled grid per category in app_container, or puts an ErrorFragment
 * there when loading fails. Pull-to-refresh and later resumes call getApps again, which first
 * clears earlier grids and any error page. A tile tap checks connectivity, fetches the app's urls
 * when it has none, and passes the app to MainActivity.openBrowserPage. Every network call runs
 * asynchronously with a LauncherResult callback, so results arrive after the calling method
 * returns.
 */
package com.talvalor.app.ui.main;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.talvalor.app.LauncherApp;
import com.talvalor.app.R;
import com.talvalor.app.ui.browser.BrowserView;
import com.talvalor.app.ui.misc.ErrorFragment;
import com.talvalor.app.ui.misc.ExpandableHeightGridView;
import com.talvalor.app.ui.misc.LoadingView;
import com.talvalor.app.util.FontUtil;
import com.talvalor.olnetworking_lib.apps.OLAppCategory;
import com.talvalor.olnetworking_lib.apps.olapp.App;
import com.talvalor.olnetworking_lib.branding.Branding;
import com.talvalor.olnetworking_lib.http.api.LauncherApi;
import com.talvalor.olnetworking_lib.http.api.LauncherResult;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import timber.log.Timber;

public class MainFragment extends Fragment {

    /**
     * The root/enclosing view
     */
    View view;

    /**
     * Loading indicator
     */
    LoadingView preloader;

    /**
     * Container for preloader
     */
    RelativeLayout preloaderContainer;

    /**
     * Pull to refresh functionality
     */
    SwipeRefreshLayout mPullRefreshScrollView;

    /**
     * Used to prevent onResume logic from running before activity fully loaded
     */
    boolean resumeHasRun = false;

    /**
     * Set in onViewCreated; getBranding, getApps and the url lookup all need it, so none may run
     * before the view is created.
     */
    private LauncherApi launcherApi;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applies the branding already stored before the network fetch in onViewCreated returns a
        // newer one.
        Branding branding = Branding.getCurrentBranding(getActivity());
        displayBranding(branding);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The instance is kept across activity re-creation, so its fields outlive a rotation.
        setRetainInstance(true);

        return inflater.inflate(R.layout.fragment_main, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The first resume is skipped because onViewCreated already loads the apps. Later resumes
        // reload only when the activity is not flagged as re-created, and clearing resumeHasRun
        // makes the resume after a reload a skip again.
        if (!resumeHasRun) {
            resumeHasRun = true;
            return;
        } else if (!((MainActivity) getActivity()).isStartActivity) {
            resumeHasRun = false;
            getApps();
        }

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        this.view = view;
        preloaderContainer = view.findViewById(R.id.apps_preloader_container);
        preloader = view.findViewById(R.id.apps_preloader);
        mPullRefreshScrollView = view.findViewById(R.id.pull_refresh_scrollview);
        // A pull shows the refresh indicator and reloads the grid; success and error both stop it.
        mPullRefreshScrollView.setOnRefreshListener(
                () -> {
                    mPullRefreshScrollView.setRefreshing(true);
                    MainFragment.this.getApps();
                }
        );

        launcherApi = LauncherApi.getInstance(view.getContext());

        // Both fetches are asynchronous; branding and apps arrive independently.
        getBranding();
        getApps();
    }

    protected void displayBranding(Branding currentBranding) {
        AppCompatActivity mainActivity = (AppCompatActivity) getActivity();
        // No activity or no action bar yet means no branding is drawn on this call.
        if (mainActivity != null && mainActivity.getSupportActionBar() != null) {
            mainActivity.getSupportActionBar().setBackgroundDrawable(currentBranding.getCustomColorDrawable());
            ImageView logo = getActivity().findViewById(R.id.actionBarLogo);
            // The stored logo placeholder shows until the branded logo loads into the toolbar logo
            // view.
            Picasso.with(getContext()).load(currentBranding.getLogo()).placeholder(R.drawable.logo).into(logo);
        }
    }

    public void getBranding() {
        launcherApi.getBranding().executeAsync(new LauncherResult<Branding>(view.getContext()) {

            @Override
            public void success(Branding branding) {
                // The fetched branding overrides what onCreate applied from storage.
                displayBranding(branding);

            }

            @Override
            public void error(Exception exception) {
                // A failed branding load is only logged
                Timber.e(exception, "Unable to get branding information");
            }
        });
    }

    public void getApps() {
        // The callback holds this fragment's view; success builds the grids, and any failure lands
        // in error().
        launcherApi.getApps().executeAsync(new LauncherResult<ArrayList<OLAppCategory>>(view.getContext()) {

            @Override
            public void success(ArrayList<OLAppCategory> appCategories) {
                // Without categories the grid is emptied and the loading indicators stop
                if (appCategories == null)
                    appCategories = new ArrayList<>();

                // Any failure while building the grids is handled as a failed load.
                try {
                    // getActivity is null once the fragment is detached; the resulting exception
                    // sends the load to error().
                    LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                    LinearLayout mainLayout = view.findViewById(R.id.app_container);

                    // Removes any previous grids and error page (since this could be a reset)
                    mainLayout.removeAllViews();
                    // Removes an error page left by an earlier failed load, so a retry that
                    // succeeds shows only grids.
                    Fragment errorPage = getFragmentManager().findFragmentByTag("error_page");
                    if (errorPage != null)
                        getFragmentManager().beginTransaction().remove(errorPage).commit();

                    // Load each category into its own grid
                    for (int x = 0; x < appCategories.size(); x++) {
                        // Each category is sorted in place before its apps go to the adapter, so
                        // tiles appear in that order.
                        appCategories.get(x).sort();
                        ArrayList<App> apps = appCategories.get(x).getApps();
                        View category = inflater.inflate(R.layout.app_category, null);
                        ExpandableHeightGridView gridView = category.findViewById(R.id.category_container);
                        TextView catTitle = category.findViewById(R.id.category_name);
                        // Category titles are shown upper case in the book font used by the tiles.
                        catTitle.setText(appCategories.get(x).name.toUpperCase());
                        catTitle.setTypeface(FontUtil.get(getActivity(), FontUtil.Style.BOOK));
                        gridView.setAdapter(new AppAdapter(getActivity(), apps));
                        gridView.setExpanded(true);
                        // All grids share one click listener; it reads the App from whichever
                        // grid's adapter was tapped.
                        gridView.setOnItemClickListener(appClickListener);
                        mainLayout.addView(category);
                    }

                    // Indicators stop only after every category is added, so a partly built grid
                    // never appears finished.
                    mPullRefreshScrollView.setRefreshing(false);

                    preloaderContainer.setVisibility(View.INVISIBLE);
                    preloader.stop();
                } catch (Exception e) {
                    Timber.e(e, "Exception occurred on getApps success");
                    error(e);
                }
            }

            @Override
            public void error(Exception exception) {
                // The indicators stop first, so they stop even if showing the error page fails.
                preloaderContainer.setVisibility(View.INVISIBLE);
                preloader.stop();
                mPullRefreshScrollView.setRefreshing(false);
                try {
                    LinearLayout mainLayout = view.findViewById(R.id.app_container);
                    // Removes any previous grids (since this could be a reset)
                    mainLayout.removeAllViews();

                    ErrorFragment errorFragment = new ErrorFragment();
                    // The error page replaces any earlier one in app_container, which was just emptied.
                    getFragmentManager().beginTransaction().replace(R.id.app_container, errorFragment, "error_page").commit();
                } catch (Exception e) {
                    // A failure to show the error page is only logged at debug level and leaves
                    // the container empty.
                    Timber.d(e, "Exception on loading error page for failed getApps call");
                }

                Timber.e(exception, "Error occurred in retrieving apps for device");
            }
        });
    }

    /**
     * Click a grid icon to open an app in a browser
     */
    private AdapterView.OnItemClickListener appClickListener = (parent, v, position, id) -> {
        // Only a MainActivity host can open the browser page, so taps elsewhere do nothing.
        if (getActivity() instanceof MainActivity) {
            App app = (App) parent.getAdapter().getItem( position);
            // With no context or connectivity service the network counts as down, so the offline
            // dialog is shown.
            ConnectivityManager cm = (getContext() == null) ? null : (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = (cm == null) ? null : cm.getActiveNetworkInfo();
            if (activeNetwork == null || !activeNetwork.isConnected()) {
                // Offline dialog: the negative button opens wireless settings, and the positive
                // button tries to open the app anyway.
                new AlertDialog.Builder(getContext())
                        .setTitle(R.string.network_required_title)
                        .setMessage(R.string.network_required_message)
                        .setNegativeButton(R.string.network_required_settings,
                          (dialog, which) ->
                            getContext().startActivity(
                                      new Intent(Settings.ACTION_WIRELESS_SETTINGS)))
                        .setPositiveButton(R.string.network_required_confirm, (dialog, which) -> getAppUrlAndOpen(app))
                        .show();
            } else {
                getAppUrlAndOpen(app);
            }
        }
    };

    private void getAppUrlAndOpen(App app) {
        // An app that already has a url opens at once; otherwise its urls are fetched by id first.
        if (app.url != null && !app.url.isEmpty()) {
            openAppUrl(app);
        } else {
            launcherApi.getAppUrls(app.id).executeAsync(new LauncherResult<App>(view.getContext()) {
                @Override
                public void success(App appWithUrls) {
                    final String url = appWithUrls.getUrl();
                    final String trigger_url = appWithUrls.getTrigger_url();
                    if (url != null && !url.isEmpty()) {
                        // Only non-empty values overwrite the App held by the grid adapter, so
                        // later taps on the same tile skip the fetch.
                        app.setUrl(url);
                    }
                    if (trigger_url != null && !trigger_url.isEmpty()) {
                        app.setTrigger_url(trigger_url);
                    }
                    openAppUrl(app);
                }

                @Override
                public void error(Exception exception) {
                    // A failed url lookup is only logged; the app does not open and the user sees
                    // no message.
                    Timber.e(exception, "Error occurred when executing getAppUrls for app");
                }
            });
        }
    }

    private void openAppUrl(App app) {
        // The async url callback can arrive after detachment, when there is no activity to open a
        // page in.
        if (getActivity() == null)
            return;

        // If the app has no url and signs in by script, show an alert instead of opening it
        if ((app.url == null || app.url.isEmpty())
                && app.getMethod() == BrowserView.METHOD_SCRIPT_LOGIN) {
            // A non-cancelable alert with one OK button names the app; its text is the app name
            // between two string resources.
            AlertDialog.Builder noUrlError = new AlertDialog.Builder(getActivity());
            noUrlError.setTitle(R.string.app_name)
                    .setMessage(getString(R.string.application_no_url_front) + app.getName() + getString(R.string.application_no_url_back))
                    .setCancelable(false).setNegativeButton(R.string.ok,
                    (dialog, id) -> dialog.cancel()
            );
            AlertDialog alertNoUrl = noUrlError.create();
            alertNoUrl.show();
        } else {
            try {
                // Obtain the FirebaseAnalytics instance.
                FirebaseAnalytics mFirebaseAnalytics = ((LauncherApp) getActivity().getApplication()).getFirebaseAnalytics();
                Bundle params = new Bundle();
                params.putString("item_category", "ui_action");
                // Each open logs a "button_press" event with item_category "ui_action" before the
                // page opens.
                mFirebaseAnalytics.logEvent("button_press", params);

                ((MainActivity) getActivity()).openBrowserPage(app, true);
            } catch (Exception e) {
                Timber.e(e, "Unable to to open browser page");
            }
        }
    }
}
