/*
 * Shows series categories in a list beside a grid of series, both filled from ChannelManager1.
 * Tapping a category refills currentChannels, the list the grid's adapter holds, in place. Tapping
 * a series clears the stored seasons, puts the credentials and the series id into paramHash, and
 * posts a get_series_info request. The response is parsed into seasons in ChannelManager1. A
 * dialog then shows season numbers, switches to that season's episodes, and starts the player with
 * a stream URL built from the tapped episode. paramHash must be set before getSeriesInfoVolley
 * runs, and the episode list must match what the episode adapter shows.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public class SeriesFragment extends Fragment {

    private static final String TAG = "SeriesFragment";
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    GridView chanList;
    ListView catsList;
    ImageView vod_logo;
    TextView vod_name;
    ImageButton searchButton;
    EditText searchET;
    LinearLayout searchDialog;

    public static final String DATE_FORMAT = "d/M/yyyy";
    TvSeriesOneAdapter seriesAdapter;
    /**
     * The same Vector is handed to seriesAdapter, so clearing and refilling it, then calling
     * notifyDataSetChanged, updates the grid without a new adapter.
     */
    Vector<TvSeriesChannels> currentChannels;
    /**
     * Season numbers as strings, rebuilt for each response, backing the season list in the dialog.
     */
    Vector<String> seasonsList = new Vector();
    /**
     * Form fields for the next series-info request. A new map is made on each series tap.
     */
    HashMap<String,String> paramHash;

    /**
     * The chosen season's episodes, in reverse order. The episode click handler indexes it by row
     * position, so its order must match the adapter built over it.
     */
    Vector<EpisodeChannels>  episodeChannelsList = new Vector();

    Utils checkUtils;
    String userName;
    String passWord;
    boolean tabletSize;
    /**
     * The two lists inside the season dialog. The code shows only one at a time, and the dialog's
     * Back handling reads their visibility.
     */
    ListView seasonLV, episodeLV;

    public SeriesFragment() {
        // Created here so that onCreateView can clear and fill it.
        currentChannels = new Vector<>();
    }


    public static SeriesFragment newInstance() {
        SeriesFragment fragment = new SeriesFragment();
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
        View view = inflater.inflate(R.layout.fragment_series, container, false);
        // Kept for the episode stream URL built in the episode click handler.
        userName = Constants.ServerUserName;
        passWord = Constants.ServerPassword;
        checkUtils = new Utils();

        // Cleared first so that a recreated view does not add every series a second time.
        currentChannels.clear();
        catsList = (ListView) view.findViewById(R.id.cat_list);
        chanList =  (GridView) view.findViewById(R.id.chan_list);

        // D-pad right from the categories moves focus to the grid, and left returns it.
        catsList.setNextFocusRightId(R.id.chan_list);
        chanList.setNextFocusLeftId(R.id.cat_list);

        // The click handler treats row 0 as all series and row i as tvSeriesCategories entry i -
        // 1, so row 3 shows the category at index 2. The category strings therefore need one
        // leading row ahead of the categories.
        ChannelCustomArrayAdapter catAdapater = new ChannelCustomArrayAdapter(getActivity(), ChannelManager1.getSeriesCatString());
        catsList.setAdapter(catAdapater);
        currentChannels.addAll(ChannelManager1.getAllSeries());
        seriesAdapter = new TvSeriesOneAdapter(getActivity(), R.layout.category_text_item_list2, currentChannels);
        seriesAdapter.notifyDataSetChanged();
        chanList.setAdapter(seriesAdapter);

        catsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View clickedView, int index, long id) {
                try {
                    currentChannels.clear();
                    if (index == 0) {
                        currentChannels.addAll(ChannelManager1.getAllSeries());
                        seriesAdapter.notifyDataSetChanged();
                        chanList.invalidate();
                        chanList.setSelection(0);
                    } else {
                        TvSeriesCategory cat = ChannelManager1.tvSeriesCategories.get(index - 1);
                        currentChannels.addAll(cat.getChannels());
                        seriesAdapter.notifyDataSetChanged();
                        chanList.invalidate();
                        chanList.setSelection(0);
                    }
                    // The posted setSelection runs after the pending layout of the refreshed grid,
                    // so the scroll goes back to the first series even when the earlier call did
                    // not take effect.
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
            public void onItemClick(AdapterView<?> adapterView, View view, int index, long l) {
                try {
                    // Cleared before the request so that the seasons of the previously opened
                    // series do not appear in the dialog. The response refills the map through
                    // updateSeasons.
                    ChannelManager1.seasonChannelsHashMap.clear();
                    // The series shown at the tapped position of the grid.
                    TvSeriesChannels tvseries = currentChannels.get(index);
                    paramHash = new HashMap<>();
                    paramHash.clear();
                    paramHash.put("username",Constants.ServerUserName);
                    paramHash.put("password",Constants.ServerPassword);
                    paramHash.put("action","get_series_info");
                    paramHash.put("series_id",tvseries.getSeriesId());
                    // Sends the request at once. The result arrives later in the success or error
                    // listener.
                    getSeriesInfoVolley();

                }catch (Exception e)
                {e.printStackTrace();}

            }
        });


        return view;
    }

    /**
     * Posts the current paramHash as form fields through the app-wide request queue.
     */
    private void getSeriesInfoVolley()
    {
        // The request targets Constants.seriesCatDataURL as a POST. Form fields come from
        // getParams and the content type from getHeaders.
        RequestQueue queue = AppFile.getRequestQueue(getActivity());
        // The request keeps the fields of the tap that made it, whatever a later tap sets.
        final HashMap<String, String> sentParams = paramHash;


        StringRequest myReq = new StringRequest(Request.Method.POST,
                Constants.seriesCatDataURL,
                createSeriesInfoSuccessListener(),
                createSeriesInfoErrorListener())
        {
            @Override
            protected Map<String, String> getParams() {
                // Without a map, the request carries no form fields.
                if(sentParams == null) return null;
                Map<String, String> params = new HashMap<String, String>();
                // Copies every field into a fresh map, e.g. username, password,
                // action=get_series_info and series_id.
                for(String key : sentParams.keySet()){
                    params.put(key, sentParams.get(key));
                }
                return params;
            }
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Content-Type","application/x-www-form-urlencoded");
                return params;
            }
        };
        // Volley sends the request off the main thread and delivers the response to the listener
        // on the main thread, which lets that listener build views and show a dialog.
        queue.add(myReq);
    }

    private Response.Listener<String> createSeriesInfoSuccessListener() {
        return new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {
                    JSONObject resObj = new JSONObject(response);
                    // The response must contain an "info" object. Without it a JSONException is
                    // thrown, the outer catch logs it, and no dialog or message appears.
                    JSONObject infoObj = resObj.getJSONObject("info");
                    String seriesName = "";
                    if (infoObj.has("name")) {
                        seriesName = infoObj.getString("name");
                    }

                    // A response with no "episodes" object only shows a short toast.
                    if (!resObj.has("episodes")) {
                        Toast.makeText(getActivity(), "No Data Available....", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // Each key of "episodes" is a season, and its value is an array of episode
                    // objects. Every episode is parsed with EpisodeChannels.FROMJson, and the
                    // season is stored in ChannelManager1 under that key.
                    JSONObject seasonsObj = resObj.getJSONObject("episodes");
                    Iterator<String> iter = seasonsObj.keys();
                    while (iter.hasNext()) {
                        String key = iter.next();
                        JSONArray seasonJsonArr = seasonsObj.getJSONArray(key);//seasonJsonArr -> contains episodes
                        SeasonChannels seasonChannels = new SeasonChannels();
                        for (int e = 0; e < seasonJsonArr.length(); e++) {
                            EpisodeChannels tempEpisode = EpisodeChannels.FROMJson(seasonJsonArr.getJSONObject(e));
                            seasonChannels.addEpisode(tempEpisode);
                        }
                        ChannelManager1.updateSeasons(key, seasonChannels);
                    }
                    try {
                        Dialog seasonSelectDialog = new Dialog(getActivity());
                        LayoutInflater inflater = getLayoutInflater();
                        final View layout = inflater.inflate(R.layout.series_dialog_listview,null);
                        seasonSelectDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        seasonSelectDialog.setContentView(layout);
                        try{
                            seasonSelectDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                        }catch (Exception ecx){
                            ecx.printStackTrace();
                        }

                        seasonSelectDialog.setOnDismissListener(new DialogInterface.OnDismissListener(){
                            @Override
                            public void onDismiss(DialogInterface arg0)
                            {
                            }
                        });

                        seasonsList.clear();
                        // The map is keyed by int season number, so keys 1 and 2 become the rows
                        // "1" and "2", in the map's own iteration order.
                        for (int seasonNum : ChannelManager1.seasonChannelsHashMap.keySet()) {
                            seasonsList.add(seasonNum+"");
                        }

                        seasonSelectDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                            @Override
                            public boolean onKey(DialogInterface arg0, int keyCode,
                                                 KeyEvent event) {
                                // Only the key-down of Back is handled. While episodes are shown,
                                // it switches back to the season list and consumes the key, so the
                                // dialog stays open. Otherwise false lets the dialog treat Back as
                                // usual.
                                if ((keyCode == KeyEvent.KEYCODE_BACK)) {
                                    if(event.getAction() == KeyEvent.ACTION_DOWN){

                                        try {
                                            if(episodeLV.getVisibility() == View.VISIBLE) {
                                                seasonLV.setVisibility(View.VISIBLE);
                                                episodeLV.setVisibility(View.GONE);
                                                return true;
                                            }
                                        } catch (Exception e)
                                        {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                                return false;
                            }
                        });

                        // Assigned before show(), so the key listener set above finds both lists
                        // when a key arrives.
                        seasonLV = (ListView) layout.findViewById(R.id.series_season_listview);
                        episodeLV = (ListView) layout.findViewById(R.id.series_episode_listview);
                        // The dialog opens on the season list.
                        episodeLV.setVisibility(View.GONE);
                        VivaDramaEpisodesAdapter seasAdapter = new VivaDramaEpisodesAdapter(getActivity(), seasonsList);
                        seasonLV.setAdapter(seasAdapter);
                        seasonLV.setOnItemClickListener(new ListView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> arg0, View clickedView, int position,
                                                    long arg3) {
                                try {
                                    // The lists are switched before the season is looked up. If
                                    // the lookup throws, the catch below logs it and the episode
                                    // list stays visible.
                                    seasonLV.setVisibility(View.GONE);
                                    episodeLV.setVisibility(View.VISIBLE);
                                    TextView subChannelTV = (TextView) clickedView.findViewById(R.id.episode_tv);
                                    // The season number is read back from the row's text, so the
                                    // season adapter must show the plain number: "2" becomes 2,
                                    // and map entry 2 is used.
                                    int seasonNo = Integer.parseInt(subChannelTV.getText().toString().trim());
                                    Log.d(TAG, "onItemClick EP no: " + seasonNo);

                                    episodeChannelsList.clear();
                                    SeasonChannels seasons = ChannelManager1.seasonChannelsHashMap.get(seasonNo);
                                    // Adds episodes from last to first, so a season stored as E1,
                                    // E2, E3 is listed as E3, E2, E1.
                                    for (int e = seasons.getEpisodes().size() - 1; e >= 0; e--) {
                                        episodeChannelsList.add(seasons.getEpisodes().get(e));
                                    }
                                    MyAdapter episodeAdapter = new MyAdapter(getActivity(), R.layout.series_episode_listitems, episodeChannelsList);
                                    episodeLV.setAdapter(episodeAdapter);
                                    episodeLV.setOnItemClickListener(new ListView.OnItemClickListener() {
                                        @Override
                                        public void onItemClick(AdapterView<?> arg0, View view, int which,
                                                                long arg3) {
                                            // The URL is the server name, "/series/", the user
                                            // name, the password, the episode id, a dot and the
                                            // episode extension. An episode with id 123 and
                                            // extension mkv therefore ends in "/123.mkv".
                                            String url = Constants.ServerName + "/series/" + userName + "/" + passWord + "/" + episodeChannelsList.get(which).getEpisodeId() + "." + episodeChannelsList.get(which).getEpisodeExt();
                                            Intent intent = new Intent(getActivity(), CatchUpPlayerActivity.class);
                                            intent.putExtra("url", url);
                                            // The name extra passed to the player is always the
                                            // fixed text "season".
                                            intent.putExtra("name", "season");
                                            startActivity(intent);
                                            return;
                                        }
                                    });
                                }catch (Exception e)
                                {e.printStackTrace();}

                            }
                        });

                        seasonSelectDialog.show();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    private Response.ErrorListener createSeriesInfoErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed request is only logged. No dialog or message is shown to the user.
                Log.d(TAG, "Volley error : " + error.toString());

            }
        };
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
    /**
     * Shows each episode's title in one text view per row, reusing recycled rows.
     */
    class MyAdapter extends ArrayAdapter<EpisodeChannels>
    {
        LayoutInflater inflater;
        Context myContext;
        Vector<EpisodeChannels> newList;

        public MyAdapter(Context context, int resource, Vector<EpisodeChannels> list) {
            super(context, resource, list);
            myContext = context;
            newList = list;
            inflater = LayoutInflater.from(context);

        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Inflates a new row and keeps its text view in a ViewHolder tag only when no recycled
            // row is given. Later calls reuse that tag and skip findViewById.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = inflater.inflate(R.layout.series_episode_listitems, null);
                viewHolder.tvSname = (TextView) convertView.findViewById(R.id.tvtext_item);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.tvSname.setText(newList.get(position).getEpisodeTitle() + "");
            return convertView;
        }

    }

    private class ViewHolder {
        private TextView tvSname;
    }

}
