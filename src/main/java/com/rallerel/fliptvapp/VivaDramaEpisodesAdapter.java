/*
 * Supplies a grid or list with one row per episode name, and each row shows its name in the
 * episode_tv text view.
 */
package com.rallerel.fliptvapp;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

public class VivaDramaEpisodesAdapter extends BaseAdapter {
	
	
	Context context;
	 List<String> EpNameList;
	
	/**
	 * Static, so all instances share it and each constructor resets it.
	 */
	private static LayoutInflater inflater=null;
	public VivaDramaEpisodesAdapter(Context ctx, List<String> epNamesList) {
		EpNameList = epNamesList;
	    context=ctx;
	    inflater = ( LayoutInflater )context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
	}

	@Override
	public int getCount() {
		return EpNameList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the episode name.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		
		Holder holder=new Holder();
	    View rowView;

	    // Every call inflates a new row, and convertView is not used. holder only keeps the text
	    // view found in this row.
	    rowView = inflater.inflate(R.layout.episodes_grid_items, null);
	    holder.os_text =(TextView) rowView.findViewById(R.id.episode_tv);
	   
	    holder.os_text.setText(EpNameList.get(position));
	    
	  
		return rowView;
	} 
	

	public class Holder
	{
	    TextView os_text;
	    
	}

}
