/*
 * Has a single constant, so every list, selection and favorite row is typed as music.
 */
package com.zenvolia.mp3player.model;

/**
 * Kind of media a list or selection holds; also stored as the type of favorite rows.
 */
public enum MediaType {
    MUSIC
}
