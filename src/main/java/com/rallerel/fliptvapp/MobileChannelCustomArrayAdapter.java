/*
 * Shows a list of strings with one text_item21 row per entry, putting each string into that row's
 * cat_name text view.
 */
package com.rallerel.fliptvapp;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.Vector;

public class MobileChannelCustomArrayAdapter extends ArrayAdapter<String> {
    private final Context context;
    private final Vector<String> values;
    private final Vector<String> numbers;


    /**
     * numbers is null with this constructor; the list shown is always values.
     */
    public MobileChannelCustomArrayAdapter(Context context, Vector<String> values) {
        super(context, R.layout.text_item21, values);
        this.context = context;
        this.values = values;
        numbers = null;
    }


    public MobileChannelCustomArrayAdapter(Context context, Vector<String> text1, Vector<String> numbers) {
        super(context, R.layout.text_item21, text1);
        this.context = context;
        this.values = text1;
        this.numbers = numbers;

    }

    /**
     * A fresh row is inflated on every call instead of reusing convertView. position indexes
     * straight into values.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.text_item21, parent, false);
        TextView textView = (TextView) rowView.findViewById(R.id.cat_name);
        textView.setText(values.get(position));
        return rowView;
    }


}
