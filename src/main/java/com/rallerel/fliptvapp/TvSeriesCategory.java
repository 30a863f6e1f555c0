/*
 * Holds a series category's name and the series attached to it. A static map from the portal's
 * category id to the category lets series parsed later find their category.
 */
package com.rallerel.fliptvapp;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import org.json.JSONObject;

/**
 * Series category parsed like MovieCategory; it holds the series parsed after it.
 */
public class TvSeriesCategory implements Serializable {

    /**
     * Shared by all instances and not cleared here. A later category with the same id replaces the
     * earlier one in the map.
     */
    static Map<String, TvSeriesCategory> numberMap = new HashMap<String, TvSeriesCategory>();
    private String catName;
    protected Vector<TvSeriesChannels> seriesChannels = new Vector<TvSeriesChannels>();

    public Vector<TvSeriesChannels> getChannels() {
        return seriesChannels;
    }

    public void addChannel(TvSeriesChannels channel) {
        seriesChannels.add(channel);
    }

    public String getCatName() {
        return catName;
    }

    static public TvSeriesCategory FROMJson(JSONObject j) {
        TvSeriesCategory category = new TvSeriesCategory();
        try {
            // If category_name is missing, the id is never put in the map, so series of that
            // category find no category.
            category.catName = j.getString("category_name");
            numberMap.put(j.getString("category_id"), category);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return category;
    }

    static public TvSeriesCategory lookupCategoryByNumber(String num) {
        return numberMap.get(num);
    }
}
