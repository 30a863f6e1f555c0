/*
 * Builds a series record from a JSON object, copying name, id and cmd only when each key is
 * present. The "series" array is copied in reverse order. An unreadable "series" array leaves the
 * empty list from the constructor. Any other exception during parsing makes fromJSON return null.
 */
package com.rallerel.fliptvapp;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SeriesFile {
    public String name;
    public String id;
    public String cmd;
    public String series_id;
    List<String> series;
    public SeriesFile(){
        // Starts empty so that a record without a usable "series" array still holds a list, not
        // null.
        series = new ArrayList<>();
    }
    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }
    public String getId() {
        return id;
    }
    public void setId(String id) {
        this.id = id;
    }
    public static SeriesFile fromJSON(JSONObject jsonObject){
        try {
            SeriesFile file = new SeriesFile();
            if(jsonObject.has("name"))
                file.name = jsonObject.getString("name");
            if(jsonObject.has("id"))
                file.id = jsonObject.getString("id");
            if(jsonObject.has("cmd"))
                file.cmd = jsonObject.getString("cmd");

            if(jsonObject.has("series")) {
                try {
                    List<String> series = new ArrayList<>();
                    JSONArray array = jsonObject.getJSONArray("series");
                    // Walks the array from its last index down, so ["e1","e2","e3"] is stored as
                    // e3, e2, e1.
                    for (int i = array.length() - 1; i >= 0; i--) {
                        series.add(array.getString(i));
                    }
                    file.series = series;
                }catch(JSONException ex){

                }
            }
            return file;
        }catch (Exception ex){
            ex.printStackTrace();
        }
        return null;
    }
}
