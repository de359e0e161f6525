/*
 * Tests MyProvider through the application's ContentResolver, covering its playlist, favorite and
 * bookmark tables. Each test inserts rows and then checks query, update and delete counts, both on
 * a table's whole uri and on a row uri that carries an appended id. values builds the
 * ContentValues for inserts and updates, and count reduces a query to its row count. The exact
 * counts asserted here, such as two rows after two inserts, rely on each test starting with empty
 * tables.
 */
package com.zenvolia.mp3player;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.zenvolia.mp3player.db.MyProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class MyProviderTest {

    /**
     * Every call in these tests reaches MyProvider through this resolver, as an app component
     * would, rather than by calling the provider object directly.
     */
    private final ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();

    /**
     * Reads its arguments as name, value, name, value, and stores every value as a String, so
     * values("track_id", "1") stores the text "1". An odd number of arguments throws
     * ArrayIndexOutOfBoundsException on the last name.
     */
    private static ContentValues values(String... pairs) {
        ContentValues v = new ContentValues();
        for (int i = 0; i < pairs.length; i += 2) v.put(pairs[i], pairs[i + 1]);
        return v;
    }

    /**
     * Only the row count is kept, and try-with-resources closes the cursor even when an assertion
     * fails later; a null cursor would end the test with NullPointerException.
     */
    private int count(Uri uri, String where, String... args) {
        try (Cursor c = cr.query(uri, null, where, args, null)) {
            return c.getCount();
        }
    }

    /** MyProvider: each table answers its whole uri and its row uri; an unknown uri is refused. */
    @Test
    public void tablesAnswerTheirUris() {
        // Row uri with id 5, used here for an insert, so inserting at a row uri must still add a
        // row.
        Uri bookmark5 = ContentUris.withAppendedId(MyProvider.bookmarkUri, 5);
        assertNotNull(cr.insert(MyProvider.playlistUri, values("playlist_name", "P1")));
        // Inserting at a row uri (id 9) still gives a new row; the count of two below shows it was
        // added alongside P1.
        assertNotNull(cr.insert(ContentUris.withAppendedId(MyProvider.playlistUri, 9), values("playlist_name", "P2")));
        assertNotNull(cr.insert(MyProvider.favoriteUri, values("track_id", "1", "type", "MUSIC", "playlist_name", "P1")));
        // Different track_id from the first favorite and no playlist_name, so it is not refused as
        // a duplicate.
        assertNotNull(cr.insert(ContentUris.withAppendedId(MyProvider.favoriteUri, 9), values("track_id", "2", "type", "MUSIC")));
        Uri first = cr.insert(MyProvider.bookmarkUri, values("name", "A", "type", "MEDIA_ARTIST"));
        assertNotNull(cr.insert(bookmark5, values("name", "B", "type", "MEDIA_ALBUM")));
        assertEquals(2, count(MyProvider.playlistUri, null));
        assertEquals(2, count(MyProvider.favoriteUri, null));
        assertEquals(2, count(MyProvider.bookmarkUri, null));
        // Rebuilds bookmark A's row uri from the id the insert returned, so these checks do not
        // depend on which id A was given.
        Uri bookmarkA = ContentUris.withAppendedId(MyProvider.bookmarkUri, ContentUris.parseId(first));
        // The row uri and the selection both apply, so A with type MEDIA_ARTIST matches once and
        // the MEDIA_ALBUM selection below matches nothing.
        assertEquals(1, count(bookmarkA, "type = ?", "MEDIA_ARTIST"));
        assertEquals(0, count(bookmarkA, "type = ?", "MEDIA_ALBUM"));

        assertEquals(1, cr.update(MyProvider.playlistUri, values("playlist_name", "P3"), "playlist_name = ?", new String[]{"P2"}));
        // With no selection, the update reaches both favorite rows and returns 2.
        assertEquals(2, cr.update(MyProvider.favoriteUri, values("other", "x"), null, null));
        // A favorite's row uri is keyed by its track, so id 2 reaches the favorite for track 2;
        // the query below confirms it got P3.
        assertEquals(1, cr.update(ContentUris.withAppendedId(MyProvider.favoriteUri, 2), values("playlist_name", "P3"), null, null));
        assertEquals(1, count(MyProvider.favoriteUri, "track_id = ? AND playlist_name = ?", "2", "P3"));
        assertEquals(1, cr.update(MyProvider.bookmarkUri, values("desc", "d"), "name = ?", new String[]{"A"}));
        assertEquals(1, cr.update(bookmarkA, values("desc", "e"), null, null));
        // The row uri selects A while the selection asks for B, so no row meets both and the count
        // is 0.
        assertEquals(0, cr.update(bookmarkA, values("desc", "f"), "name = ?", new String[]{"B"}));

        // A delete that combines a row uri with a selection that contradicts it removes nothing;
        // the next line removes A, which leaves only B for the whole-table delete.
        assertEquals(0, cr.delete(bookmarkA, "name = ?", new String[]{"B"}));
        assertEquals(1, cr.delete(bookmarkA, null, null));
        assertEquals(1, cr.delete(MyProvider.bookmarkUri, null, null));
        // Only P1 is removed; P3, renamed from P2 above, stays.
        assertEquals(1, cr.delete(MyProvider.playlistUri, "playlist_name = ?", new String[]{"P1"}));
        assertEquals(2, cr.delete(MyProvider.favoriteUri, null, null));

        // A path under contentUri that matches none of the three tables.
        Uri unknown = Uri.withAppendedPath(MyProvider.contentUri, "table_other");
        // The four operations are wrapped so one loop can check that each of them is refused.
        Runnable[] calls = {
                () -> cr.query(unknown, null, null, null, null),
                () -> cr.insert(unknown, values("name", "A")),
                () -> cr.update(unknown, values("name", "A"), null, null),
                () -> cr.delete(unknown, null, null)};
        for (Runnable call : calls) {
            try {
                call.run();
                // fail throws AssertionError, which the IllegalArgumentException catch does not
                // take, so an accepted uri fails the test.
                fail("unknown uri accepted");
            } catch (IllegalArgumentException expected) {
            }
        }
    }

    /** MyProvider: a playlist's row uri (its _id) and a favorite's (its track) reach just that row. */
    @Test
    public void rowUrisReachTheirRow() {
        Uri p1 = ContentUris.withAppendedId(MyProvider.playlistUri,
                ContentUris.parseId(cr.insert(MyProvider.playlistUri, values("playlist_name", "P1"))));
        // A second row, so the count of one below shows that the row uri narrows the query to P1.
        cr.insert(MyProvider.playlistUri, values("playlist_name", "P2"));
        assertEquals(1, count(p1, null));
        assertEquals(1, cr.update(p1, values("playlist_name", "P3"), null, null));
        assertEquals(1, count(MyProvider.playlistUri, "playlist_name = ?", "P3"));
        assertEquals(1, cr.delete(p1, null, null));
        assertEquals(1, count(MyProvider.playlistUri, null));

        // A favorite's row uri is keyed by track_id 7, not by the row's _id.
        cr.insert(MyProvider.favoriteUri, values("track_id", "7", "type", "MUSIC"));
        assertEquals(1, count(ContentUris.withAppendedId(MyProvider.favoriteUri, 7), null));
    }

    /** MyProvider: a playlist name and a favorite (track and type) are unique; favorites of one track come back as one row. */
    @Test
    public void uniqueRowsAreRefused() {
        assertNotNull(cr.insert(MyProvider.playlistUri, values("playlist_name", "P")));
        // A duplicate playlist name makes insert return null rather than throw.
        assertNull(cr.insert(MyProvider.playlistUri, values("playlist_name", "P")));
        assertNotNull(cr.insert(MyProvider.favoriteUri, values("track_id", "7", "type", "MUSIC")));
        assertNull(cr.insert(MyProvider.favoriteUri, values("track_id", "7", "type", "MUSIC")));
        // Same track with another type is accepted, yet the count below is 1: two favorite rows
        // exist for track 7 and come back as one.
        assertNotNull(cr.insert(MyProvider.favoriteUri, values("track_id", "7", "type", "OTHER")));
        assertEquals(1, count(MyProvider.playlistUri, null));
        assertEquals(1, count(MyProvider.favoriteUri, null));
    }
}
