/*
 * Holds one movie category: its id, name and parent id read from a JSON object, plus the movies
 * added to it. FROMJson registers each fully read category in a static map keyed by id, and
 * lookupCategoryByNumber reads that map. A later category with the same id replaces the earlier
 * one.
 */
package com.rallerel.fliptvapp;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import org.json.JSONObject;

public class MovieCategory implements Serializable {
    MovieCategory() {

    }

    public Vector<MovieChannels> getChannels() {
        return movieChannels;
    }

    public void addChannel(MovieChannels channel) {
        movieChannels.add(channel);
    }

    /**
     * A Vector, so adds and reads are synchronized; getChannels returns this same list, not a
     * copy.
     */
    protected Vector<MovieChannels> movieChannels = new Vector<MovieChannels>();

    private String catId;
    private String catName;
    private String parentId;

    public String getCatId() {
        return catId;
    }

    public void setCatId(String catId) {
        this.catId = catId;
    }

    public String getCatName() {
        return catName;
    }

    public void setCatName(String catName) {
        this.catName = catName;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    static public MovieCategory FROMJson(JSONObject j) {
        MovieCategory ch = new MovieCategory();
        try {
            // The put happens only after all three keys are read, so a missing key leaves the
            // category unregistered and partly filled, but it is still returned.
            ch.catId = j.getString("category_id");
            ch.catName = j.getString("category_name");
            ch.parentId = j.getString("parent_id");
            numberMap.put(ch.catId, ch);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ch;
    }

    /**
     * Static and shared for the whole process; it only ever grows as categories are parsed.
     */
    static Map<String, MovieCategory> numberMap = new HashMap<String, MovieCategory>();

    static public MovieCategory lookupCategoryByNumber(String num) {
        return numberMap.get(num);
    }
}
