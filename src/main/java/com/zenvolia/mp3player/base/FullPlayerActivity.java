package com.zenvolia.mp3player.base;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.util.LruCache;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;

import com.zenvolia.mp3player.R;
import com.zenvolia.mp3player.app.AppSettings;
import com.zenvolia.mp3player.model.Track;
import com.zenvolia.mp3player.util.CoverUtils;
import com.zenvolia.mp3player.util.UrlUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Full-screen player that shows a large cover for the current track. It loads local album art,
 * falls back to a remote image, and caches the results by an artist and album key.
 */
public class FullPlayerActivity extends PlayerActivity {


    private Handler handler = new Handler();
    private ExecutorService executor;
    private ProgressBar loader;    
    private LruCache<Long, Bitmap> bitmapCache;
    /**
     * A plain set is enough because it is touched only on the main thread: showCover adds keys,
     * and the runnables posted to handler remove them.
     */
    private Set<Long> loadingKeys = new HashSet<Long>();
    /**
     * The key of the cover last asked for; a load's result is shown only while it still matches,
     * whichever track of that artist and album asked for it.
     */
    private long coverKey;

    /**
     * Runs on the executor thread and blocks on the network read. The result is handed to the main
     * thread through handler.
     */
    private void fetchCover(final FullPlayerActivity activity, final Track track, String artist, final long cacheKey) {

        String coverUrl = UrlUtils.getRemoteCoverUrl(artist);
        Bitmap bmp = null;
        InputStream in = null;

        try {

            URL url = new URL(coverUrl);
            URLConnection connection = url.openConnection();
            in = connection.getInputStream();

            Bitmap downloaded = BitmapFactory.decodeStream(in);

            if(downloaded != null) {
                // Always scaled to 800x800, whatever the source aspect ratio.
                bmp = Bitmap.createScaledBitmap(downloaded, 800, 800, true);
            }

        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {

            if (in != null) {
                try { in.close(); } catch (IOException e) { }
            }
        }

        final Bitmap result = bmp;
        if(activity == null || handler == null) return;

        handler.post(new Runnable() {

            @Override
            public void run() {

                // Cleared before the current-key check, so the key can be loaded again later
                // even if the track changed meanwhile.
                loadingKeys.remove(cacheKey);

                // only show the cover if the screen still wants this key
                if(cacheKey == coverKey) {

                    // A remote result is cached only when it is shown; if the screen moved on to
                    // another cover, it is dropped.
                    loader.setVisibility(View.GONE);
                    if(result != null) {
                        Log.i("FullPlayerActivity", "from execute remote");
                        songImage.setImageBitmap(result);
                        cacheBitmap(cacheKey, result);
                    } else {
                        songImage.setImageBitmap(null);
                    }

                }
            }
        });
    }

    private void showCover(final Track track) {

        Log.i("FullPlayerActivity", "loadCover");

        final String albumId = track.getAlbumId();
        final String artist = track.getArtist();
        // The key is the 32-bit hash of artist plus album, widened to long, so different pairs can
        // share a key. For example, "A" and "7" give "A7", whose hash is 65*31+55 = 2070.
        final long cacheKey = (artist + albumId).hashCode();
        coverKey = cacheKey;

        // Clear the old cover and show the spinner first, so the previous track's image never
        // stays up during the lookup.
        songImage.setImageBitmap(null);
        loader.setVisibility(View.VISIBLE);

        Bitmap cachedBitmap = getCachedBitmap(cacheKey);
        if(cachedBitmap != null) {
            Log.i("FullPlayerActivity", "from cach big cover");
            loader.setVisibility(View.GONE);
            songImage.setImageBitmap(cachedBitmap);
            return;
        }

        // A load for this key is already in flight; its result fills the view if this key is
        // still the one wanted when it arrives.
        if(loadingKeys.contains(cacheKey)) {
            Log.i("FullPlayerActivity", "mLoadingSet");
            return;
        }

        loadingKeys.add(cacheKey);
        final FullPlayerActivity activity = this;
        executor.execute(new Runnable() {

            @Override
            public void run() {

                // try the local album art first, then fall back to the remote cover
                final Bitmap bitmap = CoverUtils.loadAlbumArt(activity, Long.valueOf(albumId), 800, 800);

                if(bitmap != null) {
                    // Called from the worker thread; LruCache methods are synchronized.
                    cacheBitmap(cacheKey, bitmap);
                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            loadingKeys.remove(cacheKey);
                            if(cacheKey == coverKey) {
                                loader.setVisibility(View.GONE);
                                songImage.setImageBitmap(bitmap);
                            }

                            Log.i("FullPlayerActivity", "from execute local");
                        }
                    });
                } else {
                    fetchCover(activity, track, artist, cacheKey);
                }
            }
        });
    }

    public Bitmap getCachedBitmap(long key) {
        // bitmapCache is null before onCreate and after onDestroy, so both helpers then do nothing
        // or return null.
        return bitmapCache != null ? bitmapCache.get(key) : null;
    }

    public void cacheBitmap(long key, Bitmap bmp) {
        if(bitmapCache != null && bmp != null)
            bitmapCache.put(key, bmp);
    }

    @Override
    protected void showTrack(Track track) {
        showCover(track);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The screen stays on while this activity is shown unless the sleep-mode-off setting is
        // true.
        if(!AppSettings.sleepModeOff)
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);


        setContentView(R.layout.activity_full_player);

        // A single worker thread, so cover loads run one at a time in the order requested.
        executor = Executors.newSingleThreadExecutor();
        super.onCreate(savedInstanceState);        

        loader = (ProgressBar) findViewById(R.id.loaderBar);
        // Each entry counts its bitmap's bytes, so the cache holds at most 8 MB of covers.
        bitmapCache = new LruCache<Long, Bitmap>(8388608) {

            @Override
            protected int sizeOf(Long key, Bitmap value) {
                return value.getByteCount();
            }
        };
        // Taps on the cover do nothing on this screen.
        songImage.setOnClickListener(null);
        findViewById(R.id.imageBack).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        showAd("ca-app-pub-0000000000000000/0000000000", true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // shutdownNow interrupts a running load. Results posted later still run on handler, and
        // cacheBitmap ignores them once bitmapCache is null.
        executor.shutdownNow();
        bitmapCache.evictAll();
        bitmapCache = null;
    }
}
