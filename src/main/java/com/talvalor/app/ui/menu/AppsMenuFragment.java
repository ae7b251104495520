/*
 * Keeps two parallel lists, the App objects and their names, with the names backing the list
 * adapter so that row p maps to apps.get(p). addAppItem and removeAppItem change both lists
 * together and then refresh the adapter. A tapped row reopens that app's page in MainActivity and
 * calls menu.showContent. onCreate must run before any add or remove, because both use the adapter
 * it builds.
 */
package com.talvalor.app.ui.menu;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.talvalor.app.ui.main.MainActivity;
import com.talvalor.olnetworking_lib.apps.olapp.App;

import java.util.ArrayList;

/**
 * The right menu: the apps opened in the browser. Choosing one shows its page again.
 */
public class AppsMenuFragment extends ListFragment {

    private final ArrayList<App> apps = new ArrayList<>();
    private final ArrayList<String> names = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, names);
        setListAdapter(adapter);
    }

    public void addAppItem(App app) {
        apps.add(app);
        names.add(app.getName());
        adapter.notifyDataSetChanged();
    }

    /**
     * Removes only the first app whose id matches; an unknown id leaves both lists unchanged but
     * still refreshes the adapter.
     */
    public void removeAppItem(String id) {
        for (int i = 0; i < apps.size(); i++) {
            if (apps.get(i).id.equals(id)) {
                apps.remove(i);
                names.remove(i);
                break;
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onListItemClick(ListView listView, View view, int position, long id) {
        MainActivity activity = (MainActivity) getActivity();
        activity.openBrowserPage(apps.get(position), false);
        activity.menu.showContent();
    }
}
