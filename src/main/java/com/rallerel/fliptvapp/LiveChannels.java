/*
 * Parses live channel records from JSON and links each channel into the program as it is read:
 * into its category's channel list, into ChannelManager1, into a static map keyed by channel name
 * and, for archived channels, into the catch-up calls. Linking to a category works only if
 * LiveCategory.FROMJson has already registered that category id.
 */
package com.rallerel.fliptvapp;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class LiveChannels implements Serializable {

    /**
     * Keyed by channel name, not stream id, so of two channels with the same name only the last
     * one parsed stays here.
     */
    static Map<String, LiveChannels> channelMap = new HashMap<String, LiveChannels>();
    private String num;
    private String name;
    private String streamId;
    private String streamIcon;
    private String categoryId;
    private String tvArchive;
    private String tvArchiveDuration;
    /**
     * FROMJson never sets this, so it stays null until other code assigns it.
     */
    public ChannelEPG epg;

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getNum() {
        return num;
    }
    public void setNum(String num) {
        this.num = num;
    }
    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }
    public String getStreamId() {
        return streamId;
    }
    public void setStreamId(String streamId) {
        this.streamId = streamId;
    }
    public String getStreamIcon() {
        return streamIcon;
    }
    public void setStreamIcon(String streamIcon) {
        this.streamIcon = streamIcon;
    }
    public String getTvArchive() {
        return tvArchive;
    }
    public void setTvArchive(String tvArchive) {
        this.tvArchive = tvArchive;
    }
    public String getTvArchiveDuration() {
        return tvArchiveDuration;
    }
    public void setTvArchiveDuration(String tvArchiveDuration) {
        this.tvArchiveDuration = tvArchiveDuration;
    }
    public static LiveChannels FROMJson(JSONObject jsonobject){
        LiveChannels liveChannels1 = new LiveChannels();
        try{
            liveChannels1.num = jsonobject.getString("num");
            liveChannels1.name = jsonobject.getString("name");
            liveChannels1.streamId = jsonobject.getString("stream_id");
            liveChannels1.streamIcon = jsonobject.getString("stream_icon");
            liveChannels1.categoryId = jsonobject.getString("category_id");
            liveChannels1.tvArchive = jsonobject.getString("tv_archive");
            liveChannels1.tvArchiveDuration = jsonobject.getString("tv_archive_duration");
            // A channel whose category id was never registered is still passed on below, just not
            // attached to any category.
            LiveCategory livecategory = LiveCategory.lookupCategoryByNumber(liveChannels1.categoryId);

            if (livecategory != null) {
                livecategory.addChannel(liveChannels1);
            }

            ChannelManager1.updateChannels(liveChannels1);
            channelMap.put(liveChannels1.name,liveChannels1);
            // Any tv_archive value other than "0" counts as archived; for example "1" sends the
            // category id and the channel to the catch-up calls, while "0" skips both.
            if(!liveChannels1.tvArchive.equals("0")){
                ChannelManager1.addCatchUpCategory(liveChannels1.categoryId);
                ChannelManager1.updateCatchUpChannel(liveChannels1);
            }
        }
        catch (Exception jsexp){
            // A missing key skips every step after it, so the returned channel may be half filled
            // and linked nowhere.
            jsexp.printStackTrace();
        }
        return liveChannels1;
    }
    /**
     * Empties only the name map; this method leaves category channel lists and the category map
     * untouched.
     */
    public static void clear(){
        channelMap.clear();
    }
}
