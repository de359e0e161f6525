/*
 * Publishes the app's theme as static fields: drawable resource ids for the player controls and
 * scrubber, plus one color already resolved to a value. init keeps the application and calls
 * applyResources, and MyApp runs it at startup after loading settings; every field stays 0 until
 * then. Each call assigns the same blue set, so themeId is always 1 afterwards.
 */
package com.zenvolia.mp3player.app;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import com.zenvolia.mp3player.R;

public class AppTheme {

    public static int themeId;
    public static int playIcon;
    public static int pauseIcon;
    public static int stopIcon;
    public static int prevIcon;
    public static int nextIcon;
    public static int shuffleIcon;
    public static int shuffleActiveIcon;
    public static int repeatIcon;
    public static int repeatActiveIcon;
    public static int soundIcon;
    public static int soundOffIcon;
    public static int playlistIcon;
    public static int menuIcon;
    public static int likeIcon;
    public static int pictureIcon;
    /**
     * Unlike the other fields, this holds a resolved color value rather than a resource id, so it
     * can go straight to setTextColor.
     */
    public static int accentColor;
    public static int scrubberProgress;
    public static int scrubberControl;    
    private static MyApp app;

    /**
     * The icon fields take ids without touching Resources; only accentColor needs the context's
     * resources.
     */
    public static void applyResources(Context c) {        
        
        themeId = 1;
        Resources res = c.getResources();        

        shuffleActiveIcon = R.drawable.ic_shuffle_active_white;
        repeatActiveIcon = R.drawable.ic_repeat_active_white;
        // Resolved once here, so later reads of the theme need no context.
        accentColor = res.getColor(R.color.blue);
        playIcon = R.drawable.ic_play_blue;
        pauseIcon = R.drawable.ic_pause_blue;
        stopIcon = R.drawable.ic_stop_blue;
        prevIcon = R.drawable.ic_prev_blue;
        nextIcon = R.drawable.ic_next_blue;
        shuffleIcon = R.drawable.ic_shuffle_blue;
        repeatIcon = R.drawable.ic_repeat_blue;
        soundIcon = R.drawable.ic_sound_blue;
        soundOffIcon = R.drawable.ic_sound_off_blue;
        playlistIcon = R.drawable.ic_playlist_blue;
        menuIcon = R.drawable.ic_menu_blue;
        likeIcon = R.drawable.ic_like_blue;
        pictureIcon = R.drawable.ic_picture_blue;
        scrubberProgress = R.drawable.blue_scrubber_progress_horizontal_holo_light;
        scrubberControl = R.drawable.blue_scrubber_control_selector_holo_light;
    }
   
    public static void init(MyApp application) {

        app = application;
        applyResources(app);
        // Logs the theme id that applyResources chose.
        Log.i("MyTheme",  "" + themeId);
    }
}
