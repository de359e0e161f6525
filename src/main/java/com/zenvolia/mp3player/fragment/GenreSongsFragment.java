/*
 * Lists the tracks of one genre. onCreate reads the genre name from the arguments and scans the
 * app-wide map from MyApp, where keys are track ids and values are genre names. The ids of
 * matching tracks are joined into a comma list, and the loader and the title filter both then
 * limit rows with "_id IN (...)".
 */
package com.zenvolia.mp3player.fragment;

import android.content.ContentResolver;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;

import com.zenvolia.mp3player.app.MyApp;

import java.util.HashMap;
import java.util.Map;

public class GenreSongsFragment extends BaseCursorFragment {
    /**
     * Music genre.
     */
    private String genreName;
    /**
     * Music genre track's ID's.
     */
    private String trackIds;

    private HashMap<String, String> tagMap;

    /**
     * The key string, trailing space included, must match the one onCreate reads.
     */
    public static GenreSongsFragment newInstance(String tag) {
        GenreSongsFragment fragment = new GenreSongsFragment();
        Bundle args = new Bundle();
        args.putString("EXTRA_QUERY ", tag);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected Loader<Cursor> createLoader(int id, Bundle args) {
        // The ids are written straight into the SQL text, not bound, because a single ? parameter
        // cannot stand for a list. With trackIds "12,57" the selection is "_id IN (12,57)".
        String selection = MediaStore.Audio.AudioColumns._ID + " IN (" + trackIds + ")";
        return new CursorLoader(getActivity(), MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                null, selection, null,
                getSortOrder());
    }

    @Override
    protected Cursor queryTracks(String filterText) {
        String selection = MediaStore.Audio.AudioColumns.TITLE + " LIKE ? AND " +
                MediaStore.Audio.AudioColumns._ID + " IN (" + trackIds + ")";
        // Only the title pattern is bound. The id list is already part of the selection text.
        String[] params = new String[]{"%" + filterText + "%"};

        ContentResolver contentResolver = getActivity().getContentResolver();
        return contentResolver.query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                null, selection, params,
                getSortOrder());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            this.genreName = args.getString("EXTRA_QUERY ");
        }

        StringBuilder sb = new StringBuilder();
        tagMap = MyApp.getInstance().getTrackGenres();
        // Collects every key whose value equals the genre name. With
        // {"12":"Rock","40":"Jazz","57":"Rock"} and genre "Rock" the builder holds "12,57," (in
        // HashMap order), and the step below trims it to "12,57".
        for (Map.Entry<String, String> item : tagMap.entrySet()) {
            String itemGenre = item.getValue();
            if (genreName.equals(itemGenre)) {
                sb.append(item.getKey()).append(",");
            }
        }
        this.trackIds = sb.toString();
        // drop the trailing comma
        if (trackIds.endsWith(",")) {
            this.trackIds = trackIds.substring(0, trackIds.length() - 1);
        }
    }

}
