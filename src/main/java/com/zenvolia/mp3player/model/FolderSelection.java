/*
 * Extends MediaSelection with a folder map and two flags: whether subfolders count and whether
 * everything was selected. All three are stored as passed through their setters.
 */
package com.zenvolia.mp3player.model;

import java.util.HashMap;

/**
 * A selection made on the folders page: the tracks of the chosen folders, and the folders
 * themselves keyed by path.
 */
public class FolderSelection extends MediaSelection {

    private boolean subfolders;
    private boolean selectedAll;
    /**
     * Keyed by folder path, the same value that MediaFolder.getKey returns.
     */
    private HashMap<String, MediaFolder> folders;

    public void setSubfolders(boolean subfolders) {
        this.subfolders = subfolders;
    }

    public void setSelectedAll(boolean selectedAll) {
        this.selectedAll = selectedAll;
    }

    public void setFolders(HashMap<String, MediaFolder> folders) {
        this.folders = folders;
    }
}
