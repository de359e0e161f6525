/*
 * Lists the songs on external storage whose ids appear in the favorites table, optionally limited
 * to one playlist. createLoader first reads the matching track ids from the favorites provider and
 * joins them into a comma list kept in trackIds. It then loads the media rows with those ids,
 * sorted by title. queryTracks reuses that list with a title filter, so it depends on createLoader
 * having run.
 */
package com.zenvolia.mp3player.playlist;

import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.zenvolia.mp3player.db.MyProvider;
import com.zenvolia.mp3player.fragment.BaseCursorFragment;
import com.zenvolia.mp3player.model.MediaType;

public class PlaylistSongsFragment extends BaseCursorFragment {

	private String trackIds;
	private String sortOrder = MediaStore.Audio.AudioColumns.TITLE;

	public static PlaylistSongsFragment newInstance(String playlistName) {
	    PlaylistSongsFragment fragment = new PlaylistSongsFragment();

	    Bundle args = new Bundle();
	    // The key, trailing space included, must match the one read back in onCreate.
	    args.putString("EXTRA_QUERY ", playlistName);
	    fragment.setArguments(args);

	    return fragment;
	}

	@Override
	protected Loader<Cursor> createLoader(int id, Bundle args) {

		String favoriteSelection = "type = ?";
		String[] favoriteArgs = new String[] { MediaType.MUSIC.name() };
		// An empty or null name keeps only the type condition, so every music favorite is
		// included.
		if(!TextUtils.isEmpty(playlistName)){
			favoriteSelection = "type = ? AND playlist_name = ?";
			favoriteArgs = new String[] { MediaType.MUSIC.name(), playlistName };
		}

		StringBuilder sb = new StringBuilder();
		Cursor cursor = getActivity().getContentResolver().query(MyProvider.favoriteUri,
				null, favoriteSelection, favoriteArgs, null);
		if (cursor != null && cursor.moveToFirst()) {
			do {
				sb.append(cursor.getString(cursor.getColumnIndex("track_id")));
				// A comma goes between ids but not after the last, so ids 5, 9 and 12 give
				// "5,9,12".
				if (!cursor.isLast()) {
					sb.append(",");
				}
			} while (cursor.moveToNext());
		}
		if (cursor != null) {
			cursor.close();
		}
		trackIds = sb.toString();
		String where = android.provider.MediaStore.Audio.AudioColumns._ID + " IN (" + trackIds + ")";

		return new CursorLoader(getActivity(), MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
            null, where, null, sortOrder);
	}

	protected Cursor queryTracks(String filterText) {
		// The title pattern narrows the same id set the loader showed.
		String where = android.provider.MediaStore.Audio.AudioColumns.TITLE + " LIKE ? AND " + android.provider.MediaStore.Audio.AudioColumns._ID + " IN (" + trackIds + ")";
		String[] params = new String[]{"%" + filterText + "%"};
		return getActivity().getContentResolver().query(
		MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
		null, where, params, sortOrder);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		if(args != null){
			playlistName = args.getString("EXTRA_QUERY ");
		}
		favoriteMode = true;
	}
}
