// Test data: songs in the media-store stand-in, backed by small files in a temporary folder.
package com.zenvolia.mp3player;

import android.app.Activity;
import android.content.ContentValues;
import android.preference.PreferenceManager;
import android.net.Uri;
import android.provider.MediaStore.Audio.Media;
import android.widget.AbsListView;

import com.zenvolia.mp3player.base.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * Static helpers only; the private constructor stops instances.
 */
public final class Songs {

    private Songs() {
    }

    /**
     * Writes dir/fileName with a few bytes and adds a music row for it; returns the row id.
     */
    public static String add(File dir, String fileName, String title, String artist, String album, String genre) {
        // Four bytes are written so the file exists with a non-zero length, which SIZE records.
        File file = new File(dir, fileName);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{1, 2, 3, 4});
        } catch (IOException e) {
            // IO failure becomes unchecked, so tests need not declare it.
            throw new IllegalStateException(e);
        }
        ContentValues values = new ContentValues();
        values.put(Media.DATA, file.getAbsolutePath());
        values.put(Media.TITLE, title);
        values.put(Media.ARTIST, artist);
        values.put(Media.ALBUM, album);
        // genre may be null, as in SettingsTest.
        values.put(Media.GENRE, genre);
        // Every row gets 125000 ms, which TestMyApp gives to the media player for that file.
        values.put(Media.DURATION, 125000);
        values.put(Media.MIME_TYPE, "audio/mpeg");
        values.put(Media.SIZE, file.length());
        // DATE_ADDED is stored in seconds, not milliseconds.
        values.put(Media.DATE_ADDED, System.currentTimeMillis() / 1000);
        values.put(Media.IS_MUSIC, 1);
        Uri uri = RuntimeEnvironment.getApplication().getContentResolver().insert(Media.EXTERNAL_CONTENT_URI, values);
        // The id is the URI's last segment; for example, a row at .../media/5 yields "5".
        return uri.getLastPathSegment();
    }

    /**
     * Runs the main looper until the condition holds, giving background loads time to finish.
     */
    public static void waitFor(java.util.function.BooleanSupplier condition) {
        // Up to 200 rounds of 20 ms, roughly 4 seconds of sleep; a condition that already holds
        // returns at once.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            // Idling delivers results that background work has posted to the main thread.
            shadowOf(getMainLooper()).idle();
        }
        // The condition is checked once more after the last round.
        if (!condition.getAsBoolean()) throw new AssertionError("condition not met in time");
    }

    /**
     * The list of the page's inner fragment (R.id.conteiner).
     */
    public static AbsListView list(Activity activity) {
        // Idling first commits pending fragment transactions, so the inner fragment and its view
        // exist.
        shadowOf(getMainLooper()).idle();
        return (AbsListView) activity.getFragmentManager().findFragmentById(R.id.conteiner).getView()
                .findViewById(R.id.grid);
    }

    /**
     * Waits out the genre load the app starts with, so a later reload sees every added row.
     */
    public static void waitForStartupGenreLoad() {
        // Passes once the main-genres broadcast has been recorded at least once by the shadow
        // application.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> "com.tricode.mp3_player.ACTION_UPDATE_MAIN_GENRES".equals(i.getAction())));
    }

    /**
     * Opens the main screen on the page saved under SELECTED_PAGE.
     */
    public static MainActivity startMain(int page) {
        // commit writes at once, so the page is stored before the activity reads it.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putInt("SELECTED_PAGE", page).commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(getMainLooper()).idle();
        return activity;
    }
}
