/*
 * Tests the main screen's search box: three songs are added, typed text filters them into a
 * drop-down whose items are media store cursors, and picking a row puts that song in the engine
 * and makes the screen send the play action to the service. The drop-down is driven through
 * Robolectric's latest ListPopupWindow, since no touch reaches it.
 */
package com.zenvolia.mp3player;

import android.content.Intent;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.provider.MediaStore.Audio.Media;
import android.widget.ListPopupWindow;

import com.zenvolia.mp3player.app.MyApp;
import com.zenvolia.mp3player.base.MainActivity;
import com.zenvolia.mp3player.views.MyAutoCompleteTextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SearchPageTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Job 11: typed text shows the matching songs in the drop-down, and picking one queues from it. */
    @Test
    public void typingShowsMatchesAndPickingOnePlaysIt() {
        Songs.add(folder.getRoot(), "a.mp3", "Alpha", "Ann", "First", "Rock");
        Songs.add(folder.getRoot(), "b.mp3", "Beta", "Bob", "Second", "Jazz");
        Songs.add(folder.getRoot(), "d.mp3", "Delta", "Bob", "Second", "Rock");
        MainActivity activity = Songs.startMain(4);
        MyAutoCompleteTextView search = (MyAutoCompleteTextView) activity.findViewById(R.id.search);
        // "ta" is in Beta and Delta but not in Alpha, so two matches.
        search.setText("ta");
        Songs.waitFor(() -> search.getAdapter().getCount() == 2);
        Cursor second = (Cursor) search.getAdapter().getItem(1);
        // Items are cursors read by the title column; item 1 is Delta.
        assertEquals("Delta", second.getString(second.getColumnIndex(Media.TITLE)));

        // Shows the drop-down only if filtering did not already show it.
        if (!search.isPopupShowing()) search.showDropDown();
        ListPopupWindow dropDown = shadowOf(RuntimeEnvironment.getApplication()).getLatestListPopupWindow();
        // Rows are laid out later, so the test waits until both exist before clicking.
        Songs.waitFor(() -> dropDown.getListView().getChildCount() == 2);
        dropDown.performItemClick(1);
        shadowOf(getMainLooper()).idle();
        // Picking a row puts the song's title in the box.
        assertEquals("Delta", search.getText().toString());
        assertEquals("Delta", MyApp.getInstance().getMusicPlayer().getCurrentPlaylist().getCurrentTrack().getTitle());
        Intent service;
        // Skips started services with no action until the first one that has one; if none does,
        // the test ends with NullPointerException.
        do {
            service = shadowOf(activity).getNextStartedService();
        } while (service.getAction() == null);
        assertEquals("com.tricode.mp3_player.player.play", service.getAction());
    }
}
