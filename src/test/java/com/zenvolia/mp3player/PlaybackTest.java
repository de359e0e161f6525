/*
 * Drives the app end to end under Robolectric: songs are put in the media store, the main screen
 * is built, a tap on a row starts MyPlayerService, and the service is run by hand with every
 * intent the screen sends. The PlayerEngine held by MyApp is the shared playback state, read
 * through queue and current. Robolectric records started services without running them, so each
 * intent is taken from the shadow application and passed to startCommand with a rising startId.
 * Tests then act through views, broadcasts and shadows of MediaPlayer, NotificationManager,
 * TelephonyManager and AppWidgetManager, and check the engine, the notification, the widgets and
 * the screens.
 */
package com.zenvolia.mp3player;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zenvolia.mp3player.app.MyApp;
import com.zenvolia.mp3player.base.FullPlayerActivity;
import com.zenvolia.mp3player.base.MainActivity;
import com.zenvolia.mp3player.image.PictureActivity;
import com.zenvolia.mp3player.layout.TracksListActivity;
import com.zenvolia.mp3player.model.Track;
import com.zenvolia.mp3player.player_music.MyPlayerService;
import com.zenvolia.mp3player.player_music.PlaybackState.PlayMode;
import com.zenvolia.mp3player.player_music.PlayerEngine;
import com.zenvolia.mp3player.submenu.MenuMusicActivity;
import com.zenvolia.mp3player.views.PlayerWidget;
import com.zenvolia.mp3player.views.PlayerWidgetNew;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import stubs.CoverServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {

    /**
     * Holds the song files and cover pictures for one test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> screen;
    private MainActivity activity;
    private ServiceController<MyPlayerService> service;
    /**
     * The last MediaPlayer created; the create listener replaces it each time, so tests drive the
     * shadow of the player in use now.
     */
    private MediaPlayer player;
    /**
     * Each startCommand gets a new id; playThirdSong uses 1 and every later call pre-increments.
     */
    private int startId = 1;
    /** Artist and album of the songs A to D; "*" stands for the song's title. */
    private String artist = "Artist *", album = "Album";

    /**
     * Songs A to D; the main screen's all-songs list; a tap on C; the service run with the action it was sent.
     */
    private void playThirdSong() {
        // Adds four songs; with the default fields, song C gets artist "Artist C" and album
        // "Album".
        for (String title : new String[]{"A", "B", "C", "D"}) {
            Songs.add(folder.getRoot(), title + ".mp3", title, artist.replace("*", title), album.replace("*", title), "Pop");
        }
        // Set before the screen and service exist, so the player the engine creates on playing is
        // captured.
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> player = mediaPlayer);
        screen = Robolectric.buildActivity(MainActivity.class).setup();
        activity = screen.get();
        // The list may still be empty when setup returns, so this waits until all four songs are
        // shown.
        Songs.waitFor(() -> list() != null && list().getCount() == 4);
        // Drops services started during setup, so the next started service is the one the tap
        // sends.
        shadowOf(app).clearStartedServices();
        // Position 2 is C, because the rows run A to D.
        list().performItemClick(list().getAdapter().getView(2, null, list()), 2, 0);
        // Runs create and then startCommand with the intent the tap sent; nothing plays until this
        // runs.
        service = Robolectric.buildService(MyPlayerService.class, nextService()).create().startCommand(0, startId);
        // The player starts asynchronously, so the test waits for isPlaying before any check.
        Songs.waitFor(() -> engine().isPlaying());
    }

    private AbsListView list() {
        return activity.findViewById(R.id.grid);
    }

    private Intent nextService() {
        return shadowOf(app).getNextStartedService();
    }

    private PlayerEngine engine() {
        return MyApp.getInstance().getMusicPlayer();
    }

    /**
     * Titles in queue order, which is not always title order after a tap or a shuffle.
     */
    private List<String> queue() {
        List<String> titles = new ArrayList<>();
        for (Track track : engine().getCurrentPlaylist().getTracks()) titles.add(track.getTitle());
        return titles;
    }

    private String current() {
        return engine().getCurrentPlaylist().getCurrentTrack().getTitle();
    }

    /**
     * Clicks the view, asserts which activity it started, and returns the intent so the test can
     * build that activity with it.
     */
    private Intent clickAndGetStarted(int id, Class<?> expected) {
        activity.findViewById(id).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * Answers null until a bitmap is set, which lets waitFor poll for a loaded cover.
     */
    private static Bitmap shown(ImageView view) {
        return view.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) view.getDrawable()).getBitmap() : null;
    }

    /**
     * Writes a decodable 8x8 PNG, creating the parent folders first so the albumart cache folder
     * need not exist.
     */
    private static void writePicture(File file) throws IOException {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * The file the tests fill as local art, under the cache folder and named by the current
     * track's album id; it moves with the current track.
     */
    private File albumArt() {
        return new File(app.getCacheDir(), "albumart/" + engine().getCurrentPlaylist().getCurrentTrack().getAlbumId());
    }

    /** Clicks a player-bar button and runs the service with the intent the click sent. */
    private void click(int id) {
        activity.findViewById(id).performClick();
        // The click only records a service intent; this runs it with a fresh startId.
        service.withIntent(nextService()).startCommand(0, ++startId);
        // Runs work the service posted to the main looper, such as UI updates, before the
        // assertions.
        shadowOf(getMainLooper()).idle();
    }

    /** Job 4: a tap on a song queues the list from that song and the service plays it. */
    @Test
    public void tapOnSongQueuesFromItAndPlays() {
        playThirdSong();

        // The queue starts at the tapped song and wraps: C, D, then A and B.
        assertEquals(Arrays.asList("C", "D", "A", "B"), queue());
        assertEquals("C", current());
        assertEquals("C", ((TextView) activity.findViewById(R.id.titleSong)).getText().toString());
        // Playing a song does not make it a favorite: its menu still offers "add to favorites".
        MenuMusicActivity menu = Robolectric.buildActivity(MenuMusicActivity.class,
                new Intent().putExtra("EXTRA_TRACK", engine().getCurrentPlaylist().getCurrentTrack().getId())).setup().get();
        assertEquals(View.VISIBLE, menu.findViewById(R.id.addToFavorite).getVisibility());
    }

    /** Job 4: play/pause, next, previous, seek, volume, mute, shuffle and repeat of the player bar. */
    @Test
    public void playerBarControlsActOnPlayback() {
        playThirdSong();

        // Play toggles, so the first click pauses and the second resumes.
        click(R.id.play);
        assertFalse(engine().isPlaying());
        click(R.id.play);
        assertTrue(engine().isPlaying());
        click(R.id.next);
        assertEquals("D", current());
        assertTrue(engine().isPlaying());
        // Previous from D goes back to C and does not restart D.
        click(R.id.prev);
        assertEquals("C", current());

        SeekBar progress = activity.findViewById(R.id.seekBar);
        // Setting progress alone does not seek; the listener seeks on stop of tracking, which no
        // touch triggers here, so it is called by hand.
        progress.setProgress(30);
        shadowOf(progress).getOnSeekBarChangeListener().onStopTrackingTouch(progress);
        shadowOf(getMainLooper()).idle();
        // Progress 30 becomes position 30000 ms, so the bar counts seconds.
        assertEquals(30000, player.getCurrentPosition());

        ((SeekBar) activity.findViewById(R.id.volumSeekBar)).setProgress(40);
        // Progress 40 gives volume 0.4, so volume is progress divided by 100.
        assertEquals(0.4f, shadowOf(player).getLeftVolume(), 0.001f);
        activity.findViewById(R.id.soundImage).performClick();
        // The sound image mutes, so the volume drops to 0.
        assertEquals(0f, shadowOf(player).getLeftVolume(), 0.001f);

        click(R.id.shuffle);
        assertEquals(PlayMode.SHUFFLE, engine().getPlayMode());
        List<String> sorted = queue();
        Collections.sort(sorted);
        assertEquals(Arrays.asList("A", "B", "C", "D"), sorted);
        // After a shuffle the current song is the head of the new queue.
        assertEquals(queue().get(0), current());
        click(R.id.repeat);
        // Repeat while shuffled gives the combined mode instead of dropping the shuffle.
        assertEquals(PlayMode.SHUFFLE_AND_REPEAT, engine().getPlayMode());
    }

    /** Job 4: after the main screen resumes with the service running, a track that ends moves the notification and playing mark. */
    @Test
    public void trackEndAfterScreenResumesReachesService() {
        playThirdSong();
        // Pause then resume, so the screen's listener is attached again while the service keeps
        // running.
        screen.pause().resume();

        // Fakes the end of C; the engine must move to D and start it.
        shadowOf(player).invokeCompletionListener();
        Songs.waitFor(() -> engine().isPlaying());
        assertEquals("D", current());
        assertTrue(MyApp.getInstance().isCurrentTrack(engine().getCurrentPlaylist().getCurrentTrack().getId()));
        Notification notification = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(9123);
        TextView title = notification.contentView.apply(app, null).findViewById(R.id.title);
        // The notification title is artist, " - ", then title.
        assertEquals("Artist D - D", title.getText().toString());
        assertEquals("D", ((TextView) activity.findViewById(R.id.titleSong)).getText().toString());
    }

    /** Job 4: the notification and both home-screen widgets show the playing track. */
    @Test
    public void notificationAndWidgetsShowTrack() {
        playThirdSong();

        Notification notification = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(9123);
        TextView title = notification.contentView.apply(app, null).findViewById(R.id.title);
        assertEquals("Artist C - C", title.getText().toString());

        AppWidgetManager manager = AppWidgetManager.getInstance(app);
        ShadowAppWidgetManager widgets = shadowOf(manager);
        // Robolectric drops provider-wide updates; this host hands them to the provider's widgets as a device does.
        AppWidgetManager host = new AppWidgetManager(app, null) {
            @Override
            public void updateAppWidget(ComponentName provider, RemoteViews views) {
                // Forwards a provider-wide update to every widget id of that provider.
                manager.updateAppWidget(manager.getAppWidgetIds(provider), views);
            }
        };
        // Layouts and provider classes are paired by index.
        int[] layouts = {R.layout.widget_player, R.layout.widget_player_new};
        List<Class<? extends AppWidgetProvider>> types = Arrays.asList(PlayerWidget.class, PlayerWidgetNew.class);
        for (int i = 0; i < 2; i++) {
            int id = widgets.createWidget(types.get(i), layouts[i]);
            AppWidgetProvider widget = widgets.getAppWidgetProviderFor(id);
            // onEnabled before onUpdate, as on a device when the first widget is placed; onUpdate
            // gets the forwarding host.
            widget.onEnabled(app);
            widget.onUpdate(app, host, new int[]{id});
            // Widgets show only the title, "C".
            assertEquals("C", ((TextView) widgets.getViewFor(id).findViewById(R.id.title)).getText().toString());
        }
    }

    /** Job 4: an incoming call pauses playback. */
    @Test
    public void phoneCallPauses() {
        playThirdSong();

        // Taken from the service's context, so the phone state listener the service registered
        // gets the change.
        TelephonyManager telephony = service.get().getSystemService(TelephonyManager.class);
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING, "5550100");
        // Delivers the call-state callback queued on the main looper.
        shadowOf(getMainLooper()).idle();

        assertFalse(engine().isPlaying());
    }

    /** Job 4: sharing the storage makes the main screen send the stop action, which stops playback. */
    @Test
    public void storageSharedStops() {
        playThirdSong();

        // Sharing the storage is announced with a broadcast; the main screen reacts by sending a
        // service intent.
        app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SHARED, Uri.fromFile(folder.getRoot())));
        shadowOf(getMainLooper()).idle();
        Intent stop = nextService();
        assertEquals("com.tricode.mp3_player.player.stop", stop.getAction());
        // The stop intent must be run by hand, like every other service intent here.
        service.withIntent(stop).startCommand(0, ++startId);

        assertFalse(engine().isPlaying());
        // Stopping also cancels the notification, so none is left.
        assertNull(shadowOf(app.getSystemService(NotificationManager.class)).getNotification(9123));
    }

    /** Job 5: the playlist button opens the queue; a tap on a row makes the service play that track. */
    @Test
    public void queueScreenSkipsToTappedRow() {
        playThirdSong();

        Intent open = clickAndGetStarted(R.id.playlist, TracksListActivity.class);
        ListView rows = Robolectric.buildActivity(TracksListActivity.class, open).setup().get().findViewById(R.id.grid);
        assertEquals(4, rows.getCount());
        // The first row is C, so rows follow the queue, which starts at the tapped song.
        assertEquals("C", ((TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.title)).getText().toString());
        rows.performItemClick(null, 2, 0);
        Intent skip = nextService();
        // Row 2 is passed on as its index; in the queue C, D, A, B that is A.
        assertEquals(2, skip.getIntExtra("EXTRA_INDEX", -1));
        service.withIntent(skip).startCommand(0, ++startId);
        Songs.waitFor(() -> engine().isPlaying());

        assertEquals("A", current());
    }

    /** Job 6: the full player shows the remote cover when the album has no local art, and the local art when it has. */
    @Test
    public void fullPlayerShowsRemoteCoverElseLocalArt() throws Exception {
        playThirdSong();
        File covers = folder.newFolder("covers");
        // The remote picture is named after the track's artist, "Artist C".
        writePicture(new File(covers, "Artist C.png"));

        Intent open = clickAndGetStarted(R.id.menuFullPlayerButton, FullPlayerActivity.class);
        CoverServer server = CoverServer.start(covers, 8765);
        try {
            FullPlayerActivity remote = Robolectric.buildActivity(FullPlayerActivity.class, open).setup().get();
            Songs.waitFor(() -> shown(remote.findViewById(R.id.imageSong)) != null);
        } finally {
            // Stopped in finally so a failed wait does not leave the server running.
            server.stop();
        }
        // Local art now exists for C's album, so an activity built from the same intent shows it.
        writePicture(albumArt());
        FullPlayerActivity local = Robolectric.buildActivity(FullPlayerActivity.class, open).setup().get();
        Songs.waitFor(() -> shown(local.findViewById(R.id.imageSong)) != null);
    }

    /** Job 6: a cover that finishes loading after the track moved on does not replace the new track's cover. */
    @Test
    public void fullPlayerKeepsNewTrackCoverOverLateOne() throws Exception {
        // Each song gets its own album, so C and D have separate art files.
        album = "Album *";
        playThirdSong();
        writePicture(albumArt());
        engine().next(false);
        // albumArt follows the current track, so this writes D's art after next.
        writePicture(albumArt());
        ImageView image = Robolectric.buildActivity(FullPlayerActivity.class).setup().get().findViewById(R.id.imageSong);
        Songs.waitFor(() -> shown(image) != null);
        Bitmap cover = shown(image);

        // Back to C and forward to D, so C's cover may finish loading after D is current again.
        engine().previous(false);
        engine().next(false);
        // Gives the background loads time to finish; idle then delivers their results.
        Thread.sleep(500);
        shadowOf(getMainLooper()).idle();

        // The same Bitmap object, so the late cover for C did not replace D's.
        assertSame(cover, shown(image));
    }

    /** Job 6: a remote cover still loading when the next song of the same artist and album starts is shown for it. */
    @Test
    public void fullPlayerShowsSameAlbumCoverLoadedForPreviousTrack() throws Exception {
        // One artist and one album for all songs, so every track maps to the same remote cover,
        // "Artist.png".
        artist = "Artist";
        playThirdSong();
        File covers = folder.newFolder("covers");
        writePicture(new File(covers, "Artist.png"));

        CoverServer server = CoverServer.start(covers, 8765);
        try {
            ImageView image = Robolectric.buildActivity(FullPlayerActivity.class).setup().get().findViewById(R.id.imageSong);
            // Moves to D while C's cover may still be loading; the wait passes only if that cover
            // is shown for D.
            engine().next(false);
            Songs.waitFor(() -> shown(image) != null);
        } finally {
            server.stop();
        }
    }

    /** Job 6: the full player's cover cache holds at most 8 MB of pictures, so the oldest of four 800x800 covers goes. */
    @Test
    public void fullPlayerCoverCacheIsBoundedInBytes() {
        FullPlayerActivity full = Robolectric.buildActivity(FullPlayerActivity.class).setup().get();
        for (long key = 0; key < 4; key++) {
            // Each 800x800 ARGB_8888 bitmap takes 800*800*4 = 2,560,000 bytes; three take
            // 7,680,000 and fit under 8 MB (8,388,608), the fourth pushes the total to 10,240,000,
            // so key 0 is evicted.
            full.cacheBitmap(key, Bitmap.createBitmap(800, 800, Bitmap.Config.ARGB_8888));
        }

        assertNull(full.getCachedBitmap(0));
        assertNotNull(full.getCachedBitmap(3));
    }

    /** Job 4: a stopped service leaves no notification and widget refresh queued behind it. */
    @Test
    public void stoppedServiceStopsRefreshing() {
        // Created and destroyed without any start command.
        Robolectric.buildService(MyPlayerService.class).create().destroy();

        // Duration.ZERO means no task is left scheduled on the main looper.
        assertEquals(Duration.ZERO, shadowOf(getMainLooper()).getNextScheduledTaskTime());
    }

    /** Job 7: the cover in the player bar opens the track's picture, large; a tap closes it. */
    @Test
    public void coverOpensPictureAndTapCloses() throws Exception {
        playThirdSong();
        writePicture(albumArt());

        Intent open = clickAndGetStarted(R.id.imageSong, PictureActivity.class);
        // The track travels as a parcelable extra, not as an id.
        assertEquals("C", ((Track) open.getParcelableExtra("EXTRA_TRACK")).getTitle());
        PictureActivity picture = Robolectric.buildActivity(PictureActivity.class, open).setup().get();
        ImageView image = picture.findViewById(R.id.image);
        // The picture file is 8x8, so a width of 800 shows the picture screen scales it up.
        assertEquals(800, shown(image).getWidth());
        image.performClick();

        // A tap on the picture finishes the activity.
        assertTrue(picture.isFinishing());
    }
}
