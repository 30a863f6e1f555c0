package com.rallerel.fliptvapp;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * One movie of the portal's VOD list, registered in its category, in ChannelManager1 and by name.
 */
public class MovieChannels implements Serializable {

    static Map<String, MovieChannels> channelMap = new HashMap<String, MovieChannels>();
    private String name;
    private String streamId;
    private String streamIcon;

    public String getName() {
        return name;
    }

    public String getStreamId() {
        return streamId;
    }

    public String getStreamIcon() {
        return streamIcon;
    }

    /**
     * Like LiveChannels.FROMJson: a missing key skips the registration and returns the partly
     * filled movie.
     */
    public static MovieChannels FROMJson(JSONObject jsonobject) {
        MovieChannels movie = new MovieChannels();
        try {
            movie.name = jsonobject.getString("name");
            movie.streamId = jsonobject.getString("stream_id");
            movie.streamIcon = jsonobject.getString("stream_icon");
            // Movie categories must already be parsed. A movie with an unknown category still goes
            // to ChannelManager1 and the name map.
            MovieCategory category = MovieCategory.lookupCategoryByNumber(jsonobject.getString("category_id"));
            if (category != null) {
                category.addChannel(movie);
            }
            ChannelManager1.updateMovies(movie);
            // Keyed by name, so a later movie with the same name replaces the earlier one in this
            // map only.
            channelMap.put(movie.name, movie);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return movie;
    }
}
