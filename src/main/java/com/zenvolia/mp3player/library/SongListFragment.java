package com.zenvolia.mp3player.library;

import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.zenvolia.mp3player.fragment.BaseCursorFragment;

import java.util.Collections;

/**
 * Lists the tracks whose media ids are in trackIds, newest added first.
 */
public class SongListFragment extends BaseCursorFragment {
    private String trackIds;

    public static SongListFragment newInstance(String trackIds) {
        SongListFragment fragment = new SongListFragment();
        Bundle args = new Bundle();
        args.putString("EXTRA_INDEX", trackIds);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected Loader<Cursor> createLoader(int id, Bundle args) {
        // trackIds goes into the IN clause unchanged, so it must be comma-separated ids, for
        // example 12,15,40.
        String where = MediaStore.Audio.Media._ID + " IN (" + trackIds
                + ")";
        return new CursorLoader(getActivity(),
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, where, null,
                MediaStore.Audio.Media.DATE_ADDED + " DESC");
    }

    @Override
    protected Cursor queryTracks(String filterText) {
        // The filter stays inside this folder's ids; the title pattern and each id are bound.
        String[] ids = trackIds.split(",");
        String[] params = new String[ids.length + 1];
        params[0] = "%" + filterText + "%";
        System.arraycopy(ids, 0, params, 1, ids.length);
        String where = MediaStore.Audio.Media.TITLE + " LIKE ? AND " + MediaStore.Audio.Media._ID
                + " IN (" + TextUtils.join(",", Collections.nCopies(ids.length, "?")) + ")";
        return getActivity().getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                null, where, params, MediaStore.Audio.Media.DATE_ADDED + " DESC");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // Without arguments trackIds stays null.
            trackIds = args.getString("EXTRA_INDEX");
        }
    }
}
