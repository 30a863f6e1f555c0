package com.rallerel.fliptvapp;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * One series of the portal's list, registered in its category, in ChannelManager1 and by name.
 */
public class TvSeriesChannels implements Serializable {

    static Map<String, TvSeriesChannels> channelMap = new HashMap<String, TvSeriesChannels>();
    private String name;
    private String seriesId;
    private String cover;

    public String getName() {
        return name;
    }

    public String getSeriesId() {
        return seriesId;
    }

    public String getCover() {
        return cover;
    }

    /**
     * A missing key skips the registration and returns the partly filled series.
     */
    public static TvSeriesChannels FROMJson(JSONObject jsonobject) {
        TvSeriesChannels series = new TvSeriesChannels();
        try {
            series.name = jsonobject.getString("name");
            series.seriesId = jsonobject.getString("series_id");
            series.cover = jsonobject.getString("cover");
            // Series categories must be loaded first. An unknown category id skips only the
            // category and not the other registrations.
            TvSeriesCategory category = TvSeriesCategory.lookupCategoryByNumber(jsonobject.getString("category_id"));
            if (category != null) {
                category.addChannel(series);
            }
            ChannelManager1.updateSeries(series);
            // Keyed by name: with a repeated name only the last series stays in this map.
            channelMap.put(series.name, series);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return series;
    }
}
