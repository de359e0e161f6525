/*
 * Builds a four-button menu around the playlist name from the intent. The activity itself handles
 * the clicks and dispatches on view id. Every action except close goes through done, which shows a
 * toast on failure but still broadcasts the favorites refresh, sets RESULT_OK and finishes. The
 * favorites page therefore reloads even after a failed action. Rename asks for the new name in a
 * dialog first.
 */
package com.zenvolia.mp3player.submenu;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvolia.mp3player.R;
import com.zenvolia.mp3player.db.MediaStoreDb;
import com.zenvolia.mp3player.views.MyEditText;

/**
 * Actions on the playlist named in EXTRA_PLAYLIST_NAME: rename it, remove it while its songs stay
 * in favorites, or delete it with them. Each one tells the favorites page to reload and closes
 * this screen.
 */
public class ActionFavoriteActivity extends Activity implements View.OnClickListener {

    /**
     * Set once in onCreate and used as the current name by every action, including as the old name
     * for rename.
     */
    private String playlist;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_action_favorite);
        playlist = getIntent().getStringExtra("EXTRA_PLAYLIST_NAME");
        ((TextView) findViewById(R.id.title)).setText(playlist);
        findViewById(R.id.rename).setOnClickListener(this);
        findViewById(R.id.empty).setOnClickListener(this);
        findViewById(R.id.delete).setOnClickListener(this);
        findViewById(R.id.close).setOnClickListener(this);
    }

    /**
     * RESULT_OK is set whatever the outcome, so only the toast tells success from failure.
     */
    private void done(boolean result) {
        if (!result) {
            Toast.makeText(this, R.string.operation_failed, Toast.LENGTH_SHORT).show();
        }
        sendBroadcast(new Intent("com.tricode.mp3_player.ACTION_UPDATE_MAIN_FAVORITE"));
        setResult(RESULT_OK);
        finish();
    }

    private void showRenameDialog() {
        View panel = LayoutInflater.from(this).inflate(R.layout.dialog_name, null);
        final MyEditText nameEdit = (MyEditText) panel.findViewById(R.id.name);
        // The field starts with the current name, for the user to edit.
        nameEdit.setText(playlist);
        // Cancel only closes the dialog, and this screen stays open for another choice.
        new AlertDialog.Builder(this)
                .setTitle(R.string.rename_playlist)
                .setView(panel)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The typed name is trimmed before renaming, so "  Chill " becomes
                        // "Chill".
                        done(MediaStoreDb.renamePlaylist(ActionFavoriteActivity.this, playlist,
                                nameEdit.getText().toString().trim()));
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rename:
                showRenameDialog();
                break;
            case R.id.empty:
                done(MediaStoreDb.removePlaylistEntries(this, playlist));
                break;
            case R.id.delete:
                done(MediaStoreDb.deletePlaylist(this, playlist));
                break;
            case R.id.close:
                // Close sets no result and sends no broadcast, so the caller receives the default
                // canceled result and the favorites page does not reload.
                finish();
                break;
        }
    }
}
