/*
 * Wraps the category enum and holds no state of its own.
 */
package com.zenvolia.mp3player.model;

/**
 * Holds the page categories a detail window or bookmark can stand for.
 */
public class MediaCategories {

    public enum MediaCategory {
        MEDIA_GENRE, MEDIA_ARTIST, MEDIA_ALBUM, FOLDER_MUSIC
    }
}
