/*
 * Robolectric tests of the multi-select bar on the all-songs list: like, delete, share, zip, copy
 * and move. Before each test two songs are added to a temporary folder and MainActivity is
 * started. Helpers then long-press one row to enter selection, tap any further rows, press a bar
 * action, and answer the confirmation dialog or the folder picker. Results are checked in the
 * favorites table, in the media store and in the files on disk.
 */
package com.zenvolia.mp3player;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.provider.MediaStore.Audio.Media;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.zenvolia.mp3player.base.MainActivity;
import com.zenvolia.mp3player.db.MyProvider;
import com.zenvolia.mp3player.layout.MoveToPlaylistBatchActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MultiSelectTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    private MainActivity activity;
    /**
     * Store ids returned by Songs.add, used to check favorites and paths.
     */
    private String idA, idB;
    private File fileA, fileB;

    /** Songs A and B in the main screen's all-songs list. */
    @Before
    public void openSongs() {
        idA = Songs.add(folder.getRoot(), "a.mp3", "A", "Artist", "Album", "Pop");
        idB = Songs.add(folder.getRoot(), "b.mp3", "B", "Artist", "Album", "Pop");
        fileA = new File(folder.getRoot(), "a.mp3");
        fileB = new File(folder.getRoot(), "b.mp3");
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The list is attached and filled asynchronously, so the wait checks both that it exists
        // and that it shows the two songs.
        Songs.waitFor(() -> list() != null && list().getCount() == 2);
    }

    /**
     * Looked up on every call, so it always returns the view that is attached at that moment.
     */
    private AbsListView list() {
        return activity.findViewById(R.id.grid);
    }

    private View row(int position) {
        // Builds a detached row view from the adapter, because the click listeners take a view
        // argument.
        return list().getAdapter().getView(position, null, list());
    }

    /** A long press on the first row, taps on the others, then the action of the multi-select bar. */
    private void selectAndRun(int action, int... rows) {
        // rows must hold at least one position. The first one starts selection through the
        // long-click listener, and the rest are added by plain item clicks.
        list().getOnItemLongClickListener().onItemLongClick(list(), row(rows[0]), rows[0], 0);
        for (int i = 1; i < rows.length; i++) list().performItemClick(row(rows[i]), rows[i], 0);
        View bar = activity.findViewById(R.id.conteinerSubmenu);
        // The submenu container acts as the multi-select bar and must be visible before an action
        // is pressed.
        assertEquals(View.VISIBLE, bar.getVisibility());
        bar.findViewById(action).performClick();
        shadowOf(getMainLooper()).idle();
    }

    private static void pressOk() {
        // Presses the positive button of the most recent dialog, then idles so the work it posts
        // runs.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
    }

    /** Opens the named folder in the folder picker and chooses it. */
    private static void chooseFolder(String name) {
        ShadowAlertDialog picker = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        // The item is found by its label; indexOf gives -1 for a missing name, so the folder must
        // already be in the picker.
        picker.clickOnItem(Arrays.asList(picker.getItems()).indexOf(name));
        pressOk();
    }

    private int count(String selection) {
        // A null selection counts every media row.
        try (Cursor cursor = app.getContentResolver().query(Media.EXTERNAL_CONTENT_URI, null, selection, null, null)) {
            return cursor.getCount();
        }
    }

    private String path(String id) {
        // The result of moveToFirst is not checked, so the id must have a row.
        try (Cursor cursor = app.getContentResolver().query(ContentUris.withAppendedId(Media.EXTERNAL_CONTENT_URI, Long.parseLong(id)),
                new String[]{Media.DATA}, null, null, null)) {
            cursor.moveToFirst();
            return cursor.getString(0);
        }
    }

    /** Job 13: like adds the selected songs to a playlist made in the batch picker. */
    @Test
    public void likeAddsSelectionToNewPlaylist() {
        selectAndRun(R.id.menuLike, 0, 1);

        // The like action starts the batch playlist picker; Robolectric does not launch it, so it
        // is built from the captured intent.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        MoveToPlaylistBatchActivity picker = Robolectric.buildActivity(MoveToPlaylistBatchActivity.class, intent).setup().get();
        ((TextView) picker.findViewById(R.id.name)).setText("Mix");
        picker.findViewById(R.id.create).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        List<String> rows = new ArrayList<>();
        // Rows are ordered by track_id, and the expected list assumes idA sorts before idB.
        try (Cursor cursor = app.getContentResolver().query(MyProvider.favoriteUri, new String[]{"track_id", "playlist_name"}, null, null, "track_id")) {
            while (cursor.moveToNext()) rows.add(cursor.getString(0) + ":" + cursor.getString(1));
        }
        assertEquals(Arrays.asList(idA + ":Mix", idB + ":Mix"), rows);
    }

    /** Job 13: delete from the phone, once confirmed, removes the rows and the files; the list follows, after a filter too. */
    @Test
    public void deleteRemovesRowsAndFiles() {
        // Typing a filter and then clearing it brings back both rows, so the delete is checked on
        // a list that has been filtered once.
        activity.findViewById(R.id.filterButton).performClick();
        ((TextView) activity.findViewById(R.id.filterEdit)).setText("A");
        ((TextView) activity.findViewById(R.id.filterEdit)).setText("");
        Songs.waitFor(() -> list().getCount() == 2);
        selectAndRun(R.id.menuDelete, 0, 1);
        // Delete waits for confirmation, which pressOk gives.
        pressOk();

        // Store rows, files and list are awaited separately, because each is updated on its own.
        Songs.waitFor(() -> count(null) == 0);
        Songs.waitFor(() -> !fileA.exists() && !fileB.exists());
        Songs.waitFor(() -> list().getCount() == 0);
    }

    /** Job 13: share with no app to take the files says so. */
    @Test
    public void shareWithoutHandlerSaysSo() {
        selectAndRun(R.id.menuShare, 0);

        // No app handles the share intent here, so the cannot_share toast is expected.
        assertEquals(app.getString(R.string.cannot_share), ShadowToast.getTextOfLatestToast());
    }

    /** Job 13: zip archive, copy and move to a folder chosen in the folder picker. */
    @Test
    public void zipCopyAndMoveToChosenFolder() throws Exception {
        // The picker lists folders under external storage, so Chosen is made there before it is
        // picked.
        File target = new File(Environment.getExternalStorageDirectory(), "Chosen");
        assertTrue(target.mkdirs());

        selectAndRun(R.id.menuCreateArchive, 0, 1);
        chooseFolder("Chosen");
        // After the folder is chosen, a second dialog asks for the archive name; "pack" gives
        // pack.zip.
        AlertDialog name = ShadowAlertDialog.getLatestAlertDialog();
        ((TextView) name.findViewById(R.id.name)).setText("pack");
        pressOk();
        List<String> entries = new ArrayList<>();
        try (ZipFile zip = new ZipFile(new File(target, "pack.zip"))) {
            for (ZipEntry entry : Collections.list(zip.entries())) entries.add(entry.getName());
        }
        // The entries are sorted because their order in the zip is not part of the check; each
        // entry is the bare file name.
        Collections.sort(entries);
        assertEquals(Arrays.asList("a.mp3", "b.mp3"), entries);

        selectAndRun(R.id.menuCopyToFolder, 1);
        chooseFolder("Chosen");
        assertTrue(new File(target, "b.mp3").exists());
        // Copy leaves the source file in place.
        assertTrue(fileB.exists());

        selectAndRun(R.id.menuMoveToFolder, 0);
        chooseFolder("Chosen");
        File moved = new File(target, "a.mp3");
        assertTrue(moved.exists());
        assertFalse(fileA.exists());
        // Move deletes the source file and points the store row's DATA at the new path.
        assertEquals(moved.getAbsolutePath(), path(idA));
    }
}
