/*
 * Shows LiveChannels as rows with a logo and a name, using a holder so each inflated row looks up
 * its views only once. Logos load through Picasso, with a bundled drawable used when a channel has
 * no icon.
 */
package com.rallerel.fliptvapp;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.Vector;

public class CatchUpAdapter extends ArrayAdapter<LiveChannels> {
    private static final String TAG = "CatchUpAdapter";
    Context context;
    int layoutResourceId;
    /**
     * Holds the caller's vector; getView reads it by position.
     */
    Vector<LiveChannels> data = new Vector<>();

    public CatchUpAdapter(Context context, int layoutResourceId, Vector<LiveChannels> data) {
        super(context, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.data = data;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        channelListDialogHolder holder = null;

        if (row == null) {
            // The cast requires the adapter to be built with an Activity context; any other
            // Context type throws here.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);

            holder = new channelListDialogHolder();
            holder.chLogo = (ImageView) row.findViewById(R.id.chan_logo);
            holder.chName = (TextView) row.findViewById(R.id.chan_name);

            // The holder stored as the tag is what the else branch reads back when the row is
            // recycled.
            row.setTag(holder);
        } else {
            holder = (channelListDialogHolder) row.getTag();
        }

        LiveChannels ch = data.get(position);
        holder.chName.setText(ch.getName());

        try {
            // An empty icon string loads the bundled drawable directly; otherwise the URL loads,
            // with that drawable shown until the image arrives.
            if (ch.getStreamIcon().isEmpty()) {
                Picasso.with(context).load(R.drawable.placefinal2).into(holder.chLogo);
            } else {
                Picasso.with(context).load(ch.getStreamIcon()).placeholder(R.drawable.placefinal2).into(holder.chLogo);
            }
        } catch (Exception e) {
            // Load errors are only printed; the row is still returned with its name set.
            e.printStackTrace();
        }

        return row;
    }

    static class channelListDialogHolder {
        ImageView chLogo;
        TextView chName;
    }
}
