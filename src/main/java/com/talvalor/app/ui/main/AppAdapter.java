package com.talvalor.app.ui.main;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvalor.app.R;
import com.talvalor.app.util.FontUtil;
import com.talvalor.olnetworking_lib.apps.olapp.App;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * The AppAdapter class prepares the data for viewing in the main page's app grid
 */

public class AppAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * The master list of apps to show in this category of apps
     */
    public ArrayList<App> apps;

    /**
     * The font used throughout this adapter
     */
    private Typeface font;

    /**
     * The adapter keeps the caller's list itself, not a copy, so later changes to that list show
     * up on the next getCount or getView.
     */
    public AppAdapter(Context c, ArrayList<App> a) {
        this.apps = a;
        mContext = c;
        // The font is looked up once per adapter and reused for every tile.
        font = FontUtil.get(this.mContext, FontUtil.Style.BOOK);
    }

    /**
     * Get the app count
     */
    @Override
    public int getCount() {
        return this.apps.size();
    }

    /**
     * Get an item
     */
    @Override
    public Object getItem(int position) {
        // The position must be between 0 and size - 1. Click handlers cast the result to App.
        return this.apps.get(position);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    /**
     * Layout and display the chosen app in the tile grid
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View tile = inflater.inflate(R.layout.app_tile, null);
        TextView textView = tile.findViewById(R.id.app_name);
        textView.setText(this.apps.get(position).name);
        textView.setTypeface(font);

        ImageView imageView = tile.findViewById(R.id.app_icon);
        // The bundled icon stays in the tile until Picasso finishes loading the remote one.
        Picasso.with(mContext).load(this.apps.get(position).getIcon_url()).placeholder(R.drawable.icon).into(imageView);

        return tile;
    }
}
