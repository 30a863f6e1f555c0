/*
 * Turns one EPG listing from JSON into an object holding a Base64-decoded title, an archive flag
 * and raw start and end strings. When the flag is "1", it also records the listing's day in a
 * static list that all listings share. The two timestamp fields are filled only through their
 * setters.
 */
package com.rallerel.fliptvapp;

import android.util.Base64;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

import org.json.JSONObject;

public class ChannelEpgListings implements Serializable {
    private static final String TAG = "ChannelEpgListings";
    private static final long serialVersionUID = -2385882616451670852L;
    /**
     * Never cleared in this class. fromJSON appends each archived day formatted as "dd MMM yyyy",
     * in first-seen order and without repeats.
     */
    public static Vector<String> epgListingDates = new Vector<String>();
    // mandatory data
    private String title;
    private String startTime;
    private String endTime;
    private String hasArchive;

    // utility data (For internal use)
    private long startTimeStamp;
    private long endTimeStamp;

    public long getStartTimeStamp() {
        return startTimeStamp;
    }

    public void setStartTimeStamp(long startTimeStamp) {
        this.startTimeStamp = startTimeStamp;
    }

    public long getEndTimeStamp() {
        return endTimeStamp;
    }

    public void setEndTimeStamp(long endTimeStamp) {
        this.endTimeStamp = endTimeStamp;
    }

    /**
     * Reads the keys in the order title, has_archive, start, end. Any failure (a missing key, bad
     * Base64 or an unparsable date) is printed and swallowed, so the returned object can be partly
     * filled, e.g. with a title but a null start.
     */
    public static ChannelEpgListings fromJSON(JSONObject jsonObject) {
        ChannelEpgListings epgListing = new ChannelEpgListings();
        try {
            String encodedTitle = jsonObject.getString("title");
            // The title arrives Base64-encoded and is decoded as UTF-8 bytes before it is stored.
            byte[] data = Base64.decode(encodedTitle, Base64.DEFAULT);
            String text = new String(data, "UTF-8");
            epgListing.title = text;
            epgListing.hasArchive = jsonObject.getString("has_archive");
            epgListing.startTime = jsonObject.getString("start");
            epgListing.endTime = jsonObject.getString("end");
            if (epgListing.hasArchive.equals("1")) // has_archive
            {
                String sDate = epgListing.startTime;
                // Only the text before the first space is treated as the date, so a start of the
                // form "yyyy-MM-dd HH:mm:ss" keeps just its date part. A start with no space is
                // parsed whole.
                String[] date = sDate.split(" ");
                SimpleDateFormat sdfInput = new SimpleDateFormat("yyyy-MM-dd");
                // If the date part doesn't match yyyy-MM-dd, this throws ParseException. The catch
                // below handles it, and no day is recorded.
                Date date2 = sdfInput.parse(date[0]);
                SimpleDateFormat sdfOutput = new SimpleDateFormat("dd MMM yyyy");
                date[0] = sdfOutput.format(date2);
                // The contains check is what keeps the shared day list free of duplicates when
                // many listings fall on the same day.
                if (!epgListingDates.contains(date[0])) {
                    epgListingDates.add(date[0]);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return epgListing;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getHasArchive() {
        return hasArchive;
    }

    public void setHasArchive(String hasArchive) {
        this.hasArchive = hasArchive;
    }
}
