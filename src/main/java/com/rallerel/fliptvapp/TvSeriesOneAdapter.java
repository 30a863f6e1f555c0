/*
 * Fills each grid cell with a series name and cover image from the caller's vector, reusing
 * recycled cells. Picasso loads covers asynchronously and shows a placeholder drawable until the
 * image arrives, or permanently when the cover is empty.
 */
package com.rallerel.fliptvapp;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.Vector;

/**
 * Grid cells for series with cover and name, over the vector the caller keeps filling.
 */
public class TvSeriesOneAdapter extends ArrayAdapter<TvSeriesChannels> {
    Context context;
    int layoutResourceId;
    Vector<TvSeriesChannels> data;

    public TvSeriesOneAdapter(Context context, int layoutResourceId, Vector<TvSeriesChannels> data) {
        // The same vector goes to ArrayAdapter and into data, so the count and getView read one
        // list. Items the caller adds appear only after the adapter is notified of the change.
        super(context, layoutResourceId, data);
        this.context = context;
        this.layoutResourceId = layoutResourceId;
        this.data = data;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            // The context must be an Activity, otherwise this cast throws ClassCastException.
            row = ((Activity) context).getLayoutInflater().inflate(layoutResourceId, parent, false);
        }
        TvSeriesChannels series = data.get(position);
        ((TextView) row.findViewById(R.id.chan_name)).setText(series.getName());
        ImageView logo = (ImageView) row.findViewById(R.id.chan_logo);
        try {
            // A null cover throws here. The exception is caught below, so a recycled cell keeps
            // whatever image it showed before.
            if (series.getCover().isEmpty()) {
                Picasso.with(context).load(R.drawable.placefinal2).into(logo);
            } else {
                Picasso.with(context).load(series.getCover()).placeholder(R.drawable.placefinal2).into(logo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return row;
    }
}
