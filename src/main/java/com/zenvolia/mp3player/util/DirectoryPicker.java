/*
 * Lets the user browse storage folders through a chain of list dialogs and hands the chosen
 * absolute path to a DirectoryChosenListener. The only state is current, the folder being shown. A
 * tap on a list item changes it and calls show again to build a fresh dialog, and OK reports it.
 * Because current outlives each dialog, a later call to show opens at the last folder visited, not
 * at the storage root.
 */
package com.zenvolia.mp3player.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;

import com.zenvolia.mp3player.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * A dialog to walk the storage folders: a tap opens a folder, ".." goes up, OK chooses the folder
 * shown in the title.
 */
public class DirectoryPicker {

    public interface DirectoryChosenListener {
        void onChosenDir(String path);
    }

    private final Activity activity;
    private final DirectoryChosenListener listener;
    /**
     * Starts at the external storage root and is replaced on every folder tap.
     */
    private File current = Environment.getExternalStorageDirectory();

    public DirectoryPicker(Activity activity, DirectoryChosenListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public void show() {
        final ArrayList<String> names = new ArrayList<String>();
        // ".." is index 0 whenever the folder has a parent, so the click handler tells it apart
        // from folder names by its text.
        if (current.getParentFile() != null) names.add("..");
        // listFiles returns null for a folder that cannot be read. The dialog then offers only
        // "..", or nothing at the file system root.
        File[] dirs = current.listFiles();
        if (dirs != null) {
            // Sorting by path puts the folders in name order, and plain files are then dropped.
            Arrays.sort(dirs);
            for (File dir : dirs) {
                if (dir.isDirectory()) names.add(dir.getName());
            }
        }
        new AlertDialog.Builder(activity)
                .setTitle(current.getAbsolutePath())
                .setItems(names.toArray(new String[0]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String name = names.get(which);
                        // Tapping a list item dismisses the current dialog, so the call to show
                        // opens the next level as a new dialog.
                        current = name.equals("..") ? current.getParentFile() : new File(current, name);
                        show();
                    }
                })
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The folder reported is the one in the title, because the last tap
                        // already moved current to it.
                        listener.onChosenDir(current.getAbsolutePath());
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }
}
