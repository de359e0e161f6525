/*
 * Batch add. The ids arrive as a string list under the same key that the single-track screens use
 * for a parcelled track. onPlaylistChosen hands them, with the type, to
 * MediaStoreDb.addTracksToPlaylist.
 */
package com.zenvolia.mp3player.layout;

import android.os.Bundle;

import com.zenvolia.mp3player.db.MediaStoreDb;

import java.util.ArrayList;

/**
 * Adds the track ids in EXTRA_TRACK, of the type in EXTRA_TYPE, to a chosen or new playlist.
 */
public class MoveToPlaylistBatchActivity extends PlaylistPickerActivity {

    private ArrayList<String> trackIds;
    private String type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        trackIds = getIntent().getStringArrayListExtra("EXTRA_TRACK");
        type = getIntent().getStringExtra("EXTRA_TYPE");
        setup(true);
    }

    @Override
    protected boolean onPlaylistChosen(String playlist) {
        // A return of 0 or less counts as failure, so the picker shows the failure toast rather
        // than setting RESULT_OK.
        return MediaStoreDb.addTracksToPlaylist(this, trackIds, playlist, type) > 0;
    }
}
