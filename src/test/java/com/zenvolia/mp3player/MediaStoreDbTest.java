/*
 * Tests MediaStoreDb's file and row operations against Robolectric's content resolver. They cover
 * renaming and retagging media, deleting files, playlists and favorites kept by MyProvider,
 * category bookmarks, and the GenreLoader map. Small helpers read one column of a media row, the
 * playlist a track is favorited in, or how many playlists carry a name. Each test therefore checks
 * the stored rows and the files on disk, not only the returned booleans.
 */
package com.zenvolia.mp3player;

import android.app.Activity;
import android.app.Application;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore.Audio.Genres;
import android.provider.MediaStore.Audio.Media;

import com.zenvolia.mp3player.app.MyApp;
import com.zenvolia.mp3player.db.GenreLoader;
import com.zenvolia.mp3player.db.MediaStoreDb;
import com.zenvolia.mp3player.db.MyProvider;
import com.zenvolia.mp3player.model.MediaCategories.MediaCategory;
import com.zenvolia.mp3player.model.MediaSelection;
import com.zenvolia.mp3player.model.MediaType;
import com.zenvolia.mp3player.model.Track;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MediaStoreDbTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();

    private String column(String id, String column) {
        // The id is appended to the media URI, so at most one row matches; null is returned when
        // there is none, and try-with-resources closes the cursor.
        try (Cursor c = app.getContentResolver().query(Uri.withAppendedPath(Media.EXTERNAL_CONTENT_URI, id),
                new String[]{column}, null, null, null)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    /** Playlist name of the track's favorite row, null when it is no favorite. */
    private String playlistOf(String trackId) {
        // Only the first matching favorite row is read; after removePlaylistEntries the name can
        // be an empty string rather than null.
        try (Cursor c = app.getContentResolver().query(MyProvider.favoriteUri, new String[]{"playlist_name"},
                "track_id = ?", new String[]{trackId}, null)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    private int playlists(String name) {
        // A null projection fetches every column, but only the row count is used.
        try (Cursor c = app.getContentResolver().query(MyProvider.playlistUri, null,
                "playlist_name = ?", new String[]{name}, null)) {
            return c.getCount();
        }
    }

    private static Track track(String id) {
        // Only id and type are set, which is all the playlist and favorite calls below read.
        Track t = new Track();
        t.setId(id);
        t.setType(MediaType.MUSIC.name());
        return t;
    }

    /** Rename: the file keeps its extension, a clash gets a _millis suffix, and a title-only update leaves the file. */
    @Test
    public void renameMediaAndUpdateTags() {
        // Both songs sit in the same folder, so renaming b to "new" later clashes with the file
        // that a has become.
        String a = Songs.add(tmp.getRoot(), "a.mp3", "A", "X", "Y", null);
        String b = Songs.add(tmp.getRoot(), "b.mp3", "B", "X", "Y", null);
        // The new name "new" keeps the old ".mp3" extension, and both the DATA path and TITLE in
        // the store follow the renamed file.
        assertTrue(MediaStoreDb.renameMedia(app, MediaType.MUSIC, a, "New Title", "new",
                column(a, Media.DATA), true));
        File renamed = new File(tmp.getRoot(), "new.mp3");
        assertTrue(renamed.exists());
        assertFalse(new File(tmp.getRoot(), "a.mp3").exists());
        assertEquals(renamed.getAbsolutePath(), column(a, Media.DATA));
        assertEquals("New Title", column(a, Media.TITLE));

        // b is renamed to "new" while new.mp3 already exists, so it becomes new_ followed by
        // digits; artist and album change in the same call.
        assertTrue(MediaStoreDb.updateMediaMusic(app, MediaType.MUSIC, b, "B2", "new",
                column(b, Media.DATA), true, "Z", "W"));
        assertTrue(new File(column(b, Media.DATA)).getName().matches("new_\\d+\\.mp3"));
        assertTrue(new File(column(b, Media.DATA)).exists());
        assertEquals("Z", column(b, Media.ARTIST));
        assertEquals("W", column(b, Media.ALBUM));

        // With the rename flag false and null name, artist and album, only the title changes; the
        // path and artist X are kept.
        assertTrue(MediaStoreDb.updateMediaMusic(app, MediaType.MUSIC, a, "Only", null,
                renamed.getAbsolutePath(), false, null, null));
        assertEquals("Only", column(a, Media.TITLE));
        assertEquals("X", column(a, Media.ARTIST));
        assertEquals(renamed.getAbsolutePath(), column(a, Media.DATA));
    }

    /** deleteMediaFile: a missing file fails and keeps the store row. */
    @Test
    public void deleteOfMissingFileKeepsRow() {
        String a = Songs.add(tmp.getRoot(), "a.mp3", "A", "X", "Y", null);
        String path = column(a, Media.DATA);
        // The file is deleted first, so deleteMediaFile fails and the row keeps its path.
        assertTrue(new File(path).delete());
        assertFalse(MediaStoreDb.deleteMediaFile(app, MediaType.MUSIC, a, path));
        assertEquals(path, column(a, Media.DATA));
    }

    /** Playlists: add one or many tracks (duplicates skipped), move one or many to another playlist. */
    @Test
    public void addAndMoveTracksBetweenPlaylists() {
        assertTrue(MediaStoreDb.createPlaylist(app, "P1"));
        assertTrue(MediaStoreDb.createPlaylist(app, "P2"));
        assertTrue(MediaStoreDb.addTrackToPlaylist(app, track("1"), "P1"));
        // After an add, MyApp.isLoading reports true for that track id.
        assertTrue(MyApp.getInstance().isLoading("1"));
        // A track that is already a favorite cannot be added to a second playlist.
        assertFalse(MediaStoreDb.addTrackToPlaylist(app, track("1"), "P2"));
        // Track 1 is already in P1, so of ids 1, 2 and 3 only two rows are added.
        assertEquals(2, MediaStoreDb.addTracksToPlaylist(app, Arrays.asList("1", "2", "3"), "P1", "MUSIC"));

        assertTrue(MediaStoreDb.updateTrackPlaylist(app, track("1"), "P2"));
        // Track 9 has no favorite row, so there is nothing to move.
        assertFalse(MediaStoreDb.updateTrackPlaylist(app, track("9"), "P2"));
        // Several ids are passed as one comma-joined string.
        assertTrue(MediaStoreDb.moveTracksToPlaylist(app, "2,3", "MUSIC", "P2"));
        assertEquals("P2", playlistOf("1"));
        assertEquals("P2", playlistOf("2"));
        assertEquals("P2", playlistOf("3"));
    }

    /** Playlists: no rename to an empty name; delete drops its favorites; empty keeps them without a playlist. */
    @Test
    public void renameDeleteAndEmptyPlaylists() {
        MediaStoreDb.createPlaylist(app, "P1");
        MediaStoreDb.createPlaylist(app, "P2");
        MediaStoreDb.addTracksToPlaylist(app, Arrays.asList("1", "2"), "P1", "MUSIC");
        MediaStoreDb.addTracksToPlaylist(app, Collections.singletonList("3"), "P2", "MUSIC");

        // An empty new name is refused, and P1 still exists exactly once.
        assertFalse(MediaStoreDb.renamePlaylist(app, "P1", ""));
        assertEquals(1, playlists("P1"));
        // Deleting P1 also deletes its favorites, so tracks 1 and 2 have no row.
        assertTrue(MediaStoreDb.deletePlaylist(app, "P1"));
        assertEquals(0, playlists("P1"));
        assertNull(playlistOf("1"));
        assertNull(playlistOf("2"));

        // Emptying P2 drops the playlist row but keeps its favorites with an empty playlist name,
        // hence "" and not null.
        assertTrue(MediaStoreDb.removePlaylistEntries(app, "P2"));
        assertEquals(0, playlists("P2"));
        assertEquals("", playlistOf("3"));
    }

    /** Favorites: removal limited to a playlist or not, and in a batch of ids. */
    @Test
    public void removeFavorites() {
        MediaStoreDb.addTracksToPlaylist(app, Arrays.asList("1", "2", "3"), "P1", "MUSIC");
        MediaStoreDb.addTracksToPlaylist(app, Arrays.asList("4", "5"), "P2", "MUSIC");
        // Track 1 is in P1, so a removal limited to P2 fails; the removal from P1 succeeds and
        // clears isLoading.
        assertFalse(MediaStoreDb.removeFavorite(app, "1", "P2", "MUSIC"));
        assertTrue(MediaStoreDb.removeFavorite(app, "1", "P1", "MUSIC"));
        assertFalse(MyApp.getInstance().isLoading("1"));
        // A null playlist removes the favorite whatever playlist it is in.
        assertTrue(MediaStoreDb.removeFavorite(app, "4", null, "MUSIC"));
        assertNull(playlistOf("1"));
        assertNull(playlistOf("4"));

        // The batch is limited to P1, so id 5, which is in P2, stays.
        assertTrue(MediaStoreDb.removeFavoriteBatch(app, "2, 5", "P1", "MUSIC"));
        assertNull(playlistOf("2"));
        assertEquals("P2", playlistOf("5"));
        // With a null playlist both ids are removed, whatever their playlists.
        assertTrue(MediaStoreDb.removeFavoriteBatch(app, "3, 5", null, "MUSIC"));
        assertNull(playlistOf("3"));
        assertNull(playlistOf("5"));
        assertFalse(MyApp.getInstance().isLoading("5"));
    }

    /** Bookmarks: one counts only in its own category and is removed by category and name. */
    @Test
    public void bookmarksByCategory() {
        // The bookmark calls take an Activity, which is only built here, not set up.
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        Track artist = track("3");
        artist.setName("Abba");
        assertTrue(MediaStoreDb.addBookmark(activity, MediaCategory.MEDIA_ARTIST, artist));
        assertTrue(MediaStoreDb.hasBookmark(activity, MediaCategory.MEDIA_ARTIST, artist));
        // A bookmark counts only under the category it was added with.
        assertFalse(MediaStoreDb.hasBookmark(activity, MediaCategory.MEDIA_ALBUM, artist));
        assertTrue(MediaStoreDb.removeBookmark(activity, MediaCategory.MEDIA_ARTIST.name(), "Abba"));
        assertFalse(MediaStoreDb.hasBookmark(activity, MediaCategory.MEDIA_ARTIST, artist));
    }

    /** GenreLoader: audio id to trimmed genre name, rows without a genre left out and their genre cursor closed. */
    @Test
    public void genreMapSkipsRowsWithoutGenre() {
        // " Rock " is expected back trimmed to "Rock"; the null and empty genres leave their
        // tracks out of the map.
        String rock = Songs.add(tmp.getRoot(), "a.mp3", "A", "X", "Y", " Rock ");
        String none = Songs.add(tmp.getRoot(), "b.mp3", "B", "X", "Y", null);
        Songs.add(tmp.getRoot(), "c.mp3", "C", "X", "Y", "");
        Map<String, String> genres = GenreLoader.loadTrackGenres(app);
        assertEquals(Collections.singletonMap(rock, "Rock"), genres);
        // No observers on the no-genre track's genre URI means its genre cursor was closed.
        Uri noneGenres = Genres.getContentUriForAudioId("external", Integer.parseInt(none));
        assertTrue(shadowOf(app.getContentResolver()).getContentObservers(noneGenres).isEmpty());
    }

    /** removeMedia: when the media store deletes none of a favorite selection, the favorites stay. */
    @Test
    public void removeMediaKeepsFavoritesNotDeleted() throws Exception {
        MediaStoreDb.addTracksToPlaylist(app, Collections.singletonList("99"), "P1", "MUSIC");
        MediaSelection selection = new MediaSelection();
        // A mutable id-to-path map for a track with no media row, so the media store deletes
        // nothing.
        selection.setTrackIds(new HashMap<>(Collections.singletonMap("99", "/gone.mp3")));
        selection.setMediaType(MediaType.MUSIC);
        selection.setFavorite(true);
        selection.setPlaylistName("P1");
        // The half-second sleep gives any background work started by removeMedia time to finish
        // before the favorite is checked.
        MediaStoreDb.removeMedia(app, selection);
        Thread.sleep(500);
        assertEquals("P1", playlistOf("99"));
    }
}
