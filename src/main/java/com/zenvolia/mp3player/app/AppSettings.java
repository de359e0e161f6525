/*
 * Keeps user preferences in static fields backed by the default SharedPreferences. loadSettings
 * reads every key once, and MyApp calls it at startup; until then the fields other than
 * defaultVolume hold Java defaults, 0 or false. Each setter updates its static field first and
 * then commits just that one key, so readers of the field see the new value at once. A setter and
 * loadSettings must use the same key string, for example "player_volum".
 */
package com.zenvolia.mp3player.app;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class AppSettings {

    public static boolean portraitModeOff;
    public static boolean sleepModeOff;
    public static int defaultVolume = 50;
    public static int musicLayout, folderLayout, musicSortPosition, folderSortPosition, fileSortPosition, takePicturesMenuPosition;    
    /**
     * Private, so callers read volume only through getVolume and change it only through setVolume
     * or loadSettings.
     */
    private static int volume, videoVolume;

    public static int getVolume() {
        return volume;
    }

    /**
     * The values are static but the setters and loadSettings are instance methods, so they are
     * reached through this one instance; the private constructor allows no other.
     */
    public static AppSettings instance = new AppSettings();

    private AppSettings() {

    }

    /**
     * Default preferences are per package, so an Activity and its application context reach the
     * same store.
     */
    private SharedPreferences getPrefs(Context c) {
        return PreferenceManager.getDefaultSharedPreferences(c);
    }

    public void setMusicSortPosition(Activity a, int position) {
        musicSortPosition = position;
        // commit() writes to disk synchronously on the calling thread before it returns.
        getPrefs(a).edit().putInt("sort_position_music", position).commit();
    }

    public void setVolume(Context c, int value) {
        volume = value;
        getPrefs(c.getApplicationContext()).edit().putInt("player_volum", value).commit();
    }

    public void setSleepModeOff(Context c, Boolean value) {
        sleepModeOff = value;
        getPrefs(c.getApplicationContext()).edit().putBoolean("sleep_mode_off", value).commit();       
    }

    /**
     * The second argument of each getter is what a fresh install gets, for example volume 100,
     * folderLayout 1 and takePicturesMenuPosition 1.
     */
    public void loadSettings(MyApp c) {
        portraitModeOff = getPrefs(c).getBoolean("portrait_mode_off", false);
        sleepModeOff = getPrefs(c).getBoolean("sleep_mode_off", false);
        
        volume = getPrefs(c).getInt("player_volum", 100);
        videoVolume = getPrefs(c).getInt("player_volum_video", 100);
        musicLayout = getPrefs(c).getInt("pref_layout_music", 0);
        folderLayout = getPrefs(c).getInt("pref_layout_folders", 1);
        musicSortPosition = getPrefs(c).getInt("sort_position_music", 0);
        fileSortPosition = getPrefs(c).getInt("sort_position_files", 0);
        folderSortPosition = getPrefs(c).getInt("sort_position_folder", 0);
        takePicturesMenuPosition = getPrefs(c).getInt("take_pictures_menu_position", 1);
    }
    
    public void setFolderSortPosition(Activity a, int position) {
        folderSortPosition = position;
        getPrefs(a).edit().putInt("sort_position_folder", position).commit();
    }
    

    public void setPortraitModeOff(Context c, Boolean value) {
        portraitModeOff = value;
        getPrefs(c.getApplicationContext()).edit().putBoolean("portrait_mode_off", value).commit();
    }
    
    public void setMusicLayout(Activity a, int layout) {
        musicLayout = layout;
        getPrefs(a).edit().putInt("pref_layout_music", layout).commit();
    }

    public void setFolderLayout(Activity a, int layout) {
        folderLayout = layout;
        getPrefs(a).edit().putInt("pref_layout_folders", layout).commit();
    }
}
