/*
 * Parses live-TV category records from JSON and keeps each successfully parsed one in a static map
 * keyed by category id. Channel parsing later looks a category up by id and appends channels to
 * it, so categories must be parsed before their channels.
 */
package com.rallerel.fliptvapp;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import org.json.JSONObject;

public class LiveCategory implements Serializable {
    /**
     * Shared by all instances; a second category with the same id replaces the earlier entry.
     */
    static Map<String, LiveCategory> numberMap = new HashMap<String,LiveCategory>();
    private String catId;
    private String catName;
    private String parentId;

    protected Vector<LiveChannels> liveChannels = new Vector<LiveChannels>();

    LiveCategory(){
    }

    public Vector<LiveChannels> getChannels() {
        return liveChannels;
    }

    public void addChannel(LiveChannels lch) {
        this.liveChannels.add(lch);
    }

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

    /**
     * If any of the three keys is missing, the exception is printed and a partly filled category
     * is returned unregistered, because the put comes after all three reads.
     */
    public static LiveCategory FROMJson(JSONObject jsonobject){
        LiveCategory livecategory1 = new LiveCategory();
        try{
            livecategory1.catId = jsonobject.getString("category_id");
            livecategory1.catName = jsonobject.getString("category_name");
            livecategory1.parentId = jsonobject.getString("parent_id");

            numberMap.put(livecategory1.catId,livecategory1);
        }
        catch (Exception jsexp){
            jsexp.printStackTrace();
        }
        return livecategory1;
    }

    public static LiveCategory lookupCategoryByNumber(String number) {
        return LiveCategory.numberMap.get(number);
    }

}
