/*
 * Checks the favorites page of the main screen: its spinner of playlists, the song counts for all
 * favorites or for one playlist, and the rename, empty and delete actions of
 * ActionFavoriteActivity. Each action builds that activity with a playlist name extra and clicks
 * one of its views. One simulated second then passes so the page can pick up the update, and
 * assertSpinner and waitForSongs read the result. The second test checks that an update arriving
 * as the page is left leaves no task queued on the main looper.
 */
package com.zenvolia.mp3player;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.zenvolia.mp3player.base.CursorFragment;
import com.zenvolia.mp3player.base.MainActivity;
import com.zenvolia.mp3player.db.MediaStoreDb;
import com.zenvolia.mp3player.submenu.ActionFavoriteActivity;
import com.zenvolia.mp3player.util.AppUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FavoritesPageTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private MainActivity main;

    /** Job 9: the favorites page lists all favorites or one playlist's; its playlist actions, on full or empty playlists, update the spinner and report no failure. */
    @Test
    public void favoritesPageShowsPlaylistsAndActsOnThem() {
        // Songs.add returns the value used below as the track id for the playlists.
        String a = Songs.add(tmp.getRoot(), "a.mp3", "A", "X", "Y", null);
        String b = Songs.add(tmp.getRoot(), "b.mp3", "B", "X", "Y", null);
        String c = Songs.add(tmp.getRoot(), "c.mp3", "C", "X", "Y", null);
        Application app = RuntimeEnvironment.getApplication();
        MediaStoreDb.createPlaylist(app, "Rock");
        MediaStoreDb.createPlaylist(app, "Jazz");
        MediaStoreDb.createPlaylist(app, "Blues");
        // Rock gets two songs and Jazz one, while Blues stays empty.
        MediaStoreDb.addTracksToPlaylist(app, Arrays.asList(a, c), "Rock", "MUSIC");
        MediaStoreDb.addTracksToPlaylist(app, Arrays.asList(b), "Jazz", "MUSIC");
        main = Songs.startMain(2);

        // "All favorites" comes first, followed by the playlists in the order they were created.
        assertSpinner("All favorites", "Rock", "Jazz", "Blues");
        waitForSongs(3);
        spinner().setSelection(1);
        waitForSongs(2);

        // The action button is shown once a single playlist is selected. Its intent names that
        // playlist.
        View action = main.findViewById(R.id.actionButton);
        assertEquals(View.VISIBLE, action.getVisibility());
        action.performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ActionFavoriteActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("Rock", intent.getStringExtra("EXTRA_PLAYLIST_NAME"));

        // The rename closes the action screen. The spinner keeps the renamed entry in place, and
        // the selected list still has two songs.
        assertTrue(rename(intent, "Metal").isFinishing());
        assertSpinner("All favorites", "Metal", "Jazz", "Blues");
        waitForSongs(2);

        // After the empty action Metal no longer appears in the spinner, and All favorites still
        // lists three songs.
        act("Metal", R.id.empty);
        assertSpinner("All favorites", "Jazz", "Blues");
        spinner().setSelection(0);
        waitForSongs(3);

        act("Jazz", R.id.delete);
        rename(new Intent(main, ActionFavoriteActivity.class).putExtra("EXTRA_PLAYLIST_NAME", "Blues"), "Soul");
        assertSpinner("All favorites", "Soul");
        act("Soul", R.id.delete);
        assertSpinner("All favorites");
        waitForSongs(2);
        // No toast at all was shown across the renames, empties and deletes.
        assertEquals(0, ShadowToast.shownToastCount());
    }

    /** Job 9: an update that reaches the favorites page just before another page replaces it leaves no refresh pending. */
    @Test
    public void leftFavoritesPageKeepsNoRefreshPending() {
        main = Songs.startMain(2);
        // The update is sent while the favorites page is still shown. The menu then replaces that
        // page with the music page.
        main.sendBroadcast(new Intent("com.tricode.mp3_player.ACTION_UPDATE_MAIN_FAVORITE"));
        main.findViewById(R.id.menuButton).performClick();
        main.findViewById(R.id.menuMusic).performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
        // After five simulated seconds, ZERO means no task is left waiting on the main looper.
        assertEquals(Duration.ZERO, shadowOf(getMainLooper()).getNextScheduledTaskTime());
    }

    private ActionFavoriteActivity rename(Intent intent, String name) {
        // Each call builds a new action screen for the playlist named in the intent.
        ActionFavoriteActivity actions = Robolectric.buildActivity(ActionFavoriteActivity.class, intent).setup().get();
        actions.findViewById(R.id.rename).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.name)).setText(name);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        // Gives the delayed refresh time to reach the main screen.
        followUpdate();
        return actions;
    }

    private void act(String playlist, int button) {
        // Builds the action screen for one playlist and clicks one of its buttons.
        Intent intent = new Intent(main, ActionFavoriteActivity.class).putExtra("EXTRA_PLAYLIST_NAME", playlist);
        Robolectric.buildActivity(ActionFavoriteActivity.class, intent).setup().get().findViewById(button).performClick();
        followUpdate();
    }

    private void followUpdate() {
        // Runs the main looper through one simulated second, so updates posted with a delay in
        // that time have run.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private Spinner spinner() {
        return (Spinner) main.findViewById(R.id.spinnerLayout);
    }

    private void assertSpinner(String... items) {
        // Compares every item, in order, against the expected names.
        Spinner spinner = spinner();
        String[] shown = new String[spinner.getCount()];
        for (int i = 0; i < shown.length; i++) shown[i] = (String) spinner.getItemAtPosition(i);
        assertEquals(Arrays.asList(items), Arrays.asList(shown));
    }

    private void waitForSongs(int count) {
        Songs.waitFor(() -> {
            // The fragment or its adapter can be null while a page is being replaced or loaded, so
            // the check returns false until both exist.
            CursorFragment list = (CursorFragment) main.getFragmentManager().findFragmentById(R.id.conteiner);
            return list != null && list.getAdapter() != null && list.getAdapter().getCount() == count;
        });
    }
}
