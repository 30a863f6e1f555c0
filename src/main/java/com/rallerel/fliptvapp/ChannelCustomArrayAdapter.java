/*
 * Shows a vector of strings as list rows, where each row is a text_item2 layout whose cat_name
 * text is the string at that position. The base ArrayAdapter gets the same vector, so its count
 * and items match what getView draws.
 */
package com.rallerel.fliptvapp;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.Vector;

public class ChannelCustomArrayAdapter extends ArrayAdapter<String> {
    private Context context;
    private Vector<String> numbers;
    private Vector<String> values;

    public ChannelCustomArrayAdapter(Context context, Vector<String> values) {
        super(context, R.layout.text_item2, values);

        this.context = context;
        this.values = values;
    }
    public ChannelCustomArrayAdapter(Context context, Vector<String> values, Vector<String> numbers) {
        super(context, R.layout.text_item2, values);

        this.context = context;
        this.values = values;
        this.numbers = numbers;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // A new row is inflated on every call, and convertView is not reused.
        View rowView = inflater.inflate(R.layout.text_item2, parent, false);
        TextView textView = (TextView) rowView.findViewById(R.id.cat_name);
        textView.setText(values.get(position));

        return rowView;
    }
}
