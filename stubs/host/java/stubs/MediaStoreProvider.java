// Stand-in for the Android media store (authority "media"): a small SQLite-backed provider and a folder scan that fills it.
package stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio.Media;

import com.mpatric.mp3agic.ID3v1;
import com.mpatric.mp3agic.ID3v2;
import com.mpatric.mp3agic.Mp3File;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Answers the media-store URIs the app uses: the audio rows (content://media/external/audio/media),
 * one row by id, the genres of one row, and album art by album id as a file. artist_id, album_id and genre_id follow the names, numbered 1, 2, ...
 * per distinct name, as a device keeps them in step.
 */
public class MediaStoreProvider extends ContentProvider {

    private static final int AUDIO = 1;
    private static final int AUDIO_ID = 2;
    private static final int GENRES = 3;
    private static final int ALBUM_ART = 4;

    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI("media", "external/audio/media", AUDIO);
        MATCHER.addURI("media", "external/audio/media/#", AUDIO_ID);
        MATCHER.addURI("media", "external/audio/media/#/genres", GENRES);
        MATCHER.addURI("media", "external/audio/albumart/#", ALBUM_ART);
    }

    /** Name column, id column and the table that numbers the names. */
    private static final String[][] NAMES = {
            {Media.ARTIST, Media.ARTIST_ID, "artists"},
            {Media.ALBUM, Media.ALBUM_ID, "albums"},
            {Media.GENRE, Media.GENRE_ID, "genres"}};

    private SQLiteOpenHelper helper;

    private static class Database extends SQLiteOpenHelper {

        Database(Context context) {
            super(context, "media_stub.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // The audio table has only these columns, fewer than the Android media store, which
            // also has columns such as date_modified and composer, so a projection, selection or
            // sort order that names one of those fails here.
            db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT,"
                    + " _display_name TEXT, title TEXT, artist TEXT, artist_id INTEGER, album TEXT,"
                    + " album_id INTEGER, genre TEXT, genre_id INTEGER, year INTEGER, track INTEGER,"
                    + " duration INTEGER, mime_type TEXT, _size INTEGER, date_added INTEGER,"
                    + " is_music INTEGER DEFAULT 0, is_ringtone INTEGER DEFAULT 0,"
                    + " is_alarm INTEGER DEFAULT 0, is_notification INTEGER DEFAULT 0)");
            for (String[] names : NAMES)
                db.execSQL("CREATE TABLE " + names[2]
                        + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT UNIQUE)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    /**
     * Registers a new provider with Robolectric for the authority "media".
     */
    public static MediaStoreProvider register() {
        ProviderInfo info = new ProviderInfo();
        info.authority = "media";
        return Robolectric.buildContentProvider(MediaStoreProvider.class).create(info).get();
    }

    @Override
    public boolean onCreate() {
        helper = new Database(getContext());
        return true;
    }

    /**
     * Audio rows go through SQLiteQueryBuilder, which wraps the selection in parentheses, so a
     * selection such as "is_music != 0) GROUP BY (artist" groups as it does on a device. The genres
     * of a row are its genre as columns _id and name, none when it has no genre.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cursor;
        // Only the four audio URIs in MATCHER are answered, and any other URI throws, unlike the
        // Android media store, which also serves images, video and files under the same authority.
        switch (MATCHER.match(uri)) {
            case AUDIO:
            case AUDIO_ID:
                SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
                builder.setTables("audio");
                if (MATCHER.match(uri) == AUDIO_ID)
                    builder.appendWhere("_id = ?");
                cursor = builder.query(db, projection, selection, rowArgs(uri, selectionArgs),
                        null, null, sortOrder);
                break;
            case GENRES:
                cursor = db.rawQuery("SELECT genre_id AS _id, genre AS name FROM audio"
                                + " WHERE _id = ? AND genre IS NOT NULL",
                        new String[]{uri.getPathSegments().get(3)});
                break;
            default:
                throw new IllegalArgumentException("Unknown uri " + uri);
        }
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    /**
     * This stub always returns null, unlike the Android media store, which gives a MIME type for
     * the URIs it serves.
     */
    @Override
    public String getType(Uri uri) {
        return null;
    }

    /**
     * Returns the new row's uri.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (MATCHER.match(uri) != AUDIO)
            throw new IllegalArgumentException("Unknown uri " + uri);
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues row = new ContentValues(values);
        putNameIds(db, row);
        long id = db.insertOrThrow("audio", null, row);
        getContext().getContentResolver().notifyChange(uri, null);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues row = new ContentValues(values);
        putNameIds(db, row);
        int count = db.update("audio", row, rowSelection(uri, selection),
                rowArgs(uri, selectionArgs));
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = helper.getWritableDatabase().delete("audio", rowSelection(uri, selection),
                rowArgs(uri, selectionArgs));
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    /**
     * The picture of content://media/external/audio/albumart/&lt;album_id&gt;, as written by
     * {@link #scan}; FileNotFoundException when the album has none.
     */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        File file = MATCHER.match(uri) == ALBUM_ART
                ? albumArtFile(getContext(), ContentUris.parseId(uri)) : null;
        if (file == null || !file.isFile())
            throw new FileNotFoundException("No album art for " + uri);
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
    }

    /**
     * The selection of an update or delete, narrowed to the row for the /&lt;id&gt; form.
     */
    private static String rowSelection(Uri uri, String selection) {
        int match = MATCHER.match(uri);
        if (match != AUDIO && match != AUDIO_ID)
            throw new IllegalArgumentException("Unknown uri " + uri);
        return match == AUDIO_ID ? DatabaseUtils.concatenateWhere("_id = ?", selection) : selection;
    }

    /**
     * The selection arguments, led by the row id for the /&lt;id&gt; form.
     */
    private static String[] rowArgs(Uri uri, String[] selectionArgs) {
        if (MATCHER.match(uri) != AUDIO_ID)
            return selectionArgs;
        String[] id = {uri.getLastPathSegment()};
        return selectionArgs == null ? id : DatabaseUtils.appendSelectionArgs(id, selectionArgs);
    }

    /**
     * Sets artist_id, album_id and genre_id from the names the row gets, unless given.
     */
    private static void putNameIds(SQLiteDatabase db, ContentValues row) {
        for (String[] names : NAMES) {
            String name = row.getAsString(names[0]);
            if (name != null && !row.containsKey(names[1]))
                row.put(names[1], nameId(db, names[2], name));
        }
    }

    /**
     * The id of the name in the table; a new name gets the next id.
     */
    private static long nameId(SQLiteDatabase db, String table, String name) {
        try (Cursor cursor = db.query(table, new String[]{"_id"}, "name = ?", new String[]{name},
                null, null, null)) {
            if (cursor.moveToFirst())
                return cursor.getLong(0);
        }
        ContentValues values = new ContentValues();
        values.put("name", name);
        return db.insert(table, null, values);
    }

    private static File albumArtFile(Context context, long albumId) {
        return new File(context.getCacheDir(), "albumart/" + albumId);
    }

    /**
     * Adds one row per .mp3 file under the folder, read with mp3agic, through the provider's
     * insert so observers are told. Files under a folder named Ringtones, Alarms or Notifications
     * are flagged as such; the rest as music. Returns the number of rows added.
     */
    public static int scan(Context context, File musicDir) {
        return scanFolder(context, musicDir, flagOf(musicDir, Media.IS_MUSIC));
    }

    private static String flagOf(File dir, String parentFlag) {
        String name = dir.getName();
        if (name.equalsIgnoreCase("Ringtones"))
            return Media.IS_RINGTONE;
        if (name.equalsIgnoreCase("Alarms"))
            return Media.IS_ALARM;
        if (name.equalsIgnoreCase("Notifications"))
            return Media.IS_NOTIFICATION;
        return parentFlag;
    }

    private static int scanFolder(Context context, File dir, String flag) {
        File[] files = dir.listFiles();
        if (files == null)
            return 0;
        Arrays.sort(files);
        int count = 0;
        for (File file : files) {
            if (file.isDirectory())
                count += scanFolder(context, file, flagOf(file, flag));
            else if (file.getName().toLowerCase(Locale.ROOT).endsWith(".mp3")
                    && scanFile(context, file, flag))
                count++;
        }
        return count;
    }

    /**
     * Tags come from ID3v2, then ID3v1; the title falls back to the file name, artist and album to
     * "&lt;unknown&gt;". A file mp3agic cannot read is left out.
     */
    private static boolean scanFile(Context context, File file, String flag) {
        Mp3File mp3;
        try {
            mp3 = new Mp3File(file);
        } catch (Exception e) {
            System.err.println("Media store scan: left out " + file + ": " + e);
            return false;
        }
        List<ID3v1> tags = new ArrayList<>();
        if (mp3.hasId3v2Tag())
            tags.add(mp3.getId3v2Tag());
        if (mp3.hasId3v1Tag())
            tags.add(mp3.getId3v1Tag());
        String title = null, artist = null, album = null, genre = null, year = null, track = null;
        for (ID3v1 tag : tags) {
            title = firstText(title, tag.getTitle());
            artist = firstText(artist, tag.getArtist());
            album = firstText(album, tag.getAlbum());
            // mp3agic describes an ID3v1 tag without genre (-1) as "Unknown"
            if (tag instanceof ID3v2 || tag.getGenre() >= 0)
                genre = firstText(genre, tag.getGenreDescription());
            year = firstText(year, tag.getYear());
            track = firstText(track, tag.getTrack());
        }
        String name = file.getName();

        ContentValues values = new ContentValues();
        values.put(Media.DATA, file.getAbsolutePath());
        values.put(Media.DISPLAY_NAME, name);
        values.put(Media.TITLE, firstText(title, name.substring(0, name.lastIndexOf('.'))));
        values.put(Media.ARTIST, firstText(artist, MediaStore.UNKNOWN_STRING));
        values.put(Media.ALBUM, firstText(album, MediaStore.UNKNOWN_STRING));
        values.put(Media.GENRE, genre);
        values.put(Media.YEAR, year);
        // "3/12" is track 3 of 12
        values.put(Media.TRACK, track == null ? null : track.split("/")[0]);
        values.put(Media.DURATION, mp3.getLengthInMilliseconds());
        values.put(Media.MIME_TYPE, "audio/mpeg");
        values.put(Media.SIZE, file.length());
        values.put(Media.DATE_ADDED, file.lastModified() / 1000);
        values.put(flag, 1);
        Uri row = context.getContentResolver().insert(Media.EXTERNAL_CONTENT_URI, values);

        byte[] picture = mp3.hasId3v2Tag() ? mp3.getId3v2Tag().getAlbumImage() : null;
        if (picture != null) {
            long albumId;
            try (Cursor cursor = context.getContentResolver().query(row,
                    new String[]{Media.ALBUM_ID}, null, null, null)) {
                cursor.moveToFirst();
                albumId = cursor.getLong(0);
            }
            File art = albumArtFile(context, albumId);
            art.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(art)) {
                out.write(picture);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return true;
    }

    /**
     * The first text, trimmed, else the second, trimmed; null when both are blank.
     */
    private static String firstText(String first, String second) {
        if (first != null && !first.trim().isEmpty())
            return first.trim();
        return second == null || second.trim().isEmpty() ? null : second.trim();
    }
}
