package com.talvalor.app.ui.browser;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talvalor.app.R;
import com.talvalor.app.ui.main.MainActivity;
import com.talvalor.olnetworking_lib.apps.olapp.App;

/**
 * BrowserPagerFragment - Fragment to contain the opened BrowserViews.
 *
 */
public class BrowserPagerFragment
  extends Fragment
{
  private PageManager pages;
  private View view;

  public BrowserPagerFragment() { }

  @Override public void onCreate(Bundle icicle)
  {
    super.onCreate(icicle);
    if(getActivity() instanceof MainActivity)
      this.pages = ((MainActivity)getActivity()).pages;
  }

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    setRetainInstance(true);
    view = inflater.inflate(R.layout.browser_conteiner, null);
    return view;
  }

  /**
   * Opens a new application to a BrowserView as a tab.
   * @param  app
   */
  public void openPage(App app){
    // get page
    Page page = pages.get(app.id);

    if(page == null){
      //create browser and load app url
      BrowserView browser = new BrowserView();

      // hide home fragment
      Fragment home = getFragmentManager().findFragmentByTag("home");
      if(home != null)
        getFragmentManager().beginTransaction().hide(home).commit();

      // hide other pages
      for(String id: pages.getIds()){
        getFragmentManager().beginTransaction().hide(pages.get(id).page).commit();
      }

      // create new page
      Bundle bundle = new Bundle();
      bundle.putString("URL", app.url);
      bundle.putString("APP_ID", app.id);
      browser.setArguments(bundle);

      //open page in page container
      getFragmentManager().beginTransaction().add(R.id.browser_container, browser, "page_" + app.id).commit();

      //set action bar title
      ((MainActivity)getActivity()).showTitleAppName(app.getName());

      //save page
      this.pages.add(app.id, browser, app);

      //add to app menu
      if(getActivity() instanceof MainActivity )
        ((MainActivity)getActivity()).appsMenu.addAppItem(app);

    }else{
      // hide other pages
      for(String id: pages.getIds()){
        getFragmentManager().beginTransaction().hide(pages.get(id).page).commit();
      }

      //navigate to page
      getFragmentManager().beginTransaction().show(pages.get(app.id).page).commit();

      //set action bar title
      ((MainActivity)getActivity()).showTitleAppName(app.getName());
    }
  }

  /**
   * Close requested BrowserView.
   * @param  id
   */
  public void closePage(String id){
    // get page
    Page page = pages.get(id);
    if(page != null){
      Fragment fragment_home = getFragmentManager().findFragmentByTag("home");
      Fragment fragment_pager = getFragmentManager().findFragmentByTag("browser_pager");
      if(fragment_home != null){
        Fragment found_fragment = getFragmentManager().findFragmentByTag("page_" + id);

        //show home fragment and close page
        getFragmentManager().beginTransaction()
          .setCustomAnimations(R.anim.slide_left_to_right_2,R.anim.slide_right_to_left_2)
          .hide(fragment_pager)
          .show(fragment_home)
          .remove(found_fragment)
          .commit();

        //reset action bar
        ((MainActivity)getActivity()).showLogo();
      }

      this.pages.remove(id);

      //remove from app menu
      if(getActivity() instanceof MainActivity)
        ((MainActivity)getActivity()).appsMenu.removeAppItem(id);
    }
  }

}
