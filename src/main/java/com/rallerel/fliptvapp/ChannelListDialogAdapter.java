/*
 * Adapter that shows each LiveChannels entry as a list row with its number and name. It inflates a
 * row only when no recycled view is given and caches the row's two text views in a holder stored
 * as the view's tag.
 */
package com.rallerel.fliptvapp;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.Vector;

public class ChannelListDialogAdapter extends ArrayAdapter<LiveChannels> {

    /**
     * The vector the constructor receives. getView reads from it by position.
     */
    Vector<LiveChannels> data = new Vector<LiveChannels>();
    Context context;
    int layoutResourceId;

    public ChannelListDialogAdapter(Context context, int layoutResourceId, Vector<LiveChannels> data) {
        super(context, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.data = data;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        channelListDialogHolder holder;
        if (view == null) {
            // The context must be an Activity, or this cast throws ClassCastException.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            view = inflater.inflate(layoutResourceId, parent, false);
            holder = new channelListDialogHolder();
            holder.chNumber = (TextView) view.findViewById(R.id.dialog_channel_number);
            holder.chName = (TextView) view.findViewById(R.id.dialog_channel_name);
            // Storing the holder as the tag lets recycled rows skip findViewById on later calls.
            view.setTag(holder);
        } else {
            holder = (channelListDialogHolder) view.getTag();
        }

        // position must lie inside data, or Vector.get throws.
        LiveChannels channels = data.get(position);
        holder.chNumber.setText(channels.getNum());
        holder.chName.setText(channels.getName());

        return view;
    }

    /**
     * Caches the number and name TextViews for one row.
     */
    static class channelListDialogHolder {
        TextView chNumber;
        TextView chName;
    }

}
