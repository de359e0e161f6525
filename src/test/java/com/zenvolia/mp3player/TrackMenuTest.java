/*
 * Tests the per-track menu. menuIntent adds song A, launches MainActivity, waits for its one-row
 * list and clicks that row's menu button, returning the MenuMusicActivity intent. It also sets id
 * and file, so each test must call it first. Tests then open new menu activities from that intent,
 * press buttons with click, confirm dialogs with pressOk, and read the effects through row() for
 * the media row and favorites() for playlist rows.
 */
package com.zenvolia.mp3player;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.provider.MediaStore.Audio.Media;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvolia.mp3player.app.MyApp;
import com.zenvolia.mp3player.base.MainActivity;
import com.zenvolia.mp3player.base.NewWindowActivity;
import com.zenvolia.mp3player.db.MediaStoreDb;
import com.zenvolia.mp3player.db.MyProvider;
import com.zenvolia.mp3player.layout.MoveToOtherPlaylistActivity;
import com.zenvolia.mp3player.layout.MoveToPlaylistActivity;
import com.zenvolia.mp3player.model.MediaCategories.MediaCategory;
import com.zenvolia.mp3player.model.Track;
import com.zenvolia.mp3player.submenu.MenuMusicActivity;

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
import java.util.Collections;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TrackMenuTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Row id of song A, set by menuIntent and read by row() and the favorite checks.
     */
    private String id;
    private File file;

    /** Song A in the main screen's all-songs list; the intent its row's menu button sends. */
    private Intent menuIntent() {
        id = Songs.add(folder.getRoot(), "a.mp3", "A", "Artist A", "Album A", "Rock");
        file = new File(folder.getRoot(), "a.mp3");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The list fills in the background, so the wait needs both the grid and a count of exactly
        // one row, song A.
        Songs.waitFor(() -> main.findViewById(R.id.grid) != null && ((AbsListView) main.findViewById(R.id.grid)).getCount() == 1);
        AbsListView list = main.findViewById(R.id.grid);
        // The row view is built straight from the adapter and its menu button clicked, which sends
        // the track id as a string in EXTRA_TRACK.
        list.getAdapter().getView(0, null, list).findViewById(R.id.menuButton).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(MenuMusicActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(id, intent.getStringExtra("EXTRA_TRACK"));
        return intent;
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static Intent click(Activity activity, int viewId) {
        activity.findViewById(viewId).performClick();
        shadowOf(getMainLooper()).idle();
        // Returns null when the click started nothing.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static void pressOk() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Copies every column of song A's row, or returns null once the row is gone.
     */
    private ContentValues row() {
        try (Cursor cursor = app.getContentResolver().query(
                ContentUris.withAppendedId(Media.EXTERNAL_CONTENT_URI, Long.parseLong(id)), null, null, null, null)) {
            if (!cursor.moveToFirst()) return null;
            ContentValues values = new ContentValues();
            DatabaseUtils.cursorRowToContentValues(cursor, values);
            return values;
        }
    }

    /**
     * Each row becomes "trackId:playlistName", for example "5:Road", so one list compares the
     * whole table.
     */
    private List<String> favorites() {
        List<String> rows = new ArrayList<>();
        try (Cursor cursor = app.getContentResolver().query(MyProvider.favoriteUri, new String[]{"track_id", "playlist_name"}, null, null, null)) {
            while (cursor.moveToNext()) rows.add(cursor.getString(0) + ":" + cursor.getString(1));
        }
        return rows;
    }

    /** Job 12: info shows the file's details, open shows its path and closes, share without a handler says so. */
    @Test
    public void infoOpenAndShare() {
        Intent intent = menuIntent();
        MenuMusicActivity menu = open(MenuMusicActivity.class, intent);

        click(menu, R.id.info);
        ShadowAlertDialog info = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("A", info.getTitle().toString());
        // The info message includes the file's absolute path.
        assertTrue(info.getMessage().toString().contains(file.getAbsolutePath()));
        click(menu, R.id.open);
        assertEquals(file.getAbsolutePath(), ShadowToast.getTextOfLatestToast());
        // Open toasts the path and finishes the menu.
        assertTrue(menu.isFinishing());

        // A new menu is needed because open finished the first one; nothing handles the share
        // here, so the cannot_share text is toasted.
        click(open(MenuMusicActivity.class, intent), R.id.share);
        assertEquals(app.getString(R.string.cannot_share), ShadowToast.getTextOfLatestToast());
    }

    /** Job 12: rename sets title, artist and album of the row and renames the file. */
    @Test
    public void renameUpdatesRowAndFile() {
        MenuMusicActivity menu = open(MenuMusicActivity.class, menuIntent());

        click(menu, R.id.rename);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The file name field holds the name without its extension: "a" from "a.mp3".
        assertEquals("a", ((EditText) dialog.findViewById(R.id.fileNameEdit)).getText().toString());
        ((EditText) dialog.findViewById(R.id.titleEdit)).setText("New Title");
        ((EditText) dialog.findViewById(R.id.fileNameEdit)).setText("new name");
        ((EditText) dialog.findViewById(R.id.titleArtistEdit)).setText("Other Artist");
        ((EditText) dialog.findViewById(R.id.titleAlbumEdit)).setText("Other Album");
        pressOk();

        // The typed name "new name" gets the .mp3 extension back.
        File renamed = new File(folder.getRoot(), "new name.mp3");
        ContentValues row = row();
        assertEquals("New Title", row.getAsString(Media.TITLE));
        assertEquals("Other Artist", row.getAsString(Media.ARTIST));
        assertEquals("Other Album", row.getAsString(Media.ALBUM));
        assertEquals(renamed.getAbsolutePath(), row.getAsString(Media.DATA));
        assertTrue(renamed.exists());
        assertFalse(file.exists());
        assertTrue(menu.isFinishing());
    }

    /** Job 12: delete, once confirmed, removes the file and its row. */
    @Test
    public void deleteRemovesFileAndRow() {
        MenuMusicActivity menu = open(MenuMusicActivity.class, menuIntent());

        click(menu, R.id.delete);
        // Delete acts only after the confirm dialog's OK.
        pressOk();

        assertFalse(file.exists());
        assertNull(row());
        assertTrue(menu.isFinishing());
    }

    /** Job 12: add to a new playlist, move to another playlist, remove from favorites. */
    @Test
    public void favoritesAddMoveAndRemove() {
        Intent intent = menuIntent();

        // addToFavorite starts the playlist picker, which is opened from the returned intent.
        Intent add = click(open(MenuMusicActivity.class, intent), R.id.addToFavorite);
        MoveToPlaylistActivity picker = open(MoveToPlaylistActivity.class, add);
        ((TextView) picker.findViewById(R.id.name)).setText("Road");
        click(picker, R.id.create);
        // Creating "Road" sets RESULT_OK and adds the row id:Road.
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals(Collections.singletonList(id + ":Road"), favorites());

        // Creates "Home" so the move dialog can offer it as a target.
        MediaStoreDb.createPlaylist(app, "Home");
        // A copy of the menu intent with these extras opens the menu for a track in playlist Road.
        Intent favorite = new Intent(intent).putExtra("EXTRA_IS_FAVORITE", true).putExtra("EXTRA_PLAYLIST_NAME", "Road");
        MenuMusicActivity menu = open(MenuMusicActivity.class, favorite);
        menu.findViewById(R.id.moveFavorite).performClick();
        Intent move = shadowOf(menu).getNextStartedActivityForResult().intent;
        MoveToOtherPlaylistActivity other = open(MoveToOtherPlaylistActivity.class, move);
        ListView playlists = other.findViewById(R.id.grid);
        // Home's position is looked up by name instead of assuming the list order.
        playlists.performItemClick(null, ((ArrayAdapter<String>) playlists.getAdapter()).getPosition("Home"), 0);
        assertEquals(Activity.RESULT_OK, shadowOf(other).getResultCode());
        // The move replaces Road with Home for the same track, leaving one row.
        assertEquals(Collections.singletonList(id + ":Home"), favorites());
        // Handing the OK result back makes the menu finish.
        shadowOf(menu).receiveResult(move, Activity.RESULT_OK, null);
        assertTrue(menu.isFinishing());

        // putExtra changes favorite itself, so this menu is for playlist Home; removing leaves the
        // table empty.
        click(open(MenuMusicActivity.class, favorite.putExtra("EXTRA_PLAYLIST_NAME", "Home")), R.id.removeFavorite);
        assertEquals(Collections.emptyList(), favorites());
    }

    /** Job 12: go to artist, album and genre open the page of that category and name. */
    @Test
    public void goToArtistAlbumAndGenre() {
        // Waits for the genre load started at launch before song A is added, so the later reload
        // sees every added row.
        Songs.waitForStartupGenreLoad();
        Intent intent = menuIntent();
        // Runs the app's start-up again so the genre map is loaded with song A's genre.
        MyApp.getInstance().onCreate();
        Songs.waitFor(() -> !MyApp.getInstance().getTrackGenres().isEmpty());

        int[] buttons = {R.id.artist, R.id.album, R.id.genre};
        MediaCategory[] pages = {MediaCategory.MEDIA_ARTIST, MediaCategory.MEDIA_ALBUM, MediaCategory.MEDIA_GENRE};
        String[] names = {"Artist A", "Album A", "Rock"};
        // The three arrays line up by index; for example, i = 2 clicks genre and expects
        // MEDIA_GENRE with the title "Rock".
        for (int i = 0; i < 3; i++) {
            Intent page = click(open(MenuMusicActivity.class, intent), buttons[i]);
            assertEquals(NewWindowActivity.class.getName(), page.getComponent().getClassName());
            assertEquals(pages[i], page.getSerializableExtra("EXTRA_PAGE"));
            // The Track in EXTRA_TRACK carries the category name as its title.
            assertEquals(names[i], ((Track) page.getParcelableExtra("EXTRA_TRACK")).getTitle());
        }
    }
}
