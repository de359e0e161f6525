/*
 * Robolectric tests of which page the main screen opens at start and of how it handles the back
 * button. Each test builds a fresh MainActivity and idles the main looper so its fragments and
 * views are in place. Robolectric's toast and dialog shadows then show what each back press
 * produced. The tests fix the order in which back closes the menu, then closes the player bar,
 * then shows the exit hint, then opens the rate dialog.
 */
package com.zenvolia.mp3player;

import android.app.AlertDialog;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdView;
import com.zenvolia.mp3player.base.MainActivity;
import com.zenvolia.mp3player.bookmarks.BookmarksFragment;
import com.zenvolia.mp3player.fragment.LibraryFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    private MainActivity start() {
        // setup() runs create, start and resume; idling then runs any posted fragment work before
        // the test inspects views.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(getMainLooper()).idle();
        return activity;
    }

    /** Job 1: the library page by default, the saved page otherwise, with the player bar and the banner. */
    @Test
    public void startOpensSavedPageWithPlayerBarAndBanner() {
        MainActivity activity = start();
        // With no saved page, the library page is the default.
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.main) instanceof LibraryFragment);
        assertNotNull(activity.findViewById(R.id.playerBar));
        assertNotNull(activity.findViewById(R.id.play));
        FrameLayout banner = (FrameLayout) activity.findViewById(R.id.adView);
        assertEquals(View.VISIBLE, banner.getVisibility());
        // The banner container is visible and holds an AdView as its first child.
        assertTrue(banner.getChildAt(0) instanceof AdView);

        // Saving 3 under "SELECTED_PAGE" and building a second activity checks that the saved page
        // is read at start; the test expects the bookmarks page for this value.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putInt("SELECTED_PAGE", 3).commit();
        assertTrue(start().getFragmentManager().findFragmentById(R.id.main) instanceof BookmarksFragment);
    }

    /** Job 15: the first back shows the hint, the second opens the rate dialog. */
    @Test
    public void backTwiceShowsHintThenRateDialog() {
        MainActivity activity = start();
        activity.onBackPressed();
        // The first back only shows the hint toast; no dialog exists yet.
        assertEquals(activity.getString(R.string.press_again_to_exit), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        activity.onBackPressed();
        // The second back opens a showing dialog with a positive button, rather than closing the
        // activity.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertNotNull(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
    }

    /** Job 15 rule: back first closes an open menu, then an open player bar, before any hint. */
    @Test
    public void backClosesMenuAndPlayerBarFirst() {
        MainActivity activity = start();
        View submenu = activity.findViewById(R.id.conteinerSubmenu);
        // The menu button shows the submenu container, and the next back must hide it.
        activity.findViewById(R.id.menuButton).performClick();
        assertEquals(View.VISIBLE, submenu.getVisibility());
        activity.onBackPressed();
        assertFalse(submenu.getVisibility() == View.VISIBLE);

        // switchPlayerBar shows the player bar; the next back must hide it.
        activity.findViewById(R.id.switchPlayerBar).performClick();
        View playerBar = activity.findViewById(R.id.playerBar);
        assertEquals(View.VISIBLE, playerBar.getVisibility());
        activity.onBackPressed();
        assertFalse(playerBar.getVisibility() == View.VISIBLE);
        // No toast at all means neither back press counted as the first exit press.
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}
