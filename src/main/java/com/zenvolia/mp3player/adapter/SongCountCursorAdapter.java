/*
 * Binds numbered rows with an accent-coloured title, a genre line and album art. The genre comes
 * from MyApp's track-genre map, keyed by the row's "_id" column read as a string. The art comes
 * from the shared album art loader, using the "artist" and "album_id" columns.
 */
package com.zenvolia.mp3player.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.zenvolia.mp3player.R;
import com.zenvolia.mp3player.app.AppTheme;
import com.zenvolia.mp3player.app.MyApp;
import com.zenvolia.mp3player.util.AlbumArtLoader;

/**
 * Numbered rows whose description shows the genre that the app's track genre map holds for the
 * row's _id.
 */
public class SongCountCursorAdapter extends SimpleCursorAdapter {
	
	public MyApp app = MyApp.getInstance();
	private Context context;
	private int layoutResId;
	protected LayoutInflater inflater;
	
	private final AlbumArtLoader artworkLoader;
	
	public SongCountCursorAdapter(Context context, int layout, Cursor c, String[] from, int[] to) {
		super(context, layout, c, from, to, 0);
		
		this.layoutResId = layout;
		this.context = context;
		
		artworkLoader = MyApp.getInstance().getAlbumArtLoader();
		
		inflater = LayoutInflater.from(context);
	}
	
	@Override public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return inflater.inflate(layoutResId, null);
	}
	
	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		super.bindView(view, context, cursor);
		
		TextView numberView = (TextView) view.findViewById(R.id.number);
		// The 0-based cursor position is shifted by one, so the first row shows "1".
		numberView.setText(String.valueOf(cursor.getPosition() + 1));
		
		TextView titleView = (TextView) view.findViewById(R.id.title);
		TextView descView = (TextView) view.findViewById(R.id.desc);
		titleView.setTextColor(AppTheme.accentColor);
		
		final String id = cursor.getString(cursor.getColumnIndex("_id"));
		
		// The map is looked up on every bind. An id missing from the map gives null, which leads
		// to the "---" text.
		String genre = app.getTrackGenres().get(id);
		String descText = "";
		// When an id has no genre entry, "---" is shown instead.
		if (genre != null) {
			descText += genre + "";
		} else {
			descText += "---";
		}
		
		descView.setText(descText);
		
		final String artist = cursor.getString(cursor.getColumnIndex("artist"));
		final String albumId = cursor.getString(cursor.getColumnIndex("album_id"));
		
		final ImageView imageView = (ImageView) view.findViewById(R.id.image);
		
		// Art is requested on every bind, so a reused row is given the art for its new artist and
		// album id.
		artworkLoader.load(artist, albumId, imageView);
	}
}
