/*
 * Shows one row per artist of music tracks, grouped by a GROUP BY added to the MediaStore
 * selection. The adapter starts empty and gets its cursor in onLoadFinished. Filter text runs
 * queryArtists through the adapter's FilterQueryProvider. A second receiver, registered in
 * onCreate and removed in onDestroy, redraws the rows when the genre update broadcast arrives.
 * This is in addition to the parent's playing-row receiver, which super.onCreate registers.
 * Tapping a row opens the artist category window with the artist's id and name.
 */
package com.zenvolia.mp3player.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FilterQueryProvider;

import com.zenvolia.mp3player.R;
import com.zenvolia.mp3player.adapter.SongCountCursorAdapter;
import com.zenvolia.mp3player.model.MediaCategories.MediaCategory;
import com.zenvolia.mp3player.model.Track;

public class ArtistsFragment extends AbstractMediaFragment {

    /**
     * Hashing a fixed string gives a stable loader id, so each restartLoader call replaces this
     * screen's earlier loader.
     */
    protected static int artistLoaderId = "MusicArtist".hashCode();
    private SongCountCursorAdapter artistAdapter;

    private IntentFilter genresFilter = new IntentFilter("com.tricode.mp3_player.ACTION_UPDATE_MAIN_GENRES");
    private BroadcastReceiver artistReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The broadcast can arrive after the fragment has left its activity, so the redraw is
            // done only while it is still attached and the adapter exists.
            Activity activity = getActivity();
            if (activity != null && artistAdapter != null) {
                artistAdapter.notifyDataSetChanged();
            }
        }
    };

    @Override
    protected Loader<Cursor> createLoader(int id, Bundle args) {
        // the selection closes the WHERE clause early to append a GROUP BY
        return new CursorLoader(getActivity(),
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null,
                MediaStore.Audio.Media.IS_MUSIC + " != 0) GROUP BY (" + MediaStore.Audio.Media.ARTIST, null,
                null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // Sends the loader result down the same path that filter results take.
        setCursor(loader, cursor);
    }

    @Override
    public void setCursor(Loader<Cursor> loader, Cursor cursor) {
        // A null cursor is ignored and the previous rows stay. changeCursor closes the old cursor:
        // a filter's own cursor, or the loader's previous one, which the loader is done with.
        if (artistAdapter != null && cursor != null) {
            artistAdapter.changeCursor(cursor);
            Log.i("onLoadFinished", cursor.getCount() + "");
        }
    }

    @Override
    public void filter(String filterText) {
        if (artistAdapter != null) {
            Log.i("filter", filterText + "");
            artistAdapter.getFilter().filter(filterText);
        }
    }

    /**
     * Gives a selection such as "artist LIKE ? ) GROUP BY (artist". Inside the provider's
     * parentheses this becomes WHERE (artist LIKE '%abc%') GROUP BY (artist). A null sort order
     * leaves the row order to the provider.
     */
    Cursor queryArtists(String filterText) {
        String selection = MediaStore.Audio.AudioColumns.ARTIST + " LIKE ? )" + " GROUP BY ("
                + MediaStore.Audio.Media.ARTIST;
        String[] params = new String[]{"%" + filterText + "%"};
        String sortOrder = null;
        ContentResolver contentResolver = getActivity().getContentResolver();
        return contentResolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                null, selection, params,
                sortOrder);
    }

    @Override
    protected void setupAdapter() {
        String[] from = new String[]{MediaStore.Audio.Media.ARTIST};
        int[] to = new int[]{R.id.title};

        artistAdapter = new SongCountCursorAdapter(getActivity(),
                R.layout.row_music_album_artist, null, from, to);

        artistAdapter.setFilterQueryProvider(new FilterQueryProvider() {

            @Override
            public Cursor runQuery(CharSequence constraint) {
                // A null constraint becomes "", so the pattern is "%%" and every artist comes
                // back.
                String filterText = (constraint != null ? constraint.toString() : "");
                return queryArtists(filterText);
            }
        });

        // The adapter is attached before the loader starts, so setCursor finds artistAdapter set
        // when the first result is delivered.
        listView.setAdapter(artistAdapter);
        listView.setTextFilterEnabled(true);
        getActivity().getLoaderManager().restartLoader(artistLoaderId, null, this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
                // A cursor adapter returns its shared cursor moved to the tapped row, so the
                // columns are read at once, before anything else moves it.
                Cursor cursor = (Cursor) parent.getItemAtPosition(position);
                String artistId = cursor.getString(cursor
                        .getColumnIndex(MediaStore.Audio.AudioColumns.ARTIST_ID));
                String artistName = cursor.getString(cursor
                        .getColumnIndex(MediaStore.Audio.AudioColumns.ARTIST));

                Track item = new Track();
                item.setArtistId(artistId);
                item.setArtist(artistName);
                item.setTitle(artistName);
                // The artist id also goes into the item's id and the name into its title, so the
                // opened window can read the common Track fields.
                item.setId(artistId);
                openNewWindow(MediaCategory.MEDIA_ARTIST, item);
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(false);
        // super.onCreate has already registered the parent's receiver. This adds a second one, and
        // onDestroy must remove it.
        getActivity().registerReceiver(artistReceiver, genresFilter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Always uses the plain list layout, whatever the layout setting, and does not call the
        // parent's onCreateView.
        View view = inflater.inflate(R.layout.fragment_list, container, false);
        listView = (AbsListView) view.findViewById(R.id.grid);
        setupAdapter();
        return view;
    }

    @Override
    public void onDestroy() {
        // Unregisters this class's receiver before super.onDestroy removes the parent's receiver.
        getActivity().unregisterReceiver(artistReceiver);
        super.onDestroy();
    }
}
