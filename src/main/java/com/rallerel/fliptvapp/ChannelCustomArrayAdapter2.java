/*
 * Shows a vector of strings as list rows using the text_item20 layout: getView inflates a new row
 * on each call and sets its cat_name text to the value at that position. The base class is given
 * the same vector, so its count matches.
 */
package com.rallerel.fliptvapp;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.Vector;

public class ChannelCustomArrayAdapter2 extends ArrayAdapter<String> {
    private Context context;
    private Vector<String> values;

    public ChannelCustomArrayAdapter2(Context context, Vector<String> values) {
        super(context, R.layout.text_item20, values);

        this.context = context;
        this.values = values;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View rowView = inflater.inflate(R.layout.text_item20, parent, false);
        TextView textView = (TextView) rowView.findViewById(R.id.cat_name);
        textView.setText(values.get(position));

        return rowView;
    }
}
