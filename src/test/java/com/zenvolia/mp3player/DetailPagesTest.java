/*
 * Checks that taps on list rows and genre tags open a NewWindowActivity page listing the matching
 * songs, and that a bookmark made on a folder page reopens that page. Songs are written into a
 * temporary folder for each test. openedPage takes the intent the main screen tried to start,
 * builds that activity itself and checks its title and song count. bookmark drives the page's
 * bookmark button and its confirmation dialog.
 */
package com.zenvolia.mp3player;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.zenvolia.mp3player.app.MyApp;
import com.zenvolia.mp3player.base.MainActivity;
import com.zenvolia.mp3player.base.NewWindowActivity;
import com.zenvolia.mp3player.db.MyProvider;
import com.zenvolia.mp3player.views.TagGroup;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs on Robolectric, so started activities are only recorded, not launched.
 */
@RunWith(RobolectricTestRunner.class)
public class DetailPagesTest {

    /**
     * Gives each test a fresh folder that is deleted afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * The test does not fix the row order, so the position is found by scanning the cursor rows
     * for the value. An AssertionError is thrown when no row matches.
     */
    private static int rowOf(AbsListView list, String column, String value) {
        for (int i = 0; i < list.getCount(); i++) {
            Cursor cursor = (Cursor) list.getItemAtPosition(i);
            if (value.equals(cursor.getString(cursor.getColumnIndex(column)))) return i;
        }
        throw new AssertionError(value + " not listed");
    }

    /** The page the activity asked to open, shown once its songs are listed. */
    private static NewWindowActivity openedPage(Activity from, String title, int songs) {
        // Takes and removes the last intent the activity started, so each call expects exactly one
        // new launch.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(NewWindowActivity.class.getName(), intent.getComponent().getClassName());
        NewWindowActivity page = Robolectric.buildActivity(NewWindowActivity.class, intent).setup().get();
        Songs.waitFor(() -> Songs.list(page).getCount() == songs);
        assertEquals(title, ((TextView) page.findViewById(R.id.logo)).getText().toString());
        return page;
    }

    private static void bookmark(Activity page) {
        shadowOf(getMainLooper()).idle();
        View button = page.findViewById(R.id.bookmarkButton);
        // The button must be visible before the click and gone after OK. The table must then hold
        // exactly one bookmark.
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Songs.waitFor(() -> button.getVisibility() == View.GONE);
        try (Cursor cursor = page.getContentResolver().query(MyProvider.bookmarkUri, null, null, null, null)) {
            assertEquals(1, cursor.getCount());
        }
    }

    /** Job 3: a tap on an artist row, an album row and a genre tag opens a page listing that item's songs. */
    @Test
    public void tapsOpenArtistAlbumAndGenrePages() {
        // Waits for the genre load started at launch, so that it does not race the reload below.
        Songs.waitForStartupGenreLoad();
        Songs.add(folder.getRoot(), "a.mp3", "Alpha", "Ann", "First", "Rock");
        Songs.add(folder.getRoot(), "b.mp3", "Beta", "Ann", "Second", "Jazz");
        Songs.add(folder.getRoot(), "c.mp3", "Gamma", "Bob", "Second", "Rock");
        // Runs the app start-up again so that the new songs' genres are read. Three entries are
        // expected, one per track added, although only two genres are distinct.
        MyApp.getInstance().onCreate();
        Songs.waitFor(() -> MyApp.getInstance().getTrackGenres().size() == 3);
        MainActivity activity = Songs.startMain(0);
        Spinner spinner = (Spinner) activity.findViewById(R.id.spinnerType);

        // Index 1 lists artists: Ann and Bob, so two rows, with Ann's page holding two songs.
        spinner.setSelection(1);
        Songs.waitFor(() -> Songs.list(activity).getCount() == 2);
        AbsListView artists = Songs.list(activity);
        artists.performItemClick(null, rowOf(artists, "artist", "Ann"), 0);
        openedPage(activity, "Ann", 2);

        // Index 2 lists albums: First and Second. Second holds Beta and Gamma.
        spinner.setSelection(2);
        Songs.waitFor(() -> Songs.list(activity).getCount() == 2);
        AbsListView albums = Songs.list(activity);
        albums.performItemClick(null, rowOf(albums, "album", "Second"), 0);
        openedPage(activity, "Second", 2);

        spinner.setSelection(3);
        Songs.waitFor(() -> activity.findViewById(R.id.tag_group) != null);
        TagGroup tags = (TagGroup) activity.findViewById(R.id.tag_group);
        // The first tag is Jazz, as the opened page's title and its single song confirm.
        tags.getChildAt(0).performClick();
        openedPage(activity, "Jazz", 1);
    }

    /** Jobs 3, 8, 10: a folder tap lists the folder's songs under its name; the bookmark button and OK add a bookmark that reopens that list. */
    @Test
    public void folderPageAndItsBookmarkListTheFolderSongs() throws Exception {
        File mix = folder.newFolder("Mix");
        Songs.add(mix, "a.mp3", "Alpha", "Ann", "First", "Rock");
        Songs.add(mix, "b.mp3", "Beta", "Bob", "Second", "Jazz");
        Songs.add(folder.newFolder("Solo"), "c.mp3", "Gamma", "Bob", "Second", "Rock");
        MainActivity folders = Songs.startMain(1);
        Songs.waitFor(() -> Songs.list(folders).getCount() == 2);
        // Mix holds two songs and Solo one, so the folder list has two rows, and row 0 opens Mix.
        Songs.list(folders).performItemClick(null, 0, 0);
        bookmark(openedPage(folders, "Mix", 2));

        MainActivity bookmarks = Songs.startMain(3);
        // The new bookmark is the only row, and tapping it opens the same Mix list again.
        Songs.waitFor(() -> Songs.list(bookmarks).getCount() == 1);
        Songs.list(bookmarks).performItemClick(null, 0, 0);
        openedPage(bookmarks, "Mix", 2);
    }
}
