/*
 * Robolectric tests for the library page's category spinner, genre tags, sort dialog and filter
 * box. startWithSongs builds a media store of three music tracks plus one ringtone and one alarm.
 * It then reruns the app's onCreate so the genre map covers those rows, and only after that starts
 * MainActivity, so every page reads the same data. Rows on song pages are media-store cursors, and
 * the tests read them back by their title column.
 */
package com.zenvolia.mp3player;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.provider.MediaStore.Audio.Media;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.zenvolia.mp3player.app.AppSettings;
import com.zenvolia.mp3player.app.MyApp;
import com.zenvolia.mp3player.base.MainActivity;
import com.zenvolia.mp3player.views.TagGroup;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LibraryPageTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Builds, creates, starts and resumes the activity, then runs the main-thread work it posted
     * so the first page is attached before any check.
     */
    private MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(getMainLooper()).idle();
        return activity;
    }

    /**
     * On cursor-backed pages the adapter item is the cursor moved to that row, so the title is
     * read straight from it.
     */
    private static String title(AbsListView list, int position) {
        Cursor cursor = (Cursor) list.getItemAtPosition(position);
        return cursor.getString(cursor.getColumnIndex(Media.TITLE));
    }

    /**
     * Clears IS_MUSIC and sets the given flag, so the row leaves the music lists and shows only
     * under its own category. The id is bound as a selection argument, so only that one row
     * changes.
     */
    private static void flag(String id, String column) {
        ContentValues values = new ContentValues();
        values.put(Media.IS_MUSIC, 0);
        values.put(column, 1);
        RuntimeEnvironment.getApplication().getContentResolver().update(Media.EXTERNAL_CONTENT_URI, values,
                Media._ID + " = ?", new String[]{id});
    }

    private MainActivity startWithSongs() throws Exception {
        // The startup genre load is awaited first, so it has finished before the rows below are
        // added.
        Songs.waitForStartupGenreLoad();
        Songs.add(folder.getRoot(), "a.mp3", "Alpha", "Ann", "First", "Rock");
        Songs.add(folder.getRoot(), "b.mp3", "Beta", "Ann", "Second", "Jazz");
        Songs.add(folder.getRoot(), "c.mp3", "Gamma", "Bob", "Recorder", "Rock");
        // Songs.add returns the new row's id, which flag needs; a null genre keeps these two rows
        // out of the genre map.
        flag(Songs.add(folder.getRoot(), "r.mp3", "Ring", "Sys", "Tones", null), Media.IS_RINGTONE);
        flag(Songs.add(folder.getRoot(), "w.mp3", "Wake", "Sys", "Tones", null), Media.IS_ALARM);
        // Rerunning onCreate makes the app reload its genre map. The wait for 3 entries, one for
        // each music track with a genre, ensures the reload is done before the activity starts.
        MyApp.getInstance().onCreate();
        Songs.waitFor(() -> MyApp.getInstance().getTrackGenres().size() == 3);
        return start();
    }

    /** Job 2: each spinner category lists its own rows (songs, artists, albums, genre tags, ringtones, alarms, recordings). */
    @Test
    public void spinnerCategoriesListTheirRows() throws Exception {
        MainActivity activity = startWithSongs();
        Spinner spinner = (Spinner) activity.findViewById(R.id.spinnerType);
        assertEquals(7, spinner.getAdapter().getCount());
        // Expected rows per spinner position: 3 songs, 2 artists (Ann, Bob), 3 albums, -1 for the
        // genre page (checked through its tags instead), then 1 ringtone, 1 alarm and 1 recording.
        int[] counts = {3, 2, 3, -1, 1, 1, 1};
        for (int i = 0; i < counts.length; i++) {
            spinner.setSelection(i);
            // The genre page shows a TagGroup instead of a list. Rock appears twice and Jazz once,
            // giving two tags, with Jazz first.
            if (i == 3) {
                Songs.waitFor(() -> activity.findViewById(R.id.tag_group) != null);
                TagGroup tags = (TagGroup) activity.findViewById(R.id.tag_group);
                assertEquals(2, tags.getChildCount());
                assertEquals("Jazz", ((TextView) tags.getChildAt(0)).getText().toString());
                continue;
            }
            // The lambda needs an effectively final copy of the loop's expected count.
            final int expected = counts[i];
            Songs.waitFor(() -> Songs.list(activity).getCount() == expected);
        }
        // After the loop the recordings page is shown, and its only row must be Gamma.
        assertEquals("Gamma", title(Songs.list(activity), 0));
    }

    /** Job 2: a genre update that arrives after the tags were shown leaves one tag per genre. */
    @Test
    public void genreUpdateKeepsOneTagPerGenre() throws Exception {
        MainActivity activity = startWithSongs();
        ((Spinner) activity.findViewById(R.id.spinnerType)).setSelection(3);
        Songs.waitFor(() -> activity.findViewById(R.id.tag_group) != null);
        // The broadcast brings a genre update after the tags are already shown; idling lets the
        // receiver run. Two children means the tags were replaced, not appended.
        activity.sendBroadcast(new Intent("com.tricode.mp3_player.ACTION_UPDATE_MAIN_GENRES"));
        shadowOf(getMainLooper()).idle();
        assertEquals(2, ((TagGroup) activity.findViewById(R.id.tag_group)).getChildCount());
    }

    /** Job 2: "Title Z-A" in the sort dialog reverses the songs and is saved; the filter box narrows them. */
    @Test
    public void sortDialogAndFilterActOnSongs() throws Exception {
        MainActivity activity = startWithSongs();
        // Only the three music tracks are counted, because the ringtone and alarm rows had
        // IS_MUSIC cleared; Alpha comes first in the default order.
        Songs.waitFor(() -> Songs.list(activity).getCount() == 3);
        assertEquals("Alpha", title(Songs.list(activity), 0));
        activity.findViewById(R.id.sortButton).performClick();
        ListView choices = (ListView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.grid);
        assertEquals("Title Z-A", choices.getItemAtPosition(1));
        // Position 1 is "Title Z-A". The wait also checks for Gamma first, because the count stays
        // 3 across the re-sort.
        choices.performItemClick(null, 1, 1);
        Songs.waitFor(() -> Songs.list(activity).getCount() == 3 && "Gamma".equals(title(Songs.list(activity), 0)));
        assertEquals("Alpha", title(Songs.list(activity), 2));
        // The choice is kept in the static AppSettings.musicSortPosition.
        assertEquals(1, AppSettings.musicSortPosition);

        activity.findViewById(R.id.filterButton).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.filterSec).getVisibility());
        ((TextView) activity.findViewById(R.id.filterEdit)).setText("et");
        // "et" occurs only in "Beta", so one row remains.
        Songs.waitFor(() -> Songs.list(activity).getCount() == 1);
        assertEquals("Beta", title(Songs.list(activity), 0));
    }
}
