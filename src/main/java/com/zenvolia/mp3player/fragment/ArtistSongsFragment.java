/*
 * Lists the tracks of one artist. newInstance stores the artist id and name in the arguments,
 * onCreate copies them into fields, and the loader query and the title filter query both limit
 * rows to ARTIST_ID equal to that id, sorted by getSortOrder.
 */
package com.zenvolia.mp3player.fragment;

import android.content.ContentResolver;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;

public class ArtistSongsFragment extends BaseCursorFragment {

    protected String artistId;
    protected String artistName;

    /**
     * The key strings must match the ones read in onCreate, or artistId stays null and no row
     * matches.
     */
    public static ArtistSongsFragment newInstance(String artistId, String artistName) {
        Bundle args = new Bundle();
        args.putString("EXTRA_ARTIST_ID", artistId);
        args.putString("EXTRA_ARTIST_NAME", artistName);
        ArtistSongsFragment fragment = new ArtistSongsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected Loader<Cursor> createLoader(int id, Bundle args) {
        String selection = MediaStore.Audio.AudioColumns.ARTIST_ID + " = ?";
        // The id is bound as a ? parameter and compared as a value, not spliced into the SQL.
        String[] params = new String[]{artistId};
        return new CursorLoader(getActivity(),
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null,
                selection, params, getSortOrder());
    }

    @Override
    protected Cursor queryTracks(String filterText) {
        String filter = "%" + filterText + "%";
        String selection = MediaStore.Audio.AudioColumns.TITLE + " LIKE ? AND " + MediaStore.Audio.AudioColumns.ARTIST_ID + " = ?";
        // Parameters fill the ? marks in order: the title pattern first, then the artist id. An
        // empty filter gives "%%", which keeps every track of the artist.
        String[] params = new String[]{filter, artistId};

        ContentResolver contentResolver = getActivity().getContentResolver();
        return contentResolver.query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                null, selection, params, getSortOrder());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments is read without a null check, so the fragment must be created through
        // newInstance.
        Bundle bundle = getArguments();
        artistId = bundle.getString("EXTRA_ARTIST_ID");
        artistName = bundle.getString("EXTRA_ARTIST_NAME");
    }
}
