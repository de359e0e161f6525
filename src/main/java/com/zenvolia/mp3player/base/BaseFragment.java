/*
 * Shared helpers for the app's fragments. They turn the stored sort choice into a MediaStore order
 * clause, swap fragments into R.id.main or R.id.conteiner, open NewWindowActivity for a track, and
 * hand a reordered queue to the music player before starting its service with a play action.
 */
package com.zenvolia.mp3player.base;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.provider.MediaStore.Audio.Media;
import android.util.Log;

import com.zenvolia.mp3player.R;
import com.zenvolia.mp3player.app.AppSettings;
import com.zenvolia.mp3player.app.MyApp;
import com.zenvolia.mp3player.model.Track;
import com.zenvolia.mp3player.model.MediaCategories.MediaCategory;
import com.zenvolia.mp3player.player_music.MyPlayerService;
import com.zenvolia.mp3player.player_music.PlaybackState;

import java.util.List;

public class BaseFragment extends Fragment {

    protected final String tag = getClass().getSimpleName();

    /**
     * Maps AppSettings.musicSortPosition 0 to 9 onto a column and a direction; for example, 2
     * gives Media.DATE_ADDED + " DESC", newest first. Any other value leaves null, which a
     * ContentResolver query takes as its default order.
     */
    protected String getSortOrder() {

        String sort = null;

        switch (AppSettings.musicSortPosition) {
            case 0:
                sort = Media.TITLE + " ASC";
                break;
            case 1:
                sort = Media.TITLE + " DESC";
                break;
            case 2:
                sort = Media.DATE_ADDED + " DESC";
                break;
            case 3:
                sort = Media.DATE_ADDED + " ASC";
                break;
            case 4:
                sort = Media.DURATION + " ASC";
                break;
            case 5:
                sort = Media.DURATION + " DESC";
                break;
            case 6:
                sort = Media.YEAR + " DESC";
                break;
            case 7:
                sort = Media.YEAR + " ASC";
                break;
            case 8:
                sort = Media.SIZE + " ASC";
                break;
            case 9:
                sort = Media.SIZE + " DESC";
                break;
        }
        Log.i("|||", "" + sort);
        return sort;

    }

    protected void replaceMainFragment(Fragment f) {

        if (f != null) {
            getFragmentManager()
                    .beginTransaction()
                    .replace(R.id.main, f).commit();

        }

    }

    /**
     * The extras keys must match the ones NewWindowActivity reads: the category travels as a
     * Serializable and the track as a Parcelable. The fade pair is applied right after
     * startActivity so that it affects this launch.
     */
    protected void openNewWindow(MediaCategory category, Track track) {
        Activity activity = getActivity();
        activity.startActivity(new Intent(activity, NewWindowActivity.class)
                .putExtra("EXTRA_PAGE", category)
                .putExtra("EXTRA_TRACK", track));

        activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

    }

    /**
     * For tracks A, B, C, D and clickPos 2 the queue is C, D, A, B. clickPos must lie between 0
     * and tracks.size(), or subList throws. The playlist is handed to the player first, and only
     * then is the service started with the play action.
     */
    protected void playTracks(List<Track> tracks, int clickPos) {

        PlaybackState state = new PlaybackState();

        // Queue starts at the clicked track and wraps around to the earlier ones
        if (clickPos == 0) {
            state.addTracks(tracks);
        } else {
            List<Track> earlierTracks = tracks.subList(0, clickPos);

            state.addTracks(tracks.subList(clickPos, tracks.size()));
            state.addTracks(earlierTracks);

        }

        MyApp.getInstance().getMusicPlayer().setPlaylist(state);

        getActivity().startService(new Intent(getActivity(), MyPlayerService.class)
                .setAction("com.tricode.mp3_player.player.play"));
    }

    protected void replaceContainerFragment(Fragment f) {
        if (f != null) {
            getFragmentManager().beginTransaction().replace(R.id.conteiner, f).commit();

        }

    }

}
