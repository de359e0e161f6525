/*
 * Exposes the music player's playlists, favorites and bookmarks, each kept in its own SQLite
 * table, through a content provider. Each request URI is first classified by the static UriMatcher
 * into a table and, for URIs ending in a number, a single-row condition. The CRUD methods then run
 * against the database opened through the nested DatabaseHelper created in onCreate. Successful
 * inserts, and every update and delete, notify observers of the request URI, and query registers
 * its cursor for that URI so earlier cursors learn of changes. For favorites the trailing number
 * means a track_id, while for playlists and bookmarks it means the row's _id.
 */
package com.zenvolia.mp3player.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

public class MyProvider extends ContentProvider {
    /**
     * Base URI of the provider; insert builds the returned row URI by appending the table name and
     * new row id to it, e.g. table_playlist and 5 give .../table_playlist/5.
     */
    public final static Uri contentUri = Uri.parse("content://com.zenvolia.mp3player.authorities_my_provider/");
    /**
     * Public table URIs; they use the same authority and path segments registered with uriMatcher
     * below, so passing them to a resolver matches the PLAYLIST, FAVORITE and BOOKMARK cases.
     */
    public final static Uri playlistUri = Uri.parse("content://com.zenvolia.mp3player.authorities_my_provider/table_playlist");
    public final static Uri favoriteUri = Uri.parse("content://com.zenvolia.mp3player.authorities_my_provider/table_favorite");
    public final static Uri bookmarkUri = Uri.parse("content://com.zenvolia.mp3player.authorities_my_provider/table_bookmark");
    /**
     * Assigned in onCreate; query, insert, update and delete all dereference it, so they depend on
     * the provider's onCreate having run first.
     */
    private DatabaseHelper dbHelper;
    private static final int FAVORITE = 1; // ids for Uri matching
    private static final int FAVORITE_ID = 2;
    private static final int PLAYLIST = 3;
    private static final int PLAYLIST_ID = 4;
    private static final int BOOKMARK = 5;
    private static final int BOOKMARK_ID = 6;
    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH); // init matcher that will be used for identifying Uri

    // init matcher with Uri
    static {
        // The # wildcard matches only a numeric segment, so a path such as table_favorite/abc
        // yields NO_MATCH and every method then throws IllegalArgumentException.
        uriMatcher.addURI("com.zenvolia.mp3player.authorities_my_provider", "table_favorite", FAVORITE);
        uriMatcher.addURI("com.zenvolia.mp3player.authorities_my_provider", "table_favorite/#", FAVORITE_ID);
        uriMatcher.addURI("com.zenvolia.mp3player.authorities_my_provider", "table_playlist", PLAYLIST);
        uriMatcher.addURI("com.zenvolia.mp3player.authorities_my_provider", "table_playlist/#", PLAYLIST_ID);
        uriMatcher.addURI("com.zenvolia.mp3player.authorities_my_provider", "table_bookmark", BOOKMARK);
        uriMatcher.addURI("com.zenvolia.mp3player.authorities_my_provider", "table_bookmark/#", BOOKMARK_ID);
    }

    /**
     * Deletes rows of the matched table and returns the count from SQLiteDatabase.delete. A
     * collection URI passes the caller's selection through as given, so a null selection removes
     * every row of that table; an ID URI ANDs it with the row condition, e.g. table_bookmark/7
     * with selection name = ? becomes (name = ?) AND _id = 7.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String tableName;
        String idToDelete;
        int res;
        switch (uriMatcher.match(uri)) {
            case PLAYLIST_ID:
                tableName = "table_playlist";
                idToDelete = uri.getLastPathSegment();
                if (TextUtils.isEmpty(selection)) {
                    selection = "_id = " + idToDelete;
                } else {
                    selection = "(" + selection + ") AND _id = " + idToDelete;
                }
                break;
            case PLAYLIST:
                tableName = "table_playlist";
                break;
            case FAVORITE:
                tableName = "table_favorite";
                break;
            case FAVORITE_ID:
                tableName = "table_favorite";
                // Favorites match the trailing number against track_id, not _id, and bind it as a
                // ? argument; appendSelectionArgs places it after any caller arguments, which
                // keeps it aligned with the placeholder that ends the combined selection.
                idToDelete = uri.getLastPathSegment();
                if (TextUtils.isEmpty(selection)) {
                    selection = "track_id = ?";
                } else {
                    selection = "(" + selection + ") AND track_id = ?";
                }
                selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs, new String[]{idToDelete});
                break;
            case BOOKMARK:
                tableName = "table_bookmark";
                break;
            case BOOKMARK_ID:
                tableName = "table_bookmark";
                idToDelete = uri.getLastPathSegment();
                if (TextUtils.isEmpty(selection)) {
                    selection = "_id = " + idToDelete;
                } else {
                    selection = "(" + selection + ") AND _id = " + idToDelete;
                }
                break;
            default:
                throw new IllegalArgumentException("Wrong URI: " + uri);
        }
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        res = db.delete(tableName, selection, selectionArgs);
        // Observers of the request URI are notified even when the count is zero.
        getContext().getContentResolver().notifyChange(uri, null);
        return res;
    }

    /**
     * Returns a dir MIME type for table URIs and an item type for URIs ending in a number, so a
     * resolver can tell a list from a single row; an unmatched URI throws instead of returning
     * null.
     */
    @Override
    public String getType(Uri uri) {
        String mimeType;
        switch (uriMatcher.match(uri)) {
            case FAVORITE:
                mimeType = "vnd.android.cursor.dir/vnd.exampledev.all_favorite";
                break;
            case FAVORITE_ID:
                mimeType = "vnd.android.cursor.item/vnd.exampledev.single_favorite";
                break;
            case PLAYLIST:
                mimeType = "vnd.android.cursor.dir/vnd.exampledev.all_playlist";
                break;
            case PLAYLIST_ID:
                mimeType = "vnd.android.cursor.item/vnd.exampledev.single_playlist";
                break;
            case BOOKMARK:
                mimeType = "vnd.android.cursor.dir/vnd.exampledev.all_bookmark";
                break;
            case BOOKMARK_ID:
                mimeType = "vnd.android.cursor.item/vnd.exampledev.single_bookmark";
                break;
            default:
                throw new IllegalArgumentException("Unsupported URI: " + uri);
        }
        return mimeType;
    }

    /**
     * Inserts values into the matched table; a URI with a numeric suffix is accepted but the
     * number is ignored, so table_playlist/3 inserts exactly like table_playlist. Returns the new
     * row's URI, or null when the insert fails.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long rowID;
        Uri rowUri = null;
        // A null values object is rejected before the database is opened.
        if (values == null) {
            throw new NullPointerException();
        }
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String tableName;
        switch (uriMatcher.match(uri)) {
            case PLAYLIST:
                tableName = "table_playlist";
                break;
            case PLAYLIST_ID:
                tableName = "table_playlist";
                break;
            case FAVORITE:
                tableName = "table_favorite";
                break;
            case FAVORITE_ID:
                tableName = "table_favorite";
                break;
            case BOOKMARK:
                tableName = "table_bookmark";
                break;
            case BOOKMARK_ID:
                tableName = "table_bookmark";
                break;
            default:
                throw new IllegalArgumentException("Invalid Uri: " + uri);
        }
        rowID = db.insert(tableName, null, values);
        // SQLiteDatabase.insert returns -1 on failure, for example when a second playlist with the
        // same playlist_name, or a second favorite with the same track_id and type, breaks a
        // UNIQUE constraint; then nothing is notified and null is returned.
        if (rowID > 0) {
            rowUri = ContentUris.withAppendedId(Uri.withAppendedPath(contentUri, tableName), rowID);
            getContext().getContentResolver().notifyChange(uri, null);
            Log.d("AppProvider", "INSERTED");
        } else {
            Log.d("AppProvider", "NOT INSERTED");
        }
        return rowUri;
    }

    /**
     * Only constructs the helper; the database file is opened or created on the first
     * getReadableDatabase or getWritableDatabase call, so provider start-up does no disk work.
     */
    @Override
    public boolean onCreate() {
        Log.d("AppProvider", "on create DB");
        dbHelper = new DatabaseHelper(getContext());
        return true;
    }

    /**
     * Builds the query with SQLiteQueryBuilder: an ID URI adds its row condition through
     * appendWhere, which the builder ANDs with the caller's selection, while projection, arguments
     * and sort order pass through unchanged.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        // Starts as the favorite table so the two favorite cases need not set it.
        String tableName = "table_favorite";
        String groupBy = null;
        switch (uriMatcher.match(uri)) {
            case PLAYLIST_ID:
                tableName = "table_playlist";
                queryBuilder.appendWhere("_id =" + uri.getLastPathSegment());
                break;
            case PLAYLIST:
                tableName = "table_playlist";
                break;
            case BOOKMARK_ID:
                tableName = "table_bookmark";
                queryBuilder.appendWhere("_id =" + uri.getLastPathSegment());
                break;
            case BOOKMARK:
                tableName = "table_bookmark";
                break;
            case FAVORITE_ID:
                queryBuilder.appendWhere("track_id =" + uri.getLastPathSegment());
                break;
            case FAVORITE:
                // Favorite lists are grouped by track_id, so a track saved under several types
                // appears as one row in the result.
                groupBy = "track_id";
                break;
            default:
                throw new IllegalArgumentException("Invalid Uri: " + uri);
        }
        queryBuilder.setTables(tableName);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = queryBuilder.query(db, projection, selection, selectionArgs, groupBy, null, sortOrder);
        // Ties the cursor to the request URI so the notifyChange calls in insert, update and
        // delete can signal it to re-query.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    /**
     * Updates rows of the matched table and returns the count from SQLiteDatabase.update; ID URIs
     * narrow the caller's selection the same way delete does, with favorites keyed on track_id,
     * e.g. table_favorite/42 with no selection gives track_id = 42.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int res;
        // Defaults to the favorite table, which the FAVORITE and FAVORITE_ID cases rely on since
        // they never set it.
        String tableName = "table_favorite", idToUpdate;
        switch (uriMatcher.match(uri)) {
            case FAVORITE:
                break;
            case FAVORITE_ID:
                idToUpdate = uri.getLastPathSegment();
                if (TextUtils.isEmpty(selection)) {
                    selection = "track_id = " + idToUpdate;
                } else {
                    selection = "(" + selection + ") AND track_id = " + idToUpdate;
                }
                break;
            case PLAYLIST:
                tableName = "table_playlist";
                break;
            case PLAYLIST_ID:
                tableName = "table_playlist";
                idToUpdate = uri.getLastPathSegment();
                if (TextUtils.isEmpty(selection)) {
                    selection = "_id = " + idToUpdate;
                } else {
                    selection = "(" + selection + ") AND _id = " + idToUpdate;
                }
                break;
            case BOOKMARK:
                tableName = "table_bookmark";
                break;
            case BOOKMARK_ID:
                tableName = "table_bookmark";
                idToUpdate = uri.getLastPathSegment();
                if (TextUtils.isEmpty(selection)) {
                    selection = "_id = " + idToUpdate;
                } else {
                    selection = "(" + selection + ") AND _id = " + idToUpdate;
                }
                break;
            default:
                throw new IllegalArgumentException("Wrong URI: " + uri);
        }
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        res = db.update(tableName, values, selection, selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return res;
    }

    // class for database helper
    private static class DatabaseHelper extends SQLiteOpenHelper {
        /**
         * Database name and schema version 1; raising the version makes SQLiteOpenHelper call
         * onUpgrade on the next open.
         */
        public DatabaseHelper(Context context) {
            super(context, "example_music_player_db", null, 1);
        }

        /**
         * Runs when the database file is first created; the favorite table's UNIQUE
         * (track_id,type) pair lets one track be a favorite under several types but only once per
         * type, and SQLite fills date_added when an insert omits it.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE IF NOT EXISTS table_bookmark ( " +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "id INTEGER VARCHAR, " +
                    "name VARCHAR, " +
                    "desc VARCHAR, " +
                    "other VARCHAR, " +
                    "type name " +
                    ");");
            db.execSQL("CREATE TABLE IF NOT EXISTS table_playlist ( " +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "playlist_name VARCHAR UNIQUE" +
                    ");");
            db.execSQL("CREATE TABLE IF NOT EXISTS table_favorite ( " +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "playlist_name VARCHAR, " +
                    "other VARCHAR, " +
                    "type VARCHAR, " +
                    "track_id VARCHAR, " +
                    "date_added DATETIME DEFAULT CURRENT_TIMESTAMP" + "," +
                    "UNIQUE (track_id,type)" +
                    ");");
        }

        /**
         * Reruns onCreate; because each statement uses CREATE TABLE IF NOT EXISTS, existing tables
         * and their rows are left as they are and only absent tables get created.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.i("AppProvider", "on upgrade table");
            onCreate(db);
        }
    }
}
