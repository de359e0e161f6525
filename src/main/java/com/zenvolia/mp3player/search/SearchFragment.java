/*
 * Builds the search box's adapter without a cursor. The filter provider runs querySongs on each
 * typed text, and the converter decides what the box shows. A pick turns the adapter's current
 * cursor into tracks and plays from the picked position, so the queue is the match list in title
 * order. layoutId must be set before super.onCreateView, which inflates that layout and sets up
 * logoView and menuButton for use right after.
 */
package com.zenvolia.mp3player.search;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FilterQueryProvider;
import android.widget.SimpleCursorAdapter;

import com.zenvolia.mp3player.R;
import com.zenvolia.mp3player.adapter.SearchCursorAdapter;
import com.zenvolia.mp3player.base.BaseMenuFragment;
import com.zenvolia.mp3player.fragment.AbstractMediaFragment;
import com.zenvolia.mp3player.views.MyAutoCompleteTextView;

/**
 * Search page: typing shows the matching songs in the drop-down, and picking one plays it,
 * followed by the other matches.
 */
public class SearchFragment extends BaseMenuFragment {

    private SearchCursorAdapter searchAdapter;

    @Override
    protected void sortItems() {

    }

    private Cursor querySongs(String text) {
        // Keeps music rows whose title contains the text, passed as a bound argument wrapped in %,
        // and sorts them by title.
        return getActivity().getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null,
                MediaStore.Audio.Media.IS_MUSIC + " != 0 AND " + MediaStore.Audio.Media.TITLE + " LIKE ?",
                new String[]{"%" + text + "%"}, MediaStore.Audio.Media.TITLE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // super.onCreateView reads layoutId, so it has to be assigned before that call.
        layoutId = R.layout.fragment_main_search;
        View view = super.onCreateView(inflater, container, savedInstanceState);
        logoView.setText(R.string.search);
        menuButton.setImageResource(R.drawable.ic_song);

        // Starts with a null cursor. The first filter run supplies one.
        searchAdapter = new SearchCursorAdapter(getActivity(), null,
                new String[]{MediaStore.Audio.Media.TITLE}, new int[]{R.id.title});
        searchAdapter.setFilterQueryProvider(new FilterQueryProvider() {
            @Override
            public Cursor runQuery(CharSequence constraint) {
                // A null constraint becomes empty text, giving "%%", which matches every music
                // row.
                return querySongs(constraint != null ? constraint.toString() : "");
            }
        });
        // The box shows the picked song's title.
        searchAdapter.setCursorToStringConverter(new SimpleCursorAdapter.CursorToStringConverter() {
            @Override
            public CharSequence convertToString(Cursor cursor) {
                return cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE));
            }
        });
        MyAutoCompleteTextView searchEdit = (MyAutoCompleteTextView) view.findViewById(R.id.search);
        searchEdit.setAdapter(searchAdapter);
        searchEdit.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The drop-down position equals the row index in the adapter's cursor, so the
                // queue starts at the tapped song.
                playTracks(AbstractMediaFragment.cursorToTracks(0, searchAdapter.getCursor()), position);
            }
        });
        return view;
    }
}
