/*
 * Gathers static helpers that keep no state of their own: text formatting for times, sizes, dates
 * and HTML labels, path splitting, default-preference reads and writes, view and system-service
 * shortcuts, and the move, copy and zip jobs behind the multi-select bar. The file jobs all stream
 * bytes through the private copyFile and copy pair and report one toast for the whole batch.
 * moveFiles also rewrites each file's media store path and raises a persisted update broadcast
 * through sendAction, which writes through setBoolean.
 */
package com.zenvolia.mp3player.util;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Pair;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvolia.mp3player.R;
import com.zenvolia.mp3player.base.MainActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Static helpers shared by the screens: formatting, file names, preferences, views and the file
 * jobs of the multi-select bar.
 */
public class AppUtils {

    /**
     * Seconds as m:ss, for example 215 as 3:35.
     */
    public static String formatTime(int seconds) {
        // Integer division gives the minutes and the remainder gives the seconds, padded to two
        // digits, so 65 gives 1:05. Minutes are never folded into hours, so 3725 gives 62:05.
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * The text must be a whole number of seconds. Integer.parseInt throws NumberFormatException
     * for anything else, including null or "215.0".
     */
    public static String formatDuration(String seconds) {
        return formatTime(Integer.parseInt(seconds));
    }

    /**
     * A bold label for the HTML info lines, for example "<b>Size:</b> ".
     */
    public static String formatLabel(String label) {
        return "<b>" + label + ":</b> ";
    }

    /**
     * The media store keeps dates in seconds.
     */
    public static String formatDate(long seconds, String pattern) {
        // Multiplying by 1000 gives the milliseconds that Date expects, and the device locale
        // decides the month and day names. A new formatter is built on each call, so no
        // SimpleDateFormat is shared between threads.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(seconds * 1000));
    }

    /**
     * The thresholds are binary: 1023 stays "1023 B", 1536 becomes "1.5 KB" and 1048576 becomes
     * "1.0 MB". Larger sizes are still given in MB, and Locale.US keeps the dot as the decimal
     * separator.
     */
    public static String formatSize(long bytes) {
        if (bytes < 1024) return bytes + " B";
        if (bytes < 1024 * 1024) return String.format(Locale.US, "%.1f KB", bytes / 1024f);
        return String.format(Locale.US, "%.1f MB", bytes / (1024f * 1024f));
    }

    public static String getParentPath(String path) {
        // Returns null for a bare name with no folder part, such as "song.mp3".
        return new File(path).getParent();
    }

    /**
     * The part after the last dot of the file name, or "" when it has none.
     */
    public static String getExtension(String path) {
        // Only the file name is searched, so dots in folder names never count. /my.music/song
        // gives "", and archive.tar.gz gives "gz".
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1);
    }

    /**
     * The file name without folder and extension, for example "song" for /music/song.mp3.
     */
    public static String getBaseName(String path) {
        // As with getExtension, only the last dot of the name counts, so archive.tar.gz gives
        // "archive.tar". A name without a dot is returned whole.
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        return dot < 0 ? name : name.substring(0, dot);
    }

    /**
     * Replaces the characters a file name cannot hold with "_".
     */
    public static String cleanFileName(String name) {
        // The character class covers backslash, slash, colon, asterisk, question mark, double
        // quote, both angle brackets and the pipe. For example, "AC/DC: Live?" becomes "AC_DC_
        // Live_".
        return name == null ? null : name.replaceAll("[\\\\/:*?\"<>|]", "_");
    }

    public static int getInt(Context context, String key, int defaultValue) {
        // Reads the app's default shared preferences, the same store that the other get and put
        // helpers and sendAction use.
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(key, defaultValue);
    }

    public static void putInt(Context context, String key, int value) {
        // commit writes the value before it returns, so a read right after this call sees it.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(key, value).commit();
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, defaultValue);
    }

    public static void setBoolean(Context context, String key, boolean value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(key, value).commit();
    }

    /**
     * Broadcasts the action. With persist set, it is also kept as a true boolean preference of the
     * same name, so a screen that was not listening can pick it up when it starts.
     */
    public static void sendAction(Context context, String action, boolean persist) {
        // The preference is written before the broadcast, so a receiver that reads it on delivery
        // already sees true. The preference key is the action string itself.
        if (persist) {
            setBoolean(context, action, true);
        }
        // The intent is an implicit broadcast with no extras, so receivers can tell actions apart
        // only by the action string.
        context.sendBroadcast(new Intent(action));
    }

    public static void showMessage(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static boolean isIntentAvailable(Context context, Intent intent) {
        // MATCH_DEFAULT_ONLY keeps only activities in the default category, which are the ones
        // startActivity resolves an implicit intent to. So true means launching the intent will
        // find a handler.
        return !context.getPackageManager()
                .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
    }

    public static void hideView(View view) {
        // Null views are ignored, so callers can pass a view that a layout may not contain;
        // showView follows the same rule.
        if (view != null) view.setVisibility(View.GONE);
    }

    public static void showView(View view) {
        if (view != null) view.setVisibility(View.VISIBLE);
    }

    public static void hideKeyboard(Activity activity, View view) {
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            // The token names the window that the view belongs to, which is the window whose
            // keyboard gets closed.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void vibrate(Context context, long millis) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // getSystemService can return null where there is no vibrator service, and in that case
        // the call is skipped.
        if (vibrator != null) vibrator.vibrate(millis);
    }

    /**
     * Gives the player bar the theme's light background, under the accent-coloured title.
     */
    public static void applyStyle(View playerBar) {
        playerBar.setBackgroundResource(R.color.myLightGray);
    }

    public static void applyTextColor(int color, TextView view) {
        view.setTextColor(color);
    }

    /**
     * Reopens the main screen, so a new layout or orientation setting applies to it.
     */
    public static void notifySettingsChanged(Activity activity) {
        // CLEAR_TOP removes the screens above an existing main screen in the task before the main
        // screen is shown.
        activity.startActivity(new Intent(activity, MainActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /**
     * Moves each file (track id, path) into the folder and points its media store row at the new
     * path.
     */
    public static void moveFiles(Context context, String folder, List<Pair<String, String>> files) {
        // Stays true only while every file moves. One failure switches the single toast to the
        // failure message, but the remaining files are still tried.
        boolean ok = true;
        for (Pair<String, String> file : files) {
            File source = new File(file.second);
            File target = new File(folder, source.getName());
            // A rename is tried first. If it fails, for example when the target lies on another
            // file system, the file is copied and then the original is deleted. Because the
            // operators short-circuit, delete runs only after a complete copy.
            if (source.renameTo(target) || (copyFile(source, target) && source.delete())) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Audio.Media.DATA, target.getAbsolutePath());
                // The row matched by the track id gets the new absolute path in its DATA column,
                // so the media store points at the moved file.
                context.getContentResolver().update(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                        values, MediaStore.Audio.Media._ID + " = ?", new String[]{file.first});
            } else {
                ok = false;
            }
        }
        // Sent after the loop whether or not a move failed. It is persisted so that the folder
        // list also refreshes when it was not listening at that moment.
        sendAction(context, "com.tricode.mp3_player.ACTION_UPDATE_FOLDERS", true);
        Toast.makeText(context, ok ? R.string.files_moved : R.string.operation_failed, Toast.LENGTH_SHORT).show();
    }

    public static void copyFiles(Context context, String folder, List<String> paths) {
        boolean ok = true;
        for (String path : paths) {
            File source = new File(path);
            // &= does not short-circuit, so every file is copied even after a failure. A target
            // with the same name is overwritten, because FileOutputStream truncates it.
            ok &= copyFile(source, new File(folder, source.getName()));
        }
        Toast.makeText(context, ok ? R.string.files_copied : R.string.operation_failed, Toast.LENGTH_SHORT).show();
    }

    /**
     * Writes folder/name.zip holding the files, each under its own file name.
     */
    public static void createZipArchive(Context context, String folder, List<String> paths, String name) {
        boolean ok = true;
        // The archive is written straight into folder, replacing any existing name.zip. Closing
        // the stream at the end of the try block also writes the zip's central directory.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(folder, name + ".zip")))) {
            for (String path : paths) {
                File file = new File(path);
                // Entries carry only the file name, so two paths that end in the same name make
                // putNextEntry throw a ZipException for the duplicate. That exception ends the
                // archive as a failure.
                zip.putNextEntry(new ZipEntry(file.getName()));
                try (InputStream in = new FileInputStream(file)) {
                    copy(in, zip);
                }
                // Closing each entry before the next one writes that entry's size and checksum.
                zip.closeEntry();
            }
        } catch (IOException e) {
            e.printStackTrace();
            // Any IOException, including one from an unreadable source, stops the whole archive,
            // and the files after it are not added.
            ok = false;
        }
        Toast.makeText(context, ok ? R.string.zip_created : R.string.operation_failed, Toast.LENGTH_SHORT).show();
    }

    private static boolean copyFile(File source, File target) {
        // Both streams are closed on every path. An IOException from opening or copying returns
        // false.
        try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(target)) {
            copy(in, out);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        // Copies in chunks of 8192 bytes until read signals the end with -1. A 20000-byte file
        // goes as 8192, 8192 and 3616 bytes.
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) > 0) {
            out.write(buffer, 0, read);
        }
    }
}
