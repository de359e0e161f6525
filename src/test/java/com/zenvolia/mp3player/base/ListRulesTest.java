/*
 * Checks rules that the app reads from AppSettings statics: the music ORDER BY chosen for each
 * sort position, the folder loader's order, the adapter's prefix filter, and the round trip of the
 * setters through loadSettings. Tests write those statics directly and then call the code that
 * reads them.
 */
package com.zenvolia.mp3player.base;

import android.app.Activity;
import android.content.AsyncTaskLoader;
import android.view.View;
import android.view.ViewGroup;

import com.zenvolia.mp3player.Songs;
import com.zenvolia.mp3player.adapter.FilterableListAdapter;
import com.zenvolia.mp3player.app.AppSettings;
import com.zenvolia.mp3player.app.MyApp;
import com.zenvolia.mp3player.library.FolderLoaderFactory;
import com.zenvolia.mp3player.model.MediaFolder;
import com.zenvolia.mp3player.model.MediaType;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ListRulesTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Rule: each music sort position maps to its ORDER BY; any other position leaves the order open. */
    @Test
    public void sortOrderPerPosition() {
        // The index is the sort position and values come in pairs per column; for example, 6 gives
        // "year DESC".
        String[] expected = {"title ASC", "title DESC", "date_added DESC", "date_added ASC", "duration ASC",
                "duration DESC", "year DESC", "year ASC", "_size ASC", "_size DESC"};
        BaseFragment fragment = new BaseFragment();
        for (int i = 0; i < expected.length; i++) {
            AppSettings.musicSortPosition = i;
            assertEquals(expected[i], fragment.getSortOrder());
        }
        // Both the first position past the end and a negative one give null.
        AppSettings.musicSortPosition = 10;
        assertNull(fragment.getSortOrder());
        AppSettings.musicSortPosition = -1;
        assertNull(fragment.getSortOrder());
    }

    /** Rule: the folder loader groups songs by folder and sorts by path (any case), path length or song count. */
    @Test
    @SuppressWarnings("unchecked")
    public void folderLoaderSortsBySetting() throws Exception {
        // Each pair is a folder name and its song count: aa has 3, b has 1, Cccc has 2.
        String[][] folders = {{"aa", "3"}, {"b", "1"}, {"Cccc", "2"}};
        for (String[] f : folders) {
            File dir = folder.newFolder(f[0]);
            for (int i = 0; i < Integer.parseInt(f[1]); i++)
                Songs.add(dir, i + ".mp3", f[0] + i, "Ann", "First", "Rock");
        }
        // Positions 0 and 1 sort by path ascending and descending, ignoring case. Positions 2 and
        // 3 sort by path length (b 1, aa 2, Cccc 4). Positions 4 and 5 sort by song count (b 1,
        // Cccc 2, aa 3).
        String[][] orders = {{"aa", "b", "Cccc"}, {"Cccc", "b", "aa"}, {"b", "aa", "Cccc"},
                {"Cccc", "aa", "b"}, {"b", "Cccc", "aa"}, {"aa", "Cccc", "b"}};
        for (int position = 0; position < orders.length; position++) {
            AppSettings.folderSortPosition = position;
            List<String> names = new ArrayList<>();
            // loadInBackground is called directly on this thread, so the result comes back without
            // a LoaderManager.
            for (MediaFolder f : ((AsyncTaskLoader<ArrayList<MediaFolder>>) FolderLoaderFactory
                    .createFolderLoader(RuntimeEnvironment.getApplication(), MediaType.MUSIC)).loadInBackground())
                names.add(f.getTitle());
            assertEquals("position " + position, Arrays.asList(orders[position]), names);
        }
    }

    /**
     * Filtering results arrive on the main thread, so the listener's flag is awaited while the
     * looper is idled.
     */
    private static List<String> filter(FilterableListAdapter<String> adapter, String prefix) {
        AtomicBoolean done = new AtomicBoolean();
        adapter.getFilter().filter(prefix, count -> done.set(true));
        Songs.waitFor(done::get);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) shown.add(adapter.getItem(i));
        return shown;
    }

    /** Rule: the list filter keeps items whose whole text or any word starts with the prefix, ignoring case. */
    @Test
    public void filterMatchesTextOrWordPrefix() {
        // Each item is its own search text; getView is never drawn, so it can return null.
        FilterableListAdapter<String> adapter = new FilterableListAdapter<String>(RuntimeEnvironment.getApplication(), 0) {
            @Override
            protected String getSearchText(String obj) {
                return obj;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                return null;
            }
        };
        adapter.addAll(Arrays.asList("Blue Paint", "Paris", "red sky"));
        // "pa" matches "Paris" by its whole text and "Blue Paint" by its word "Paint".
        assertEquals(Arrays.asList("Blue Paint", "Paris"), filter(adapter, "pa"));
        assertEquals(Arrays.asList("Blue Paint"), filter(adapter, "BLUE P"));
        assertEquals(Arrays.asList("red sky"), filter(adapter, "Sk"));
        // "ky" sits inside a word, not at the start of one, so nothing matches.
        assertTrue(filter(adapter, "ky").isEmpty());
        // An empty prefix shows every item in its original order.
        assertEquals(Arrays.asList("Blue Paint", "Paris", "red sky"), filter(adapter, ""));
    }

    /** Rule: the settings setters persist under the keys loadSettings reads; fresh settings have the defaults. */
    @Test
    public void settingsPersistUnderLoadedKeys() {
        // Defaults before anything is saved.
        assertEquals(0, AppSettings.musicLayout);
        assertEquals(1, AppSettings.folderLayout);
        assertEquals(100, AppSettings.getVolume());

        // Built but not created; it only serves as a Context for the setters.
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        AppSettings.instance.setMusicLayout(activity, 2);
        AppSettings.instance.setFolderLayout(activity, 0);
        AppSettings.instance.setMusicSortPosition(activity, 7);
        AppSettings.instance.setFolderSortPosition(activity, 4);
        AppSettings.instance.setVolume(activity, 30);
        AppSettings.instance.setSleepModeOff(activity, true);
        AppSettings.instance.setPortraitModeOff(activity, true);
        // Resetting to -1 and false proves the asserted values came from storage.
        AppSettings.musicLayout = AppSettings.folderLayout = AppSettings.musicSortPosition = AppSettings.folderSortPosition = -1;
        AppSettings.sleepModeOff = AppSettings.portraitModeOff = false;
        // volume is set through reflection because the test reads it only through getVolume.
        ReflectionHelpers.setStaticField(AppSettings.class, "volume", -1);

        AppSettings.instance.loadSettings(MyApp.getInstance());
        assertEquals(2, AppSettings.musicLayout);
        assertEquals(0, AppSettings.folderLayout);
        assertEquals(7, AppSettings.musicSortPosition);
        assertEquals(4, AppSettings.folderSortPosition);
        assertEquals(30, AppSettings.getVolume());
        assertTrue(AppSettings.sleepModeOff);
        assertTrue(AppSettings.portraitModeOff);
    }
}
