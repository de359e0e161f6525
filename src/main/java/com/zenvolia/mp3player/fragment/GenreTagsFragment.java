/*
 * Shows each distinct genre name from the MyApp track-genre map as a tappable tag, in sorted
 * order. onCreateView fills the tags if the map already has entries, and otherwise shows a wait
 * toast. A receiver registered in onCreate refills them when the genre update broadcast arrives,
 * and onDestroy unregisters it. Tapping a tag puts the genre name in a Track's title and opens the
 * genre category window.
 */
package com.zenvolia.mp3player.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.zenvolia.mp3player.R;
import com.zenvolia.mp3player.app.MyApp;
import com.zenvolia.mp3player.base.BaseFragment;
import com.zenvolia.mp3player.model.MediaCategories.MediaCategory;
import com.zenvolia.mp3player.model.Track;
import com.zenvolia.mp3player.util.AppUtils;
import com.zenvolia.mp3player.views.TagGroup;
import com.zenvolia.mp3player.views.TagGroup.TagView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class GenreTagsFragment extends BaseFragment {

    private TagGroup tagGroup;
    private HashMap<String, String> genreMap;
    private IntentFilter genresFilter = new IntentFilter("com.tricode.mp3_player.ACTION_UPDATE_MAIN_GENRES");
    private BroadcastReceiver genresReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The refresh runs only while the fragment is attached. An empty or null map leaves
            // the tags that are already shown in place.
            Activity activity = getActivity();
            if (activity != null) {
                genreMap = MyApp.getInstance().getTrackGenres();
                if (genreMap != null && !genreMap.isEmpty()) {
                    populateTags();
                }
            }
        }
    };

    private View.OnClickListener tagClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            String tag = ((TagView) view).getText().toString();
            Track item = new Track();
            item.setTitle(tag);
            openNewWindow(MediaCategory.MEDIA_GENRE, item);
        }

    };

    /**
     * The map values repeat one name per track, so a HashSet removes the duplicates before
     * sorting. ["Rock","Jazz","Rock"] becomes the tags Jazz, Rock. Sorting uses String order, so
     * capital letters come before lowercase ones.
     */
    private void populateTags() {
        Collection<String> genreList = genreMap.values();
        Set<String> uniqueGenres = new HashSet<String>(genreList);
        ArrayList<String> sortedGenres = new ArrayList<String>(uniqueGenres);
        Collections.sort(sortedGenres);
        Activity activity = getActivity();
        // Clearing first keeps a refill from a broadcast from adding the same tags twice.
        tagGroup.removeAllViews();
        for (int i = 0; i < sortedGenres.size(); i++) {
            String genre = sortedGenres.get(i);
            // TagView is an inner class of TagGroup, so it has to be created through the tagGroup
            // instance.
            TagView tagView = tagGroup.new TagView(activity,
                    1, genre);
            tagView.setOnClickListener(tagClickListener);
            tagGroup.setCustomTag(tagView);
            tagView.setBackgroundResource(R.drawable.selector_unpressed_button);
            AppUtils.applyTextColor(Color.WHITE, tagView);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(false);
        getActivity().registerReceiver(genresReceiver, genresFilter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_tags, container, false);
        tagGroup = (TagGroup) layout.findViewById(R.id.tag_group);
        tagGroup.setBrightColor(getResources().getColor(R.color.blue));

        genreMap = MyApp.getInstance().getTrackGenres();
        if (genreMap != null && !genreMap.isEmpty()) {
            populateTags();
        } else {
            Toast.makeText(getActivity(), R.string.please_wait_genres, Toast.LENGTH_LONG).show();
        }

        return layout;
    }

    @Override
    public void onDestroy() {
        getActivity().unregisterReceiver(genresReceiver);
        super.onDestroy();
    }

}
