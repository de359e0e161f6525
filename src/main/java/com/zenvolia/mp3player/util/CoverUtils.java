/*
 * Turns album ids into media store album-art addresses and bitmaps. loadAlbumArt opens the art
 * through the content resolver and scales it. getCoverUrl only builds the same content address as
 * text for an image loader, and both append the id to albumArtUri.
 */
package com.zenvolia.mp3player.util;

import android.content.ContentUris;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.zenvolia.mp3player.app.MyApp;

import java.io.InputStream;

/**
 * Album art from the media store, where each album's picture is kept under its album id.
 */
public class CoverUtils {

    private static final Uri albumArtUri = Uri.parse("content://media/external/audio/albumart");
    /**
     * Album art is read from the media store on each call, so there is nothing to prepare.
     */
    public static void init(MyApp application) {
    }

    /**
     * The album's picture scaled to width by height, or null when the album has none.
     */
    public static Bitmap loadAlbumArt(Context context, Long albumId, int width, int height) {
        // The catch also covers the resource expression, so every failure returns null. That
        // includes an album with no picture and a null albumId that cannot unbox into the long
        // that withAppendedId needs.
        try (InputStream in = context.getContentResolver().openInputStream(ContentUris.withAppendedId(albumArtUri, albumId))) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            // The whole image is decoded at full size before it is scaled. A width or height of
            // zero or less makes createScaledBitmap throw, and the catch then returns null.
            return bitmap == null ? null : Bitmap.createScaledBitmap(bitmap, width, height, true);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The album art address that Picasso loads; the artist is not part of it.
     */
    public static String getCoverUrl(String artist, String albumId) {
        // The id is appended after a slash, which gives the same address that loadAlbumArt opens.
        return albumArtUri + "/" + albumId;
    }
}
