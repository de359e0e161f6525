/*
 * Reads the track from the launching intent, loads its album cover at up to 800 by 800 and closes
 * when the image is tapped.
 */
package com.zenvolia.mp3player.image;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.zenvolia.mp3player.R;
import com.zenvolia.mp3player.model.Track;
import com.zenvolia.mp3player.util.CoverUtils;

/**
 * The cover of the track in EXTRA_TRACK, large. A tap closes it.
 */
public class PictureActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is added, so this call comes ahead of
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_picture);
        Track track = getIntent().getParcelableExtra("EXTRA_TRACK");
        ImageView image = (ImageView) findViewById(R.id.image);
        // The album id is numeric text, which Long.valueOf parses into the id that CoverUtils
        // expects.
        image.setImageBitmap(CoverUtils.loadAlbumArt(this, Long.valueOf(track.getAlbumId()), 800, 800));
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
