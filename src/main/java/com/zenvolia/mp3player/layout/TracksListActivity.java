/*
 * Fills a TrackAdapter from the player's current queue once, at creation. A tap asks
 * MyPlayerService to skip to that row's index. A receiver registered in onCreate and removed in
 * onDestroy redraws the rows whenever the playing-row broadcast arrives.
 */
package com.zenvolia.mp3player.layout;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zenvolia.mp3player.R;
import com.zenvolia.mp3player.adapter.TrackAdapter;
import com.zenvolia.mp3player.app.MyApp;
import com.zenvolia.mp3player.player_music.MyPlayerService;

/**
 * The current queue in play order. A tap skips playback to that row; the playing row is redrawn
 * when the track changes.
 */
public class TracksListActivity extends Activity {

    private TrackAdapter adapter;
    /**
     * Rebinds every row instead of one, since the broadcast's contents are not read here.
     */
    private BroadcastReceiver playingRowReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            adapter.notifyDataSetChanged();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tracks_list);
        adapter = new TrackAdapter(this);
        adapter.addAll(MyApp.getInstance().getMusicPlayer().getCurrentPlaylist().getTracks());
        ListView list = (ListView) findViewById(R.id.grid);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row position serves as the queue index because the adapter was filled with
                // the queue in its own order.
                startService(new Intent(TracksListActivity.this, MyPlayerService.class)
                        .setAction("com.tricode.mp3_player.player.skip_to")
                        .putExtra("EXTRA_INDEX", position));
            }
        });
        // Registered in onCreate and unregistered in onDestroy, so it keeps listening while the
        // screen is in the background. The two calls must stay paired.
        registerReceiver(playingRowReceiver, new IntentFilter("ACTION_UPDATE_PLAYING_ROW"));
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(playingRowReceiver);
        super.onDestroy();
    }
}
