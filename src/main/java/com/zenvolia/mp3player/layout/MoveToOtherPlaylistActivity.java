/*
 * Reads the track before setup(false) builds the list with the create section hidden, so the track
 * is set by the time a tap reaches onPlaylistChosen.
 */
package com.zenvolia.mp3player.layout;

import android.os.Bundle;

import com.zenvolia.mp3player.db.MediaStoreDb;
import com.zenvolia.mp3player.model.Track;

/**
 * Moves the favorite track in EXTRA_TRACK to another playlist.
 */
public class MoveToOtherPlaylistActivity extends PlaylistPickerActivity {

    private Track track;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        track = getIntent().getParcelableExtra("EXTRA_TRACK");
        setup(false);
    }

    @Override
    protected boolean onPlaylistChosen(String playlist) {
        // The returned boolean decides whether the picker sets RESULT_OK or shows a failure toast.
        return MediaStoreDb.updateTrackPlaylist(this, track, playlist);
    }
}
