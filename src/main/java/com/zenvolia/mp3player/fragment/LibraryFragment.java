/*
 * Holds the music library menu. A spinner with seven categories swaps the main fragment, and the
 * chosen position is saved under "SPINNER_POSITION_TYPE_MUSIC" so the same category opens next
 * time. sortItems shows a single-choice dialog that saves the sort position in AppSettings and
 * rebuilds the all-songs list when the choice changes. onCreateView depends on the parent's view
 * and menuButton, and then sets up the spinner.
 */
package com.zenvolia.mp3player.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;

import com.zenvolia.mp3player.R;
import com.zenvolia.mp3player.app.AppSettings;
import com.zenvolia.mp3player.base.BaseMenuFragment;
import com.zenvolia.mp3player.spinner.ImageSpinnerAdapter;
import com.zenvolia.mp3player.util.AppUtils;

public class LibraryFragment extends BaseMenuFragment {

    protected void setupSpinner(View v) {
        // The order of these labels must match the switch cases in onItemSelected. Position 3, for
        // example, is genres and opens GenreTagsFragment.
        String[] items = new String[]{
                getString(R.string.all_songs),
                getString(R.string.artists),
                getString(R.string.albums),
                getString(R.string.genres),
                getString(R.string.rington),
                getString(R.string.alarm),
                getString(R.string.recorded_audio)
        };
        spinnerAdapter = new ImageSpinnerAdapter(getActivity(), items);
        spinnerAdapter.setDropDownViewResource(R.layout.row_spinner_image_dropdown);
        spinner = (Spinner) v.findViewById(R.id.spinnerType);
        spinner.setAdapter(spinnerAdapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The position is saved on every selection, before the fragment is swapped, and is
                // read back when the spinner is set up the next time.
                AppUtils.putInt(getActivity(), "SPINNER_POSITION_TYPE_MUSIC", position);
                switch (position) {
                    case 0:
                        replaceMainFragment(new BaseCursorFragment());
                        filterButton.setVisibility(View.VISIBLE);
                        break;
                    case 1:
                        replaceMainFragment(new ArtistsFragment());
                        filterButton.setVisibility(View.VISIBLE);
                        break;
                    case 2:
                        replaceMainFragment(new AlbumsFragment());
                        filterButton.setVisibility(View.VISIBLE);
                        break;
                    case 3:
                        replaceMainFragment(new GenreTagsFragment());
                        // The genre tag screen has no text filter, so the filter button is hidden.
                        // Every other category shows it again.
                        filterButton.setVisibility(View.GONE);
                        break;
                    case 4:
                        replaceMainFragment(new RingtonesFragment());
                        filterButton.setVisibility(View.VISIBLE);
                        break;
                    case 5:
                        replaceMainFragment(new AlarmFragment());
                        filterButton.setVisibility(View.VISIBLE);
                        break;
                    case 6:
                        replaceMainFragment(new RecordingsFragment());
                        filterButton.setVisibility(View.VISIBLE);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        int spinnerPosition = AppUtils.getInt(getActivity(), "SPINNER_POSITION_TYPE_MUSIC", 0);

        // A saved position past the last item, such as 9 with seven items, falls back to 0, the
        // all-songs list. Calling setSelection lets the spinner's listener load the matching
        // fragment.
        if (spinnerPosition < spinnerAdapter.getCount()) {
            spinner.setSelection(spinnerPosition);
        } else {
            spinner.setSelection(0);
        }
    }

    @Override
    public void sortItems() {
        final Activity activity = getActivity();
        String[] values = getResources().getStringArray(R.array.entries_media_sort_music);
        AlertDialog.Builder alert = new AlertDialog.Builder(activity);
        LayoutInflater inflater = LayoutInflater.from(activity);
        View view = inflater.inflate(R.layout.fragment_list, null);
        ListView list = (ListView) view.findViewById(R.id.grid);
        ArrayAdapter<String> sortAdapter = new ArrayAdapter<>(activity,
                android.R.layout.simple_list_item_single_choice, values);
        // The setting is captured before the dialog opens, so the click handler can tell whether
        // the choice really changed.
        final int sortPosition = AppSettings.musicSortPosition;
        alert.setTitle(getString(R.string.order_audio));
        alert.setNegativeButton(R.string.cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                });
        alert.setView(view);
        final AlertDialog dialog = alert.create();
        dialog.show();
        // The adapter is set after show(). The list's view was handed to the dialog through
        // setView, so it is already part of the dialog.
        list.setAdapter(sortAdapter);
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The new position is saved even when it equals the old one, and only a real
                // change rebuilds the list.
                AppSettings.instance.setMusicSortPosition(activity, position);
                if (sortPosition != position) {
                    Fragment frg = getFragmentManager().findFragmentById(R.id.conteiner);
                    // An exact class check, so subclasses such as AlarmFragment or
                    // RecordingsFragment are not rebuilt. Only the plain all-songs list is
                    // replaced, so it runs its query again with the new order.
                    if (frg != null && frg.getClass() == BaseCursorFragment.class) {
                        replaceMainFragment(new BaseCursorFragment());
                    }
                }
                dialog.dismiss();
            }
        });
        int count = sortAdapter.getCount();
        // The list is pre-checked only when the saved position is within the array, so an
        // out-of-range setting leaves nothing checked.
        if (AppSettings.musicSortPosition < count) {
            list.setItemChecked(AppSettings.musicSortPosition, true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The parent builds the view and sets up menuButton, which must happen before the icon is
        // set and the spinner is looked up in this view.
        View view = super.onCreateView(inflater, container, savedInstanceState);

        menuButton.setImageResource(R.drawable.ic_song);

        setupSpinner(view);
        return view;
    }
}
