/*
 * Shows bookmark rows from a cursor, picking an icon from each row's "type" column and showing its
 * "name" as the title. Each row's menu button carries its (type, name) pair as a tag. One shared
 * click listener reads that tag and asks in a dialog whether to remove the bookmark through
 * MediaStoreDb.
 */
package com.zenvolia.mp3player.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.zenvolia.mp3player.R;
import com.zenvolia.mp3player.app.AppTheme;
import com.zenvolia.mp3player.db.MediaStoreDb;
import com.zenvolia.mp3player.model.MediaCategories.MediaCategory;

public class BookmarkCursorAdapter extends SimpleCursorAdapter {
	
	private Handler handler;
	private int layoutResId;
	protected LayoutInflater inflater;
	private Context context;
	
	/**
	 * The layout id is kept so newView can inflate it directly. Flags 0 means the base cursor
	 * adapter neither requeries automatically nor registers a content observer.
	 */
	public BookmarkCursorAdapter(Context context, int resourceId, Cursor cursor, String[] from, int[] to) {
		super(context, resourceId, cursor, from, to, 0);
		
		this.layoutResId = resourceId;
		this.context = context;
		inflater = LayoutInflater.from(context);
		handler = new Handler();
	}
	
	@Override public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return inflater.inflate(layoutResId, null);
	}
	
	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		// The base binding first fills the views named in the from/to mapping; the lines below
		// then set the title colour, the icon, the title text and the menu tag.
		super.bindView(view, context, cursor);
		ImageView imageView = (ImageView) view.findViewById(R.id.image);
		ImageButton menuButton = (ImageButton) view.findViewById(R.id.menuButton);
		final TextView titleView = (TextView) view.findViewById(R.id.title);
		titleView.setTextColor(AppTheme.accentColor);
		final String type = cursor.getString(cursor.getColumnIndex("type"));
		final String name = cursor.getString(cursor.getColumnIndex("name"));
		// Only the four listed categories set an icon. A null, empty or unmatched type leaves the
		// image view as it was, which for a reused row is the icon from its last binding.
		if (!TextUtils.isEmpty(type)) {
			if (MediaCategory.MEDIA_ARTIST.name().equals(type)) {
				imageView.setImageResource(R.drawable.ic_artist);
			} else if (MediaCategory.MEDIA_ALBUM.name().equals(type)) {
				imageView.setImageResource(R.drawable.ic_album);
			} else if (MediaCategory.MEDIA_GENRE.name().equals(type)) {
				imageView.setImageResource(R.drawable.ic_genre);
			} else if (MediaCategory.FOLDER_MUSIC.name().equals(type)) {
				imageView.setImageResource(R.drawable.ic_folders);
			}
		}
		titleView.setText(name);
		// The listener is shared by all rows, so this tag is the only way it learns which bookmark
		// the button belongs to.
		menuButton.setTag(Pair.create(type, name));
		menuButton.setOnClickListener(menuClickListener);
	}
	
	/**
	 * A single instance serves every row; each click takes its type and name from the clicked
	 * button's tag, not from captured variables.
	 */
	private View.OnClickListener menuClickListener = new View.OnClickListener() {
		@Override public void onClick(final View v) {
			final Pair<String, String> pair = (Pair<String, String>) v.getTag();
			final String type = pair.first;
			final String name = pair.second;
			final Context ctx = context;
			if (ctx != null) {
				AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
				// The message is the localized prompt with the bookmark name and " ?" appended, so
				// a bookmark named "Jazz" ends the prompt with "Jazz ?".
				String msg = ctx.getString(R.string.remove_to_bookmark_msg);
				msg += name + " ?";
				builder.setTitle(R.string.remove_to_bookmark_title);
				builder.setMessage(msg);
				builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The removal only starts after OK and runs off the UI thread. The list
						// follows it through its loader.
						Runnable doProcess = new Runnable() {
							
							@Override
							public void run() {
								MediaStoreDb.removeBookmark(ctx, type, name);
							}
						};
						
						new Thread(doProcess).start();
					}
				});
				
				builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.create().show();
			}
		}
	};
}
