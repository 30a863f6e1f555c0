/*
 * Shows movie categories in a list beside a grid of movies, and opens a details screen for a
 * tapped movie after fetching its info from the server. currentChannels is the single list behind
 * the grid's adapter: choosing a category clears and refills it, then tells the adapter to redraw.
 * A grid tap puts the credentials and the movie's stream id into paramHash, and getVodInfoVolley
 * posts them as a form. The response's fields become extras for MoviesSingleActivity.
 */
package com.rallerel.fliptvapp;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import org.json.JSONObject;

public class VodFragment extends Fragment {
	
	public static final String DATE_FORMAT = "d/M/yyyy";
	
	private static final String TAG = "VodFragment";
	/**
	 * Backs moviesAdapter, so it is changed only in place and each change is followed by
	 * notifyDataSetChanged so the grid shows it.
	 */
	Vector<MovieChannels> currentChannels = new Vector<MovieChannels>();
	
	ListView catsList;
	GridView chanList;
	private String mParam1;
    private String mParam2;
    boolean tabletSize;
    Utils checkUtils;
    
    ImageButton searchButton;
	EditText searchET;
	LinearLayout searchDialog;
	
	ImageView vod_logo;
	TextView vod_name;
	
	/**
	 * Set from the latest info response and copied into the details intent.
	 */
	String  movieName, streamExt, streamId;
    MyAdapter moviesAdapter;
    
    /**
     * Rebuilt as a new map on each grid tap, and getVodInfoVolley reads it when it creates the
     * request.
     */
    HashMap<String, String> paramHash;
    
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
	
    /**
     * The arguments bundle is empty, so onCreate finds both param keys missing and leaves mParam1
     * and mParam2 null.
     */
    public static VodFragment newInstance() {
        VodFragment fragment = new VodFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment; 
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	
        super.onCreate(savedInstanceState);
        
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
            
            
        } 

        
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_vod, container, false);
        
	    checkUtils = new Utils();
        // The Vector is a field and outlives the view, so it is emptied before being filled.
        // Without this, a recreated view would list every movie twice.
        currentChannels.clear();
        
        
        
    	
        catsList = (ListView) v.findViewById(R.id.cat_list);
		chanList = (GridView) v.findViewById(R.id.chan_list);
		// Lets D-pad focus move right from the categories into the grid, and left back again.
		catsList.setNextFocusRightId(R.id.chan_list);
		chanList.setNextFocusLeftId(R.id.cat_list);
		
		catsList.setAdapter(new ChannelCustomArrayAdapter(getActivity(), ChannelManager1
				.getMovieCatString()));
		// The grid starts with every movie, which matches category row 0.
		currentChannels.addAll(ChannelManager1.getAllMovies());
		moviesAdapter = new MyAdapter (getActivity(), currentChannels);
		moviesAdapter.notifyDataSetChanged();
		
		chanList.setAdapter(moviesAdapter);
		catsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parentView, View pView, int pos,
					long id) {
				try {
					currentChannels.clear();
					
					// Row 0 of the category list stands for all movies, so row n maps to
					// movieCategories at index n - 1.
					if(pos == 0){
						   if (moviesAdapter == null)
						    	moviesAdapter = new MyAdapter (getActivity(), currentChannels);
						    currentChannels.addAll(ChannelManager1.getAllMovies());
						    moviesAdapter.notifyDataSetChanged();
						    chanList.setSelection(0);
					}else{
					     if (moviesAdapter == null)
					    	 moviesAdapter = new MyAdapter (getActivity(), currentChannels);
					     MovieCategory category = ChannelManager1.movieCategories.get(pos - 1);
					     currentChannels.addAll(category.getChannels());
					     moviesAdapter.notifyDataSetChanged();
					     chanList.setSelection(0);
					}
					
					// The posted runnable repeats the selection once queued layout work for the
					// changed grid has run, which puts the grid back on its first movie.
					chanList.clearFocus();
				    chanList.post(new Runnable() {

				     @Override
				     public void run() {
				      chanList.setSelection(0);
				     }
				    });
					
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
		});
		
		chanList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parentView, View view, int pos,
					long id) {
				try {
		             // The movie shown at the tapped position of the grid.
		             MovieChannels streamUrl = currentChannels.get(pos);
		             paramHash = new HashMap<String, String>();
	                 paramHash.clear();
	                 // The server user name and password go in the form body of every info
	                 // request.
	                 paramHash.put("username", Constants.ServerUserName);
	                 paramHash.put("password", Constants.ServerPassword);
			         paramHash.put("action", "get_vod_info");
			         paramHash.put("vod_id", streamUrl.getStreamId());
			        
			         		         
			         
			         // The request takes paramHash as it is at this call, so paramHash must be
			         // fully built before it.
			         getVodInfoVolley();           
		             
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
			
		
        
       return v; 
    }
    
    private void getVodInfoVolley() {
    	
      	 
  		// Uses the app-wide request queue.
  		RequestQueue queue = AppFile.getRequestQueue(getActivity());
  		// The request keeps the fields of the tap that made it, whatever a later tap sets.
  		final HashMap<String, String> sentParams = paramHash;
  		 
       //this is the url where you want to send the request
       String url=Constants.vodInfoURL;
       // Request a string response from the provided URL.
       StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
               new Response.Listener<String>() { 
           @Override
           public void onResponse(String response) {
        	   // Result handling
      	    	try {  
      	    		
      	    		// Expects an "info" object with the movie's details and a "movie_data" object
      	    		// holding stream_id, name and container_extension; these open the details
      	    		// screen, whose Play plays, and a missing object or stream key only logs.
      	    		JSONObject Jobject = new JSONObject(response);
      	    		JSONObject movie_data = Jobject.getJSONObject("movie_data");
      	    		JSONObject info = Jobject.getJSONObject("info");
      	    		streamId = movie_data.getString("stream_id");
      	    	    movieName = movie_data.getString("name");
      	    	    streamExt = movie_data.getString("container_extension");
      	    	    
      	    	    // The details screen receives both the descriptive info fields and the stream
      	    	    // id, name and extension.
      	    	    Intent intent = new Intent(getActivity(), MoviesSingleActivity.class);
      	    	    // The info fields use optString, so any of them can be absent without stopping
      	    	    // the screen from opening.
      	    	    intent.putExtra("movieImage", info.optString("movie_image"));
      	    	    intent.putExtra("movieGenre", info.optString("genre"));
      	    	    intent.putExtra("moviePlot", info.optString("plot"));
      	    	    intent.putExtra("movieCast", info.optString("cast"));
      	    	    intent.putExtra("movieRating", info.optString("rating"));
      	    	    intent.putExtra("movieDirector", info.optString("director"));
      	    	    intent.putExtra("releaseDate", info.optString("releasedate"));
      	    	    intent.putExtra("duration", info.optString("duration"));
      	    	    intent.putExtra("streamId", streamId);
      	    	    intent.putExtra("name", movieName);
      	    	    intent.putExtra("streamExt", streamExt);
      	    	    startActivity(intent);
      				
      			} catch (Exception e) {
      				e.printStackTrace();
      			}

           }
       }, new Response.ErrorListener() { 
           @Override
           public void onErrorResponse(VolleyError error) {
        	   // A failed request is only logged. The user stays on this screen and sees no
        	   // message.
        	   Log.d(TAG, "Volley error : "+ error.toString());
           }
       }){
       	@Override
           protected Map<String,String> getParams(){
       		// Copies sentParams into the form body; a null sentParams sends no parameters.
       		Map<String, String> params = null;
       		if(sentParams == null)	
       			return null;
       		
       		params = new HashMap<String, String>();
       		for(String key : sentParams.keySet()){
       			params.put(key, sentParams.get(key));
       		}
       		return params;
           }
       	@Override
       	public Map<String, String> getHeaders() throws AuthFailureError {
               Map<String, String> params = new HashMap<String, String>();
               // Declares the body as URL-encoded form data, matching the parameters that
               // getParams supplies.
               params.put("Content-Type","application/x-www-form-urlencoded");
               return params;
           }
       };
       
       queue.add(stringRequest);
    
   }
    
    @Override
    public void onDetach() {
        super.onDetach();
    }
   


}
