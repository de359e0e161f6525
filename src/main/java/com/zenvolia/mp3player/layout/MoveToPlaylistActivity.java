/*
 * Keeps the track from the intent, and setup(true) offers both existing playlists and a new name.
 * Either choice ends in MediaStoreDb.addTrackToPlaylist.
 */
package com.zenvolia.mp3player.layout;

import android.os.Bundle;

import com.zenvolia.mp3player.db.MediaStoreDb;
import com.zenvolia.mp3player.model.Track;

/**
 * Adds the track in EXTRA_TRACK to a chosen or new playlist.
 */
public class MoveToPlaylistActivity extends PlaylistPickerActivity {

    private Track track;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        track = getIntent().getParcelableExtra("EXTRA_TRACK");
        setup(true);
    }

    @Override
    protected boolean onPlaylistChosen(String playlist) {
        // A false result makes the picker show a failure toast instead of setting RESULT_OK.
        return MediaStoreDb.addTrackToPlaylist(this, track, playlist);
    }
}
