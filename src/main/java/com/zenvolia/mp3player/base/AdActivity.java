/*
 * Base activity that applies AppSettings window options on creation, swaps fragments into the
 * R.id.main container and shows a banner ad in the R.id.adView container. Subclasses must set a
 * layout holding both containers before calling showFragment or showAd, since each looks its view
 * up by id.
 */
package com.zenvolia.mp3player.base;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.zenvolia.mp3player.R;
import com.zenvolia.mp3player.app.AppSettings;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class AdActivity extends Activity {
    AdView adView;

    /**
     * A null fragment is ignored; otherwise it replaces whatever R.id.main holds, and its class
     * name is logged.
     */
    protected void showFragment(Fragment fragment) {

        if (fragment != null) {
            Log.i("changePage", fragment.getClass().getSimpleName());
            getFragmentManager().beginTransaction()
                    .replace(R.id.main, fragment).commit();
        }

    }

    /**
     * Portrait mode builds a new banner, loads it, adds it and shows the container; any other mode
     * only hides the container. Each portrait call adds one more AdView to the container.
     */
    protected void showAd(String adUnitId, boolean isPortrait) {

        FrameLayout adContainer = (FrameLayout) findViewById(R.id.adView);

        if (isPortrait) {
            adView = new AdView(this);
            adView.setAdUnitId(adUnitId);

            adView.setAdSize(AdSize.BANNER);

            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);

            adContainer.addView(adView);
            adContainer.setVisibility(View.VISIBLE);

        } else
            adContainer.setVisibility(View.GONE);

        // No ad view exists when ads were never shown
        if (adView == null)
            return;

        // Each callback only forwards to AdListener's own handler.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }
        });
    }

    /**
     * When AppSettings.portraitModeOff is set the orientation is locked to portrait, and when
     * sleepModeOff is set the screen stays on; any action bar is hidden and the window resizes for
     * the soft keyboard.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (AppSettings.portraitModeOff)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        if (AppSettings.sleepModeOff)
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        final ActionBar ab = getActionBar();

        if (ab != null) {

            ab.hide();

        }

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

    }
}
