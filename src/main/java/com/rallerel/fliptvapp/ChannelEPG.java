/*
 * Holds one channel's program guide as a vector of Program entries parsed from JSON, together with
 * paging fields and the time the object was built. fromJSON builds a new guide from an
 * "epg_listings" array. fromJSON2 reads paging numbers and a "data" array under "js" into a guide
 * the caller passes in, adding to the entries it already holds. Both hand each entry to
 * addProgramFromJSON, which drops any entry it cannot parse.
 */
package com.rallerel.fliptvapp;

import android.util.Base64;

import java.io.Serializable;
import java.util.Date;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChannelEPG implements Serializable {

    Vector<Program> programs = new Vector<Program>();
    public int selectedItem, maxPageItems, currentPage;
    public int totalItems;
    /**
     * Set when the object is built, and returned by getCreated.
     */
    public Date date = new Date();

    public Vector<Program> getPrograms() {
        return programs;
    }

    public Date getCreated() {
        return date;
    }

    /**
     * An inner, non-static class, so a Program can only be made through a ChannelEPG instance.
     */
    public class Program implements Serializable {
        public String name, descr, time, time_to;

        protected Program() {
        }
    }

    protected void addProgramFromJSON(JSONObject obj) throws JSONException {

        try {
            Program p = new Program();
            // The title is Base64 text decoded as UTF-8, and the other fields are stored as given.
            // The entry is added only after every field is read, so a missing key or bad Base64
            // leaves the list unchanged.
            byte[] data = Base64.decode(obj.getString("title"),
                    Base64.DEFAULT);
            p.name = new String(data, "UTF-8");
            p.descr = obj.getString("description");
            p.time = obj.getString("start");
            p.time_to = obj.getString("end");
            programs.add(p);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static ChannelEPG fromJSON(JSONObject obj) throws JSONException {
        ChannelEPG epg = new ChannelEPG();
        JSONArray arr = obj.getJSONArray("epg_listings");
        for (int i = 0; i < arr.length(); ++i) {
            try {
                epg.addProgramFromJSON(arr.getJSONObject(i));
            } catch (Exception e) {
            }
        }
        return epg;
    }

    public static ChannelEPG fromJSON2(JSONObject obj, ChannelEPG epg)
            throws JSONException {
        // A missing paging key throws JSONException to the caller before any entries are added,
        // while bad entries inside "data" are skipped.
        obj = obj.getJSONObject("js");
        epg.currentPage = obj.getInt("cur_page");
        epg.selectedItem = obj.getInt("selected_item");
        epg.totalItems = obj.getInt("total_items");
        epg.maxPageItems = obj.getInt("max_page_items");
        JSONArray arr = obj.getJSONArray("data");
        for (int i = 0; i < arr.length(); ++i) {
            try {
                epg.addProgramFromJSON(arr.getJSONObject(i));
            } catch (Exception e) {
            }
        }
        return epg;
    }
}
