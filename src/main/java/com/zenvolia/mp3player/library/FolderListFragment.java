/*
 * Shows the music folder list under the menu bar and reloads it when the user picks a new sort
 * order, when the folder update broadcast arrives, or when a stored update flag is found set at
 * start. A reload never edits a list in place: it passes a fresh MediaListFragment for music to
 * replaceMainFragment, whose loader then queries and sorts the folders again. The receiver is
 * registered in onCreate and unregistered in onDestroy, so those two calls must stay paired. The
 * sort dialog stores its choice through AppSettings, and FolderLoaderFactory sorts by
 * AppSettings.folderSortPosition.
 */
package com.zenvolia.mp3player.library;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvolia.mp3player.R;
import com.zenvolia.mp3player.app.AppSettings;
import com.zenvolia.mp3player.base.BaseMenuFragment;
import com.zenvolia.mp3player.model.MediaType;
import com.zenvolia.mp3player.util.AppUtils;

public class FolderListFragment extends BaseMenuFragment {

    private IntentFilter intentFilter;
    /* Reloads the folder list when the folders have changed */
    private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.i("onReceive()", "onReceive");
            // Only the folder update action causes a reload; TextUtils.isEmpty is true for null,
            // so a null action never reaches equals.
            if (!TextUtils.isEmpty(action) && action.equals("com.tricode.mp3_player.ACTION_UPDATE_FOLDERS")) {
                Log.i("onReceive()", "ACTION_UPDATE_FOLDERS");

                refreshFolders();
                
                Log.i("|||", "update folders");
            }
        }
    };


    @Override
    public void sortItems() {
        final Activity activity = this.getActivity();
        String[] items = getResources().getStringArray(R.array.entries_media_sort_folder);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        View view = LayoutInflater.from(activity).inflate(R.layout.fragment_list, null);
        ListView listView = (ListView) view.findViewById(R.id.grid);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity,
                android.R.layout.simple_list_item_single_choice, items);
        // Read before the dialog opens, so the click handler can tell whether the order really
        // changed.
        final int currentSortPosition = AppSettings.folderSortPosition;
        builder.setTitle(getString(R.string.order_folder));
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        final AlertDialog dialog = builder.setView(view).create();
        dialog.show();
        listView.setAdapter(adapter);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The choice is stored before any refresh runs.
                AppSettings.instance.setFolderSortPosition(activity, position);
                // Picking the order already in use stores it again and closes the dialog without
                // reloading.
                if (currentSortPosition != position) {
                	refreshFolders();
                }
                dialog.dismiss();
            }
        });
        // A stored position at or past the number of entries leaves no row checked instead of
        // checking one that does not exist.
        if (AppSettings.folderSortPosition < adapter.getCount()) {
            listView.setItemChecked(AppSettings.folderSortPosition, true);
        }
    }
    
    protected void refreshFolders() {
        Log.i("refresh()", "refresh()");
        replaceMainFragment(MediaListFragment.newInstance(MediaType.MUSIC));	
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        intentFilter = new IntentFilter("com.tricode.mp3_player.ACTION_UPDATE_FOLDERS");
        getActivity().registerReceiver(updateReceiver, intentFilter);		
	}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
    		Bundle savedInstanceState) {
        // layoutId is assigned before the base onCreateView runs, and menuButton is touched only
        // after that call returns; keep this order.
        layoutId = R.layout.fragment_main_folders;
        View fragmentView = super.onCreateView(inflater, container, savedInstanceState);
        menuButton.setImageResource(R.drawable.ic_folders);
        TextView logo = (TextView) fragmentView.findViewById(R.id.logo);
        logo.setText(R.string.folders);
        // The folder list is built on every view creation, not only after a change.
        refreshFolders();
        return fragmentView;
    }
    
    @Override
    public void onDestroy() {
        // Undoes the registration made in onCreate; without it the receiver would stay registered
        // with the activity after this fragment is destroyed.
        getActivity().unregisterReceiver(updateReceiver);
        super.onDestroy();
    }    

    
    @Override
    public void onStart() {
        super.onStart();
        // The flag uses the same string as the broadcast action. It is cleared before the reload,
        // so one set flag causes exactly one refresh.
        if(AppUtils.getBoolean(getActivity(), "com.tricode.mp3_player.ACTION_UPDATE_FOLDERS", false)){
            AppUtils.setBoolean(getActivity(), "com.tricode.mp3_player.ACTION_UPDATE_FOLDERS", false);
            refreshFolders();
        }
    }
}
