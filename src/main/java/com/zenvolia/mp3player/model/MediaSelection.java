/*
 * A plain holder filled through setters. toString prints the type and the id set, for example
 * "MUSIC [12, 40]".
 */
package com.zenvolia.mp3player.model;

import java.util.HashMap;

/**
 * The rows picked in a list: track id to file path, with the media type and, for favorites, the
 * playlist they were picked from.
 */
public class MediaSelection {

    /**
     * Keyed by track id, so a row picked twice appears only once.
     */
    private HashMap<String, String> trackIds = new HashMap<String, String>();
    private MediaType mediaType;
    private boolean favorite;
    private String playlistName;

    /**
     * Returns the held map itself, so callers that add or remove rows change this selection
     * directly.
     */
    public HashMap<String, String> getItems() {
        return trackIds;
    }

    /**
     * Holds the passed map by reference, so later changes made to it show up here.
     */
    public void setTrackIds(HashMap<String, String> trackIds) {
        this.trackIds = trackIds;
    }

    public MediaType getType() {
        return mediaType;
    }

    public void setMediaType(MediaType mediaType) {
        this.mediaType = mediaType;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public String getPlaylistName() {
        return playlistName;
    }

    public void setPlaylistName(String playlistName) {
        this.playlistName = playlistName;
    }

    @Override
    public String toString() {
        return mediaType + " " + trackIds.keySet();
    }
}
