/*
 * Shows the songs of one genre, artist, album or folder described by a Track, inside the header
 * from BaseMenuFragment with its own layout. newInstance packs the category and track into
 * arguments, and onCreate unpacks them. onCreateView picks the matching song-list fragment, sets
 * the header title and puts the list into the container. The menu button becomes a close button
 * showing the category's icon. A posted check shows a bookmark button only when this page has no
 * bookmark yet; confirming adds one on a worker thread and hides the button on success.
 */
package com.zenvolia.mp3player.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.zenvolia.mp3player.R;
import com.zenvolia.mp3player.db.MediaStoreDb;
import com.zenvolia.mp3player.fragment.AlbumSongsFragment;
import com.zenvolia.mp3player.fragment.ArtistSongsFragment;
import com.zenvolia.mp3player.fragment.BaseCursorFragment;
import com.zenvolia.mp3player.fragment.GenreSongsFragment;
import com.zenvolia.mp3player.library.SongListFragment;
import com.zenvolia.mp3player.model.MediaCategories.MediaCategory;
import com.zenvolia.mp3player.model.Track;

public class TrackDetailFragment extends BaseMenuFragment {
    private MediaCategory pageType;
    private Track track;

    private void setLogoText(String text) {
        logoView.setText(text);
    }

    public static TrackDetailFragment newInstance(MediaCategory page, Track track) {
        Bundle args = new Bundle();
        // Arguments are kept when the fragment is recreated, so onCreate reads the track and
        // category from here.
        args.putSerializable("EXTRA_PAGE", page);
        args.putParcelable("EXTRA_TRACK", track);
        TrackDetailFragment fragment = new TrackDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void sortItems() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fragment not built through newInstance has no arguments, and onCreate then fails with
        // a NullPointerException.
        Bundle arguments = getArguments();
        track = arguments.getParcelable("EXTRA_TRACK");
        pageType = (MediaCategory) arguments.getSerializable("EXTRA_PAGE");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Must be set before super.onCreateView, which inflates layoutId.
        layoutId = R.layout.fragment_main_new_window;
        View view = super.onCreateView(inflater, container, savedInstanceState);
        menuButton = (ImageButton) view.findViewById(R.id.menuButton);
        menuButton.setImageResource(R.drawable.ic_like);
        // This replaces the base class listener, so the button closes the hosting activity instead
        // of opening the main menu.
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        // Categories not handled below leave songsFragment null, so the title stays unset and the
        // container is left unchanged.
        BaseCursorFragment songsFragment = null;
        // subtitle is also used in the bookmark dialog's message.
        subtitle = "";
        switch (pageType) {
            case MEDIA_GENRE: {
                menuButton.setImageResource(R.drawable.ic_genre);
                songsFragment = GenreSongsFragment.newInstance(track.getName());
                subtitle = track.getName();
            } break;
            case MEDIA_ARTIST: {
                menuButton.setImageResource(R.drawable.ic_artist);
                subtitle = track.getArtist();
                songsFragment = ArtistSongsFragment.newInstance(track.getArtistId(), track.getArtist());
            } break;
            case MEDIA_ALBUM: {
                menuButton.setImageResource(R.drawable.ic_album);
                subtitle = track.getAlbum();
                songsFragment = AlbumSongsFragment.newInstance(track.getAlbumId(), track.getAlbum());
            } break;
            case FOLDER_MUSIC: {
                menuButton.setImageResource(R.drawable.ic_folders);
                subtitle = track.getName();
                songsFragment = SongListFragment.newInstance(track.getId());
            } break;
        }
        if (songsFragment != null) {
            setLogoText(subtitle);
            replaceContainerFragment(songsFragment);
        }
        bookmarkButton = (ImageButton) view.findViewById(R.id.bookmarkButton);
        // The check is posted instead of called directly, so it runs on the handler's looper after
        // onCreateView returns.
        handler.post(bookmarkCheckTask);
        return view;
    }

    private ImageButton bookmarkButton;
    private Handler handler = new Handler();
    // Shows the bookmark button when this page is not bookmarked yet.
    private Runnable bookmarkCheckTask = new Runnable() {
        @Override
        public void run() {
            // Any exception from the lookup or the button setup is caught and printed, and the
            // button stays as the layout defines it.
            try {
                boolean exists = MediaStoreDb.hasBookmark(getActivity(), pageType, track);
                if (!exists) {
                    if (bookmarkButton != null) {
                        bookmarkButton.setVisibility(View.VISIBLE);
                        bookmarkButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Activity activity = getActivity();
                                if (activity != null) {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                                    String message = activity.getString(R.string.add_to_bookmark_msg) + subtitle + " ?";
                                    builder.setTitle(R.string.add_to_bookmark_title);
                                    builder.setMessage(message);
                                    builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            // The bookmark insert runs on a new thread, and its
                                            // result is posted back through handler so the button
                                            // is touched on the handler's thread. The button is
                                            // hidden only when addBookmark reports success.
                                            new Thread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    final boolean result = MediaStoreDb.addBookmark(activity, pageType, track);
                                                    handler.post(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            if (result) {
                                                                if (bookmarkButton != null) {
                                                                    bookmarkButton.setVisibility(View.GONE);
                                                                }
                                                            }
                                                        }
                                                    });
                                                }
                                            }).start();
                                        }
                                    });
                                    builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            dialogInterface.dismiss();
                                        }
                                    });
                                    builder.create().show();
                                }
                            }
                        });
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    private String subtitle = "";

    @Override
    public void onDestroy() {
        // Removes a check that has not run yet. An insert thread that has already started is not
        // stopped and can still post its result.
        handler.removeCallbacks(bookmarkCheckTask);
        super.onDestroy();
    }
}
