/*
 * Launches MainActivity with page 1 saved, checks that it starts SetupService, and then runs that
 * service by hand from the captured intent. It then checks that the service stops itself, sends
 * the folder-update broadcast and stores a true flag under that same action string. A restart of
 * the activity must clear the flag.
 */
package com.zenvolia.mp3player;

import android.content.Intent;

import com.zenvolia.mp3player.base.MainActivity;
import com.zenvolia.mp3player.service.SetupService;
import com.zenvolia.mp3player.util.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SetupServiceTest {

    /**
     * This string is both the broadcast action and the preferences key of the flag.
     */
    private static final String UPDATE_FOLDERS = "com.tricode.mp3_player.ACTION_UPDATE_FOLDERS";

    /** Launch starts SetupService, which announces the folder update and keeps the flag until the folders page starts. */
    @Test
    public void launchAnnouncesFolderUpdateToFoldersPage() {
        // Page 1 is saved so that the restart at the end shows the folders page.
        AppUtils.putInt(RuntimeEnvironment.getApplication(), "SELECTED_PAGE", 1);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        Intent start = shadowOf(main).getNextStartedService();
        assertEquals(SetupService.class.getName(), start.getComponent().getClassName());

        // The service is created and sent one start command, with flags 0 and startId 1.
        SetupService service = Robolectric.buildService(SetupService.class, start).create().startCommand(0, 1).get();
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertTrue(shadowOf(main.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> UPDATE_FOLDERS.equals(i.getAction())));
        assertTrue(AppUtils.getBoolean(main, UPDATE_FOLDERS, false));

        controller.pause().stop().restart().start().resume();
        shadowOf(getMainLooper()).idle();
        // A default of true means only a stored false passes.
        assertFalse(AppUtils.getBoolean(main, UPDATE_FOLDERS, true));
    }
}
