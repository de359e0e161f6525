/*
 * Shows the detail page for the category and track passed in the launching intent, with a banner
 * ad, and lets that page's fragment handle the back key first.
 */
package com.zenvolia.mp3player.base;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.zenvolia.mp3player.R;
import com.zenvolia.mp3player.model.Track;
import com.zenvolia.mp3player.model.MediaCategories.MediaCategory;

public class NewWindowActivity extends PlayerActivity {

    @Override
    public void onBackPressed() {

        final Fragment f = getFragmentManager().findFragmentById(R.id.main);

        // Back is consumed only when the fragment in R.id.main is a BaseMenuFragment whose
        // handleBack returns true.
        if (!(f instanceof BaseMenuFragment && ((BaseMenuFragment) f).handleBack()))
            super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The title feature must be requested before setContentView, and the layout must exist
        // before showFragment and showAd look up their containers.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_main);

        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        Track track = intent.getParcelableExtra("EXTRA_TRACK");
        MediaCategory category = (MediaCategory) intent.getSerializableExtra("EXTRA_PAGE");

        showFragment(TrackDetailFragment.newInstance(category, track));

        showAd("ca-app-pub-0000000000000000/0000000000", true);

    }

}
