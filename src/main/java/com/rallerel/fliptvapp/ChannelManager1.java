/*
 * Static in-memory store for the catalog: live, movie and series categories and items, seasons
 * keyed by integer id, catch-up categories and channels, and the current EPG list. Loaders push
 * items through the update and add methods, and screens read through getters. Some getters return
 * the shared vectors themselves; others build fresh lists of names that start with an "ALL" or
 * "All" entry. padLock is held by clearAll, the three category-name builders and the EPG addAll;
 * the other methods don't take it.
 */
package com.rallerel.fliptvapp;

import android.content.Context;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

public class ChannelManager1 {

    static Vector<LiveCategory> liveCategories = new Vector<LiveCategory>();

    static Vector<MovieCategory> movieCategories = new Vector<MovieCategory>();

    static Vector<TvSeriesCategory> tvSeriesCategories = new Vector<TvSeriesCategory>();

    /**
     * Monitor shared by the methods that lock. Nothing else in this class locks on it.
     */
    static Object padLock = new Object();

    static Vector<LiveChannels> allChannels = new Vector<LiveChannels>();

    static Vector<MovieChannels> allMovies = new Vector<MovieChannels>();

    static Vector<TvSeriesChannels> allSeries = new Vector<TvSeriesChannels>();

    /**
     * Keys come from parseInt in updateSeasons. It is a plain HashMap, so it gets no per-call
     * locking of its own.
     */
    public static HashMap<Integer, SeasonChannels> seasonChannelsHashMap = new HashMap<Integer, SeasonChannels>();


    public static Vector<String> catchUpCategories = new Vector<>();
    public static Vector<LiveChannels> catchUpChannels = new Vector<>();
    /**
     * clearAll doesn't empty this map, so names survive a reload.
     */
    public static HashMap<String, String> catIdToNameMap = new HashMap<>();//key is category id and value is category name


    static Vector<ChannelEpgListings> epgListings = new Vector<ChannelEpgListings>();
    /**
     * Index into liveCategories of the last visible adult category that getLiveCatString found. It
     * is reset to 0 on every call.
     */
    static int notePosition;

    /**
     * Empties every collection except catIdToNameMap, and leaves notePosition unchanged.
     */
    public static void clearAll() {
        synchronized (padLock) {
            liveCategories.clear();
            movieCategories.clear();
            tvSeriesCategories.clear();
            allChannels.clear();
            allMovies.clear();
            allSeries.clear();
            seasonChannelsHashMap.clear();
            catchUpCategories.clear();
            catchUpChannels.clear();
            epgListings.clear();
        }
    }

    /**
     * materials for keeping Live TV Channels
     **/

    /*Returns all categories except the hidden ones*/
    public static Vector<String> getLiveCatString(Context context) {
        // Example: categories [News, Adults, Sports] with none hidden give ALL, FAVORITE, News,
        // Sports, and notePosition becomes 1.
        synchronized (padLock) {
            // Hidden names come from the "cattable" data of CatDatabase and are matched by exact,
            // case-sensitive contains.
            CatDatabase db = new CatDatabase(context);
            Vector<String> hiddencategories = db.getCategoryData("cattable");

            Vector<String> tmp = new Vector<String>();
            tmp.add("ALL");
            tmp.add("FAVORITE");
            notePosition = 0;
            for (int i = 0; i < liveCategories.size(); i++) {
                if (!hiddencategories.contains(liveCategories.get(i).getCatName())) {
                    // Adult categories, matched case-insensitively, are held back from the normal
                    // order so they can be appended last.
                    if (liveCategories.get(i).getCatName().equalsIgnoreCase("FOR ADULTS") || liveCategories.get(i).getCatName().equalsIgnoreCase("ADULTS")) {
                        notePosition = i;
                    } else {
                        tmp.add(liveCategories.get(i).getCatName());
                    }
                }
            }

            // The name check at notePosition covers the case where no adult category was found and
            // notePosition is still 0. In that case nothing is appended unless index 0 is itself
            // adult-named.
            if (Constants.isPasswordLocked && !liveCategories.isEmpty()) {
                if (liveCategories.get(notePosition).getCatName().equalsIgnoreCase("FOR ADULTS") || liveCategories.get(notePosition).getCatName().equalsIgnoreCase("ADULTS")) {
                    tmp.add(liveCategories.get(notePosition).getCatName());
                }
            }
            return tmp;
        }
    }

    // Returns all live categories, hidden ones included
    public static Vector<String> getOrgLiveCatString() {
        synchronized (padLock) {
            Vector<String> tmp = new Vector<String>();

            for (int i = 0; i < liveCategories.size(); i++) {
                tmp.add(liveCategories.get(i).getCatName());
            }
            return tmp;
        }
    }

    /**
     * Linear, case-sensitive search by name that returns null when nothing matches. It doesn't
     * take padLock.
     */
    public static LiveCategory getNamedCategory(String name) {
        LiveCategory category = null;
        Iterator<LiveCategory> iter = liveCategories.iterator();
        while (iter.hasNext()) {
            category = iter.next();
            if (category.getCatName().equals(name)) {
                break;
            } else {
                // Resetting to null on each mismatch makes the loop end with null rather than the
                // last category.
                category = null;
            }
        }
        return category;
    }

    /**
     * Appends with no duplicate check, so the same channel pushed twice appears twice.
     */
    public static void updateChannels(LiveChannels temp) {
        try {
            allChannels.add(temp);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the shared vector itself, so callers see later updates and clearAll.
     */
    public static Vector<LiveChannels> getAllChannels() {
        return allChannels;
    }
    /**
     * materials for keeping movies
     **/

    public static void updateMovies(MovieChannels temp) {
        try {
            allMovies.add(temp);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static Vector<MovieChannels> getAllMovies() {
        return allMovies;
    }

    /**
     * Unlike the live list, this one applies no hidden or adult filtering.
     */
    public static Vector<String> getMovieCatString() {
        synchronized (padLock) {
            Vector<String> tmp = new Vector<String>();
            tmp.add("ALL");
            for (int i = 0; i < movieCategories.size(); i++) {
                tmp.add(movieCategories.get(i).getCatName());
            }
            return tmp;
        }
    }

    /**
     * materials for keeping tv series
     **/

    public static void updateSeries(TvSeriesChannels temp) {
        try {
            allSeries.add(temp);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static Vector<TvSeriesChannels> getAllSeries() {
        return allSeries;
    }

    public static Vector<String> getSeriesCatString() {
        synchronized (padLock) {
            Vector<String> tmp = new Vector<String>();
            tmp.add("ALL");
            for (int i = 0; i < tvSeriesCategories.size(); i++) {
                tmp.add(tvSeriesCategories.get(i).getCatName());
            }

            return tmp;
        }
    }

    /**
     * The key must parse as an int. A non-numeric key prints a NumberFormatException and is
     * skipped, and a repeated key replaces the earlier season.
     */
    public static void updateSeasons(String key, SeasonChannels temp) {
        try {
            seasonChannelsHashMap.put(Integer.parseInt(key), temp);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Ignores null and repeats, and keeps the first-seen order.
     */
    public static void addCatchUpCategory(String category) {
        if (category == null) {
            return;
        }

        if (!catchUpCategories.contains(category)) {
            catchUpCategories.add(category);
        }
    }

    /**
     * Returns the raw ids, headed by "All" with different casing from the "ALL" used by the other
     * lists.
     */
    public static Vector<String> getCatchUpCategoriesIdString() {
        Vector<String> categories = new Vector<>();
        categories.add("All");
        for (String categoryId : catchUpCategories) {
            categories.add(categoryId);
        }
        return categories;
    }

    /**
     * Lines up index by index with the id list. An id missing from catIdToNameMap gives a null
     * entry: ids [5, 9] with the map {5: News} yield All, News, null.
     */
    public static Vector<String> getCatchUpCategoriesString() {
        Vector<String> categories = new Vector<>();
        categories.add("All");
        for (String categoryId : catchUpCategories) {
            categories.add(catIdToNameMap.get(categoryId));
        }
        return categories;
    }

    /**
     * No null or duplicate check, unlike addCatchUpCategory.
     */
    public static void updateCatchUpChannel(LiveChannels channel) {
        catchUpChannels.add(channel);
    }

    public static Vector<LiveChannels> getAllCatchUpChannels() {
        return catchUpChannels;
    }

    /**
     * Replaces the stored list with the given one, and a null argument leaves the current list as
     * it is. The clear runs outside padLock and only the addAll runs inside it.
     */
    public static void updateChannelEpgList(Vector<ChannelEpgListings> epgListings) {
        if (epgListings == null) {
            return;
        }

        ChannelManager1.epgListings.clear();
        synchronized (padLock) {
            ChannelManager1.epgListings.addAll(epgListings);
        }
    }
}
