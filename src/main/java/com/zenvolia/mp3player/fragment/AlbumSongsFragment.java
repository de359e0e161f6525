/*
 * newInstance packs an album id and name into the arguments, onCreate copies them into fields, and
 * both the loader query and the title filter query then limit rows to that album id. Sorting
 * follows getSortOrder in both queries.
 */
package com.zenvolia.mp3player.fragment;

import android.content.ContentResolver;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;

/**
 * Lists the tracks of one album. The album id arrives under EXTRA_ARTIST_ID, is held in albumId,
 * and is matched against ALBUM_ID.
 */
public class AlbumSongsFragment extends BaseCursorFragment {

    protected String albumId;
    protected String albumName;

    /**
     * The key strings must match the ones read in onCreate, or the fields end up null.
     */
    public static AlbumSongsFragment newInstance(String albumId, String albumName) {
        Bundle args = new Bundle();
        args.putString("EXTRA_ARTIST_ID", albumId);
        args.putString("EXTRA_ARTIST_NAME", albumName);
        AlbumSongsFragment fragment = new AlbumSongsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected Loader<Cursor> createLoader(int id, Bundle args) {
        // albumId is set in onCreate, which runs before the loader is created.
        String selection = MediaStore.Audio.AudioColumns.ALBUM_ID + " = ?";
        // The id is bound as a parameter, so it is compared as a value and not inserted into the
        // SQL text.
        String[] params = new String[]{albumId};
        return new CursorLoader(getActivity(),
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null,
                selection, params, getSortOrder());
    }

    @Override
    protected Cursor queryTracks(String filterText) {
        String filter = "%" + filterText + "%";
        String selection = MediaStore.Audio.AudioColumns.TITLE + " LIKE ? AND " + MediaStore.Audio.AudioColumns.ALBUM_ID + " = ?";
        // Parameters fill the ? marks in order, so the title pattern comes first and the album id
        // second. Swapping them would match titles against the id.
        String[] params = new String[]{filter, albumId};

        ContentResolver contentResolver = getActivity().getContentResolver();
        return contentResolver.query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                null, selection, params,
                getSortOrder());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments is read without a null check, so the fragment must be built through
        // newInstance.
        Bundle bundle = getArguments();
        albumId = bundle.getString("EXTRA_ARTIST_ID");
        albumName = bundle.getString("EXTRA_ARTIST_NAME");
    }
}
