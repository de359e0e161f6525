/*
 * Tests PlaybackState, PlayerEngine, Track parceling and AppUtils helpers on their own, without
 * screens or the service. engine builds an engine over a PlaybackState with a listener that counts
 * stops and errors, and captures the MediaPlayer the engine creates so a test can fire its
 * completion through the shadow. tracks reads songs from the media store through
 * AbstractMediaFragment.cursorToTracks, so the engine gets tracks with real paths, as the pages
 * build them. Queue rules are checked on bare titled tracks, which are never played.
 */
package com.zenvolia.mp3player;

import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.os.Parcel;
import android.provider.MediaStore.Audio.Media;

import com.zenvolia.mp3player.fragment.AbstractMediaFragment;
import com.zenvolia.mp3player.model.Track;
import com.zenvolia.mp3player.player_music.PlaybackState;
import com.zenvolia.mp3player.player_music.PlaybackState.PlayMode;
import com.zenvolia.mp3player.player_music.PlayerEngine;
import com.zenvolia.mp3player.player_music.PlayerListener;
import com.zenvolia.mp3player.util.AppUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlayerRulesTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Incremented only by the listener; tests assert exact totals, so one failure must call
     * onStopped and onError once each.
     */
    private int errors, stops;
    private MediaPlayer player;

    /**
     * Records only stops and errors; canPlay always answers true.
     */
    private final PlayerListener listener = new PlayerListener() {
        public void onTrackChanged(Track track) {}
        public void onStopped() { stops++; }
        public void onPositionChanged(int position) {}
        public void onBufferingUpdate(int percentage) {}
        public boolean canPlay() { return true; }
        public void onPaused() {}
        public void onError() { errors++; }
    };

    /**
     * A track with only a title and no path, enough for queue order but not for playing.
     */
    private static Track track(String title) {
        Track track = new Track();
        track.setTitle(title);
        return track;
    }

    private static List<String> titles(PlaybackState state) {
        List<String> titles = new ArrayList<>();
        for (Track track : state.getTracks()) titles.add(track.getTitle());
        return titles;
    }

    private PlayerEngine engine(List<Track> tracks) {
        // Set before the engine creates a player, so player refers to the one it plays with.
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> player = mediaPlayer);
        PlaybackState state = new PlaybackState();
        state.addTracks(tracks);
        PlayerEngine engine = new PlayerEngine();
        // The listener is set before the playlist, so setListener(null) later replaces a listener
        // that is already in place.
        engine.setListener(listener);
        engine.setPlaylist(state);
        return engine;
    }

    /** Songs A and B in the media store, as the pages hand them to the engine. */
    private List<Track> tracks() {
        Songs.add(folder.getRoot(), "a.mp3", "A", "Artist", "Album", "Pop");
        Songs.add(folder.getRoot(), "b.mp3", "B", "Artist", "Album", "Pop");
        // Sorted by title, so A comes first and B second.
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver()
                .query(Media.EXTERNAL_CONTENT_URI, null, null, null, Media.TITLE)) {
            return AbstractMediaFragment.cursorToTracks(0, cursor);
        }
    }

    /**
     * The track's own parcel bytes, so two tracks can be compared field by field through one array
     * comparison.
     */
    private static byte[] marshall(Track track) {
        Parcel parcel = Parcel.obtain();
        track.writeToParcel(parcel, 0);
        byte[] bytes = parcel.marshall();
        parcel.recycle();
        return bytes;
    }

    /** Rule: the queue steps one track at a time and wraps at both ends; shuffle and setPosition keep its tracks. */
    @Test
    public void playbackStateOrderAndWrapAround() {
        PlaybackState state = new PlaybackState();
        // An empty state has no current track and answers null.
        assertNull(state.getCurrentTrack());
        state.addTracks(Arrays.asList(track("A"), track("B"), track("C")));

        // The first track added becomes current.
        assertEquals("A", state.getCurrentTrack().getTitle());
        // Previous from the first track wraps to the last, C, which isLastTrack confirms.
        state.previous(false);
        assertEquals("C", state.getCurrentTrack().getTitle());
        assertTrue(state.isLastTrack(false));
        state.next(false);
        assertEquals("A", state.getCurrentTrack().getTitle());
        assertFalse(state.isLastTrack(false));
        state.next(false);
        assertEquals("B", state.getCurrentTrack().getTitle());
        // With three tracks, 3 and -1 are out of range and both are ignored, so B stays current.
        state.setPosition(3);
        state.setPosition(-1);
        assertEquals("B", state.getCurrentTrack().getTitle());

        // Shuffle moves the current track to the head of the queue.
        state.shuffle();
        assertEquals(titles(state).get(0), state.getCurrentTrack().getTitle());
        List<String> sorted = titles(state);
        Collections.sort(sorted);
        assertEquals(Arrays.asList("A", "B", "C"), sorted);
    }

    /** Rule: when the last track completes, the engine stops in NORMAL mode and starts over in REPEAT. */
    @Test
    public void engineStopsAfterLastTrackUnlessRepeat() {
        PlayerEngine engine = engine(tracks());

        // Index 1 is B, the last track, so its completion ends the queue.
        engine.skipTo(1);
        Songs.waitFor(engine::isPlaying);
        shadowOf(player).invokeCompletionListener();
        assertFalse(engine.isPlaying());
        // NORMAL mode stops once after the last track.
        assertEquals(1, stops);

        engine.setPlayMode(PlayMode.REPEAT);
        engine.skipTo(1);
        Songs.waitFor(engine::isPlaying);
        // In REPEAT, B's completion wraps to A, and stops stays at 1.
        shadowOf(player).invokeCompletionListener();
        Songs.waitFor(engine::isPlaying);
        assertEquals("A", engine.getCurrentPlaylist().getCurrentTrack().getTitle());
        assertEquals(1, stops);
    }

    /** Rule: a track whose file is missing reports an error, stops and releases its player. */
    @Test
    public void engineReportsMissingFile() {
        Track missing = track("Gone");
        // A path in the temporary folder that is never written.
        missing.setPath(new File(folder.getRoot(), "gone.mp3").getAbsolutePath());
        PlayerEngine engine = engine(Collections.singletonList(missing));

        engine.playCurrentTrack();
        // Runs the error handling posted to the main looper.
        shadowOf(getMainLooper()).idle();

        assertEquals(1, errors);
        assertEquals(1, stops);
        assertFalse(engine.isPlaying());
        // END state means the player was released after the error.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }

    /** Rule: with no listener set, the engine plays and moves on when a track ends. */
    @Test
    public void enginePlaysWithoutListener() {
        PlayerEngine engine = engine(tracks());
        // Removed after setup, so every callback the engine makes must cope with no listener.
        engine.setListener(null);

        engine.playCurrentTrack();
        Songs.waitFor(engine::isPlaying);
        shadowOf(player).invokeCompletionListener();
        Songs.waitFor(engine::isPlaying);

        // The queue moved from A to B when A ended.
        assertEquals("B", engine.getCurrentPlaylist().getCurrentTrack().getTitle());
    }

    /** Rule: a Track handed on in an Intent keeps every field. */
    @Test
    public void trackSurvivesParcelRoundTrip() {
        Track track = track("Title");
        track.setId("7");
        track.setArtist("Artist");
        track.setArtistId("3");
        track.setAlbum("Album");
        track.setAlbumId("4");
        track.setPath("/music/title.mp3");
        // Duration is set as text, "215", and read back as the int 215.
        track.setDuration("215");
        track.setMimeType("audio/mpeg");
        track.setType("MUSIC");

        Parcel parcel = Parcel.obtain();
        // Wraps the track in an Intent and writes the Intent, so the track goes through the
        // Intent's own parceling.
        new Intent().putExtra("EXTRA_TRACK", track).writeToParcel(parcel, 0);
        byte[] bytes = parcel.marshall();
        parcel.recycle();
        Parcel received = Parcel.obtain();
        received.unmarshall(bytes, 0, bytes.length);
        // unmarshall leaves the position at the end; it must return to 0 before reading.
        received.setDataPosition(0);
        // The copy is rebuilt from bytes in a new parcel, so it shares no object with the
        // original.
        Track copy = Intent.CREATOR.createFromParcel(received).getParcelableExtra("EXTRA_TRACK");
        received.recycle();

        assertEquals("Title", copy.getTitle());
        assertEquals(215, copy.getDuration());
        // Comparing the parcel bytes covers every field, not only the two checked above.
        assertArrayEquals(marshall(track), marshall(copy));
    }

    /** Rule: times show as m:ss; file names split into base name and extension; unsafe characters become "_". */
    @Test
    public void timeAndFileNameRules() {
        // Seconds to m:ss; minutes are not split into hours, so 3600 shows as "60:00", and 61
        // shows as "1:01".
        assertEquals("0:00", AppUtils.formatTime(0));
        assertEquals("0:59", AppUtils.formatTime(59));
        assertEquals("1:01", AppUtils.formatTime(61));
        assertEquals("60:00", AppUtils.formatTime(3600));

        // Only the last dot starts the extension, so "song.live.mp3" splits into "song.live" and
        // "mp3".
        assertEquals("song.live", AppUtils.getBaseName("/music/song.live.mp3"));
        assertEquals("mp3", AppUtils.getExtension("/music/song.live.mp3"));
        // A dot in a folder name is not an extension: "notes" has none, so it is "".
        assertEquals("notes", AppUtils.getBaseName("/music.d/notes"));
        assertEquals("", AppUtils.getExtension("/music.d/notes"));
        // Each of /, :, ? and * becomes "_".
        assertEquals("a_b_c_d_", AppUtils.cleanFileName("a/b:c?d*"));
    }
}
