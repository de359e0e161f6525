/*
 * Cursor adapter base for track lists that can switch into a multi-select mode. Subclasses tag
 * each row with a (key, value) pair. toggleSelection reads that pair to add the entry to
 * selectedItems or remove it, and recolours the row. getSelection copies the entries into a
 * MediaSelection with the favorite flag, playlist name and media type, and clearSelection ends
 * editing and redraws. A click on a menu button opens MenuMusicActivity for the track id held in
 * the button's tag.
 */
package com.zenvolia.mp3player.adapter;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.widget.SimpleCursorAdapter;

import com.zenvolia.mp3player.R;
import com.zenvolia.mp3player.base.AdActivity;
import com.zenvolia.mp3player.base.BaseMenuFragment;
import com.zenvolia.mp3player.model.MediaSelection;
import com.zenvolia.mp3player.model.MediaType;
import com.zenvolia.mp3player.submenu.MenuMusicActivity;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public class MultiSelectCursorAdapter extends SimpleCursorAdapter implements View.OnClickListener {
	
	protected Context context;
	protected int normalColor;
	protected int highlightColor;
	
	protected int selectedColor = R.color.blue_opacity;
	protected int selectedBackground = R.drawable.selector_row;
	protected HashMap<String, String> selectedItems = new HashMap<String, String>();
	protected AtomicBoolean editing = new AtomicBoolean(false);
	
	private MediaType mediaType;
	
	protected boolean favorite;
	protected String playlistName;
	
	public MultiSelectCursorAdapter(Context context, int layout, MediaType mediatype, String[] from, int[] to, int flags, boolean favorite, String playlistName) {
		
		// The adapter starts without a cursor and shows no rows until one is supplied.
		super(context, layout, null, from, to, flags);
		this.context = context;
		mediaType = mediatype;
		this.favorite = favorite;
		this.playlistName = playlistName;
		this.normalColor = context.getResources().getColor(R.color.white);
		this.highlightColor = context.getResources().getColor(R.color.blue_light);
		
	}
	
	public void startEditing(View v) {
		editing.set(true);
		v.setBackgroundColor(normalColor);
		
		// The context must be an AdActivity or this cast throws. The multi-select menu appears
		// only when the fragment in R.id.main is a BaseMenuFragment.
		Fragment fragment = ((AdActivity) context).getFragmentManager().findFragmentById(R.id.main);
		
		if (fragment instanceof BaseMenuFragment) {
			BaseMenuFragment frag = (BaseMenuFragment) fragment;
			frag.showMultiSelectMenu();
		}
	}
	
	public boolean isEditing() {
		return editing.get();
	}
	
	public void clearSelection() {
		editing.set(false);
		selectedItems.clear();
		notifyDataSetChanged();
	}
	
	protected void highlight(View v) {
		v.setPadding(5, 5, 5, 5);
		v.setBackgroundColor(highlightColor);
	}
	
	public MediaSelection getSelection() {
		MediaSelection selection = new MediaSelection();
		
		// The map is copied, so later toggles do not change a selection that has already been
		// returned.
		HashMap<String, String> trackIds = new HashMap<String, String>(selectedItems);
		
		selection.setTrackIds(trackIds);
		selection.setFavorite(favorite);
		selection.setPlaylistName(playlistName);
		
		selection.setMediaType(mediaType);
		
		return selection;
	}
	
	protected void unhighlight(View v) {
		v.setPadding(0, 0, 0, 0);
		v.setBackgroundColor(normalColor);
	}
	
	public void toggleSelection(View v) {
		
		Pair<String, String> pair = (Pair<String, String>) v.getTag();
		final String key = pair.first;
		final String value = pair.second;
		
		Log.i("MultiplySelectableCursorAdapter", "setSelectedRow OnClick " + key);
		
		// An existing key is toggled off and its row restored. A new key is stored with its value
		// and the row highlighted with 5-pixel padding.
		if (selectedItems.containsKey(key)) {
			selectedItems.remove(key);
			unhighlight(v);
		} else {
			selectedItems.put(key, value);
			highlight(v);
		}
	}
	
	@Override public void onClick(View v) {
		
		Log.i("MultiplySelectableCursorAdapter", "onClick");
		
		// Only views with the menu button id are handled. Their tag must be a track-id String, as
		// MusicCursorAdapter sets it in bindView.
		if (v.getId() == R.id.menuButton) {
			String trackId = (String) v.getTag();
			
			Intent intent = new Intent(context, MenuMusicActivity.class).putExtra("EXTRA_TRACK", trackId)
					.putExtra("EXTRA_IS_FAVORITE", favorite)
					.putExtra("EXTRA_PLAYLIST_NAME", playlistName);
			
			context.startActivity(intent);
		}
	}
}
