/*
 * Checks the bookmarks page of the main screen against rows written straight into the bookmark
 * table. The @Before step inserts three bookmarks and opens the page. The tests then drive the
 * filter box, the row's remove button and the fragment's filter method, and read the list through
 * list() and the table through bookmarks().
 */
package com.zenvolia.mp3player;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.widget.AbsListView;
import android.widget.TextView;

import com.zenvolia.mp3player.base.CursorFragment;
import com.zenvolia.mp3player.base.MainActivity;
import com.zenvolia.mp3player.db.MyProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs on Robolectric's simulated Android, so content providers, dialogs and the main looper all
 * live in this process.
 */
@RunWith(RobolectricTestRunner.class)
public class BookmarksPageTest {

    /**
     * Set in openBookmarksPage before each test.
     */
    private MainActivity activity;

    /**
     * Inserts one bookmark row through the content resolver, without going through any screen.
     */
    private static void addBookmark(String name, String id, String type) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("id", id);
        values.put("type", type);
        RuntimeEnvironment.getApplication().getContentResolver().insert(MyProvider.bookmarkUri, values);
    }

    /**
     * Idles the main looper first so that pending list updates are applied. The fragment is looked
     * up on every call because the page may have been rebuilt.
     */
    private AbsListView list() {
        shadowOf(getMainLooper()).idle();
        return (AbsListView) activity.getFragmentManager().findFragmentById(R.id.conteiner).getView()
                .findViewById(R.id.grid);
    }

    private String name(int position) {
        // The item at a position is a Cursor already moved to that row.
        Cursor cursor = (Cursor) list().getItemAtPosition(position);
        return cursor.getString(cursor.getColumnIndex("name"));
    }

    @Before
    public void openBookmarksPage() {
        addBookmark("Ann", "1", "MEDIA_ARTIST");
        addBookmark("Blue Paint", "2", "MEDIA_ALBUM");
        addBookmark("Other", "3", "SOMETHING_ELSE");
        // Only two of the three bookmarks are listed, so waiting for exactly two rows also shows
        // that the SOMETHING_ELSE row is left out.
        activity = Songs.startMain(3);
        Songs.waitFor(() -> list().getCount() == 2);
    }

    /** Job 10: the filter box narrows the bookmarks by name; the row's button and OK remove that bookmark from the table and the list. */
    @Test
    public void filterThenRowButtonRemovesBookmark() {
        activity.findViewById(R.id.filterButton).performClick();
        ((TextView) activity.findViewById(R.id.filterEdit)).setText("pai");
        // "pai" matches "Blue Paint" only if the match ignores case. Waiting for one child view as
        // well ensures the row exists before its button is clicked.
        Songs.waitFor(() -> list().getCount() == 1 && list().getChildCount() == 1);
        assertEquals("Blue Paint", name(0));
        list().getChildAt(0).findViewById(R.id.menuButton).performClick();
        // OK in the confirmation dialog removes the bookmark.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The table is polled, because the list alone would not show that the row was really
        // deleted.
        Songs.waitFor(() -> bookmarks("Blue Paint") == 0);
        assertEquals(1, bookmarks("Ann"));
        // The filter still holds "pai", so the list becomes empty once Blue Paint is gone.
        Songs.waitFor(() -> list().getCount() == 0);
        ((TextView) activity.findViewById(R.id.filterEdit)).setText("");
        // With the filter cleared only Ann comes back, because Other is never listed.
        Songs.waitFor(() -> list().getCount() == 1);
        assertEquals("Ann", name(0));
    }

    /** Job 10: a filter cleared to no text at all (a null constraint) shows every bookmark again. */
    @Test
    public void nullFilterShowsAllBookmarks() {
        CursorFragment page = (CursorFragment) activity.getFragmentManager().findFragmentById(R.id.conteiner);
        // Calls the fragment's filter directly, because the edit box cannot hand it a null
        // constraint.
        page.filter("pai");
        Songs.waitFor(() -> list().getCount() == 1);
        page.filter(null);
        Songs.waitFor(() -> list().getCount() == 2);
    }

    private int bookmarks(String name) {
        // Counts table rows with exactly that name, and the cursor is closed when the method
        // returns.
        try (Cursor cursor = activity.getContentResolver().query(MyProvider.bookmarkUri, null, "name = ?",
                new String[]{name}, null)) {
            return cursor.getCount();
        }
    }
}
