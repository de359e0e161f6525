/*
 * Main screen that shows one of five page fragments in R.id.main, chosen by the index saved under
 * SELECTED_PAGE. onCreate sets the layout before the base class's onCreate. It then starts
 * SetupService, registers a storage receiver, and shows the saved page and an ad. When storage is
 * unmounted, shared or removed, the receiver sends a stop action to MyPlayerService. Back presses
 * go first to the current fragment. A folder list that declines passes straight to default back
 * handling; on other pages a second press within three seconds opens a rate dialog. The receiver
 * is unregistered in onDestroy.
 */
package com.zenvolia.mp3player.base;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvolia.mp3player.R;
import com.zenvolia.mp3player.bookmarks.BookmarksFragment;
import com.zenvolia.mp3player.fragment.LibraryFragment;
import com.zenvolia.mp3player.library.FolderListFragment;
import com.zenvolia.mp3player.player_music.MyPlayerService;
import com.zenvolia.mp3player.playlist.FavoriteFragment;
import com.zenvolia.mp3player.search.SearchFragment;
import com.zenvolia.mp3player.service.SetupService;
import com.zenvolia.mp3player.util.AppUtils;

import java.util.concurrent.TimeUnit;

/**
 * Extends PlayerActivity, whose onCreate it calls after setting its own layout.
 */
public class MainActivity extends PlayerActivity {

    /**
     * MEDIA_SHARED, MEDIA_UNMOUNTED and MEDIA_REMOVED send the stop action to the player service;
     * MEDIA_MOUNTED does nothing.
     */
    private BroadcastReceiver mediaReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent intent) {

            String action = intent.getAction();
            if(action.equals(Intent.ACTION_MEDIA_MOUNTED)) {
                // do nothing
            } else if(action.equals(Intent.ACTION_MEDIA_SHARED) || action.equals(Intent.ACTION_MEDIA_UNMOUNTED)
                    || action.equals(Intent.ACTION_MEDIA_REMOVED)) {
                // startService hands this intent to MyPlayerService, starting the service if it is
                // not already running.
                startService(new Intent(c, MyPlayerService.class).setAction("com.tricode.mp3_player.player.stop"));                
                Log.i("mSDCardReceiver", "SD Card unmounted");
            }else if(action.equals(Intent.ACTION_MEDIA_SCANNER_STARTED)) {
                // do nothing
            }else if(action.equals(Intent.ACTION_MEDIA_SCANNER_FINISHED)) {
                // do nothing
            }else if(action.equals(Intent.ACTION_MEDIA_EJECT)) {
                // do nothing
            } 
        }
    };

    private void showSelectedPage() {

        // A missing key gives 0, the library page; any value other than 0 to 4 leaves the
        // container as it is.
        switch (AppUtils.getInt(this, "SELECTED_PAGE", 0)) {
        case 0:
            showFragment(new LibraryFragment());
            break;
        case 1:
            showFragment(new FolderListFragment());
            break;
        case 2:
            showFragment(new FavoriteFragment());
            break;
        case 3:
            showFragment(new BookmarksFragment());
            break;
        case 4:
            showFragment(new SearchFragment());
            break;      
        }
    }
    
    /**
     * Both buttons end in finish(). RATE first opens the app's store page, and the negative button
     * then also runs the base class's back handling.
     */
    public void showRateDialog() {

        View layout = ((LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.custom_dialog,(ViewGroup) findViewById(R.id.mydialog));

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        TextView title = new TextView(this);
        title.setText("Rate this App");
        title.setPadding(40,40,40,40);        
        title.setTypeface(null, Typeface.BOLD);
        title.setGravity(Gravity.CENTER);
        title.setTextColor(Color.BLACK);
        title.setTextSize(20);
        builder.setCustomTitle(title);
        builder.setView(layout);
        // The buttons are added to the built dialog with setButton rather than through the
        // builder.
        final AlertDialog dialog = builder.create();
        dialog.setButton(AlertDialog.BUTTON_POSITIVE, "RATE",  new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        final String appPackageName = getApplicationContext().getPackageName();
                        // The store link is built from this app's own package name.
                        Uri uri = Uri.parse("https://market.android.com/details?id="+ appPackageName);
                        Intent intent = new Intent(Intent.ACTION_VIEW,uri);
                        startActivity(intent);
                        finish();
                    }
                });

        dialog.setButton(AlertDialog.BUTTON_NEGATIVE, "I DO NOT LIKE",  new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    	finish();
                        // Calls PlayerActivity's onBackPressed directly, which skips this class's
                        // override so the rate dialog is not reopened.
                        MainActivity.super.onBackPressed();
                    }
                });

        dialog.show();
    }

    @Override
    public void onBackPressed() {

        Fragment f = getFragmentManager().findFragmentById(R.id.main);
        // A folder list that does not consume back goes straight to default back handling, without
        // the hint or the rate dialog.
        if(f instanceof FolderListFragment) {
            if(!((BaseMenuFragment)f).handleBack()) {
                super.onBackPressed();
            }
        } else if(f instanceof BaseMenuFragment && ((BaseMenuFragment)f).handleBack()) {
            // do nothing
        } else {
            // first press shows a hint, a second press within three seconds shows the rate dialog
            if(firstBackPress) {
                firstBackPress = false;
                Toast.makeText(this, R.string.press_again_to_exit, Toast.LENGTH_SHORT).show();
                // Re-arms the hint after 3000 ms, so two presses more than three seconds apart
                // each show the hint.
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {                        
                        firstBackPress = true;
                    }
                }, TimeUnit.SECONDS.toMillis(3));
            } else {
                // Clears the pending re-arm. firstBackPress stays false, so after the dialog is
                // dismissed the next unhandled back opens it again at once.
                handler.removeCallbacksAndMessages(null);
                showRateDialog();
                
            }
        }
    }

    /**
     * Read and written only on the main thread, by onBackPressed and by the runnable posted to
     * handler.
     */
    private boolean firstBackPress = true;
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The layout is in place before the base class's onCreate runs.
        setContentView(R.layout.activity_main);
        super.onCreate(savedInstanceState);

        startService(new Intent(this, SetupService.class));
        IntentFilter intentFilter = new IntentFilter();

        intentFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        intentFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        intentFilter.addAction(Intent.ACTION_MEDIA_SHARED);
        intentFilter.addAction(Intent.ACTION_MEDIA_REMOVED);
        intentFilter.addDataScheme("file");
        // Priority only changes the delivery order of ordered broadcasts.
        intentFilter.setPriority(Integer.MAX_VALUE);
        registerReceiver(mediaReceiver, intentFilter);
        showSelectedPage();
        showAd("ca-app-pub-0000000000000000/0000000000", true);        
    }


    @Override
    public void onDestroy() {
        // Pairs with registerReceiver in onCreate; a receiver still registered when the activity
        // is destroyed is reported as leaked.
        unregisterReceiver(mediaReceiver);
        super.onDestroy();
    }
}
