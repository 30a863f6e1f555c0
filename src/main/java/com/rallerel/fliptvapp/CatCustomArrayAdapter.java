/*
 * Turns a list of category names into checkbox rows, each checked unless its name appears in
 * hideCats. Both vectors are kept by reference, so changes to them show the next time getView
 * runs.
 */
package com.rallerel.fliptvapp;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;

import java.util.Vector;

public class CatCustomArrayAdapter extends ArrayAdapter<String> {

    private static final String TAG = "CatCustomArrayAdapter";

    private Context context;
    private Vector<String> values;
    private Vector<String> hideCats;

    public CatCustomArrayAdapter(Context context, Vector<String> values,Vector<String> hideCats) {
        super(context, R.layout.text_item23, values);
        this.context = context;
        this.values = values;
        this.hideCats = hideCats;
        Log.d(TAG, "CatCustomArrayAdapter: constructor");
    }


    @Override
    public View getView(final int i, View view, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // A fresh row is inflated on every call; the recycled view argument is never used.
        View rowView = inflater.inflate(R.layout.text_item23, parent, false);


        CheckBox tvCheckBox = (CheckBox) rowView.findViewById(R.id.cat_checkbox);

        tvCheckBox.setText(values.get(i));

        // Vector.contains compares with equals, so the match is exact and case-sensitive: a hidden
        // entry "News" leaves "news" checked.
        if(hideCats.contains(values.get(i))){
            tvCheckBox.setChecked(false);
        }else{
            tvCheckBox.setChecked(true);
        }


        return rowView;
    }


    /**
     * Callback shape that carries a row position.
     */
    public interface onAddClickListener {
        void onAddItemClick(int position);
    }
}
