/*
 * Carries a track between screens and the player service as a Parcelable, keeping every field as
 * text, including the ids and the duration. The parcel constructor must read the ten strings in
 * exactly the order writeToParcel writes them. A new field has to go at the same place in both, or
 * every later value lands in the wrong field. refresh updates three of the fields in place from
 * the media store.
 */
package com.zenvolia.mp3player.model;

import android.content.ContentUris;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.zenvolia.mp3player.app.MyApp;

/**
 * One media item as the lists, the player and the pages hand it on. The title is also its name:
 * genre, folder and bookmark pages set the title and read the name. The duration is kept as text
 * in whole seconds.
 */
public class Track implements Parcelable {

    private String id;
    private String title;
    private String artist;
    private String artistId;
    private String album;
    private String albumId;
    private String path;
    private String duration;
    private String mimeType;
    private String type;

    /**
     * Every field stays null until it is set.
     */
    public Track() {
    }

    /**
     * Reads in writeToParcel's order. If one read shifts, each following value goes into the wrong
     * field, for example the artist into the title.
     */
    protected Track(Parcel in) {
        id = in.readString();
        title = in.readString();
        artist = in.readString();
        artistId = in.readString();
        album = in.readString();
        albumId = in.readString();
        path = in.readString();
        duration = in.readString();
        mimeType = in.readString();
        type = in.readString();
    }

    /**
     * Lets getParcelableExtra rebuild tracks from intents, as the picker and picture screens do.
     */
    public static final Creator<Track> CREATOR = new Creator<Track>() {
        @Override
        public Track createFromParcel(Parcel in) {
            return new Track(in);
        }

        @Override
        public Track[] newArray(int size) {
            return new Track[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(artist);
        dest.writeString(artistId);
        dest.writeString(album);
        dest.writeString(albumId);
        dest.writeString(path);
        dest.writeString(duration);
        dest.writeString(mimeType);
        dest.writeString(type);
    }

    @Override
    public int describeContents() {
        // The parcel carries no file descriptors, so no content flags are reported.
        return 0;
    }

    /**
     * Re-reads title, artist and album from the media store row of this id, so a rename shows up
     * in the player. A missing row or a non-numeric id leaves the track as it is.
     */
    public void refresh() {
        // Returns before Long.parseLong can be reached with an empty or non-numeric id.
        if (TextUtils.isEmpty(id) || !TextUtils.isDigitsOnly(id)) return;
        Cursor c = MyApp.getInstance().getContentResolver().query(
                ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, Long.parseLong(id)),
                null, null, null, null);
        if (c != null) {
            if (c.moveToFirst()) {
                // Only title, artist and album are re-read. The ids, path and duration keep their
                // old values.
                title = c.getString(c.getColumnIndex(MediaStore.Audio.Media.TITLE));
                artist = c.getString(c.getColumnIndex(MediaStore.Audio.Media.ARTIST));
                album = c.getString(c.getColumnIndex(MediaStore.Audio.Media.ALBUM));
            }
            c.close();
        }
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getName() {
        return title;
    }

    public void setName(String name) {
        this.title = name;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public String getArtistId() {
        return artistId;
    }

    public void setArtistId(String artistId) {
        this.artistId = artistId;
    }

    public String getAlbum() {
        return album;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public String getAlbumId() {
        return albumId;
    }

    public void setAlbumId(String albumId) {
        this.albumId = albumId;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    /**
     * Seconds, 0 when unknown.
     */
    public int getDuration() {
        // The text must hold a whole number, such as "200" for 200 seconds. Empty or null text
        // gives 0.
        return TextUtils.isEmpty(duration) ? 0 : Integer.parseInt(duration);
    }

    /**
     * Returns the same seconds as getDuration.
     */
    public int getDurationSeconds() {
        return getDuration();
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
