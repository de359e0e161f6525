/*
 * Static helpers over two kinds of storage reached through ContentResolver: the platform audio
 * media store, whose rows point at files on disk, and the app's favorite, playlist and bookmark
 * tables at MyProvider's URIs. Favorite rows tie a track_id to a playlist_name and a type,
 * playlist rows hold names, and bookmark rows hold name, id and type. addTrackToPlaylist,
 * addTracksToPlaylist, removeFavorite and removeFavoriteBatch also call addLoading or
 * removeLoading on MyApp and send a favorite update broadcast when rows change. removeMedia and
 * the confirmed favorite removal run on new threads, while the other methods do their work on the
 * caller's thread.
 */
package com.zenvolia.mp3player.db;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio.AudioColumns;
import android.provider.MediaStore.MediaColumns;
import android.text.TextUtils;
import android.util.Log;

import com.zenvolia.mp3player.R;
import com.zenvolia.mp3player.app.MyApp;
import com.zenvolia.mp3player.util.AppUtils;
import com.zenvolia.mp3player.layout.MoveToPlaylistBatchActivity;
import com.zenvolia.mp3player.model.MediaCategories.MediaCategory;
import com.zenvolia.mp3player.model.MediaSelection;
import com.zenvolia.mp3player.model.MediaType;
import com.zenvolia.mp3player.model.Track;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Helpers for playlists, favorites, bookmarks and media store entries.
 */
public class MediaStoreDb {

	/**
	 * Reads the first favorite row with this track_id into a Track whose name is the row's
	 * playlist_name, not a title. Returns null when the cursor is null or no row matches.
	 */
	public static Track findTrack(Activity activity, String id){
		Track track = null;
		ContentResolver cr = activity.getContentResolver();
		Uri uri = MyProvider.favoriteUri;
		String selection = "track_id = ?";
		String[] selectionArgs = new String[] { id };
		
		// Make the query.
		Cursor managedCursor = cr.query(uri, null, selection, selectionArgs, null);
		if(managedCursor != null ){

			if (managedCursor.getCount() > 0 && managedCursor.moveToFirst()) {

				String trackId = managedCursor
						.getString(managedCursor
								.getColumnIndex("track_id"));

				String playlistName = managedCursor
						.getString(managedCursor
								.getColumnIndex("playlist_name"));

				String trackType = managedCursor
						.getString(managedCursor
						.getColumnIndex("type"));
				
				track = new Track();
				track.setId(trackId);
				track.setName(playlistName);
				track.setType(trackType);
			}
			managedCursor.close();
		}
		return track;
	}
	
	/**
	 * Looks up the files-table _id stored for path and writes it into track_id on every favorite
	 * row that now carries the track's current id. If no files row has that path, nothing is
	 * updated. Exceptions are only printed.
	 */
	public static void updateTrackIdFromPath(Activity activity, Track track, String path){
		ContentResolver cr = activity.getContentResolver();
		
		try {
			String path_select = MediaStore.Files.FileColumns.DATA + " = ?";
			String[] path_selection_args = new String[] { path + "" };
			Uri path_uri = MediaStore.Files.getContentUri("external");
			String path_projection[] = { MediaStore.Files.FileColumns._ID };
			Cursor path_cursor = cr.query(path_uri, path_projection, path_select, path_selection_args, null);
			
			if (path_cursor != null && path_cursor.moveToFirst()) {
				String id = path_cursor.getString(path_cursor.getColumnIndex(MediaStore.Files.FileColumns._ID));
				
				ContentValues values = new ContentValues();
				values.put("track_id", id + "");
				
				String selection = "track_id = ?";
				
				String[] selectionArgs = new String[] { track.getId() + "" };
				cr.update(MyProvider.favoriteUri, values, selection, selectionArgs);

			}// end of checking if we have path
			if (path_cursor != null) {
				path_cursor.close();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}
	
	/**
	 * Bookmarks are matched by track name and the category's enum name, not by id. A null cursor
	 * counts as no bookmark.
	 */
	public static boolean hasBookmark(Activity activity, MediaCategory category, Track track){
		ContentResolver cr = activity.getContentResolver();
		Uri uri = MyProvider.bookmarkUri;
		String selection = "name = ? AND type = ?";
		String[] selectionArgs = new String[] { track.getName(), category.name() };
		
		// Make the query.
		Cursor managedCursor = cr.query(uri, null, selection, selectionArgs, null);
		if(managedCursor != null ){
			boolean contain = managedCursor.getCount() > 0;
			managedCursor.close();
			return contain;
		}
		return false;
	}
	
	/**
	 * Sets playlist_name on every favorite row of the track. The broadcast goes out only when at
	 * least one row changed, and a provider exception returns false.
	 */
	public static boolean updateTrackPlaylist(Context context, Track track, String playlist){
		ContentResolver cr = context.getContentResolver();
		ContentValues values = new ContentValues();
		values.put("playlist_name", playlist);
		String selection = "track_id = ?";
		String[] selectionArgs = new String[] { track.getId() };
		try{
			int affected = cr.update(MyProvider.favoriteUri, values, selection, selectionArgs);
			if (affected > 0){
				context.sendBroadcast(new Intent("com.tricode.mp3_player.ACTION_UPDATE_MAIN_FAVORITE"));
			}
			
			return affected > 0;
		}catch(Exception ex){}
	
		return false;
	}

	// delete selected media
	public static boolean deleteMediaFile(Context context, MediaType trackType, String trackId, String path) {

		// The file is removed from disk first, and the media store row is deleted only if that
		// worked. A path that is empty or already missing therefore keeps the row and returns
		// false. After a row is deleted, the favorite rows for the id are removed in every
		// playlist because the playlist argument is null.
		Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
		boolean fileDeleted = deleteFile(path);
		if (fileDeleted) {
			int rowsDeleted = 0;
			rowsDeleted = context.getContentResolver().delete(uri,
					"_id=" + trackId, null);
			boolean deleted = (rowsDeleted > 0);
			
			if (deleted) {
				removeFavorite(context, trackId, null, trackType.name());
				AppUtils.sendAction(context,
						"com.tricode.mp3_player.ACTION_UPDATE_FOLDERS", true);
	
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}	

	// rename
	public static boolean renameMedia(Context context, MediaType mediaType, String trackId, String newTitle,
			String newFileName, String oldPath, boolean renamePath) {
		Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
		boolean success = false;
		// With renamePath the file gets a cleaned name in the same folder with the old extension.
		// If that name is taken, the current time in milliseconds is appended, e.g. song.mp3
		// becomes song_<millis>.mp3. The title is cleaned only on this branch.
		if (renamePath) {
			String dir = AppUtils.getParentPath(oldPath);
			String ext = AppUtils.getExtension(oldPath);
			boolean renamed = false;
			File file = new File(oldPath);
			newTitle = AppUtils.cleanFileName(newTitle);
			newFileName = AppUtils.cleanFileName(newFileName);
			File target = new File(dir + "/" + newFileName + "." + ext);
			if (target.exists()) {
				target = new File(dir + "/" + newFileName + "_"
						+ System.currentTimeMillis() + "." + ext);
			}
			renamed = file.renameTo(target);
			if (renamed) {
				// rename sql
				ContentValues values = new ContentValues();
				values.put(MediaColumns.TITLE, newTitle);
				values.put(MediaColumns.DATA, target.getAbsolutePath());
				// The media store row count is not checked here, so success on this branch
				// reflects only the file rename.
				context.getContentResolver().update(uri,
						values, "_id=" + trackId, null);
			}
			success = renamed;
		} else {

			// Without renamePath only the title column changes, and success means at least one row
			// matched trackId.
			ContentValues values = new ContentValues();
			values.put(MediaColumns.TITLE, newTitle);
			int rowsUpdated = context.getContentResolver().update(uri, values,
					"_id=" + trackId, null);
			boolean updated = (rowsUpdated > 0);
			if (updated) {
				success = true;
			}
		}
		return success;
	}

	/**
	 * Changes only what is given. The file is renamed only when renamePath is set and newFileName
	 * is non-empty, and DATA is written only if that rename worked. Blank title, artist and album
	 * values are left out of the update.
	 */
	public static boolean updateMediaMusic(Context context, MediaType mediaType, String trackId, String newTitle,
			String newFileName, String oldPath, boolean renamePath, String artist, String album) {
		Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
		boolean success = false;
		File target = null;	
		if (renamePath) {
			if (!TextUtils.isEmpty(newFileName)) {
				Log.i("renameMediaMusic()", "" + newFileName);
				String dir = AppUtils.getParentPath(oldPath);
				String ext = AppUtils.getExtension(oldPath);
				File file = new File(oldPath);
				newTitle = AppUtils.cleanFileName(newTitle);
				newFileName = AppUtils.cleanFileName(newFileName);
				target = new File(dir + "/" + newFileName + "." + ext);
				if (target.exists()) {
					target = new File(dir + "/" + newFileName + "_"
							+ System.currentTimeMillis() + "." + ext);
				}
				
				Log.i("renameMediaMusic()", "" + target.getAbsolutePath());
				Log.i("renameMediaMusic()", "" + file.getAbsolutePath());
				success = file.renameTo(target);
				Log.i("renameMediaMusic()", "" + success);
			}
		}
		ContentValues values = new ContentValues();
		boolean updated = false;
		// target is set only on the rename branch, so DATA is included only after a rename that
		// actually ran and returned true.
		if (success) {
			if(target != null){
				updated = true;
				values.put(MediaColumns.DATA, target.getAbsolutePath());
			}
		}
			
		if(!TextUtils.isEmpty(newTitle)){
			updated = true;
			values.put(MediaColumns.TITLE, newTitle);
		}
		if(!TextUtils.isEmpty(artist)){
			updated = true;
			values.put(AudioColumns.ARTIST, artist);
		}
		if(!TextUtils.isEmpty(album)){
			updated = true;
			values.put(AudioColumns.ALBUM, album);
		}

		// The update runs only when some column was collected. A failed rename with a non-empty
		// title still updates the title, and then the row count alone decides the result, e.g. a
		// failed rename plus one updated row returns true.
		if(updated){
			int rowsUpdated = context.getContentResolver().update(uri, values,
					"_id=" + trackId, null);
			if(!success)success = rowsUpdated > 0;
		}
		
		return success;
	}
	
	// delete file
	private static boolean deleteFile(String path) {
		boolean deleted = false;
		if (!TextUtils.isEmpty(path)) {
			File file = new File(path);
			if (file.exists()) {
				deleted = file.delete();
			}
		}
		return deleted;
	}
	
	/**
	 * Inserts one favorite row with playlist_name, track_id and type. Only a non-null insert URI
	 * counts as success, and a provider exception returns false without the loading record or the
	 * broadcast.
	 */
	public static boolean addTrackToPlaylist(Context context, Track track, String playlist){
		ContentResolver cr = context.getContentResolver();
		ContentValues values = new ContentValues();
		values.put("playlist_name", playlist);
		values.put("track_id", track.getId());
		
		String type = track.getType();
		Log.i("addToPlaylist()", "" + type);
		putTrackType(cr, values, track.getId(), type);
		try{
			Uri insertedUri = cr.insert(MyProvider.favoriteUri, values);

			if (insertedUri != null){
				MyApp.getInstance().addLoading(track.getId());
				context.sendBroadcast(new Intent("com.tricode.mp3_player.ACTION_UPDATE_MAIN_FAVORITE"));
				return true;
			}
		}catch(Exception ex){}
	
		return false;
	}

	/**
	 * Puts the type column into the row values for both add paths.
	 */
	private static void putTrackType(ContentResolver cr, ContentValues values, String trackId, String trackType) {
		values.put("type", trackType);
	}

	/**
	 * Deletes the selected media from the media store and from storage, in a
	 * background thread.
	 * 
	 * @param context
	 *            Context
	 * @param mediaSelection
	 *            the selected media
	 */
	public static void removeMedia(final Context context, final MediaSelection mediaSelection) {
		Thread t = new Thread(new Runnable() {
			
			@Override
			public void run() {

				try {
					// get all paths
					final MediaType trackType = mediaSelection.getType();
					final HashMap<String, String> trackPaths = mediaSelection.getItems();
					StringBuilder mediaIdBuilder = new StringBuilder();
					final int count = trackPaths.size();
					int index = 0;
					// Joins the selection keys into a comma list with no trailing comma, e.g. keys
					// 12 and 40 give "12,40". index counts up to count so the separator is skipped
					// after the last key.
					for(String id : trackPaths.keySet()){
						index++;
						mediaIdBuilder.append(id);
						if(index != count){
							mediaIdBuilder.append(",");
						}
					}
					
					final String ids = mediaIdBuilder.toString();
					Log.i("removeMedia", "" + ids);					
					
					// The ids go straight into an IN list, so keys must be numeric media store
					// ids.
					final String where = MediaColumns._ID + " IN ("
							+ ids + ")";

					boolean hasFavorites = mediaSelection.isFavorite();

					Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
					ContentResolver cr = context.getContentResolver();
					int numDeleted = cr.delete(uri, where, null);
					// Files are deleted only after the store reported deleted rows, and each
					// deleteFile result is ignored, so a file that fails to delete does not stop
					// the others.
					if (numDeleted > 0) {
						for(String filePath : trackPaths.values()){
							deleteFile(filePath);
						}

						// Favorite rows are removed only for a selection taken from favorites,
						// limited to its playlist when a playlist name is set.
						if (hasFavorites) {
							MediaStoreDb.removeFavoriteBatch(context, ids, mediaSelection.getPlaylistName(), trackType.name());
						}

						AppUtils.sendAction(context, "com.tricode.mp3_player.ACTION_UPDATE_FOLDERS", true);

					}
				} catch (Exception ex) {
					// Failures are only printed, and the caller is not notified because the work
					// runs on its own thread.
					ex.printStackTrace();
				}
				
			}
		});
		
		t.start();
	}	
	
	/**
	 * category comes before name here, the reverse of the selection order in hasBookmark. The
	 * category string must equal the enum name that addBookmark stored.
	 */
	public static boolean removeBookmark(Context context, String category,
			String name) {
		ContentResolver cr = context.getContentResolver();
		String where = "type = ? AND name = ?";

		String[] selectionArgs = new String[] { category, name };
		int removed = cr.delete(MyProvider.bookmarkUri, where, selectionArgs);
		return removed > 0;
	}
	
	/**
	 * The favorite rows are renamed only when a playlist row was renamed. The result is true when
	 * the playlist row was renamed, whether or not it held tracks.
	 */
	public static boolean renamePlaylist(Context context, String oldPlaylist,
			String newPlaylist) {
		// A null or empty new name is rejected before any query, while oldPlaylist is passed
		// through unchecked.
		if (newPlaylist == null || newPlaylist.length() <= 0)
			return false;
		boolean renamed = false;
		ContentValues values = new ContentValues(1);
		values.put("playlist_name", newPlaylist);
		int affected = 0;
		affected = context.getContentResolver().update(
						MyProvider.playlistUri,
						values,
						"playlist_name = ?",
						new String[] { oldPlaylist });

		if (affected > 0) {
			renamed = true;
			context.getContentResolver().update(
							MyProvider.favoriteUri,
							values,
							"playlist_name = ?",
							new String[] { oldPlaylist });
		}
		return renamed;
	}	
	
	
	/**
	 * Delete playlists
	 * 
	 * @param context
	 *            Context
	 * @param playlist
	 *            playlist name
	 */
	public static boolean deletePlaylist(Context context, String playlist) {

		// Favorite rows are deleted only after the playlist row is gone. As with rename, the
		// result reflects the playlist delete.
		if (TextUtils.isEmpty(playlist)) {
			return false;
		}
		boolean deleted = false;
		ContentResolver cr = context.getContentResolver();
		String where = "playlist_name = ? ";
		String[] selectionArgs = new String[] { playlist };

		// where keeps its trailing space, which the provider treats as part of the SQL text, and
		// the same where and args are reused for the favorite delete.
		int affected = cr.delete(MyProvider.playlistUri, where, selectionArgs);
		if (affected > 0) {
			deleted = true;
			cr.delete(MyProvider.favoriteUri, where, selectionArgs);

		}
		return deleted;
	}	
	
	/**
	 * remove tracks from playlist
	 * 
	 * @param context
	 *            Context
	 * @param playlist
	 *            playlist name
	 */
	public static boolean removePlaylistEntries(Context context, String playlist) {
		
		if (TextUtils.isEmpty(playlist)) {
			return false;
		}
		boolean removed = false;
		ContentResolver cr = context.getContentResolver();
		String where = "playlist_name = ? ";
		String[] selectionArgs = new String[] { playlist };

		int affected = cr.delete(MyProvider.playlistUri, where, selectionArgs);
		if (affected > 0) {
			removed = true;
		}

		// clear the playlist name of its favorites
		Cursor cursor = cr.query(MyProvider.favoriteUri, null, where, selectionArgs, null);
		// With no matching favorites, the result is that of the playlist delete alone.
		if (cursor == null || !cursor.moveToFirst()) {
			if (cursor != null) {
				cursor.close();
			}
			return removed;
		}
		
		try{
			do {
				// update
				ContentValues values = new ContentValues();
				values.put("playlist_name", "");
				
				int affectedRow = cr.update(MyProvider.favoriteUri, values, where, selectionArgs);
				// Or-assignment keeps a true result from the playlist delete even when this update
				// changes nothing.
				removed |= affectedRow > 0;
			} while (cursor.moveToNext());
		}catch(Exception ex){
			
		}
		cursor.close();

		return removed;
	}	
	
	/**
	 * With an empty or null playlist the track is removed from every playlist. For example,
	 * trackId "7" with playlist "Road" gives "track_id = ? AND playlist_name = ?" with args ["7",
	 * "Road"].
	 */
	public static boolean removeFavorite(Context context, String trackId, String playlist, String type){
		String where = "track_id = ?";

		ArrayList<String> argList = new ArrayList<String>();
		argList.add(trackId);
		
		if (!TextUtils.isEmpty(playlist)){
			where = where + " AND playlist_name = ?";
			argList.add(playlist);
		}
		String[] selectionArgs = argList.toArray(new String[0]);
		int removed = context.getContentResolver().delete(
				MyProvider.favoriteUri, where, selectionArgs);
		
		if(removed > 0){
			// The loading record is cleared and the broadcast sent only when a row was actually
			// deleted.
			MyApp.getInstance().removeLoading(trackId);
			context.sendBroadcast(new Intent("com.tricode.mp3_player.ACTION_UPDATE_MAIN_FAVORITE"));
		}
		
		return removed > 0;
	}
	
	/**
	 * Asks to remove the selection from favorites, or opens the screen that
	 * moves it to a playlist.
	 * 
	 */
	public static void showFavoriteActions(final Context context, final MediaSelection mediaSelection) {

		try{
			// get all paths
			final MediaType trackType = mediaSelection.getType();
			final HashMap<String, String> trackPaths = mediaSelection.getItems();
			// Same comma join as in removeMedia. The ids string is used only on the favorites
			// branch.
			StringBuilder mediaIdBuilder = new StringBuilder();
			final int count = trackPaths.size();
			int index = 0;
			for(String id : trackPaths.keySet()){
				index++;
				mediaIdBuilder.append(id);
				if(index != count){
					mediaIdBuilder.append(",");
				}
			}
			
			final String ids = mediaIdBuilder.toString();
			Log.i("removeMedia", "" + ids);					
			
			// remove from favorites or moveto playlist
			boolean hasFavorites = mediaSelection.isFavorite();
			// Favorites get a confirmation dialog, so the context must be one that can show a
			// dialog window, such as an Activity. Removal starts only on OK and runs on a new
			// thread with the application context, so it does not hold the dialog's context.
			if(hasFavorites){
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				final String removeString = context.getString(R.string.remove_from_favorite);
				builder.setTitle(removeString);
				builder.setMessage(removeString + " " + trackPaths.size() + " " + context.getString(R.string.items) + " ?");
				builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						Thread t = new Thread(new Runnable() {
							
							@Override
							public void run() {
								MediaStoreDb.removeFavoriteBatch(
										context.getApplicationContext(), ids, mediaSelection.getPlaylistName(), trackType.name());
								
							}
						});
						t.start();
					}
				});
				builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				AlertDialog alertDialog = builder.create();
				alertDialog.show();

			}else {

				// put all track ids
				ArrayList<String> tracks = new ArrayList<String>();
				// Otherwise the raw selection keys and the type's enum name are handed to the
				// move-to-playlist screen as extras.
				for(String id : trackPaths.keySet()){
					tracks.add(id);
				}
				// start moveto
				Intent intent = new Intent(context, MoveToPlaylistBatchActivity.class);
				intent.putExtra("EXTRA_TRACK", tracks);
				intent.putExtra("EXTRA_TYPE", trackType.name());
				
				context.startActivity(intent);				

			}	
					
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}

	
	
	/**
	 * ids must be a comma-separated list of track ids, because it is placed directly into the IN
	 * clause. A non-empty playlist narrows the delete to that playlist, and only the playlist name
	 * is passed as a bound argument.
	 */
	public static boolean removeFavoriteBatch(Context context, String ids, String playlist, String type){
		Log.i("removeFavoriteBatch", ids);
		ContentResolver cr = context.getContentResolver();
		String where = "track_id IN ("
				+ ids + ")";

		ArrayList<String> argList = new ArrayList<String>();
		if (!TextUtils.isEmpty(playlist)){
			where = where + " AND playlist_name = ?";
			argList.add(playlist);
		}
		String[] selectionArgs = argList.toArray(new String[0]);
		int removed = cr.delete(MyProvider.favoriteUri, where, selectionArgs);
		
		if(removed > 0){
			try{
				MyApp app = MyApp.getInstance();
				// Splits the same list on commas and trims each part for removeLoading, e.g. "3,
				// 9" gives "3" and "9". Each id has its own catch so one failure does not skip the
				// rest or the broadcast.
				String[] splits = ids.split(",");
				for(String trackId : splits){
					try{
						app.removeLoading(trackId.trim());
					}catch(Exception ex){
						ex.printStackTrace();
					}				
				}	
			}catch(Exception ex){
				ex.printStackTrace();
			}		
			context.sendBroadcast(new Intent("com.tricode.mp3_player.ACTION_UPDATE_MAIN_FAVORITE"));
		}
		
		return removed > 0;
	}
	
	/**
	 * Adds the track to the bookmarks of the given category.
	 * 
	 * @param activity
	 *            Activity
	 * @param category
	 *            bookmark category
	 * @param track
	 *            Track information
	 */
	public static boolean addBookmark(Activity activity, MediaCategory category, Track track) {

		ContentResolver cr = activity.getContentResolver();

		ContentValues values = new ContentValues();

		// Concatenating with an empty string turns a null name or id into the text "null" instead
		// of leaving the column null.
		values.put("name", track.getName() + "");
		values.put("id", track.getId() + "");
		
		// The enum name stored as type is the value hasBookmark and removeBookmark match against.
		values.put("type", "" + category.name());
		
		Uri uri = cr.insert(MyProvider.bookmarkUri, values);
		boolean added = false;
		if (uri != null) {
			added = true;
		}
		return added;
	}	
	
	// create a new playlist
	public static boolean createPlaylist(Context context, String playlistName) {

		boolean created = false;
		ContentResolver cr = context.getContentResolver();

		ContentValues values = new ContentValues();
		values.put("playlist_name", playlistName);

		try{
			// Only a non-null insert URI counts as created, and a provider exception returns
			// false.
			Uri insertedUri = cr.insert(MyProvider.playlistUri, values);
	
			if (insertedUri != null){
				created = true;				
			}
		}catch(Exception ex){}

		return created;
	}
	
	// add mediaId to playlist
	public static int addTracksToPlaylist(Context context,
			List<String> trackIds, String playlist, String type) {
		int added = 0;
		ContentResolver cr = context.getContentResolver();
		// Each id is inserted on its own, and a null URI or exception skips only that id. For
		// example, with three ids where one insert returns null, the method returns 2.
		for (String trackId : trackIds) {

			try {
				ContentValues values = new ContentValues(3);
				values.put("track_id", trackId);
				values.put("playlist_name", playlist);

				putTrackType(cr, values, trackId, type);

				Uri insertedUri = cr.insert(MyProvider.favoriteUri, values);

				if (insertedUri != null) {
					added++;
					MyApp.getInstance().addLoading(trackId);
				}
			} catch (Exception ex) {

			}
		}

		// One broadcast is sent after the loop rather than one per track, and none is sent when
		// nothing was added.
		if (added > 0){
			context.sendBroadcast(new Intent("com.tricode.mp3_player.ACTION_UPDATE_MAIN_FAVORITE"));
		}
		
		return added;
	}
	
	// move mediaId to playlist
	public static boolean moveTracksToPlaylist(Context context,
			String listIds, String type, String playlist) {
		boolean moved = false;
		ContentResolver cr = context.getContentResolver();
		
		ContentValues values = new ContentValues();
		values.put("playlist_name", playlist);
		
		String selection = "track_id IN ("
				+ listIds + ")";
		try{
			int affected = cr.update(MyProvider.favoriteUri, values, selection, null);
			if (affected > 0){
				context.sendBroadcast(new Intent("com.tricode.mp3_player.ACTION_UPDATE_MAIN_FAVORITE"));
			}

			moved = affected > 0;
		}catch(Exception ex){}
		
		return moved;
	}	

}
