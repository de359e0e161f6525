/*
 * Batch form of the move. The ids, type and count arrive as string extras, and setup(false) hides
 * the create section. The chosen playlist goes to MediaStoreDb.moveTracksToPlaylist together with
 * the ids and the type.
 */
package com.zenvolia.mp3player.layout;

import android.os.Bundle;
import android.widget.TextView;

import com.zenvolia.mp3player.R;
import com.zenvolia.mp3player.db.MediaStoreDb;

/**
 * Moves the favorites whose comma-joined ids come in "ids" to another playlist; the title shows
 * how many there are.
 */
public class MoveToOtherPlaylistBatchActivity extends PlaylistPickerActivity {

    private String ids;
    private String type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ids = getIntent().getStringExtra("ids");
        type = getIntent().getStringExtra("type");
        // setup sets the content view, so the title view can only be found and relabelled after
        // this call.
        setup(false);
        ((TextView) findViewById(R.id.title)).setText(getString(R.string.playlists) + " (" + getIntent().getStringExtra("size") + ")");
    }

    @Override
    protected boolean onPlaylistChosen(String playlist) {
        // The ids are passed on as the same comma-joined text they arrived in.
        return MediaStoreDb.moveTracksToPlaylist(this, ids, type, playlist);
    }
}
