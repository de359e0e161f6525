/*
 * Gives the track detail screens their shared behaviour: at creation it reads the track id,
 * favorite flag and playlist name from the Intent and shows the move button only for favorites.
 * Subclasses then call openWindow, confirmDeleteTrack, renameTrack and showFileInfo, which build
 * AlertDialogs. Delete and rename pass the mediaId and mediaType fields to MediaStoreDb and close
 * the screen only when it reports success. The move button starts a screen for a result with
 * request code 40, and onActivityResult answers a RESULT_OK by broadcasting a favorites update and
 * finishing.
 */
package com.zenvolia.mp3player.submenu;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvolia.mp3player.R;
import com.zenvolia.mp3player.app.MyApp;
import com.zenvolia.mp3player.base.NewWindowActivity;
import com.zenvolia.mp3player.db.MediaStoreDb;
import com.zenvolia.mp3player.util.AlbumArtLoader;
import com.zenvolia.mp3player.util.AppUtils;
import com.zenvolia.mp3player.layout.MoveToOtherPlaylistActivity;
import com.zenvolia.mp3player.model.MediaCategories;
import com.zenvolia.mp3player.model.MediaType;
import com.zenvolia.mp3player.model.Track;

import java.io.File;
import java.io.FileInputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Shared base for the track screens. It reads the track id, favorite flag and playlist name from
 * the launching Intent and provides the delete, rename, info and open-window dialogs used by
 * subclasses.
 */
public class BaseTrackActivity extends Activity {
	
	/**
	 * Not assigned in this class; the move button and any subclass reading it get whatever value
	 * it holds at that moment.
	 */
	protected Track track;
	protected String mediaId, playlistName;
	/**
	 * Not assigned in this class, yet confirmDeleteTrack, renameTrack and showFileInfo all read
	 * it. In showFileInfo only MediaType.MUSIC leads to metadata extraction.
	 */
	protected MediaType mediaType;
	protected boolean isFavorite;
	protected MyApp app;
	protected AlbumArtLoader albumArtLoader;
	protected StringBuilder buffer = new StringBuilder();
	
	private View moveFavoriteSeparator;
	private TextView moveFavoriteButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Get information from Intent
		Intent intent = getIntent();
		// The id stays null if the extra is absent, and that null is what delete and rename would
		// then pass on.
		mediaId = intent.getStringExtra("EXTRA_TRACK");
		isFavorite = intent.getBooleanExtra("EXTRA_IS_FAVORITE", false);
		playlistName = intent.getStringExtra("EXTRA_PLAYLIST_NAME");
		
		app = MyApp.getInstance();
		albumArtLoader = app.getAlbumArtLoader();
		
		// Both views must already exist in the content view when this runs, since each branch
		// below calls setVisibility on them without a null check.
		moveFavoriteButton = (TextView) findViewById(R.id.moveFavorite);
		moveFavoriteSeparator = findViewById(R.id.moveFavoriteSep);
		
		if (isFavorite) {
			moveFavoriteButton.setVisibility(View.VISIBLE);
			moveFavoriteSeparator.setVisibility(View.VISIBLE);
			moveFavoriteButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// track is read at click time, not when the listener is built, so it
					// only needs to be set before the user taps. Request code 40 must match the
					// check in onActivityResult.
					startActivityForResult(new Intent(BaseTrackActivity.this, 
							MoveToOtherPlaylistActivity.class)
							.putExtra("EXTRA_TRACK", track), 40);
				}
			});
		} else {
			// GONE rather than INVISIBLE, so for non-favorites the button and separator take no
			// space in the layout.
			moveFavoriteButton.setVisibility(View.GONE);
			moveFavoriteSeparator.setVisibility(View.GONE);
		}
	}
	
	/**
	 * The mCategory value travels as the EXTRA_PAGE extra, and the track parameter hides the field
	 * of the same name.
	 */
	protected void openWindow(MediaCategories.MediaCategory mCategory, Track track) {
		startActivity(
				new Intent(BaseTrackActivity.this, NewWindowActivity.class)
					.putExtra("EXTRA_TRACK", track)
					.putExtra("EXTRA_PAGE", mCategory));
		// Must run right after startActivity so the fade animations apply to this launch and not
		// the platform default.
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}
	
	/**
	 * A null or empty message does nothing at all, so the screen stays open; only a real message
	 * shows the toast and closes it.
	 */
	protected void showMessageAndFinish(String message) {
		if (!TextUtils.isEmpty(message)) {
			AppUtils.showMessage(BaseTrackActivity.this, message);
			BaseTrackActivity.this.finish();
		}
	}
	
	/**
	 * folderName appears only in the dialog text, while fileName is both shown and passed to the
	 * delete call.
	 */
	protected void confirmDeleteTrack(String folderName, final String fileName) {
		final Activity activity = this;
		AlertDialog.Builder alert_box = new AlertDialog.Builder(this);
		// The title keeps a trailing space, so the message reads as the title, a space, the
		// folder, " ?", then the file name on a second line.
		String title = getString(R.string.dialog_delete_from_media_title) + " ";
		alert_box.setTitle(title);

		alert_box.setMessage(title + folderName + " ?" + "\n" + fileName);

		alert_box.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				try {
					// Deletion uses the mediaId and mediaType fields, not folderName. A false
					// result and an exception show the same toast, and only success closes the
					// screen.
					boolean isDeleted = MediaStoreDb.deleteMediaFile(activity, mediaType, mediaId, fileName);
					if (isDeleted) {
						BaseTrackActivity.this.finish();
					} else {
						Toast.makeText(activity, R.string.cannot_delete_file, Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					Toast.makeText(activity, R.string.cannot_delete_file, Toast.LENGTH_SHORT).show();
				}
			}
		});

		alert_box.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		// Dismissing the dialog with Cancel or Back leaves the file untouched and the screen open.
		alert_box.create().show();
	}
	
	/**
	 * Shows a dialog of file details in HTML. moreInfo comes first, then music metadata when
	 * mediaType is MUSIC, then permissions, modified time and full path.
	 */
	protected void showFileInfo(String mediaName, String mediaPath, String moreInfo) {
		// An empty or null path returns before anything is shown, with no feedback to the user.
		if (TextUtils.isEmpty(mediaPath)) return;
		
		StringBuilder info = new StringBuilder();
		// StringBuilder appends the text "null" for a null moreInfo, so callers should pass an
		// empty string when they have nothing extra.
		info.append(moreInfo);
				
		File file		= new File(mediaPath);
		String filePath = file.getAbsolutePath();
		// Concatenating with "" turns a null mediaName into the title "null" instead of throwing.
		String title = "" + mediaName;

		FileInputStream fs;
		
		if (mediaType == MediaType.MUSIC)  {
			MediaMetadataRetriever mRetriever = null;
			
			try {
				// If this constructor throws, mRetriever stays null and the finally block only
				// logs that instead of releasing it.
				mRetriever = new MediaMetadataRetriever();
				// A missing or unreadable file throws here, which drops into the catch block and
				// still shows a dialog without any metadata lines.
				fs = new FileInputStream(file);
				try {
					mRetriever.setDataSource(fs.getFD());
				} finally {
					// The stream is closed as soon as setDataSource returns, before any
					// extractMetadata call.
					fs.close();
				}

				String author = mRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_AUTHOR);
				// Each metadata line is added only when the key yields a non-empty value, so a
				// file with no tags shows just the file rows.
				if (!TextUtils.isEmpty(author)) {
					info.append(AppUtils.formatLabel(getString(R.string.author))).append(author).append("<br>");
				}
				
				String artist = mRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
				if (!TextUtils.isEmpty(artist)) {
					info.append(AppUtils.formatLabel(getString(R.string.artist))).append(artist).append("<br>");
				}
				
				String album = mRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);
				if (!TextUtils.isEmpty(album)) {
					info.append(AppUtils.formatLabel(getString(R.string.album))).append(album).append("<br>");
				}
				
				String composer = mRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_COMPOSER);
				if (!TextUtils.isEmpty(composer)) {
					info.append(AppUtils.formatLabel(getString(R.string.composer))).append(composer).append("<br>");
				}
				
				String trackNumbers = mRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_CD_TRACK_NUMBER);
				if (!TextUtils.isEmpty(trackNumbers)) {
					info.append(AppUtils.formatLabel(getString(R.string.track_numbers))).append(trackNumbers).append("<br>");
				}
				
				// The bitrate is shown exactly as the retriever returns it, with no unit added.
				String bitRate = mRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);
				if (!TextUtils.isEmpty(bitRate)) {
					info.append(AppUtils.formatLabel(getString(R.string.bitrate))).append(bitRate).append("<br>");
				}
				
				String discNumber = mRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DISC_NUMBER);
				if (!TextUtils.isEmpty(discNumber)) {
					info.append(AppUtils.formatLabel(getString(R.string.disc_number))).append(discNumber).append("<br>");
				}

				// The permission and date rows here are repeated in the catch block and in the
				// non-music branch, so a change to one of the three copies has to be made in all
				// of them.
				String canRead = file.canRead() ? getString(R.string.yes) : getString(R.string.no);
				info.append(AppUtils.formatLabel(getString(R.string.can_read))).append(canRead).append("<br>");

				String canWrite = file.canWrite() ? getString(R.string.yes) : getString(R.string.no);
				info.append(AppUtils.formatLabel(getString(R.string.can_write))).append(canWrite).append("<br>");

				String canExecute = file.canExecute() ? getString(R.string.yes) : getString(R.string.no);
				info.append(AppUtils.formatLabel(getString(R.string.can_execute))).append(canExecute).append("<br>");

				// File.lastModified returns 0 when the file does not exist or cannot be read, so
				// the row then shows the start of the epoch.
				Date lastModified = new Date(file.lastModified());
				// Gives the day without a leading zero, the short month name in the device locale
				// and a 24-hour time in parentheses.
				SimpleDateFormat formatter = new SimpleDateFormat("d MMM yyyy (HH:mm)", Locale.getDefault());

				String date_modify = formatter.format(lastModified);
				info.append(AppUtils.formatLabel(getString(R.string.modified))).append(date_modify).append("<br>");				

				if (!TextUtils.isEmpty(filePath)) {
					info.append(AppUtils.formatLabel(getString(R.string.fullPath))).append(filePath).append("<br>");
				}
				
				AlertDialog.Builder alert_box = new AlertDialog.Builder(this);
				alert_box.setTitle(title);
				// The label and value rows are joined with <br>, so Html.fromHtml renders one row
				// per line.
				alert_box.setMessage(Html.fromHtml(info.toString()));

				alert_box.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

				alert_box.create().show();
			} catch (Exception e) {
				e.printStackTrace();
				String canRead = file.canRead() ? getString(R.string.yes) : getString(R.string.no);
				info.append(AppUtils.formatLabel(getString(R.string.can_read))).append(canRead).append("<br>");

				String canWrite = file.canWrite() ? getString(R.string.yes) : getString(R.string.no);
				info.append(AppUtils.formatLabel(getString(R.string.can_write))).append(canWrite).append("<br>");

				String canExecute = file.canExecute() ? getString(R.string.yes) : getString(R.string.no);
				info.append(AppUtils.formatLabel(getString(R.string.can_execute))).append(canExecute).append("<br>");

				Date lastModified = new Date(file.lastModified());
				SimpleDateFormat formatter = new SimpleDateFormat("d MMM yyyy (HH:mm)", Locale.getDefault());

				String date_modify = formatter.format(lastModified);
				info.append(AppUtils.formatLabel(getString(R.string.modified))).append(date_modify).append("<br>");				

				if (!TextUtils.isEmpty(filePath)) {
					info.append(AppUtils.formatLabel(getString(R.string.fullPath))).append(filePath).append("<br>");
				}
				
				AlertDialog.Builder alert_box = new AlertDialog.Builder(this);
				alert_box.setTitle(title);
				alert_box.setMessage(Html.fromHtml(info.toString()));

				alert_box.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

				alert_box.create().show();
			} finally {
				// Release runs on success and on failure alike; an exception from release is only
				// printed.
				if (mRetriever != null) {
					try {
						mRetriever.release();
						Log.i("mRetriever", "mRetriever release()");
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					Log.i("mRetriever", "mRetriever is null");
				}
				
			}
		} else {
			String canRead = file.canRead() ? getString(R.string.yes) : getString(R.string.no);
			info.append(AppUtils.formatLabel(getString(R.string.can_read))).append(canRead).append("<br>");

			String canWrite = file.canWrite() ? getString(R.string.yes) : getString(R.string.no);
			info.append(AppUtils.formatLabel(getString(R.string.can_write))).append(canWrite).append("<br>");

			String canExecute = file.canExecute() ? getString(R.string.yes) : getString(R.string.no);
			info.append(AppUtils.formatLabel(getString(R.string.can_execute))).append(canExecute).append("<br>");

			Date lastModified = new Date(file.lastModified());
			SimpleDateFormat formatter = new SimpleDateFormat("d MMM yyyy (HH:mm)", Locale.getDefault());

			String date_modify = formatter.format(lastModified);
			info.append(AppUtils.formatLabel(getString(R.string.modified))).append(date_modify).append("<br>");				

			if (!TextUtils.isEmpty(filePath)) {
				info.append(AppUtils.formatLabel(getString(R.string.fullPath))).append(filePath).append("<br>");
			}
			
			AlertDialog.Builder alert_box = new AlertDialog.Builder(this);
			alert_box.setTitle(title);
			alert_box.setMessage(Html.fromHtml(info.toString()));

			alert_box.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});

			alert_box.create().show();
		}
	}
	
	/**
	 * trackPath is both the source of the current file name and the path handed to renameMedia.
	 */
	protected void renameTrack(String currentTitle, final String trackPath) {
		
		Log.i("renameMedia()", "");
		
		// This value seeds the file name field, is restored when the checkbox is cleared, and is
		// compared against on OK to decide whether the file itself is renamed.
		final String oldfileName = AppUtils.getBaseName(trackPath);
		AlertDialog.Builder builder;
		final Activity activity = this;

		View layout = LayoutInflater.from(this).inflate(R.layout.dialog_edit_title_filename, null);
		final EditText inputTitle 		= (EditText) layout.findViewById(R.id.titleEdit);
		final EditText inputFilename 	= (EditText) layout.findViewById(R.id.fileNameEdit);
		final CheckBox fileNameCheckbox = (CheckBox) layout.findViewById(R.id.fileNameCheckbox);
		
		// The saved state is set before the change listener below is attached, so restoring it
		// does not fire that listener.
		fileNameCheckbox.setChecked(AppUtils.getBoolean(this, "CHECKBOX_FILENAME", false));
		
		inputTitle.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// While the box is checked, every edit of the title is copied into the file name
				// field, so the two stay equal.
				if (fileNameCheckbox.isChecked()) {
					inputFilename.setText(s);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {}
		});
		
		fileNameCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Checked disables the file name field so it follows the title. Unchecking enables
				// it again and discards any copied text by restoring the original name.
				inputFilename.setEnabled(!isChecked);
				if (!isChecked) {
					inputFilename.setText(oldfileName);
				}
			}
		});
		
		try {
			// The title watcher is already attached, so this may copy currentTitle into the file name.
			// The next setText runs afterwards, which means the file name always starts as
			// oldfileName.
			inputTitle.setText(currentTitle);
			// A null currentTitle throws here and the empty catch swallows it, leaving the file name
			// field blank and no selection set.
			inputTitle.setSelection(currentTitle.length());
			inputFilename.setText(oldfileName);
			inputFilename.setSelection(oldfileName.length());
		} catch (Exception e) {}
		
		builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.rename);

		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				try {
					// The checkbox state is saved before validation, so it persists even if the
					// rename then fails.
					AppUtils.setBoolean(activity, "CHECKBOX_FILENAME", fileNameCheckbox.isChecked());
					
					String newName = inputTitle.getText().toString().trim();
					String newFileName = inputFilename.getText().toString().trim();
					
					// Both fields are checked after trimming, so input made only of spaces counts
					// as empty and gets the empty-field toast.
					if (!TextUtils.isEmpty(newName) && !TextUtils.isEmpty(newFileName)) {
						boolean renameFile = true;
						// renameFile is false when only the title changes, so renameMedia receives
						// the same file name as before.
						if (newFileName.equals(oldfileName)) {
							renameFile = false;
						} 
						
						boolean isRenamed = MediaStoreDb.renameMedia(activity, mediaType, BaseTrackActivity.this.mediaId, newName, newFileName, trackPath, renameFile);
						if (isRenamed) {							
							// Success closes the screen; a false result and any exception show the
							// same cannot-rename toast and leave it open.
							BaseTrackActivity.this.finish();
						} else {
							Toast.makeText(activity, R.string.cannot_rename_file, Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(activity, R.string.empty_field, Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					Toast.makeText(activity, R.string.cannot_rename_file, Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Cancel saves the checkbox state as well, so the choice is remembered whichever
				// button closes the dialog.
				AppUtils.setBoolean(activity, "CHECKBOX_FILENAME", fileNameCheckbox.isChecked());
				dialog.cancel();
			}
		});
		
		builder.setView(layout).create().show();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 40 with RESULT_OK is handled; cancelled or other results leave this
		// screen open.
		if (requestCode == 40 && resultCode == RESULT_OK) {
			// The broadcast goes out before finish, so receivers hear of the favorites change even
			// though this screen is closing.
			sendBroadcast(new Intent("com.tricode.mp3_player.ACTION_UPDATE_MAIN_FAVORITE"));
			finish();
		}
	}
}
