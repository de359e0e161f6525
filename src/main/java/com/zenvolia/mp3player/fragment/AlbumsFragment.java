/*
 * Shows one row per album of music tracks. The queries append a GROUP BY to the MediaStore
 * selection. The adapter starts with no cursor and is filled when the loader calls onLoadFinished.
 * Filtering goes through the adapter's FilterQueryProvider, which runs queryAlbums. Tapping a row
 * packs the album id and name into a Track and opens the album category window.
 */
package com.zenvolia.mp3player.fragment;

import android.content.ContentResolver;
import android.content.CursorLoader;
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
import com.zenvolia.mp3player.adapter.NumberedTrackCursorAdapter;
import com.zenvolia.mp3player.model.MediaCategories.MediaCategory;
import com.zenvolia.mp3player.model.Track;

public class AlbumsFragment extends AbstractMediaFragment {

    /**
     * A fixed string's hash gives the same loader id every time, so restartLoader replaces this
     * screen's earlier loader and does not start a second one.
     */
    protected static int albumLoaderId = "MusicAlbum".hashCode();
    private NumberedTrackCursorAdapter albumAdapter;

    @Override
    protected Loader<Cursor> createLoader(int id, Bundle args) {
        // the selection closes the WHERE clause early to append a GROUP BY
        return new CursorLoader(getActivity(),
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null,
                MediaStore.Audio.Media.IS_MUSIC + " != 0) GROUP BY (" + MediaStore.Audio.Media.ALBUM, null,
                null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
        // Sends the loader's result through the same path that filter results use.
        setCursor(cursorLoader, cursor);
    }

    @Override
    public void setCursor(Loader<Cursor> loader, Cursor cursor) {
        // A null cursor is ignored and the previous rows stay. changeCursor closes the old cursor:
        // a filter's own cursor, or the loader's previous one, which the loader is done with.
        if (albumAdapter != null && cursor != null) {
            albumAdapter.changeCursor(cursor);
            Log.i("onLoadFinished", cursor.getCount() + "");
        }
    }

    @Override
    public void filter(String filterText) {
        if (albumAdapter != null) {
            Log.i("filter", filterText + "");
            albumAdapter.getFilter().filter(filterText);
        }
    }

    /**
     * Builds a selection like "album LIKE ? ) GROUP BY (album". Once the provider wraps it in
     * parentheses it reads WHERE (album LIKE '%rock%') GROUP BY (album). Unlike the loader, these
     * results are sorted by artist in descending order.
     */
    Cursor queryAlbums(String filterText) {
        String selection = MediaStore.Audio.AudioColumns.ALBUM + " LIKE ? )" + " GROUP BY ("
                + MediaStore.Audio.Media.ALBUM;
        String[] params = new String[]{"%" + filterText + "%"};
        String sortOrder = MediaStore.Audio.Media.ARTIST + " DESC";
        ContentResolver contentResolver = getActivity().getContentResolver();
        return contentResolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                null, selection, params,
                sortOrder);
    }

    @Override
    protected void setupAdapter() {
        String[] from = new String[]{MediaStore.Audio.Media.ALBUM,
                MediaStore.Audio.Media.ARTIST};
        albumAdapter = new NumberedTrackCursorAdapter(getActivity(),
                R.layout.row_music_album_artist, null, from, new int[]{
                R.id.title, R.id.desc});

        albumAdapter.setFilterQueryProvider(new FilterQueryProvider() {

            @Override
            public Cursor runQuery(CharSequence constraint) {
                // A null constraint becomes empty text, which gives the pattern "%%" and brings
                // back every album.
                String filterText = (constraint != null ? constraint.toString() : "");
                return queryAlbums(filterText);
            }
        });

        // The adapter has to be attached before the loader starts, so that setCursor finds
        // albumAdapter set when the result comes in.
        listView.setAdapter(albumAdapter);
        listView.setTextFilterEnabled(true);
        getActivity().getLoaderManager().restartLoader(albumLoaderId, null, this);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
                // For a cursor adapter, getItemAtPosition returns the shared cursor moved to the
                // tapped row, so its columns are read right away.
                Cursor cursor = (Cursor) parent.getItemAtPosition(position);
                String albumId = cursor.getString(cursor
                        .getColumnIndex(MediaStore.Audio.AudioColumns.ALBUM_ID));
                String albumName = cursor.getString(cursor
                        .getColumnIndex(MediaStore.Audio.AudioColumns.ALBUM));
                Track item = new Track();
                item.setAlbumId(albumId);
                // The album id is also stored as the item's id and the album name as its title, so
                // the opened window can use the common Track fields.
                item.setId(albumId);
                item.setAlbum(albumName);
                item.setTitle(albumName);
                openNewWindow(MediaCategory.MEDIA_ALBUM, item);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Unlike the parent version, this always inflates the plain list layout and does not read
        // the layout setting. gridMode and layoutMode are left untouched.
        View view = inflater.inflate(R.layout.fragment_list, container, false);
        listView = (AbsListView) view.findViewById(R.id.grid);
        setupAdapter();
        return view;
    }
}
