/*
 * Builds a map from each music track's media store id, as a string, to the trimmed name of its
 * first genre. It runs one genre query per track inside a loop over the audio table, then sends a
 * genre update broadcast and returns the map.
 */
package com.zenvolia.mp3player.db;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio;
import android.provider.MediaStore.Audio.Genres;
import android.text.TextUtils;

import java.util.HashMap;

public class GenreLoader {

	public static HashMap<String, String> loadTrackGenres(Context context) {

		HashMap<String, String> trackGenres = new HashMap<String, String>();
		Cursor audioCursor = null;
		// map audio id to genre name
		try {
			String[] genreProjection = { Genres._ID, Genres.NAME };
			Uri audioUri = Audio.Media.EXTERNAL_CONTENT_URI;
			// Only rows whose music flag is non-zero are visited, so audio not marked as music
			// never gets a genre entry.
			String audioSelect = Audio.Media.IS_MUSIC + " != 0";

			String[] audioProjection = { Audio.Media._ID };
			audioCursor = context.getContentResolver().query(audioUri,
					audioProjection, audioSelect, null, null);

			if (audioCursor != null && audioCursor.moveToFirst()) {

				do {
					// The id is read as text and parsed because getContentUriForAudioId takes an
					// int; a non-numeric value throws and ends the whole scan through the outer
					// catch.
					int audioID = Integer.parseInt(audioCursor
							.getString(audioCursor
									.getColumnIndex(Audio.Media._ID)));

					Uri genreUri = MediaStore.Audio.Genres
							.getContentUriForAudioId("external", audioID);

					Cursor genreCursor = context.getContentResolver().query(
							genreUri, genreProjection, null, null, null);
					// Only the first genre row is read, so a track with several genres keeps
					// whichever the provider returns first, and a blank name leaves the track out
					// of the map.
					if (genreCursor != null && genreCursor.moveToFirst()) {
						int genreNameColumn = genreCursor
								.getColumnIndexOrThrow(Genres.NAME);
						String name = genreCursor.getString(genreNameColumn);

						if (!TextUtils.isEmpty(name)) {
							trackGenres.put(String.valueOf(audioID), name.trim());
						}
					}
					if (genreCursor != null) {
						genreCursor.close();
					}

				} while (audioCursor.moveToNext());

			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// Closed after the try so the audio cursor is released whether the loop finished or an
		// exception stopped it.
		if (audioCursor != null) {
			audioCursor.close();
		}
		// The refresh is announced even when the map is empty. An exception ends the scan, and
		// whatever was collected until then is announced and returned.
		context.sendBroadcast(new Intent("com.tricode.mp3_player.ACTION_UPDATE_MAIN_GENRES"));
		return trackGenres;
	}	
}
