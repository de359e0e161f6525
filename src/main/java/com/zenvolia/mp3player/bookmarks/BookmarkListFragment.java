/*
 * Lists saved bookmarks of albums, artists, genres and music folders and opens the matching browse
 * screen when one is tapped. onCreateView finds the list and calls setupList, which builds the
 * adapter before it starts the loader. createLoader queries the bookmark provider, and
 * onLoadFinished hands the cursor to the adapter through setCursor. Typed text filters through the
 * adapter's FilterQueryProvider, which runs queryBookmarks with a name pattern and the same four
 * types. Both queries sort rows by type.
 */
package com.zenvolia.mp3player.bookmarks;

import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FilterQueryProvider;

import com.zenvolia.mp3player.R;
import com.zenvolia.mp3player.adapter.BookmarkCursorAdapter;
import com.zenvolia.mp3player.base.CursorFragment;
import com.zenvolia.mp3player.db.MyProvider;
import com.zenvolia.mp3player.model.MediaCategories.MediaCategory;
import com.zenvolia.mp3player.model.Track;

public class BookmarkListFragment extends CursorFragment {

    /**
     * The hash of a fixed string gives the same id on every run. Since the loader is started
     * through the activity's LoaderManager, restarting with this id replaces any earlier bookmark
     * loader there.
     */
    protected static int loaderId="Bookmarks".hashCode();

    private BookmarkCursorAdapter bookmarkAdapter;


    @Override
    protected Loader<Cursor> createLoader(int id, Bundle args) {
        // Only rows whose type is one of these four category names are loaded. The order of the
        // names matches the four placeholders in the selection.
        String[] typeArgs = new String[] { MediaCategory.MEDIA_ALBUM.name(), MediaCategory.MEDIA_ARTIST.name(), MediaCategory.MEDIA_GENRE.name(), MediaCategory.FOLDER_MUSIC.name() };
        return new CursorLoader(getActivity(), MyProvider.bookmarkUri
                , null
                , " type = ? OR type = ? OR type = ? OR type = ?"
                , typeArgs
                , "type");
    }

    @Override
    public void setCursor(Loader<Cursor> loader, Cursor data) {
        // The result is dropped if setupList has not built the adapter yet, or if the loader
        // yields no cursor.
        if (bookmarkAdapter != null && data != null) {
            showLoaded(bookmarkAdapter, data);
            Log.i("onLoadFinished", "" + data.getCount());
        }
    }

    @Override
    public void filter(String  filter) {
        // Stored first, so the field holds the latest text whether or not an adapter exists yet.
        filterText = filter;
        if (bookmarkAdapter != null) {
            Log.i("filter", "" + filter);
            // The adapter's filter calls the runQuery set up in setupList, which hands the text to
            // queryBookmarks.
            bookmarkAdapter.getFilter().filter(filter);
        }
    }

    /**
     * Wraps the text in wildcards, so "jazz" becomes "%jazz%" and matches any name containing it.
     * The first argument fills the LIKE placeholder and the other four fill the type placeholders,
     * in order.
     */
    Cursor queryBookmarks(String text){
        String[] args = new String[] {"%" + text + "%"
                , MediaCategory.MEDIA_ALBUM.name(), MediaCategory.MEDIA_ARTIST.name(), MediaCategory.MEDIA_GENRE.name(), MediaCategory.FOLDER_MUSIC.name()};
        return getActivity().getContentResolver().query(MyProvider.bookmarkUri
                , null
                , "name LIKE ? AND (type = ? OR type = ? OR type = ? OR type = ?)"
                , args
                , "type");
    }

    protected void setupList() {
        // the desired columns to be bound
        String[] columns = new String[] { "name" };
        // the XML defined views which the data will be bound to
        int[] to = new int[] { R.id.title };
        bookmarkAdapter = new BookmarkCursorAdapter(getActivity(),
                R.layout.row_bookmarks, null, columns, to);
        bookmarkAdapter.setFilterQueryProvider(new FilterQueryProvider() {
            @Override
            public Cursor runQuery(CharSequence constraint) {
                String text = "";
                // A null constraint becomes an empty string, giving the pattern "%%", which
                // matches every non-null name.
                String constraintText = (constraint != null ? constraint.toString() : null);
                if (constraintText != null) {
                    text = constraintText;
                }
                return queryBookmarks(text);
            }
        });
        listView.setAdapter(bookmarkAdapter);
        listView.setTextFilterEnabled(true);

        // The loader starts only after bookmarkAdapter exists, so setCursor has somewhere to put
        // the result.
        getActivity().getLoaderManager().restartLoader(loaderId,
                null, this);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long rowId) {

                // The item is the adapter's cursor moved to this row, so the columns below are
                // read from the tapped bookmark row.
                Cursor cursor = (Cursor) adapterView.getItemAtPosition(position);
                String id = ""+cursor.getString(cursor.getColumnIndex("id"));
                String name = cursor.getString(cursor.getColumnIndex("name"));
                String type = cursor.getString(cursor.getColumnIndex("type"));

                // Each category builds a Track that carries the bookmark's id and name as its id
                // and title; artists and albums also fill their own id and name fields. A type
                // matching none of the four does nothing.
                if(!TextUtils.isEmpty(type)){

                    if(MediaCategory.MEDIA_ARTIST.name().equals(type)){
                        Track track = new Track();
                        track.setArtistId(id);
                        track.setId(id);
                        track.setArtist(name);
                        track.setTitle(name);
                        openNewWindow(MediaCategory.MEDIA_ARTIST, track);
                    }else if(MediaCategory.MEDIA_ALBUM.name().equals(type)){
                        Track track = new Track();
                        track.setAlbumId(id);
                        track.setId(id);
                        track.setAlbum(name);
                        track.setTitle(name);
                        openNewWindow(MediaCategory.MEDIA_ALBUM, track);
                    }else if(MediaCategory.MEDIA_GENRE.name().equals(type)){
                        Track track = new Track();
                        track.setId(id);
                        track.setTitle(name);
                        openNewWindow(MediaCategory.MEDIA_GENRE, track);
                    }else if(MediaCategory.FOLDER_MUSIC.name().equals(type)){
                        Track track = new Track();
                        track.setId(id);
                        track.setTitle(name);
                        openNewWindow(MediaCategory.FOLDER_MUSIC, track);
                    }
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_list, container, false);
        listView = (AbsListView) view.findViewById(R.id.grid);
        // setupList needs listView, so it runs only after the view has been found.
        setupList();
        return view;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        setCursor(loader, data);
    }

}
