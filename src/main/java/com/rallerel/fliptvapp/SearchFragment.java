/*
 * Filters the live channels, movies and series already held by ChannelManager1 by a
 * case-insensitive name match and shows the matches in one grid. The grid's adapter is swapped to
 * match the category picked with the radio buttons. A grid tap then branches on the category of
 * the last search. A live channel opens a player directly. A movie posts a get_vod_info request
 * and plays the returned stream. A series posts get_series_info, stores its seasons in
 * ChannelManager1 and opens a dialog that lists seasons and then episodes. selectedSearchCat and
 * paramHash are the state shared by the search handler, the grid handler and the network calls, so
 * a grid tap depends on a search having run first.
 */
package com.rallerel.fliptvapp;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final String TAG = "SearchFragment";
    private RadioGroup radioSearchGroup;
    private RadioButton radioSearchButton;
    ImageButton searchButton;
    EditText searchEt;
    /**
     * Category label of the last search, set just before the matching adapter is attached, so the
     * grid click handler branches on the same category as the list the grid shows.
     */
    String selectedSearchCat;
    GridView searchChList;
    /**
     * These three Vectors back the adapters built in onCreateView; each search clears and refills
     * them in place, and reassigning one would leave its adapter showing the old list.
     */
    Vector<LiveChannels> currentChannels = new Vector<>();
    Vector<MovieChannels> currentMovieChannels = new Vector<>();
    Vector<TvSeriesChannels> currentSeriesChannels = new Vector<>();
    CatchUpAdapter channelsOneAdapter;
    MyAdapter moviesAdapter;
    TvSeriesOneAdapter seriesAdapter;
    boolean tabletSize;

    // Used for Series data
    Vector<String> seasonsList = new Vector<String>();
    /**
     * Backs the episode list in the series dialog; each season tap clears and refills it, and both
     * MySeriesAdapter and the episode click handler read it by row position.
     */
    Vector<EpisodeChannels> episodeChannelsList = new Vector<EpisodeChannels>();

    /**
     * Filled in onCreate from the argument bundle when the matching keys are present.
     */
    private String mParam1;
    private String mParam2;

    /**
     * Form fields for the next POST; rebuilt on each grid click, and each request keeps the map
     * that was current when it was made.
     */
    HashMap<String, String> paramHash;
    String streamId, streamExt, movieName;
    String userName, passWord;

    int selectedId;
    /**
     * Assigned each time a series dialog is built; that dialog's back-key handler switches
     * visibility between the two lists.
     */
    ListView seasonLV, episodeLV;

    public SearchFragment() {
        // Required empty public constructor
    }

    /**
     * Attaches an empty argument bundle, so onCreate finds no ARG_PARAM1 or ARG_PARAM2 entry and
     * both params stay null.
     */
    public static SearchFragment newInstance() {
        SearchFragment fragment = new SearchFragment();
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
        final View tvView = inflater.inflate(R.layout.fragment_search, container, false);

        // Copied once when the view is made; playVod and the episode click handler put these
        // values into the stream URL path.
        userName = Constants.ServerUserName;
        passWord = Constants.ServerPassword;

        radioSearchGroup = (RadioGroup) tvView.findViewById(R.id.radSearchGroup);

        searchEt = (EditText) tvView.findViewById(R.id.search_et);
        searchButton = (ImageButton) tvView.findViewById(R.id.search_button);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    // A search runs only when the box has text; otherwise a toast is shown and the
                    // grid keeps its previous results.
                    if (!searchEt.getText().toString().equals("") && !searchEt.getText().toString().isEmpty()) {
                        // The checked radio button's visible text picks the search. Any label
                        // other than "Live Channels" or "Movies" falls through to the series
                        // search.
                        selectedId = radioSearchGroup.getCheckedRadioButtonId();
                        radioSearchButton = (RadioButton) tvView.findViewById(selectedId);
                        selectedSearchCat = radioSearchButton.getText().toString();
                        if (selectedSearchCat.equals("Live Channels"))
                            searchChannel(searchEt.getText().toString());
                        else if (selectedSearchCat.equals("Movies"))
                            searchVod(searchEt.getText().toString());
                        else
                            searchSeries(searchEt.getText().toString());
                    }else
                        Toast.makeText(getActivity(),"Field cannot be empty",Toast.LENGTH_SHORT).show();
                }catch (Exception e){e.printStackTrace();}
            }
        });

        // Comes from a resource value that can vary with the device configuration, and picks which
        // player activity a live channel opens.
        tabletSize = getResources().getBoolean(R.bool.isTablet);
        searchChList = (GridView) tvView.findViewById(R.id.search_chan_list);

        // The adapters are built once over the shared Vectors but not attached here; each search
        // method attaches its own adapter to the grid.
        channelsOneAdapter = new CatchUpAdapter(getActivity(), R.layout.text_item40, currentChannels);
        moviesAdapter = new MyAdapter(getActivity(), currentMovieChannels);
        seriesAdapter = new TvSeriesOneAdapter(getActivity(), R.layout.category_text_item_list2, currentSeriesChannels);

        searchChList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try{
                    // position indexes the Vector of the category last searched, which is the list
                    // the grid currently shows.
                    if (selectedSearchCat.equals("Live Channels")){
                        LiveChannels channels = currentChannels.get(position);

                        if (tabletSize)
                        {
                            Intent i = new Intent(getActivity(), VlcTvPlayerActivity.class);
                            // The player gets the single tapped channel under the fixed
                            // "searchedCat" category, so index 0 and row/position 1 are fixed
                            // values rather than taken from the grid; the players read the row
                            // as a long.
                            i.putExtra("currentChannelIndex", 0);
                            i.putExtra("currentChannelObj",(Serializable) channels);
                            i.putExtra("listItemRowId",1L);
                            i.putExtra("listItemPosition",1);
                            i.putExtra("CurCategory","searchedCat");
                            startActivity(i);
                        }
                        else
                        {
                            Intent i = new Intent(getActivity(), MobileChannelsPlayer.class);
                            i.putExtra("currentChannelIndex",0);
                            i.putExtra("currentChannelObj",(Serializable) channels);
                            i.putExtra("listItemRowId",1L);
                            i.putExtra("listItemPosition",1);
                            i.putExtra("CurCategory","searchedCat");
                            startActivity(i);
                        }
                    }else if (selectedSearchCat.equals("Movies")){
                        MovieChannels channels = currentMovieChannels.get(position);
                        // A fresh map per tap; getVodInfoVolley keeps a reference to it, so the
                        // request sends this tap's vod_id.
                        paramHash = new HashMap();
                        paramHash.clear();
                        paramHash.put("username", Constants.ServerUserName);
                        paramHash.put("password", Constants.ServerPassword);
                        paramHash.put("action", "get_vod_info");
                        paramHash.put("vod_id", channels.getStreamId());
                        getVodInfoVolley();
                    }else{
                        // Clearing the season map before the request means the dialog built from
                        // the response counts only this series' seasons, not those of a series
                        // opened earlier.
                        ChannelManager1.seasonChannelsHashMap.clear();
                        TvSeriesChannels channels = currentSeriesChannels.get(position);

                        paramHash = new HashMap();
                        paramHash.clear();
                        paramHash.put("username", Constants.ServerUserName);
                        paramHash.put("password", Constants.ServerPassword);
                        paramHash.put("action", "get_series_info");
                        paramHash.put("series_id", channels.getSeriesId());
                        getSeriesInfoVolley();
                    }
                }catch (Exception e){e.printStackTrace();}
            }
        });

        return tvView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Posts the series fields held in paramHash. On success, each key of the response's "episodes"
     * object becomes a SeasonChannels stored through ChannelManager1.updateSeasons, and a dialog
     * then lists those seasons. A response without "episodes" shows a toast instead. JSON failures
     * are printed and network errors are only logged, so the user sees nothing in those cases.
     */
    private void getSeriesInfoVolley() {
        // The app-wide queue is reused for every call.
        RequestQueue reqQue= AppFile.getRequestQueue(getActivity());
        // The request keeps the fields of the tap that made it, whatever a later tap sets.
        final HashMap<String, String> sentParams = paramHash;
        StringRequest sr = new StringRequest(Request.Method.POST, Constants.seriesCatDataURL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // The response must have an "info" object. Without it a JSONException is
                    // thrown, caught below, and no dialog or toast appears.
                    JSONObject mainJsonObject = new JSONObject(response);
                    JSONObject infoObj = mainJsonObject.getJSONObject("info");
                    if (infoObj.has("name"))
                        infoObj.getString("name");

                    if (mainJsonObject.has("episodes")) {
                        JSONObject epiObj = mainJsonObject.getJSONObject("episodes");

                        // Each key names one season, and its array holds that season's episodes,
                        // which are added in array order.
                        Iterator<String> iterator = epiObj.keys();
                        while (iterator.hasNext()) {
                            String currentDynamicKey = iterator.next();
                            JSONArray currentDynamicValue = epiObj.getJSONArray(currentDynamicKey);

                            SeasonChannels seasonChannels = new SeasonChannels();
                            for (int i = 0; i < currentDynamicValue.length(); i++) {
                                seasonChannels.addEpisode(EpisodeChannels.FROMJson(currentDynamicValue.getJSONObject(i)));
                            }
                            ChannelManager1.updateSeasons(currentDynamicKey, seasonChannels);
                        }
                        try {
                            final Dialog dialog = new Dialog(getActivity());
                            View rootView = getLayoutInflater().inflate(R.layout.series_dialog_listview, null);
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialog.setContentView(rootView);
                            try {
                                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                    }
                                });

                                // Labels are numbered from 1 to the map's size, not taken from the
                                // keys; with three seasons stored they read "Season 1", "Season
                                // 2", "Season 3".
                                seasonsList.clear();
                                int seasonSize = ChannelManager1.seasonChannelsHashMap.size();
                                for (int j = 1; j <= seasonSize; j++)
                                    seasonsList.add("Season " + j);

                                // When the episode list is visible, the back key's ACTION_DOWN
                                // returns to the season list and consumes the event. In every
                                // other case the handler returns false, so the dialog handles back
                                // itself and dismisses.
                                dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                                    @Override
                                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
                                            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                                                try {
                                                    if (episodeLV.getVisibility() == View.VISIBLE) {
                                                        seasonLV.setVisibility(View.VISIBLE);
                                                        episodeLV.setVisibility(View.GONE);
                                                        return true;
                                                    } else
                                                        return false;
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                    return false;
                                                }
                                            }
                                        }
                                        return false;
                                    }
                                });
                                seasonLV = (ListView) rootView.findViewById(R.id.series_season_listview);
                                episodeLV = (ListView) rootView.findViewById(R.id.series_episode_listview);
                                // The dialog opens on the season list; a season tap hides it and
                                // shows the episodes.
                                episodeLV.setVisibility(View.GONE);

                                VivaDramaEpisodesAdapter adapter = new VivaDramaEpisodesAdapter(getActivity(), seasonsList);
                                seasonLV.setAdapter(adapter);
                                seasonLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                        try {
                                            seasonLV.setVisibility(View.GONE);
                                            episodeLV.setVisibility(View.VISIBLE);
                                            episodeChannelsList.clear();

                                            // Row position p reads map key p + 1, matching the
                                            // labels: tapping "Season 2" (position 1) reads key 2.
                                            SeasonChannels channels = ChannelManager1.seasonChannelsHashMap.get(position + 1);
                                            // Copies from last to first, so the episodes appear in
                                            // reverse JSON order: an array e1, e2, e3 is shown as
                                            // e3, e2, e1.
                                            for (int j = channels.getEpisodes().size() - 1; j >= 0; j--)
                                                episodeChannelsList.add(channels.getEpisodes().get(j));

                                            MySeriesAdapter adapter = new MySeriesAdapter(getActivity(),R.layout.series_episode_listitems,episodeChannelsList);
                                            episodeLV.setAdapter(adapter);
                                            episodeLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                                @Override
                                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                                    // Builds
                                                    // ServerName/series/user/pass/episodeId.episodeExt.
                                                    // It indexes the reversed list, so the tapped row
                                                    // and the played episode match.
                                                    String mainUrl = Constants.ServerName + "/series/" + userName + "/" + passWord + "/" + episodeChannelsList.get(position).getEpisodeId() + "." + episodeChannelsList.get(position).getEpisodeExt();
                                                    Intent i = new Intent(getActivity(), CatchUpPlayerActivity.class);
                                                    i.putExtra("url", mainUrl);
                                                    i.putExtra("name","season");
                                                    startActivity(i);
                                                }
                                            });
                                        } catch (Exception e) { e.printStackTrace(); }
                                    }
                                });
                                dialog.show();
                            } catch (Exception e) { e.printStackTrace(); }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else
                        Toast.makeText(getActivity(), "No Data Available....", Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, "Volley error : " + error.toString());
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Sends a copy of the fields captured when the request was made; a null map
                // returns null, so the POST carries no form fields.
                if (sentParams == null)
                    return null;

                Map<String, String> params = new HashMap<>();

                for (String key : sentParams.keySet()) {
                    params.put(key, sentParams.get(key));
                }
                return params;
            }
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                // Declares the body as URL-encoded form data, the format in which the fields from
                // getParams are posted.
                params.put("Content-Type", "application/x-www-form-urlencoded");
                return params;
            }
        };
        reqQue.add(sr);
    }

    /**
     * Posts the get_vod_info fields held in paramHash. On success it reads stream_id, name and
     * container_extension from the "movie_data" object into fields and then calls playVod. A
     * missing key throws, the exception is printed, and nothing plays. Network errors are only
     * logged.
     */
    private void getVodInfoVolley() {
        RequestQueue reqQue= AppFile.getRequestQueue(getActivity());
        // The request keeps the fields of the tap that made it, whatever a later tap sets.
        final HashMap<String, String> sentParams = paramHash;
        StringRequest sr = new StringRequest(Request.Method.POST, Constants.vodInfoURL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONObject episode = jsonObject.getJSONObject("movie_data");

                    streamId = episode.getString("stream_id");
                    movieName =  episode.getString("name");
                    streamExt = episode.getString("container_extension");

                    // Must come after the three assignments above, since playVod builds its URL
                    // and title from them.
                    playVod();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, "Volley error : " + error.toString());
            }
        }) {
            @Override
            protected Map<String, String> getParams() {

                if (sentParams == null)
                    return null;

                Map<String, String> params = new HashMap<>();

                for (String key : sentParams.keySet()) {
                    params.put(key, sentParams.get(key));
                }
                return params;
            }
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Content-Type", "application/x-www-form-urlencoded");
                return params;
            }
        };
        reqQue.add(sr);
    }


    /**
     * Opens CatchUpPlayerActivity with a URL built from the stored credentials and the last movie
     * details. For stream id 123 with extension mkv, the URL is ServerName + "/movie/" + user +
     * "/" + pass + "/123.mkv". Before any movie response, streamId and streamExt are null and
     * appear as "null" in the URL.
     */
    public void playVod(){
        try{
            String mainLink = Constants.ServerName + "/movie/" +userName +"/" +passWord +"/" +streamId +"." +streamExt;
            Intent i = new Intent(getActivity(),CatchUpPlayerActivity.class);
            i.putExtra("url",mainLink);
            i.putExtra("name",movieName);
            startActivity(i);
        }catch (Exception e){e.printStackTrace();}
    }

    /**
     * Keeps every live channel whose lower-cased name contains the lower-cased text, in
     * ChannelManager1's order; for example, "news" matches "World NEWS HD". Empty text leaves the
     * previous results unchanged.
     */
    private void searchChannel(String text){
        if (text.length() != 0) {
            currentChannels.clear();
            for (LiveChannels liveChannels : ChannelManager1.getAllChannels()) {
                if (liveChannels.getName().toLowerCase().contains(text.toString().toLowerCase())) {
                    currentChannels.add(liveChannels);
                }
            }
            // Notifies the adapter of the refilled Vector, then attaches it so the grid switches
            // to the channel list if another category was shown.
            channelsOneAdapter.notifyDataSetChanged();
            searchChList.setAdapter(channelsOneAdapter);
        }
    }

    /**
     * Same filter and grid swap as searchChannel, applied to ChannelManager1's movies.
     */
    private void searchVod(String text){
        if(text.length() != 0){
            currentMovieChannels.clear();
            for(MovieChannels movieChannels: ChannelManager1.getAllMovies()){
                if(movieChannels.getName().toLowerCase().contains(text.toString().toLowerCase())){
                    currentMovieChannels.add(movieChannels);
                }
            }
            moviesAdapter.notifyDataSetChanged();
            searchChList.setAdapter(moviesAdapter);
        }
    }

    /**
     * Same filter and grid swap as searchChannel, applied to ChannelManager1's series.
     */
    private void searchSeries(String text){
        if(text.length() != 0){
            currentSeriesChannels.clear();
            for(TvSeriesChannels tvSeriesChannels: ChannelManager1.getAllSeries()){
                if(tvSeriesChannels.getName().toLowerCase().contains(text.toString().toLowerCase())){
                    currentSeriesChannels.add(tvSeriesChannels);
                }
            }
            seriesAdapter.notifyDataSetChanged();
            searchChList.setAdapter(seriesAdapter);
        }
    }
    /**
     * Row adapter for the episode list. Rows are recycled through a ViewHolder stored in each
     * view's tag, so findViewById runs only when a row is first inflated. newList is the same
     * Vector the fragment refills, so labels follow its current contents.
     */
    class MySeriesAdapter extends ArrayAdapter<EpisodeChannels> {
        Context myContext;
        Vector<EpisodeChannels> newList;
        LayoutInflater inflater;

        public MySeriesAdapter(Context context, int resourceId,
                               Vector<EpisodeChannels> episodes) {

            super(context, resourceId, episodes);
            myContext = context;
            newList = episodes;
            inflater = LayoutInflater.from(context);
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            View v;
            if (convertView == null) {
                holder = new ViewHolder();
                v = inflater.inflate(R.layout.series_episode_listitems, null);
                holder.tvSname = (TextView) v
                        .findViewById(R.id.tvtext_item);
                v.setTag(holder);
            } else {
                v = convertView;
                holder = (ViewHolder) v.getTag();

            }
            // Each row shows only the episode number, e.g. "Episode Number 5"; the episode's id
            // and extension are used only when the row is tapped.
            holder.tvSname.setText("Episode Number " + newList.get(position).getEpisodeNum());

            return v;

        }
    }

    /**
     * Caches a row's label view so recycled rows skip the lookup.
     */
    private class ViewHolder {
        TextView tvSname;
    }
}
