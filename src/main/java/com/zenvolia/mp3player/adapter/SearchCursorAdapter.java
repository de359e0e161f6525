/*
 * Adapter for search results in which each row shows a track title and album art, both taken from
 * MediaStore audio columns. Normal rows and drop-down rows both go through populateRow, so the two
 * look the same.
 */
package com.zenvolia.mp3player.adapter;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore.Audio.AudioColumns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.zenvolia.mp3player.R;
import com.zenvolia.mp3player.app.MyApp;
import com.zenvolia.mp3player.util.AlbumArtLoader;

public class SearchCursorAdapter extends SimpleCursorAdapter {
	
	protected Context context;
	private static int layoutResId = R.layout.row_search;
	protected LayoutInflater inflater;
	
	private final AlbumArtLoader artworkLoader;
	
	
	public SearchCursorAdapter(Context ctx, Cursor c, String[] from, int[] to) {
		super(ctx, layoutResId, c, from, to, 0);
		
		context = ctx;
		inflater = LayoutInflater.from(ctx);
		artworkLoader = MyApp.getInstance().getAlbumArtLoader();
	}

	
	private View populateRow(final View view, Cursor cursor) {
		
		TextView titleView = (TextView) view.findViewById(R.id.title);
		ImageView imageView = (ImageView) view.findViewById(R.id.thumbnail);
		
		final String title = cursor.getString(cursor.getColumnIndex(AudioColumns.TITLE));
		final String albumId = cursor.getString(cursor.getColumnIndex(AudioColumns.ALBUM_ID));
		final String artist = cursor.getString(cursor.getColumnIndex(AudioColumns.ARTIST));
		
		titleView.setText(title);
		
		// Any image left from an earlier binding of a reused row is cleared before the loader is
		// asked for new art.
		imageView.setImageBitmap(null);
		artworkLoader.load( artist, albumId, imageView);
		
		return view;
	}
	
	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		super.bindView(view, context, cursor);
		populateRow(view, cursor);
	}
	
	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		// Drop-down rows are always freshly inflated and convertView is not reused. getItem on a
		// cursor adapter moves the cursor to the position and returns it, so populateRow reads the
		// right row.
		View view = inflater.inflate(layoutResId, parent, false);
		Cursor cursor = (Cursor) getItem(position);
		return populateRow(view, cursor);
	}
	
	@Override public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return inflater.inflate(layoutResId, null);
	}
}
