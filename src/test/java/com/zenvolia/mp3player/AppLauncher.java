// The start: runs the app on Robolectric over a folder of mp3s. Not a test; run by name (README).
package com.zenvolia.mp3player;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.zenvolia.mp3player.base.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import stubs.CoverServer;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * The media store stand-in has scanned -Dmusic=DIR (TestMyApp) when this starts. It serves the
 * folder's images as remote covers, opens the main screen, prints the rows it lists and writes a
 * screenshot to -Dshot (target/screenshot.png by default).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class AppLauncher {

    /**
     * Runs as a JUnit test so that Robolectric builds the app, but it asserts nothing; it only
     * prints rows and writes an image.
     */
    @Test
    public void start() throws Exception {
        // Serves images from the -Dmusic folder, or from the working directory when that property
        // is unset, on port 8765.
        CoverServer server = CoverServer.start(new File(System.getProperty("music", ".")), 8765);
        try {
            // setup runs the create, start and resume steps, so the main screen is up before the
            // loop below waits for its lists.
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            AbsListView list = null;
            // The lists load on background threads; let the main looper deliver their results.
            for (int i = 0; i < 100 && (list == null || list.getChildCount() == 0); i++) {
                Thread.sleep(50);
                shadowOf(getMainLooper()).idle();
                // The grid is looked up again on each pass because it may not exist yet. The loop
                // gives up after 100 rounds of 50 ms, about five seconds, and a null or empty list
                // then prints no rows.
                list = (AbsListView) activity.findViewById(R.id.grid);
            }
            View root = activity.getWindow().getDecorView();
            // A fixed 720 by 1280 pixel pass makes the layout match the bitmap drawn below.
            root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 720, 1280);
            // Rows are numbered from 1, and each row's visible texts are joined with " | ".
            for (int i = 0; list != null && i < list.getChildCount(); i++) {
                List<String> texts = new ArrayList<>();
                collectTexts(list.getChildAt(i), texts);
                System.out.println("row " + (i + 1) + ": " + String.join(" | ", texts));
            }
            Bitmap shot = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
            // Centred one-line texts place themselves in the pre-draw pass.
            root.getViewTreeObserver().dispatchOnPreDraw();
            root.draw(new android.graphics.Canvas(shot));
            File out = new File(System.getProperty("shot", "target/screenshot.png"));
            try (FileOutputStream stream = new FileOutputStream(out)) {
                // PNG is lossless, so the quality value of 100 has no effect.
                shot.compress(Bitmap.CompressFormat.PNG, 100, stream);
            }
            System.out.println("screenshot: " + out.getAbsolutePath());
        } finally {
            // Frees port 8765 whether or not the screenshot was written.
            server.stop();
        }
    }

    /**
     * Walks the view tree depth-first in child order. A visible TextView, including subclasses
     * such as buttons, adds its text and is not searched further.
     */
    private static void collectTexts(View view, List<String> texts) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
