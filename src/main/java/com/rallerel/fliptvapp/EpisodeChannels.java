/*
 * Holds one episode's id, number, title and container extension, filled only by the static factory
 * from a portal JSON object. Being Serializable, it can be put into an intent extra or a bundle.
 */
package com.rallerel.fliptvapp;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * One episode of a season from the portal's series info.
 */
public class EpisodeChannels implements Serializable {
    private String episodeId;
    private String episodeNum;
    private String episodeTitle;
    private String episodeExt;

    public String getEpisodeId() {
        return episodeId;
    }

    public String getEpisodeNum() {
        return episodeNum;
    }

    public String getEpisodeTitle() {
        return episodeTitle;
    }

    public String getEpisodeExt() {
        return episodeExt;
    }

    /**
     * A missing key leaves that field and the later ones null.
     */
    public static EpisodeChannels FROMJson(JSONObject jsonobject) {
        EpisodeChannels episode = new EpisodeChannels();
        try {
            // Callers never get null from this factory, only null fields. For example, a missing
            // container_extension leaves getEpisodeExt returning null while the id, number and
            // title are set.
            episode.episodeId = jsonobject.getString("id");
            episode.episodeNum = jsonobject.getString("episode_num");
            episode.episodeTitle = jsonobject.getString("title");
            episode.episodeExt = jsonobject.getString("container_extension");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return episode;
    }
}
