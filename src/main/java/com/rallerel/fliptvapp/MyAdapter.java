/*
 * Shows a Vector of MovieChannels as list rows, each with the entry's name and a logo. getCount
 * follows the vector's size, and the vector is kept by reference rather than copied. getView
 * inflates a row only when no recycled view is given, keeps its two child views in a ViewHolder
 * stored as the row's tag, and refills them on every call. Logos load asynchronously through
 * Picasso, so the row is returned before its image arrives.
 */
package com.rallerel.fliptvapp;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.Vector;

public class MyAdapter extends BaseAdapter {

    private static final String TAG = "MyAdapter";

    Context context;
    /**
     * The caller's Vector itself, so any change the caller makes to it changes what getCount and
     * getView see.
     */
    private Vector<MovieChannels> mDisplayedValues;
    LayoutInflater inflater;

    public MyAdapter(Context context, Vector<MovieChannels> mDisplayedValues) {

        this.mDisplayedValues = mDisplayedValues;
        this.inflater = LayoutInflater.from(context);
        this.context = context;
    }

    public int getCount() {
        return mDisplayedValues.size();
    }

    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Reuses convertView when given, which skips both inflation and the findViewById lookups.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        View res = convertView;
        ViewHolder holder;
        if (res == null) {

            holder = new ViewHolder();
            // Passing a null parent means the layout's root ignores any layout parameters the list
            // would have supplied.
            res = inflater.inflate(R.layout.category_text_item_list2, null);

            holder.chName = (TextView) res.findViewById(R.id.chan_name);
            holder.chLogo = (ImageView) res.findViewById(R.id.chan_logo);

            // The holder travels with the view, so a recycled row reaches its cached children
            // through getTag.
            res.setTag(holder);

        } else {
            holder = (ViewHolder) res.getTag();
        }

        holder.chName.setText(mDisplayedValues.get(position).getName());
        try{
            // A missing or empty icon URL loads the bundled placeholder, so a recycled row never
            // keeps another movie's logo.
            if (mDisplayedValues.get(position).getStreamIcon() == null || mDisplayedValues.get(position).getStreamIcon().isEmpty()) {
                Picasso.with(context).load(R.drawable.placefinal2).into(holder.chLogo);
            } else {
                // Fetches the URL scaled to 100 by 135 pixels and shows the placeholder until the
                // image arrives.
                Picasso.with(context)
                        .load(mDisplayedValues.get(position).getStreamIcon())
                        .resize(100, 135)
                        .placeholder(R.drawable.placefinal2)
                        .into(holder.chLogo);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
 
        return res;
    }

    /**
     * Caches a row's name and logo views so they are looked up once per inflated row.
     */
    private class ViewHolder {
        TextView chName;
        ImageView chLogo;
    }
}
