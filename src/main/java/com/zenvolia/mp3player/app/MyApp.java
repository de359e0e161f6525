/*
 * Application object that sets up shared services when the process starts and holds state the rest
 * of the app shares. onCreate runs initServices. It initialises CoverUtils, loads AppSettings,
 * applies AppTheme and creates the album art loader. It then publishes the instance, starts a
 * background load of the genre map and configures Analytics. It also keeps the current track id, a
 * concurrent set of ids being loaded, and a PlayerEngine created on first use. The player listener
 * is stored here and goes straight to the engine only while MyPlayerService has no instance.
 */
package com.zenvolia.mp3player.app;

import android.app.Application;

import com.zenvolia.mp3player.db.GenreLoader;
import com.zenvolia.mp3player.player_music.MyPlayerService;
import com.zenvolia.mp3player.player_music.PlayerEngine;
import com.zenvolia.mp3player.player_music.PlayerListener;
import com.zenvolia.mp3player.util.AlbumArtLoader;
import com.zenvolia.mp3player.util.CoverUtils;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

public class MyApp extends Application {

    private PlayerListener playerListener;
    /**
     * Assigned in initServices only after settings, theme and the album art loader are set up, so
     * getInstance returns null before that point.
     */
    private static MyApp instance;
    private volatile PlayerEngine musicPlayer;
    private AlbumArtLoader albumArtLoader;
    /**
     * The loader thread replaces the whole map in one write, and volatile makes the new reference
     * visible to threads that read it afterwards.
     */
    private volatile HashMap<String, String> trackGenres;
    private volatile String currentTrackId = "";
    /**
     * Used as a thread-safe set of ids; the stored values are ignored.
     */
    private ConcurrentHashMap<String, String> loadingIds = new ConcurrentHashMap<>();
    private GoogleAnalytics analytics;
    private Tracker tracker;

    public static MyApp getInstance() {
        return instance;
    }

    private void initServices() {

        CoverUtils.init(this);
        AppSettings.instance.loadSettings(this);        
        AppTheme.init(this);

        albumArtLoader = new AlbumArtLoader(this);
        instance = this;

        // The genre map is filled on a background thread. Until that finishes, getTrackGenres hands
        // out a new empty map rather than null.
        if(trackGenres == null || trackGenres.isEmpty()) {
            new Thread(new Runnable() {
                public void run() {                    
                    trackGenres = GenreLoader.loadTrackGenres(MyApp.this);
                }
            }).start();            
        }

        // Google Analytics tracker
        analytics = GoogleAnalytics.getInstance(this);
        // Hits are queued locally and sent every 1800 seconds, that is every 30 minutes.
        analytics.setLocalDispatchPeriod(1800);        
        tracker = analytics.newTracker("1:000000000000:android:0000000000000000");        
        tracker.enableExceptionReporting(true);
        tracker.enableAdvertisingIdCollection(true);
        tracker.enableAutoActivityTracking(true);
    }

    public AlbumArtLoader getAlbumArtLoader() {
        return albumArtLoader;
    }

    public void setCurrentTrackId(String id) {
        currentTrackId = id;
    }

    public HashMap<String, String> getTrackGenres() {
        // Before the genre map is ready, each call returns a fresh empty map, so anything put into
        // it is lost.
        return trackGenres == null ? new HashMap<String,String>() : trackGenres;
    }

    public boolean isCurrentTrack(String id) {
        // Calling equals on the argument means a null id throws NullPointerException.
        return id.equals(currentTrackId);
    }
    
    public void removeLoading(String id) {
        loadingIds.remove(id);
    }
    
    public boolean isLoading(String id) {
        return loadingIds.containsKey(id);
    }
    
    public void addLoading(String id) {
        // putIfAbsent leaves an id already present untouched, so adding it twice is harmless and
        // one removeLoading clears it.
        loadingIds.putIfAbsent(id, "");
    }

    public void clearLoading() {
        loadingIds.clear();
    }
    
    public PlayerEngine getMusicPlayer() {

        // Created on first request, whether it comes from a caller or from setPlayerListener.
        if(musicPlayer == null)
            musicPlayer = new PlayerEngine();

        return musicPlayer;
    }

    public void setPlayerListener(PlayerListener listener) {

        playerListener = listener;
        // While the service runs, its relay stays the engine's listener and forwards to this one.
        // Otherwise this also creates the engine if it does not exist yet.
        if (MyPlayerService.instance == null)
            getMusicPlayer().setListener(listener);
    }

    public PlayerListener getPlayerListener() {
        return playerListener;
    }

    @Override
    public void onCreate() {

        super.onCreate();
        // Services are set up after super.onCreate and before any activity of the app is created.
        initServices();
    }
}
