package com.zenvolia.mp3player.library;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.Loader;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Toast;

import com.zenvolia.mp3player.R;
import com.zenvolia.mp3player.adapter.FolderListAdapter;
import com.zenvolia.mp3player.app.AppSettings;
import com.zenvolia.mp3player.base.BaseFragment;
import com.zenvolia.mp3player.model.MediaCategories;
import com.zenvolia.mp3player.model.MediaFolder;
import com.zenvolia.mp3player.model.MediaType;
import com.zenvolia.mp3player.model.Track;

import java.util.ArrayList;

/**
 * Shows the media folders of one media type as a list or grid. The folders are loaded off the main
 * thread, and the column setting picks the layout.
 */
public class MediaListFragment extends BaseFragment {
    private FolderListAdapter adapter;
    private MediaType mediaType;
    private AbsListView gridView;
    private int layoutMode;
    private LoaderManager.LoaderCallbacks<ArrayList<MediaFolder>> loaderCallbacks = new LoaderManager.LoaderCallbacks<ArrayList<MediaFolder>>() {

        // Results are dropped once the fragment is detached. An empty result only shows a toast
        // and keeps any adapter already set.
        private void handleLoadResult(Loader<ArrayList<MediaFolder>> loader, ArrayList<MediaFolder> result) {
            Activity activity = getActivity();
            if (activity != null) {
                if (result.isEmpty()) {
                    Toast.makeText(activity, R.string.nothing_found, Toast.LENGTH_SHORT).show();
                } else {
                    showList(activity, result);
                }
            }
        }

        @Override
        public Loader<ArrayList<MediaFolder>> onCreateLoader(int id, Bundle bundle) {
            // mediaType is set in onCreate, which runs before onCreateView starts this loader.
            return FolderLoaderFactory.createFolderLoader(getActivity(), mediaType);
        }

        @Override
        public void onLoadFinished(Loader<ArrayList<MediaFolder>> loader, ArrayList<MediaFolder> data) {
            handleLoadResult(loader, data);
        }

        @Override
        public void onLoaderReset(Loader loader) {
        }
    };

    public static MediaListFragment newInstance(MediaType mediaType) {
        MediaListFragment fragment = new MediaListFragment();
        Bundle args = new Bundle();
        // This key must match the one read in onCreate.
        args.putSerializable("EXTRA_PAGE", mediaType);
        fragment.setArguments(args);
        return fragment;
    }

    private void showList(Activity activity, ArrayList<MediaFolder> folders) {
        adapter = new FolderListAdapter(activity, folders);
        gridView.setAdapter(adapter);
    }

    /**
     * Before the first non-empty load there is no adapter, and the filter text is dropped.
     */
    public void filter(String s) {
        if (adapter != null) {
            adapter.getFilter().filter(s);
        }
    }

    public FolderListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            mediaType = (MediaType) args.getSerializable("EXTRA_PAGE");
        } else {
            // Without arguments the fragment shows music folders.
            mediaType = MediaType.MUSIC;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int layout = R.layout.fragment_list;
        layoutMode = AppSettings.folderLayout;
        // folderLayout 1, 2 and 3 give grids of 2, 3 and 4 columns. Any other value keeps the
        // single-column list layout.
        switch (layoutMode) {
            case 1:
                layout = R.layout.fragment_grid_2;
                break;
            case 2:
                layout = R.layout.fragment_grid_3;
                break;
            case 3:
                layout = R.layout.fragment_grid_4;
                break;
        }
        View fragmentView = inflater.inflate(layout, container, false);
        gridView = (AbsListView) fragmentView.findViewById(R.id.grid);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Items only exist after showList has set the adapter.
            if (adapter.isEditing()) {
                adapter.toggleSelection(view);
            } else {
                MediaFolder folder = (MediaFolder) parent.getItemAtPosition(position);
                final String path = folder.getPath();
                // The folder's track ids, comma-joined, and its name reach the next screen, carried
                // in a bare Track, so a bookmark of it can reopen the same list.
                final String csvTrackIds = TextUtils.join(",", folder.getTrackIds().keySet());
                Track track = new Track();
                track.setId(csvTrackIds);
                track.setTitle(folder.getTitle());
                track.setPath(path);
                openNewWindow(MediaCategories.MediaCategory.FOLDER_MUSIC, track);
            }
            }
        });
        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                adapter.startEditing(view);
                // Returning false leaves the long press unconsumed, so the click listener can
                // still run on release.
                return false;
            }
        });
        // The media type's hash is the loader id, so each type keeps its own loader.
        // AsyncTaskLoader does not load when merely started, so forceLoad runs the query; it also
        // re-queries when an existing loader is reused.
        getLoaderManager().initLoader(mediaType.hashCode(), savedInstanceState, loaderCallbacks).forceLoad();
        return fragmentView;
    }
}
