/*
 * Preference screen whose inner fragment loads the settings XML, writes each change through
 * AppSettings and offers share and rate actions, while the activity's menu starts the system sound
 * recorder. A recording comes back through onActivityResult under code 120 and opens a dialog that
 * writes a title and tags to the media store. Listeners in the inner fragment set the outer
 * settingsChanged flag, which onDestroy reads to send a single notification.
 */
package com.zenvolia.mp3player.base;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvolia.mp3player.R;
import com.zenvolia.mp3player.app.AppSettings;
import com.zenvolia.mp3player.service.SetupService;
import com.zenvolia.mp3player.util.AppUtils;
import com.zenvolia.mp3player.views.MyEditText;

/**
 * Preference screen for the app settings. It tracks whether a layout, orientation or screen setting
 * changed so that onDestroy can send one notification for the whole visit.
 */
public class SettingsActivity extends PreferenceActivity {

    /**
     * Set only by the keep-screen-on, orientation and layout listeners. Read once in onDestroy.
     */
    private boolean settingsChanged = false;

    /**
     * The current title from the first row at uri becomes the dialog's starting text, and stays
     * empty when there is no row. If the query returns null, no dialog is shown. The cursor is
     * closed before the dialog is built, because only the title is needed from it.
     */
    private void showRenameDialog(final Uri uri, final boolean fullTags) {
        String name = "";
        Cursor c = getContentResolver().query(uri, null, null, null, null);
        if (c != null) {
            if (c.moveToFirst()) {
                name = c.getString(c
                        .getColumnIndex(MediaStore.Audio.AudioColumns.TITLE));
            }
            c.close();
            View dialogView = LayoutInflater.from(this).inflate(
                    R.layout.dialog_name, null);
            final MyEditText nameInput = (MyEditText) dialogView
                    .findViewById(R.id.name);
            nameInput.setText(name);

            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.title_name);
            builder.setPositiveButton(R.string.ok,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                            int whichButton) {
                            // An empty entry is stored as the unknown string, so the saved title
                            // is never blank.
                            String value = nameInput.getText().toString();
                            if (TextUtils.isEmpty(value))
                                value = getString(R.string.unknown);

                            ContentValues values = new ContentValues(2);
                            // With fullTags the title, artist and album are all written; without
                            // it only artist and title are written.
                            if (fullTags) {
                                values.put(MediaStore.Audio.Media.TITLE,
                                        value);
                                values.put(MediaStore.Audio.Media.ARTIST, "My");
                                values.put(MediaStore.Audio.Media.ALBUM,
                                        "Recorder");
                            } else {
                                values.put(MediaStore.Audio.Media.ARTIST, "My");
                                values.put(MediaStore.Audio.Media.TITLE,
                                        value);
                            }
                            // The update applies to the single item at uri, with no selection.
                            getContentResolver().update(uri, values, null, null);
                        }
                    });
            builder.setNegativeButton(R.string.cancel,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                            int whichButton) {

                            String name = nameInput.getText().toString();

                            if (TextUtils.isEmpty(name)) {
                                name = getString(R.string.unknown);
                            }
                            ContentValues values = new ContentValues(1);
                            // Cancel leaves the title as it is; with fullTags only the album is
                            // written.
                            if (fullTags) {

                                values.put(MediaStore.Audio.Media.ALBUM,
                                        "Recorder");
                                getContentResolver().update(uri, values, null,
                                        null);
                            }
                            dialog.dismiss();

                        }
                    });
            // The inflated view is set on the created dialog, not on the builder, before the
            // dialog is shown.
            final AlertDialog nameDialog = builder.create();
            nameDialog.setView(dialogView);
            nameDialog.show();
        }
    }

    /**
     * Code 120 is the request code onActivityResult matches to open the rename dialog. When no
     * activity handles the record action, only an error toast appears.
     */
    public void startRecorder() {

        Intent i = new Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION);

        boolean intentAvailable = AppUtils.isIntentAvailable(this, i);

        if (intentAvailable) {
            startActivityForResult(i, 120);
        } else {
            Toast.makeText(this, "Error", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results are handled; cancelled or failed ones are ignored for every
        // code. Of the three codes, only 120 is requested in this class, by startRecorder.
        if (resultCode == RESULT_OK) {
            Uri uri = data.getData();
            switch (requestCode) {
                case 130:
                    Toast.makeText(this, R.string.video_created,
                            Toast.LENGTH_SHORT).show();

                    startService(new Intent(this, SetupService.class));
                    break;
                case 120:
                    // fullTags is true here, so a confirmed name also sets the artist and the
                    // album.
                    showRenameDialog(uri, true);
                    Toast.makeText(this, R.string.audio_created,
                            Toast.LENGTH_SHORT).show();
                    break;
                case 110:
                    Toast.makeText(this, R.string.photo_created,
                            Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    }

    protected void onCreate(Bundle savedInstanceState) {

        // The action bar is read before super.onCreate and may be null. Any exception from
        // configuring it is printed and ignored, so the screen still opens.
        ActionBar actionBar = getActionBar();

        if (actionBar != null) {
            try {
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setDisplayShowTitleEnabled(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // No saved state is handed on: the framework cannot rebuild the inner SettingsFragment
        // from it, and a new SettingsFragment replaces the content view on every onCreate,
        // including after recreation.
        super.onCreate(null);

        // android.R.id.content is the activity's root content view, so the fragment fills the
        // whole screen.
        getFragmentManager().beginTransaction()
                .replace(android.R.id.content, new SettingsFragment())
                .commit();

    }

    /**
     * SettingsFragment is an inner, non-static class, so its listeners can set settingsChanged and
     * call activity methods such as getSystemService, findViewById and finish directly. The
     * ValidFragment lint check would flag such a class, which is why it is suppressed here.
     */
    @SuppressLint("ValidFragment")
    public class SettingsFragment extends PreferenceFragment {

        @Override
        public void onCreate(final Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            // Each findPreference key below must exist in R.xml.settings; a missing key gives
            // null, and setting the listener then throws.
            addPreferencesFromResource(R.xml.settings);

            CheckBoxPreference sleep_mode_off = (CheckBoxPreference) findPreference("sleep_mode_off");
            sleep_mode_off
                    .setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
                        @Override
                        public boolean onPreferenceChange(Preference preference,
                                                          Object newValue) {

                            // A CheckBoxPreference delivers its new value as a Boolean. As with
                            // the orientation, only a real change marks the settings as changed.
                            if ((Boolean) newValue != AppSettings.sleepModeOff) {
                                settingsChanged = true;
                            }
                            // Returning true lets the checkbox store the new value too, alongside
                            // AppSettings.
                            AppSettings.instance.setSleepModeOff(getActivity(),
                                    (Boolean) newValue);

                            return true;
                        }
                    });

            CheckBoxPreference portrait_mode_off = (CheckBoxPreference) findPreference("portrait_mode_off");
            portrait_mode_off
                    .setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
                        @Override
                        public boolean onPreferenceChange(Preference preference,
                                                          Object newValue) {

                            // Only a real change from the current AppSettings value marks the
                            // settings as changed.
                            if ((boolean) newValue != AppSettings.portraitModeOff) {
                                settingsChanged = true;
                            }

                            // The value is saved even when it is unchanged; only the flag depends
                            // on the comparison.
                            AppSettings.instance.setPortraitModeOff(getActivity(),
                                    (boolean) newValue);

                            return true;
                        }
                    });

            // Both layout lists take their summary from entries_layout, indexed by the
            // preference's stored value parsed as an integer; a stored value of "1" gives
            // entries[1]. Every value in these lists must therefore be a valid index into that
            // array.
            final String[] entries = getResources().getStringArray(
                    R.array.entries_layout);

            final ListPreference musicPreference = (ListPreference) findPreference("layout_music");
            musicPreference
                    .setSummary(entries[Integer.valueOf(musicPreference
                            .getValue())]);

            musicPreference
                    .setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
                        @Override
                        public boolean onPreferenceChange(Preference preference,
                                                          Object newValue) {

                            Integer value = Integer.valueOf(newValue.toString());

                            AppSettings.instance.setMusicLayout(getActivity(),
                                    value);

                            // The summary is set by hand because it is a fixed string that does
                            // not follow the value on its own.
                            musicPreference.setSummary(entries[value]);

                            // Unlike the checkbox listeners, this sets the flag for any accepted
                            // choice, without comparing it to the old layout.
                            settingsChanged = true;

                            return true;
                        }
                    });

            final ListPreference folderPreference = (ListPreference) findPreference("layout_folders");
            folderPreference.setSummary(entries[Integer
                    .valueOf(folderPreference.getValue())]);

            folderPreference
                    .setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
                        @Override
                        public boolean onPreferenceChange(Preference preference,
                                                          Object newValue) {

                            // Same handling as the music layout, but saved through
                            // setFolderLayout.
                            Integer value = Integer.valueOf(newValue.toString());

                            AppSettings.instance.setFolderLayout(getActivity(),
                                    value);

                            folderPreference.setSummary(entries[value]);

                            settingsChanged = true;

                            return true;
                        }
                    });

            Preference share_app = findPreference("share_app");
            share_app
                    .setOnPreferenceClickListener(new OnPreferenceClickListener() {
                        public boolean onPreferenceClick(Preference preference) {

                            // Shares a plain-text store link built from this app's package name,
                            // through a chooser.
                            Intent i = new Intent(Intent.ACTION_SEND);

                            i.setType("text/plain");

                            i.putExtra(Intent.EXTRA_SUBJECT,
                                    getString(R.string.settings_share_app_summary));

                            i.putExtra(Intent.EXTRA_TEXT, "https://market.android.com/"
                                    + "details?id="
                                    + getApplicationContext().getPackageName());

                            startActivity(Intent.createChooser(
                                    i,
                                    getString(R.string.settings_share_app)));

                            // Returning false leaves the click unhandled, so the preference's own
                            // click handling still runs afterwards.
                            return false;
                        }
                    });

            Preference rate_app = findPreference("rate_app");
            rate_app
                    .setOnPreferenceClickListener(new OnPreferenceClickListener() {
                        public boolean onPreferenceClick(Preference preference) {

                            final LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

                            final View layout = inflater.inflate(
                                    R.layout.custom_dialog,
                                    (ViewGroup) findViewById(R.id.mydialog));

                            // The custom layout supplies the dialog body, and a bold, centred
                            // TextView replaces the standard title.
                            final AlertDialog.Builder builder = new AlertDialog.Builder(
                                    SettingsActivity.this);
                            final TextView title = new TextView(
                                    SettingsActivity.this);

                            title.setText("Rate this App");

                            title.setPadding(40, 40, 40, 40);
                            title.setTypeface(null, Typeface.BOLD);
                            title.setGravity(Gravity.CENTER);
                            title.setTextColor(Color.BLACK);
                            title.setTextSize(20);

                            builder.setCustomTitle(title);

                            builder.setView(layout);
                            final AlertDialog dlg = builder.create();
                            dlg.setButton(AlertDialog.BUTTON_POSITIVE, "RATE",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(
                                                DialogInterface dialog,
                                                int whichButton) {
                                            // RATE opens the store page for this package with
                                            // ACTION_VIEW and then finishes the settings screen.
                                            String url = "https://market.android.com/"
                                                    + "details?id="
                                                    + getApplicationContext().getPackageName();
                                            Intent browserIntent = new Intent(
                                                    Intent.ACTION_VIEW, Uri
                                                    .parse(url));
                                            startActivity(browserIntent);
                                            finish();

                                        }
                                    });
                            dlg.setButton(AlertDialog.BUTTON_NEGATIVE,
                                    "I DO NOT LIKE",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(
                                                DialogInterface dialog,
                                                int whichButton) {

                                            // Declining also finishes the activity, so both
                                            // buttons end the visit and onDestroy may then send
                                            // the change notification.
                                            finish();
                                        }
                                    });
                            dlg.show();
                            return false;
                        }
                    });
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu must hold an R.id.recorder item for onOptionsItemSelected to start the
        // recorder.
        getMenuInflater().inflate(R.menu.menu_settings, menu);
        return true;
    }

    @Override
    public void onDestroy() {
        // super.onDestroy runs first. The notification follows only if a flagging listener fired
        // during this instance's life. The flag starts false in each new instance, so it is not
        // carried across recreation.
        super.onDestroy();

        if (settingsChanged) {
            AppUtils.notifySettingsChanged(this);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;

        // Home finishes the activity, the recorder item starts the recording flow, and any other
        // item goes to the framework, whose result is returned.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.recorder:
                startRecorder();
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }

        return result;
    }

}
