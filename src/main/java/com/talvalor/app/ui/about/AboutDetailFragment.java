/*
 * Builds a padded TextView showing one entry of the about_texts array, picked by the list position
 * that the caller passes as the string argument item_id.
 */
package com.talvalor.app.ui.about;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talvalor.app.R;

/**
 * Shows the text of the About section whose position the argument item_id holds.
 */
public class AboutDetailFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView text = new TextView(getActivity());
        text.setPadding(32, 32, 32, 32);
        String id = getArguments().getString("item_id");
        if (id != null) {
            // The id is a decimal position such as "2", which is parsed and used to index
            // about_texts; when no item_id is given, the view stays empty.
            text.setText(getResources().getStringArray(R.array.about_texts)[Integer.parseInt(id)]);
        }
        return text;
    }
}
