/*
 * Groups App entries under a category name and can sort them by name in place.
 */
package com.talvalor.olnetworking_lib.apps;

import com.talvalor.olnetworking_lib.apps.olapp.App;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class OLAppCategory {
    public String name;
    private ArrayList<App> apps = new ArrayList<App>();
    private List<App> sort_apps = new ArrayList<App>();

    /**
     * Compares names ignoring case first, then breaks ties case-sensitively, so "app" and "App"
     * get a fixed order instead of comparing equal.
     */
    private static Comparator<App> ALPHABETICAL_ORDER = new Comparator<App>() {
        public int compare(App app1, App app2) {
            int res = String.CASE_INSENSITIVE_ORDER.compare(app1.getName(), app2.getName());
            if (res == 0)
                res = app1.getName().compareTo(app2.getName());
            return res;
        }
    };

    public void addApp(App item) {
        this.apps.add(item);
    }

    /**
     * Returns the live list rather than a copy, so later addApp calls and sort() change what
     * callers already hold.
     */
    public ArrayList<App> getApps() {
        return this.apps;
    }

    public void sort(){
        Collections.sort(this.apps, ALPHABETICAL_ORDER);
    }
}
