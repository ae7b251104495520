/*
 * Links one open tab's id to its BrowserView fragment and its App.
 */
package com.talvalor.app.ui.browser;

import com.talvalor.olnetworking_lib.apps.olapp.App;

public class Page {
  public String id;
  public BrowserView page;
  public App app;
  public Page(String id, BrowserView page, App app){
    this.id = id;
    this.page = page;
    this.app = app;
  }
}
