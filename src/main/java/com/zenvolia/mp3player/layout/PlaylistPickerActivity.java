/*
 * A subclass calls setup from onCreate after reading its extras. setup reads the playlist names
 * from MyProvider into a list, wires row taps and, when asked, wires the create button. Both paths
 * end in choose, which runs the subclass hook and sets RESULT_OK only when the hook reports
 * success. The screen finishes in either case.
 */
package com.zenvolia.mp3player.layout;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvolia.mp3player.R;
import com.zenvolia.mp3player.db.MediaStoreDb;
import com.zenvolia.mp3player.db.MyProvider;

import java.util.ArrayList;

/**
 * Lists the playlists; a tap hands the chosen name to onPlaylistChosen. Where canCreate is set,
 * a name typed below the list makes a new playlist and chooses it.
 */
public abstract class PlaylistPickerActivity extends Activity {

    /**
     * Returns whether the subclass's work on the chosen playlist succeeded. It runs on the main
     * thread, from a click.
     */
    protected abstract boolean onPlaylistChosen(String playlist);

    protected void setup(boolean canCreate) {
        setContentView(R.layout.activity_playlist_picker);
        // Declared final so the click listener can index it. Its order matches the adapter's rows,
        // so a row position maps straight to a name.
        final ArrayList<String> names = new ArrayList<String>();
        // Only the name column is read, with no selection and no sort, so names appear in provider
        // order.
        Cursor cursor = getContentResolver().query(MyProvider.playlistUri, new String[]{"playlist_name"}, null, null, null);
        // A null cursor leaves the list empty instead of failing.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                names.add(cursor.getString(0));
            }
            cursor.close();
        }
        ListView list = (ListView) findViewById(R.id.grid);
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                choose(names.get(position));
            }
        });
        // When creating is not allowed, the section is hidden and the create button never gets a
        // listener.
        if (!canCreate) {
            findViewById(R.id.createSec).setVisibility(View.GONE);
            return;
        }
        final TextView nameEdit = (TextView) findViewById(R.id.name);
        findViewById(R.id.create).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming turns "  Rock " into "Rock", and input that is all blanks counts as
                // empty.
                String name = nameEdit.getText().toString().trim();
                if (TextUtils.isEmpty(name)) {
                    Toast.makeText(PlaylistPickerActivity.this, R.string.empty_field, Toast.LENGTH_SHORT).show();
                } else if (MediaStoreDb.createPlaylist(PlaylistPickerActivity.this, name)) {
                    choose(name);
                } else {
                    Toast.makeText(PlaylistPickerActivity.this, R.string.operation_failed, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void choose(String playlist) {
        if (onPlaylistChosen(playlist)) {
            setResult(RESULT_OK);
        } else {
            Toast.makeText(this, R.string.operation_failed, Toast.LENGTH_SHORT).show();
        }
        // The screen closes either way. Without RESULT_OK the caller receives the default canceled
        // result.
        finish();
    }
}
