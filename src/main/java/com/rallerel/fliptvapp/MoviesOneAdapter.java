/*
 * Adapter that renders each movie in a Vector as one row showing its name. getView reuses recycled
 * rows, keeping the label TextView in a holder stored as the row's tag so it is looked up only
 * once per inflated row. The Vector passed in serves as both the adapter's items and the source
 * that getView reads.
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

public class MoviesOneAdapter extends ArrayAdapter<MovieChannels>
{
    private static final String TAG = "MoviesOneAdapter";
    Context context;
    int layoutResourceId;
    Vector<MovieChannels> data = new Vector<MovieChannels>();


    /**
     * Points at the same Vector as data and the superclass, so changes to that list show up on the
     * next getView.
     */
    Vector<MovieChannels> moviesData = new Vector<>();

    public MoviesOneAdapter(Context context, int layoutResourceId, Vector<MovieChannels> data)
    {
        super(context, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.data = data;

        moviesData = data;
    }

    @Override
    public View getView(int position, View convertView,
                        ViewGroup parent)
    {
        View row = convertView;
        final channelListDialogHolder _holder;
        if (row == null)
        {
            // The context must be an Activity, because the inflater is taken from it through a
            // cast.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);

            _holder = new channelListDialogHolder();

            _holder.chName = (TextView) row.findViewById(R.id.label);

            row.setTag(_holder);
        }
        else {
            _holder = (channelListDialogHolder) row.getTag();
        }

        // Position indexes moviesData directly, so it must stay below that Vector's size.
        MovieChannels obj = moviesData.get(position);


        _holder.chName.setText(obj.getName());


        return row;

    }

    static class channelListDialogHolder
    {

        TextView chName;
    }



}
