/*
 * Serves the music rows twice over. createLoader feeds the list's first load through the
 * activity's loader manager. queryTracks answers the adapter's text filter with the same IS_MUSIC
 * condition plus a title match, and both use getSortOrder. setupAdapter reads favoriteMode,
 * playlistName, gridMode, listView and fragmentClass once, so these must be set before it runs.
 * Taps read the adapter's current cursor, so they always act on the rows the last filter returned.
 */
package com.zenvolia.mp3player.fragment;

import android.content.ContentResolver;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FilterQueryProvider;

import com.zenvolia.mp3player.R;
import com.zenvolia.mp3player.adapter.MusicCursorAdapter;

/**
 * All songs, and the base of every song list: rows in list or grid mode, a filter on the title, a
 * tap that plays from that row (or toggles it while selecting) and a long press that starts the
 * selection. Subclasses narrow the rows through createLoader and queryTracks.
 */
public class BaseCursorFragment extends AbstractMediaFragment {

    /**
     * Playlist name handed to the adapter, so the track menu and the selection know it.
     */
    protected String playlistName;
    /**
     * Handed to the adapter's constructor as a boolean value, so changing it later does not affect
     * an adapter that is already built.
     */
    protected boolean favoriteMode;

    @Override
    protected Loader<Cursor> createLoader(int id, Bundle args) {
        // A null projection returns all columns, and the selection keeps only rows whose IS_MUSIC
        // is nonzero, with no arguments.
        return new CursorLoader(getActivity(),
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null,
                MediaStore.Audio.Media.IS_MUSIC + " != 0", null, getSortOrder());
    }

    protected Cursor queryTracks(String filterText) {
        String selection = MediaStore.Audio.Media.IS_MUSIC + " != 0 AND " + MediaStore.Audio.AudioColumns.TITLE
                + " LIKE ?";
        // The text is wrapped in % so it matches anywhere in the title: "love" becomes "%love%".
        // It is passed as a bound argument, so quotes in it stay out of the SQL, while % and _
        // typed by the user still act as wildcards.
        String[] params = new String[]{"%" + filterText + "%"};
        ContentResolver contentResolver = getActivity().getContentResolver();
        return contentResolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                null, selection, params, getSortOrder());
    }

    @Override
    protected void setupAdapter() {
        adapter = new MusicCursorAdapter(getActivity(), new String[]{MediaStore.Audio.AudioColumns.TITLE},
                new int[]{R.id.title}, favoriteMode, playlistName, gridMode);
        adapter.setFilterQueryProvider(new FilterQueryProvider() {
            @Override
            public Cursor runQuery(CharSequence constraint) {
                // A null constraint becomes empty text, giving "%%", which matches every music
                // row.
                return queryTracks(constraint != null ? constraint.toString() : "");
            }
        });
        listView.setAdapter(adapter);
        // One loader slot per list class, so a new instance of the same list replaces the old load.
        getActivity().getLoaderManager().restartLoader(fragmentClass.getName().hashCode(), null, this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // In selection mode a tap only flips the row and never starts playback.
                if (adapter.isEditing()) {
                    adapter.toggleSelection(view);
                } else {
                    // The tracks are built from the cursor the list currently shows, so position
                    // points at the same row in that list.
                    playTracks(cursorToTracks(0, adapter.getCursor()), position);
                }
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // A long press on an idle list first enters selection mode and then toggles the
                // pressed row, so that row starts out selected. Returning true consumes the press,
                // so no click follows it.
                if (!adapter.isEditing()) {
                    adapter.startEditing(view);
                }
                adapter.toggleSelection(view);
                return true;
            }
        });
    }
}
