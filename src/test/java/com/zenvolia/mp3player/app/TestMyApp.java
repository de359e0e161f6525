// Host side of the tests: the application class that registers the stand-ins before the app starts.
package com.zenvolia.mp3player.app;

import android.database.Cursor;
import android.provider.MediaStore.Audio.Media;

import org.robolectric.shadows.ShadowMediaPlayer;
import java.io.File;
import org.robolectric.shadows.util.DataSource;

import stubs.MediaStoreProvider;

/**
 * Before MyApp.onCreate runs, registers the media store, optionally scans a music folder and tells
 * the shadow media player each file's duration.
 */
public class TestMyApp extends MyApp {

    /** Duration given to a data source that is not in the media store. */
    private static final int DEFAULT_DURATION_MS = 60000;

    @Override
    public void onCreate() {
        // MyApp loads the genre map at start, so the media store must be there first.
        MediaStoreProvider.register();
        // The launcher's music folder (-Dmusic=DIR) is scanned before the app loads its genre map.
        String music = System.getProperty("music");
        if (music != null) {
            MediaStoreProvider.scan(this, new File(music));
        }
        // Each data source given to a shadow player gets the stored duration and a preparation
        // delay of 0.
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                return new ShadowMediaPlayer.MediaInfo(getDuration(source), 0);
            }
        });
        // super comes last, so MyApp starts with the provider and player info already in place.
        super.onCreate();
    }

    /**
     * The duration the media store holds for the file of this data source.
     */
    private int getDuration(DataSource source) {
        // Walks every row and compares sources as DataSource values; the first match wins, so a
        // Songs.add file yields 125000.
        try (Cursor cursor = getContentResolver().query(Media.EXTERNAL_CONTENT_URI,
                new String[]{Media.DATA, Media.DURATION}, null, null, null)) {
            while (cursor.moveToNext()) {
                if (source.equals(DataSource.toDataSource(cursor.getString(0))))
                    return cursor.getInt(1);
            }
        }
        // No row matches the source, so 60000 is used.
        return DEFAULT_DURATION_MS;
    }
}
