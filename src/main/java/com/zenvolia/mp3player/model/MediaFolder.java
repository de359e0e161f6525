/*
 * The folder's count and id set both come from one map. getKey and getPath return the same path,
 * while getTitle returns the name, which is set separately.
 */
package com.zenvolia.mp3player.model;

import java.util.HashMap;

/**
 * One directory holding media files: its path (the key), its name (the last path part) and its
 * tracks as id to file path.
 */
public class MediaFolder {

    /**
     * Keyed by track id, so adding the same id twice replaces its path and the count stays the
     * same.
     */
    private HashMap<String, String> tracks = new HashMap<String, String>();
    private MediaType type;
    private String path;
    private String name;

    public void addTrack(String id, String path) {
        tracks.put(id, path);
    }

    /**
     * Returns the folder's own map, so changes made through it change the folder.
     */
    public HashMap<String, String> getTrackIds() {
        return tracks;
    }

    public int getTrackCount() {
        return tracks.size();
    }

    public void setType(MediaType type) {
        this.type = type;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getKey() {
        return path;
    }

    public String getTitle() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
