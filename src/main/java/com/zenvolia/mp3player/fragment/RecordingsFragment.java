/*
 * Lists audio rows whose album is exactly "Recorder", through a CursorLoader for the full list and
 * a direct query for title filtering, both sorted by getSortOrder.
 */
package com.zenvolia.mp3player.fragment;

import android.content.ContentResolver;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;

public class RecordingsFragment extends BaseCursorFragment {

    @Override
    protected Loader<Cursor> createLoader(int id, Bundle args) {
        String selection = MediaStore.Audio.AudioColumns.ALBUM + " = ?";
        // The album name is bound as a parameter and matched exactly, so an album called "Recorder
        // 2" is not included.
        String[] params = new String[]{"Recorder"};
        return new CursorLoader(getActivity(),
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null,
                selection, params, getSortOrder());
    }

    @Override
    protected Cursor queryTracks(String filterText) {
        String filter = "%" + filterText + "%";
        String selection = MediaStore.Audio.AudioColumns.ALBUM + " = ? AND " + MediaStore.Audio.AudioColumns.TITLE
                + " LIKE ?";
        // The parameters must follow the ? order in the selection: album first, then the title
        // pattern. An empty filter gives "%%" and keeps every recording.
        String[] params = new String[]{"Recorder", filter};

        ContentResolver contentResolver = getActivity().getContentResolver();
        return contentResolver.query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                null, selection, params, getSortOrder());
    }

}
