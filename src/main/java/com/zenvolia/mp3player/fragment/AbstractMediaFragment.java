/*
 * Builds the shared base for the audio list screens and turns MediaStore audio rows into Track
 * objects. onCreate registers a receiver that refreshes the inherited adapter when an
 * "ACTION_UPDATE_PLAYING_ROW" broadcast arrives, and onDestroy unregisters it, so the two calls
 * stay paired over the fragment's life. onCreateView picks a list layout or a 2-, 3- or 4-column
 * grid from AppSettings.musicLayout, binds listView from R.id.grid and only then calls the
 * subclass's setupAdapter, which can rely on listView being set.
 */
package com.zenvolia.mp3player.fragment;

import android.app.LoaderManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.zenvolia.mp3player.R;
import com.zenvolia.mp3player.app.AppSettings;
import com.zenvolia.mp3player.base.CursorFragment;
import com.zenvolia.mp3player.model.Track;

import java.util.ArrayList;

public abstract class AbstractMediaFragment extends CursorFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    private IntentFilter playingRowFilter = new IntentFilter("ACTION_UPDATE_PLAYING_ROW");
    private BroadcastReceiver playingRowReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The adapter comes from the parent class and may not exist yet when a broadcast
            // arrives, so the refresh is skipped until it does. notifyDataSetChanged makes the
            // visible rows bind again without a new query.
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    };

    protected boolean gridMode;
    protected int layoutMode;

    /**
     * Reads every row from the first one onward, so the cursor's earlier position does not matter,
     * and leaves the cursor on its last row. An empty cursor fails moveToFirst and gives an empty
     * list. Columns are found by name, so the cursor must carry all eight audio columns read here.
     */
    public static ArrayList<Track> cursorToTracks(int loaderId, Cursor cursor) {
        ArrayList<Track> tracks = new ArrayList<>();

        if (cursor.moveToFirst()) {
            do {
                Track t = new Track();
                String title = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.TITLE));
                String mimeType = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.MIME_TYPE));
                String data = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.DATA));
                String trackId = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.AudioColumns._ID));
                String album = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.ALBUM));
                String albumId = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.ALBUM_ID));
                String artist = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.ARTIST));
                // MediaStore gives the duration in milliseconds, and integer division turns it
                // into whole seconds with the rest cut off: 215999 becomes 215, which is stored as
                // the string "215".
                int duration = cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.DURATION)) / 1000;

                t.setId(trackId);
                t.setTitle(title);
                t.setMimeType(mimeType);
                t.setArtist(artist);
                t.setAlbum(album);
                t.setAlbumId(albumId);
                t.setPath(data);
                t.setDuration(duration + "");

                tracks.add(t);
            } while (cursor.moveToNext());
        }
        return tracks;
    }

    protected abstract void setupAdapter();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The receiver is bound to the activity, not to the fragment, so the unregister in
        // onDestroy must reach the same activity.
        setRetainInstance(false);
        getActivity().registerReceiver(playingRowReceiver, playingRowFilter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int layoutId = R.layout.fragment_list;
        // Values 1 to 3 choose grids of 2, 3 and 4 columns. Any other value keeps the list layout.
        // gridMode is only ever set to true here, so in list mode it keeps its field default of
        // false.
        layoutMode = AppSettings.musicLayout;
        switch (layoutMode) {
            case 1:
                layoutId = R.layout.fragment_grid_2;
                gridMode = true;
                break;
            case 2:
                layoutId = R.layout.fragment_grid_3;
                gridMode = true;
                break;
            case 3:
                layoutId = R.layout.fragment_grid_4;
                gridMode = true;
                break;
            default:
                break;
        }

        View inflatedLayout = inflater.inflate(layoutId, container, false);
        listView = (AbsListView) inflatedLayout.findViewById(R.id.grid);

        // Must come after listView is assigned, because subclasses attach their adapter and
        // listeners to it.
        setupAdapter();
        return inflatedLayout;
    }

    @Override
    public void onDestroy() {
        getActivity().unregisterReceiver(playingRowReceiver);
        super.onDestroy();
    }
}
