/*
 * Binds MediaStore audio rows into list or grid rows showing title, artist, album, duration and
 * album art, together with a menu button and the multi-select state. Each row's tag is (track id,
 * file path), which MultiSelectCursorAdapter.toggleSelection stores, so selected entries map track
 * ids to file paths. The menu button is tagged with the track id and uses the inherited onClick.
 */
package com.zenvolia.mp3player.adapter;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore.Audio.AudioColumns;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvolia.mp3player.R;
import com.zenvolia.mp3player.app.AppTheme;
import com.zenvolia.mp3player.app.MyApp;
import com.zenvolia.mp3player.util.AlbumArtLoader;
import com.zenvolia.mp3player.util.AppUtils;
import com.zenvolia.mp3player.model.MediaType;

public class MusicCursorAdapter extends MultiSelectCursorAdapter {
	
	private int rowLayoutId = R.layout.row_music;
	private MyApp app = MyApp.getInstance();
	
	private AlbumArtLoader artworkLoader = app.getAlbumArtLoader();
	
	protected LayoutInflater inflater;
	private final Activity activity;
	private final boolean gridMode;
	
	public MusicCursorAdapter(Activity activity, String[] from, int[] to, boolean favorite, String playlistName, boolean gridmode) {
		
		// The base class receives row_music, but newView inflates rowLayoutId, which is the grid
		// layout when grid mode is on.
		super(activity, R.layout.row_music, MediaType.MUSIC, from, to, 0, favorite, playlistName);
		this.activity = activity;
		
		inflater = LayoutInflater.from(activity);
		
		this.gridMode = gridmode;
		
		if (gridMode)
			rowLayoutId = R.layout.row_music_grid;
	}
	
	@Override public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return inflater.inflate(rowLayoutId, null);
	}
	
	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		
		super.bindView(view, context, cursor);
		
		ImageButton menuButton = (ImageButton) view.findViewById(R.id.menuButton);
		menuButton.setImageResource(AppTheme.menuIcon);
		
		TextView durationView = (TextView) view.findViewById(R.id.time);
		TextView titleView = (TextView) view.findViewById(R.id.title);
		
		ImageView imageView = (ImageView) view.findViewById(R.id.image);
		
		TextView artistView = (TextView) view.findViewById(R.id.desc);
		TextView albumView = (TextView) view.findViewById(R.id.desc2);
		titleView.setTextColor(AppTheme.accentColor);
		
		ImageView playImageView = (ImageView) view.findViewById(R.id.playImageView);
		
		final String artist = cursor.getString(cursor.getColumnIndex(AudioColumns.ARTIST));
		
		final String filePath = cursor.getString(cursor.getColumnIndex(AudioColumns.DATA));
		
		final String album = cursor.getString(cursor.getColumnIndex(AudioColumns.ALBUM));
		final String albumId = cursor.getString(cursor.getColumnIndex(AudioColumns.ALBUM_ID));
		final String trackId = cursor.getString(cursor.getColumnIndex(AudioColumns._ID));
		String title = cursor.getString(cursor.getColumnIndex(AudioColumns.TITLE));
		
		Long duration = cursor.getLong(cursor.getColumnIndex(AudioColumns.DURATION));
		
		artistView.setText(artist);
		albumView.setText(album);
		titleView.setText(title);
		
		// Only an album named exactly "Recorder" gets the fixed recording icon. Every other row
		// asks the album art loader using the artist and album id.
		if (!TextUtils.isEmpty(album) && album.equals("Recorder")) {
			imageView.setImageResource(R.drawable.ic_recording_audio);
		} else {
			artworkLoader.load(artist, albumId, imageView);
		}
		
		// The duration column is divided by 1000 in integer arithmetic before formatting, so
		// 215500 becomes "215".
		durationView.setText(AppUtils.formatDuration(String.valueOf(duration / 1000)));
		
		menuButton.setTag(trackId);
		menuButton.setOnClickListener(this);
		
		view.setTag(Pair.create(trackId, filePath));
		
		// The play indicator is hidden first because views are reused. A selected row is
		// highlighted even if it is the current track, so the play indicator shows only on
		// unselected current tracks.
		playImageView.setVisibility(View.GONE);
		if (selectedItems.containsKey(trackId)) {
			highlight(view);
		} else if (app.isCurrentTrack(trackId)) {
			playImageView.setVisibility(View.VISIBLE);
			view.setBackgroundResource(R.drawable.drop_shadow_row);
		} else {
			unhighlight(view);
		}
	}
}
