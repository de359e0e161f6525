/*
 * Lists music folders as rows or grid tiles and lets the user pick several of them. It builds on
 * FilterableListAdapter, filters by folder title and inflates its own row layout in getView. Each
 * row view carries a (key, folder) tag, which toggleSelection reads to add the folder to or remove
 * it from selectedItems. startEditing turns editing on and asks the main fragment to show its
 * multi-select menu. getSelection merges the chosen folders into a FolderSelection, and
 * clearSelection ends editing and redraws.
 */
package com.zenvolia.mp3player.adapter;

import android.app.Fragment;
import android.content.Context;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvolia.mp3player.R;
import com.zenvolia.mp3player.app.AppSettings;
import com.zenvolia.mp3player.app.AppTheme;
import com.zenvolia.mp3player.app.MyApp;
import com.zenvolia.mp3player.base.AdActivity;
import com.zenvolia.mp3player.base.BaseMenuFragment;
import com.zenvolia.mp3player.util.AlbumArtLoader;
import com.zenvolia.mp3player.model.FolderSelection;
import com.zenvolia.mp3player.model.MediaFolder;
import com.zenvolia.mp3player.model.MediaType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public class FolderListAdapter extends FilterableListAdapter<MediaFolder> {
	
	private Context context;
	private MyApp app;
	
	protected LayoutInflater inflater2;
	private final AlbumArtLoader imageLoader;
	
	protected int highlightColor;
	protected int normalColor;
	
	private boolean gridMode;
	private int rowLayoutId = R.layout.row_folders;
	private int iconResId = -1;
	
	private ArrayList<MediaFolder> folderList;
	
	private MediaType mediaType;
	
	protected int selectedColor = R.color.blue_opacity;
	protected int selectedBackground = R.drawable.selector_row;
	protected HashMap<String, MediaFolder> selectedItems = new HashMap<String, MediaFolder>();
	protected AtomicBoolean editing = new AtomicBoolean(false);
	
	public FolderListAdapter(Context context, ArrayList<MediaFolder> items) {
		// Layout 0 is passed because getView inflates rowLayoutId itself and never uses the base
		// layout id.
		super(context, 0);
		this.context = context;
		inflater2 = LayoutInflater.from(context);
		app = MyApp.getInstance();
		this.folderList = items;
		
		imageLoader = app.getAlbumArtLoader();
		
		normalColor = context.getResources().getColor(R.color.white);
		highlightColor = context.getResources().getColor(R.color.blue_light);
		
		// Any nonzero folderLayout setting selects the grid layout; 0 keeps the list layout.
		gridMode = (AppSettings.folderLayout != 0);
		
		if (gridMode) {
			rowLayoutId = R.layout.row_folders_grid;
		}
		
		mediaType = MediaType.MUSIC;
		
		iconResId = R.drawable.ic_song;
		
		// set items
		addAll(this.folderList);
	}
	
	@Override
	protected String getSearchText(MediaFolder folder) {
		return folder.getTitle();
	}
	
	protected void highlight(View v) {
		v.setPadding(5, 5, 5, 5);
		v.setBackgroundColor(highlightColor);
	}
	
	public boolean isEditing() {
		return editing.get();
	}
	
	public void clearSelection() {
		editing.set(false);
		selectedItems.clear();
		notifyDataSetChanged();
	}
	
	protected void unhighlight(View v) {
		v.setPadding(0, 0, 0, 0);
		v.setBackgroundColor(normalColor);
	}
	
	public FolderSelection getSelection() {
		FolderSelection selection = new FolderSelection();
		
		// The track-id maps of all selected folders are merged into one map, so a track id found
		// in two selected folders appears once. The flags below are constant: music type, all
		// selected, no subfolders and no playlist name.
		HashMap<String, String> trackIds = new HashMap<String, String>();
		HashMap<String, MediaFolder> folders = new HashMap<String, MediaFolder>();
		
		for (MediaFolder mediaFolder : selectedItems.values()) {
			folders.put(mediaFolder.getKey(), mediaFolder);
			
			trackIds.putAll(mediaFolder.getTrackIds());
		}
		
		selection.setTrackIds(trackIds);
		selection.setSubfolders(false);
		selection.setSelectedAll(true);
		selection.setPlaylistName(null);
		
		selection.setMediaType(mediaType);
		
		selection.setFolders(folders);
		
		return selection;
	}
	
	public void startEditing(View v) {
		editing.set(true);
		v.setBackgroundColor(normalColor);
		
		// The context must be an AdActivity or this cast throws. The menu appears only when the
		// fragment in R.id.main is a BaseMenuFragment.
		Fragment fragment = ((AdActivity) context).getFragmentManager().findFragmentById(R.id.main);
		
		if (fragment instanceof BaseMenuFragment) {
			BaseMenuFragment frag = (BaseMenuFragment) fragment;
			frag.showMultiSelectMenu();
		}
	}
	
	public void toggleSelection(View v) {
		// The tag is the (key, folder) pair that getView set on the row.
		Pair<String, MediaFolder> pair = (Pair<String, MediaFolder>) v.getTag();
		final String key = pair.first;
		MediaFolder value = pair.second;
		
		Log.i("FoldersAdapter", "setSelectedRow OnClick " + key);
		
		// Selecting a folder a second time deselects it and restores normal padding and colour.
		// Otherwise the folder is stored and the row gets 5-pixel padding and the highlight
		// colour.
		if (selectedItems.containsKey(key)) {
			selectedItems.remove(key);
			unhighlight(v);
		} else {
			selectedItems.put(key, value);
			highlight(v);
		}
	}
	
	@Override
	public View getView(int pos, View view, ViewGroup parent) {
		// A new view is inflated on every call, so all state below, including the highlight, is
		// set from scratch each time.
		view = inflater2.inflate(rowLayoutId, parent, false);
		
		final TextView titleView = (TextView) view.findViewById(R.id.title);
		final TextView descView = (TextView) view.findViewById(R.id.desc);
		final TextView numberView = (TextView) view.findViewById(R.id.number);
		final ImageView imageView = (ImageView) view.findViewById(R.id.myImage);
		
		final ImageView thumbsView = (ImageView) view.findViewById(R.id.thumbs);
		
		if (gridMode && thumbsView != null) {
			thumbsView.setImageBitmap(null);
			thumbsView.setVisibility(View.GONE);
		}
		
		final MediaFolder item = getItem(pos);
		view.setTag(Pair.create(item.getKey(), item));
		
		if (numberView != null) {
			numberView.setText(item.getTrackCount() + "");
		}
		
		titleView.setText(item.getTitle());
		
		// Only list mode uses the accent title colour and shows the folder key as the description.
		if (!gridMode) {
			titleView.setTextColor(AppTheme.accentColor);
			
			if (descView != null) {
				descView.setText(item.getKey());
			}
		}
		
		if (gridMode) {
			
			// Positions 0 to 5 get drawables a1 to a6. From position 6 on, the image stays as the
			// row layout defines it.
			if (pos == 0) {
				imageView.setImageResource(R.drawable.a1);
			}
			if (pos == 1) {
				imageView.setImageResource(R.drawable.a2);
			}
			if (pos == 2) {
				imageView.setImageResource(R.drawable.a3);
			}
			if (pos == 3) {
				imageView.setImageResource(R.drawable.a4);
			}
			
			if (pos == 4) {
				imageView.setImageResource(R.drawable.a5);
			}
			
			if (pos == 5) {
				imageView.setImageResource(R.drawable.a6);
				
			}
		}
		
		// Selection is reapplied on each bind, so rows keep showing which folders are chosen after
		// scrolling or filtering.
		if (selectedItems.containsKey(item.getKey())) {
			highlight(view);
		} else {
			unhighlight(view);
		}
		return view;
	}
}
