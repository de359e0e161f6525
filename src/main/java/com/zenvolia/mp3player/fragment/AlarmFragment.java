/*
 * Lists audio rows from external storage whose flag column, set in flagColumn, is non-zero. It
 * gives a CursorLoader for the full list and a direct ContentResolver query for title filtering,
 * and both use the same flag condition and getSortOrder.
 */
package com.zenvolia.mp3player.fragment;

import android.content.ContentResolver;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;

public class AlarmFragment extends BaseCursorFragment {

    /**
     * The flag column that picks the rows; RingtonesFragment sets IS_RINGTONE.
     */
    protected String flagColumn = MediaStore.Audio.Media.IS_ALARM;

    @Override
    protected Loader<Cursor> createLoader(int id, Bundle args) {
        // Any non-zero flag counts as set, so a row is included whatever positive value the
        // provider stores.
        return new CursorLoader(getActivity(),
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null,
                flagColumn + " != 0", null, getSortOrder());
    }

    @Override
    protected Cursor queryTracks(String filterText) {
        // The wildcards turn the text into a substring match. "wake" becomes "%wake%" and matches
        // "Wake Up". Empty text gives "%%", which matches every flagged row. The text is bound
        // through the ? parameter, so it is never spliced into the SQL.
        String filter = "%" + filterText + "%";
        String selection = flagColumn + " != 0 AND " + MediaStore.Audio.AudioColumns.TITLE
                + " LIKE ?";
        String[] params = new String[]{filter};
        ContentResolver contentResolver = getActivity().getContentResolver();
        return contentResolver.query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                null, selection, params, getSortOrder());
    }

}
