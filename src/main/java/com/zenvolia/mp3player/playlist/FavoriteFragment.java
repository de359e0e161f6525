/*
 * Shows favorite songs, with a spinner that picks either all favorites or one named playlist.
 * loadPlaylists fills the spinner from the playlist provider. On each selection it saves the
 * position and replaces the main content with a PlaylistSongsFragment for that playlist, or for no
 * playlist at position 0. An action button, shown only while a named playlist is selected, opens
 * an activity for that playlist. A broadcast received between onCreate and onDestroy makes the
 * fragment rebuild the spinner once it is visible.
 */
package com.zenvolia.mp3player.playlist;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.Spinner;

import com.zenvolia.mp3player.R;
import com.zenvolia.mp3player.base.BaseMenuFragment;
import com.zenvolia.mp3player.db.MyProvider;
import com.zenvolia.mp3player.util.AppUtils;
import com.zenvolia.mp3player.spinner.TextSpinnerAdapter;
import com.zenvolia.mp3player.submenu.ActionFavoriteActivity;

import java.util.ArrayList;

public class FavoriteFragment extends BaseMenuFragment {

    private ImageButton actionButton;
    private Spinner playlistSpinner;
    private ArrayAdapter<String> playlistAdapter;

    @Override
    protected void sortItems() {

    }

    /**
     * Null while the all-favorites entry is chosen; otherwise it holds the selected playlist name,
     * which is passed to the action activity.
     */
    private String selectedPlaylist;
    private String selectedType;


    protected void loadPlaylists() {

        final Activity activity = getActivity();

        // Position 0 is always the all-favorites entry, so playlist names start at position 1.
        ArrayList<String> itemList = new ArrayList<String>();
        itemList.add(getString(R.string.all_favorite));
        String[] projection = new String[]{"playlist_name"};

        Cursor cursor = getActivity().getContentResolver().query(MyProvider.playlistUri, projection, null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            do {
                itemList.add(cursor.getString(cursor.getColumnIndex("playlist_name")));
            } while (cursor.moveToNext());
        }
        // Checked on its own because a non-null but empty cursor skips the loop above and still
        // needs closing.
        if (cursor != null) {
            cursor.close();
        }

        playlistAdapter = new TextSpinnerAdapter(getActivity(), itemList);

        playlistAdapter.setDropDownViewResource(R.layout.row_spinner_text_dropdown);
        playlistSpinner.setAdapter(playlistAdapter);

        playlistSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                String name = null;
                // At position 0 the name stays null, so the songs fragment gets no playlist name
                // and lists every music favorite.
                if (position == 0) {
                    selectedPlaylist = null;
                    actionButton.setVisibility(View.GONE);
                } else {
                    name = (String) adapterView.getItemAtPosition(position);
                    selectedPlaylist = name;
                    actionButton.setVisibility(View.VISIBLE);
                }

                // The position is saved under this key and read back at the end of loadPlaylists
                // to restore the choice.
                AppUtils.putInt(activity
                        , "SPINNER_POSITION_TYPE_FAVORITE_INT", position);

                replaceMainFragment(PlaylistSongsFragment.newInstance(name));
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        int lastPos = AppUtils.getInt(activity
                , "SPINNER_POSITION_TYPE_FAVORITE_INT", 0);

        // A saved position can exceed the current list. For example, a saved 3 with two playlists
        // gives a count of 3, so the first entry is chosen instead.
        if (lastPos < playlistAdapter.getCount()) {
            playlistSpinner.setSelection(lastPos);
        } else {
            playlistSpinner.setSelection(0);
        }
    }

    private Handler handler = new Handler();
    private IntentFilter updateFilter = new IntentFilter("com.tricode.mp3_player.ACTION_UPDATE_MAIN_FAVORITE");

    /**
     * The refresh is delayed by one second and retried every second until the fragment is visible,
     * since loadPlaylists works on its views. onDestroy drops a retry still pending.
     */
    private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(isVisible()) {
                        loadPlaylists();
                    }else{
                        handler.postDelayed(this, 1000);
                    }
                }
            }, 1000);

        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered on the activity here and unregistered in onDestroy, so broadcasts arrive for
        // the fragment's whole lifetime, even while its view is gone.
        getActivity().registerReceiver(updateReceiver, updateFilter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        layoutId = R.layout.fragment_main_favorite;

        View view = super.onCreateView(inflater, container, savedInstanceState);

        menuButton = (ImageButton) view.findViewById(R.id.menuButton);
        menuButton.setPadding(35, 35, 35, 35);
        menuButton.setImageResource(R.drawable.ic_like);
        menuButton.setOnClickListener(this);

        spinner = (Spinner) view.findViewById(R.id.spinnerType);
        // Both spinners must be looked up before loadPlaylists fills playlistSpinner.
        playlistSpinner = (Spinner) view.findViewById(R.id.spinnerLayout);

        actionButton = (ImageButton) view.findViewById(R.id.actionButton);
        // Runs after actionButton is found, because the selection listener set up inside changes
        // its visibility.
        loadPlaylists();

        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes selectedPlaylist and selectedType as they are at click time.
                Intent intent = new Intent(getActivity(), ActionFavoriteActivity.class)
                        .putExtra("EXTRA_PLAYLIST_NAME", selectedPlaylist)
                        .putExtra("EXTRA_TYPE", selectedType);
                startActivityForResult(intent, 30);
            }
        });

        return view;
    }
    @Override
    public void onDestroy() {
        getActivity().unregisterReceiver(updateReceiver);
        // Passing null removes every callback and message queued on this handler.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
