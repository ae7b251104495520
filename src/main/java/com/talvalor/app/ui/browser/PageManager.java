/*
 * Keeps the open tabs in insertion order and finds them by id with linear scans. add does not
 * check for duplicates, get and getApp return the first page with a matching id, and remove
 * deletes every page with that id.
 */
package com.talvalor.app.ui.browser;

import com.talvalor.olnetworking_lib.apps.olapp.App;

import java.util.ArrayList;

public class PageManager {
  private ArrayList<Page> pages = new ArrayList<Page>();
  public void add(String id, BrowserView p, App a){
    pages.add(new Page(id, p, a));
  }
  public ArrayList<String> getIds(){
    ArrayList<String> ids = new ArrayList<String>();
    for(Page page : pages){
      ids.add(page.id);
    }
    return ids;
  }
  public Page get(String id){
    for(Page page : pages){
      if(page.id.equals(id)){
        return page;
      }
    }
    return null;
  }
  public App getApp(String id){
    for(Page page : pages){
      if(page.id.equals(id)){
        return page.app;
      }
    }
    return null;
  }
  public void remove(String id){
    for(int i =0; i < pages.size(); i++){
      if(pages.get(i).id.equals(id)){
        // i-- makes the loop check the element that shifted into this index after the removal.
        pages.remove(i--);
      }
    }
  }
}
