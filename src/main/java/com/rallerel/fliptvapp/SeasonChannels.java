/*
 * Serializable holder for one season's episodes, kept in the order added; getEpisodes returns the
 * held Vector itself, so callers see and can change its contents.
 */
package com.rallerel.fliptvapp;

import java.io.Serializable;
import java.util.Vector;

public class SeasonChannels implements Serializable {
    private Vector<EpisodeChannels> episodeChannels = new Vector<EpisodeChannels>();
    public void addEpisode(EpisodeChannels episode){
        episodeChannels.add(episode);
    }
    public Vector<EpisodeChannels> getEpisodes(){
        return episodeChannels;
    }
}
