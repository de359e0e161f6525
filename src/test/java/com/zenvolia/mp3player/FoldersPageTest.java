/*
 * Robolectric tests for the folders page, run against a fixed library of three songs in two
 * temporary folders that is built before each test. Each test drives the main screen or the folder
 * loader and reads its rows back as MediaFolder items. The grid or list layout comes from the
 * saved "pref_layout_folders" preference, so that value must be written and reloaded into
 * AppSettings before the activity starts. All expected counts follow from the setup: "Mix Tape"
 * holds two songs and "Solo" holds one, so each folder view shows exactly two rows until a filter
 * narrows it.
 */
package com.zenvolia.mp3player;

import android.content.AsyncTaskLoader;
import android.content.ContentResolver;
import android.preference.PreferenceManager;
import android.provider.MediaStore.Audio.Media;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvolia.mp3player.app.AppSettings;
import com.zenvolia.mp3player.app.MyApp;
import com.zenvolia.mp3player.base.MainActivity;
import com.zenvolia.mp3player.library.FolderListFragment;
import com.zenvolia.mp3player.library.FolderLoaderFactory;
import com.zenvolia.mp3player.model.MediaFolder;
import com.zenvolia.mp3player.model.MediaType;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.ArrayList;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FoldersPageTest {

    /**
     * TemporaryFolder gives each test fresh directories that JUnit deletes afterwards, so files
     * added in one test never reach another.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void addSongs() throws Exception {
        // The directory names become the folder titles the tests assert on, with "Mix Tape"
        // expected at position 0 and "Solo" at position 1.
        File mix = folder.newFolder("Mix Tape");
        Songs.add(mix, "a.mp3", "Alpha", "Ann", "First", "Rock");
        Songs.add(mix, "b.mp3", "Beta", "Bob", "Second", "Jazz");
        // This song shares Bob and the album "Second" with b.mp3 but sits in its own directory, so
        // the expected counts of 2 and 1 only hold if songs are grouped by folder, not by artist
        // or album.
        Songs.add(folder.newFolder("Solo"), "c.mp3", "Gamma", "Bob", "Second", "Rock");
    }

    /**
     * Reads a row from whichever list the current page shows; the cast holds only while a folder
     * page is on screen, because only then are the adapter items MediaFolder objects.
     */
    private static MediaFolder row(MainActivity activity, int position) {
        return (MediaFolder) Songs.list(activity).getItemAtPosition(position);
    }

    /** Job 8: the saved folders page shows one grid cell per music folder, with its song count. */
    @Test
    public void foldersPageGroupsSongsByFolder() {
        // The test relies on startMain(1) to open the folders page with the default grid layout.
        MainActivity activity = Songs.startMain(1);
        // Folders load asynchronously, so the test waits for the count before reading rows; 2 is
        // the number of folders made in addSongs.
        Songs.waitFor(() -> Songs.list(activity).getCount() == 2);
        assertTrue(Songs.list(activity) instanceof GridView);
        assertEquals("Mix Tape", row(activity, 0).getTitle());
        assertEquals(2, row(activity, 0).getTrackCount());
        assertEquals("Solo", row(activity, 1).getTitle());
        assertEquals(1, row(activity, 1).getTrackCount());
    }

    /** Job 8: with the list layout saved, the menu's folders item opens the folders as a list. */
    @Test
    public void menuOpensFoldersAsListWithListLayout() {
        // The test expects the value 0 to select the list layout; commit writes the value
        // synchronously, so it is stored before loadSettings reads it.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putInt("pref_layout_folders", 0).commit();
        // AppSettings holds its own copy of the settings, so it must reload after the edit, or the
        // activity would still use the earlier layout.
        AppSettings.instance.loadSettings(MyApp.getInstance());
        MainActivity activity = Songs.startMain(0);
        // The folders item is inside the menu that menuButton opens, so the two clicks must come
        // in this order.
        activity.findViewById(R.id.menuButton).performClick();
        activity.findViewById(R.id.menuFolders).performClick();
        // Idling runs the fragment transaction that the click posted, before the fragment manager
        // is queried.
        shadowOf(getMainLooper()).idle();
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.main) instanceof FolderListFragment);
        Songs.waitFor(() -> Songs.list(activity).getCount() == 2);
        assertTrue(Songs.list(activity) instanceof ListView);
    }

    /** Job 8: a folder load closes its media-store cursor. */
    @Test
    public void folderLoadClosesItsCursor() {
        // The startup genre load is awaited first so that its cursor is not part of the baseline
        // taken next.
        Songs.waitForStartupGenreLoad();
        ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
        // Content observers registered on the media URI are counted as this test's measure of open
        // cursors; the baseline is taken before the load.
        int open = shadowOf(cr).getContentObservers(Media.EXTERNAL_CONTENT_URI).size();
        AsyncTaskLoader<ArrayList<MediaFolder>> loader = (AsyncTaskLoader<ArrayList<MediaFolder>>)
                FolderLoaderFactory.createFolderLoader(MyApp.getInstance(), MediaType.MUSIC);
        // loadInBackground is called directly on the test thread, bypassing the loader's
        // scheduling; 2 is the number of folders from addSongs.
        assertEquals(2, loader.loadInBackground().size());
        // An unchanged observer count means the load left no cursor registered on the media URI.
        assertEquals(open, shadowOf(cr).getContentObservers(Media.EXTERNAL_CONTENT_URI).size());
    }

    /** Job 8: "Path Z-A" in the sort dialog reorders the folders and is saved; a word in the filter box narrows them. */
    @Test
    public void sortDialogAndFilterActOnFolders() {
        MainActivity activity = Songs.startMain(1);
        Songs.waitFor(() -> Songs.list(activity).getCount() == 2);
        // The sort dialog lists its choices in the ListView with id grid, and position 1 is
        // expected to be the descending path order.
        activity.findViewById(R.id.sortButton).performClick();
        ListView choices = (ListView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.grid);
        assertEquals("Path Z-A", choices.getItemAtPosition(1));
        choices.performItemClick(null, 1, 1);
        // Both conditions are needed: the count is already 2 before the re-sort, so only "Solo" in
        // first place shows the Z-A order has been applied.
        Songs.waitFor(() -> Songs.list(activity).getCount() == 2 && "Solo".equals(row(activity, 0).getTitle()));
        // The choice is kept in the static AppSettings.folderSortPosition, which is how the order
        // persists.
        assertEquals(1, AppSettings.folderSortPosition);

        // The filter button shows the filter box. "ta" appears in "Mix Tape" only as "Ta", so the
        // single expected match means the filter ignores case.
        activity.findViewById(R.id.filterButton).performClick();
        ((TextView) activity.findViewById(R.id.filterEdit)).setText("ta");
        Songs.waitFor(() -> Songs.list(activity).getCount() == 1);
        assertEquals("Mix Tape", row(activity, 0).getTitle());
    }
}
