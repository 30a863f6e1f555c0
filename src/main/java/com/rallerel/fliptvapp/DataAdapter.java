/*
 * Supplies the settings grid with a fixed list of tile labels. A position is the item id and also
 * the index into the label array, so the order of the labels decides which action each position
 * triggers.
 */
package com.rallerel.fliptvapp;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * The ten tiles of the settings grid, in the positions SettingActivity's click switch expects.
 */
public class DataAdapter extends BaseAdapter {

    /**
     * getCount, getItem and getView all index this array, so positions run from 0 to 9. Inserting
     * or reordering a label shifts every later position.
     */
    static final String[] TILES = {"Wi-Fi", "Display", "Update", "Change MAC", "Clear Cache",
            "Auto Boot", "Account Info", "Parental Password", "Category Blocker", "Android Settings"};

    private final LayoutInflater inflater;

    public DataAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return TILES.length;
    }

    @Override
    public Object getItem(int position) {
        return TILES[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled tile when the grid offers one and inflates a new one only otherwise.
        // The label is set in both cases, so a reused tile never keeps its old text.
        View tile = convertView != null ? convertView : inflater.inflate(R.layout.apps_grid_item, parent, false);
        ((TextView) tile.findViewById(R.id.app_name)).setText(TILES[position]);
        return tile;
    }
}
