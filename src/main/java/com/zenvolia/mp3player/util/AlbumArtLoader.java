/*
 * Both paths share one in-memory cache keyed by album id. load checks the cache on the calling
 * thread. On a miss it queues loadCover on a single background thread and posts the bitmap back to
 * the main looper. The view's tag ties each result to the request that last claimed the view.
 */
package com.zenvolia.mp3player.util;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.LruCache;
import android.widget.ImageView;

import com.zenvolia.mp3player.app.MyApp;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads album covers by album id and keeps the recent ones in memory. load works off the main
 * thread; loadCover returns the picture at once for notifications and widgets.
 */
public class AlbumArtLoader {

    private final MyApp app;
    /**
     * sizeOf is not overridden, so the limit counts entries: at most 64 covers, with the least
     * recently used evicted first.
     */
    private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(64);
    /**
     * One worker thread, so covers load one after another in the order they were requested.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public AlbumArtLoader(MyApp app) {
        this.app = app;
    }

    /**
     * The cover of the album, or null when it has none.
     */
    public Bitmap loadCover(String artist, String albumId) {
        // An empty or non-numeric album id returns null before Long.valueOf is reached.
        if (TextUtils.isEmpty(albumId) || !TextUtils.isDigitsOnly(albumId)) return null;
        Bitmap bitmap = cache.get(albumId);
        if (bitmap == null) {
            // Covers are loaded at 300 by 300 and cached only when found, so an album without a
            // cover is looked up again on every request.
            bitmap = CoverUtils.loadAlbumArt(app, Long.valueOf(albumId), 300, 300);
            if (bitmap != null) cache.put(albumId, bitmap);
        }
        return bitmap;
    }

    /**
     * Shows the cover in the view once it is loaded. A view reused for another album meanwhile
     * keeps the later request's cover.
     */
    public void load(final String artist, final String albumId, final ImageView imageView) {
        // The tag is set first, so a later load on the same view overwrites it and an earlier
        // pending result no longer matches.
        imageView.setTag(albumId);
        // A cache hit is shown at once, with no background work.
        Bitmap cached = albumId == null ? null : cache.get(albumId);
        if (cached != null) {
            imageView.setImageBitmap(cached);
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = loadCover(artist, albumId);
                if (bitmap != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Suppose a row is tagged "7" and then reused for "9". When album 7's
                            // cover arrives the tag reads "9", so that cover is dropped. When no
                            // cover is found, the view keeps whatever image it already had.
                            if (TextUtils.equals(albumId, (String) imageView.getTag())) {
                                imageView.setImageBitmap(bitmap);
                            }
                        }
                    });
                }
            }
        });
    }
}
