/*
 * Reuses AlarmFragment's listing but sets the ringtone flag column in the constructor, before any
 * query can run.
 */
package com.zenvolia.mp3player.fragment;

import android.provider.MediaStore;

/**
 * Lists the audio items that MediaStore marks as ringtones, as AlarmFragment does for alarms.
 */
public class RingtonesFragment extends AlarmFragment {

    public RingtonesFragment() {
        flagColumn = MediaStore.Audio.Media.IS_RINGTONE;
    }
}
