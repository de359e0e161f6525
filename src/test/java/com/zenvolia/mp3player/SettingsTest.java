/*
 * Drives the settings screen under Robolectric. open builds and sets up SettingsActivity, then
 * finds the PreferenceFragment placed in android.R.id.content. click maps a preference key to a
 * list row and clicks it, and pickLayout then picks one choice in the dialog that opens. open
 * fills the shared fields controller and fragment, so it must run before either helper. Tests
 * check that switches and layouts reach both the AppSettings statics and the default preferences,
 * that destroying the screen starts MainActivity, the share and rate actions, and that a recording
 * returned by a recorder app is renamed.
 */
package com.zenvolia.mp3player;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.provider.MediaStore.Audio.Media;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ListView;

import com.zenvolia.mp3player.app.AppSettings;
import com.zenvolia.mp3player.base.MainActivity;
import com.zenvolia.mp3player.base.SettingsActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static android.app.Activity.RESULT_OK;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Gives each test a new directory for the recording file that Songs.add writes there.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Set by open; tests use it to drive the lifecycle, as in pause, stop, destroy or recreate.
     */
    private ActivityController<SettingsActivity> controller;
    /**
     * Must be looked up again whenever the activity is rebuilt, because a recreated activity holds
     * a new fragment instance.
     */
    private PreferenceFragment fragment;

    private SettingsActivity open() {
        controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        // Idling runs the work posted during setup, so the fragment is attached before
        // findFragmentById looks for it.
        shadowOf(getMainLooper()).idle();
        fragment = (PreferenceFragment) controller.get().getFragmentManager().findFragmentById(android.R.id.content);
        return controller.get();
    }

    private void click(String key) {
        ListView list = (ListView) fragment.getView().findViewById(android.R.id.list);
        // The preference's order is used as its list row, so this assumes orders match row
        // positions; a preference with order 3 is clicked as row 3.
        int position = fragment.findPreference(key).getOrder();
        list.performItemClick(null, position, position);
        // Idling runs whatever the click posted, such as a dialog or a preference write, before
        // the caller asserts.
        shadowOf(getMainLooper()).idle();
    }

    /**
     * entry is the zero-based index of the dialog choice; for example, entry 2 must turn the
     * summary into the third item of the dialog's adapter.
     */
    private void pickLayout(String key, int entry) {
        click(key);
        // The latest dialog is the one the click just opened.
        ListView choices = ShadowAlertDialog.getLatestAlertDialog().getListView();
        choices.performItemClick(null, entry, entry);
        shadowOf(getMainLooper()).idle();
        assertEquals(choices.getAdapter().getItem(entry), fragment.findPreference(key).getSummary());
    }

    /** Job 14: settings open with the defaults, save the switches and layouts, and reopen the main screen. */
    @Test
    public void settingsSaveAndReopenMainScreen() {
        SettingsActivity activity = open();
        // Before anything is picked, each summary shows the label of the stored layout.
        assertEquals("List", fragment.findPreference("layout_music").getSummary());
        assertEquals("Grid 2", fragment.findPreference("layout_folders").getSummary());

        // Each click ticks an unchecked switch, and both the static flag and the stored boolean
        // must follow.
        click("sleep_mode_off");
        click("portrait_mode_off");
        assertTrue(AppSettings.sleepModeOff);
        assertTrue(AppSettings.portraitModeOff);
        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("sleep_mode_off", false));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("portrait_mode_off", false));

        // The preference keys are layout_*, but the values are stored as ints under pref_layout_*.
        pickLayout("layout_music", 2);
        pickLayout("layout_folders", 0);
        assertEquals(2, AppSettings.musicLayout);
        assertEquals(0, AppSettings.folderLayout);
        // A default of -1 makes a missing key fail instead of passing as 0.
        assertEquals(2, PreferenceManager.getDefaultSharedPreferences(activity).getInt("pref_layout_music", -1));
        assertEquals(0, PreferenceManager.getDefaultSharedPreferences(activity).getInt("pref_layout_folders", -1));

        // Nothing is started while the settings screen is open; MainActivity is started only once
        // the screen is destroyed.
        assertNull(shadowOf(activity).getNextStartedActivity());
        controller.pause().stop().destroy();
        assertEquals(new ComponentName(activity, MainActivity.class),
                shadowOf(activity).getNextStartedActivity().getComponent());
    }

    /** Job 14: ticking keep-screen-on alone reopens the main screen, which then keeps the screen on. */
    @Test
    public void keepScreenOnAloneReopensMainScreen() {
        // Only one switch is changed here, so a single change is enough to reopen the main screen.
        SettingsActivity activity = open();
        click("sleep_mode_off");
        controller.pause().stop().destroy();

        Intent reopen = shadowOf(activity).getNextStartedActivity();
        assertEquals(new ComponentName(activity, MainActivity.class), reopen.getComponent());
        // The captured intent is replayed into a new MainActivity to check that it applies the
        // saved flag to its window.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, reopen).setup().get();
        assertTrue((main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
    }

    /** Job 14: share app starts a chooser for the store link, rate app shows the rate dialog. */
    @Test
    public void shareAndRateApp() {
        SettingsActivity activity = open();
        click("share_app");
        // Share goes through a chooser that wraps an ACTION_SEND intent.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The link ends in id= plus the package name read at runtime.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("id=" + activity.getPackageName()));

        click("rate_app");
        AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(rate.isShowing());
        assertEquals("RATE", rate.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
    }

    /** Job 14: the settings screen comes back after a rotation, with its preferences. */
    @Test
    public void settingsScreenSurvivesRecreation() {
        open();
        // recreate rebuilds the activity as a rotation would, so the fragment is fetched again on
        // the next lines.
        controller.recreate();
        shadowOf(getMainLooper()).idle();
        fragment = (PreferenceFragment) controller.get().getFragmentManager().findFragmentById(android.R.id.content);
        assertEquals("Grid 2", fragment.findPreference("layout_folders").getSummary());
    }

    /** Job 14: the recorder item fails with a toast without a recorder app, and a recording is renamed into the recorder album. */
    @Test
    public void recorderResultIsRenamedAsRecording() {
        // The returned row id is used below to build the row's content URI.
        String id = Songs.add(tmp.getRoot(), "rec.mp3", "rec", "x", "y", null);
        SettingsActivity activity = open();
        // No app resolves RECORD_SOUND_ACTION yet, so the menu item shows an "Error" toast and
        // starts nothing.
        shadowOf(activity).clickMenuItem(R.id.recorder);
        assertEquals("Error", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        Intent record = new Intent(Media.RECORD_SOUND_ACTION);
        ResolveInfo recorder = new ResolveInfo();
        recorder.activityInfo = new ActivityInfo();
        recorder.activityInfo.packageName = "rec.app";
        recorder.activityInfo.name = "rec.app.Recorder";
        // Once a ResolveInfo is registered, the same menu item starts the recorder for a result.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(record, recorder);
        shadowOf(activity).clickMenuItem(R.id.recorder);
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Media.RECORD_SOUND_ACTION, started.getAction());

        Uri row = Uri.withAppendedPath(Media.EXTERNAL_CONTENT_URI, id);
        // An OK result whose data points at the inserted row makes the activity open a naming
        // dialog filled with the row's title, "rec".
        shadowOf(activity).receiveResult(started, RESULT_OK, new Intent().setData(row));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        EditText name = (EditText) dialog.findViewById(R.id.name);
        assertEquals("rec", name.getText().toString());
        name.setText("Meeting");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling lets the update posted by the button click reach the media row before it is read.
        shadowOf(getMainLooper()).idle();

        // The title comes from the dialog, while artist and album are replaced by "My" and
        // "Recorder", whatever was given at insert ("x", "y").
        try (Cursor c = activity.getContentResolver().query(row, null, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("Meeting", c.getString(c.getColumnIndex(Media.TITLE)));
            assertEquals("My", c.getString(c.getColumnIndex(Media.ARTIST)));
            assertEquals("Recorder", c.getString(c.getColumnIndex(Media.ALBUM)));
        }
    }
}
