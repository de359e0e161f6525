/*
 * Builds the shared header that every page shows: a menu button, a player-bar toggle, an optional
 * filter section and sort button, and a submenu area that shows either the page navigation menu or
 * the multi-select action menu. onCreateView binds these views and sends their clicks to onClick,
 * which dispatches by view id to page navigation, filtering, sorting or the selection actions.
 * Each selection action first calls getSelectedItems, which reads and clears the selection of the
 * list fragment in R.id.conteiner. It then hands the ids and paths to MediaStoreDb, AppUtils, a
 * DirectoryPicker or another activity. Clearing the submenu and opening the filter both hide the
 * player bar, and handleBack checks these overlays to decide whether it consumed the back press.
 */
package com.zenvolia.mp3player.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvolia.mp3player.R;
import com.zenvolia.mp3player.adapter.FolderListAdapter;
import com.zenvolia.mp3player.adapter.MultiSelectCursorAdapter;
import com.zenvolia.mp3player.bookmarks.BookmarksFragment;
import com.zenvolia.mp3player.db.MediaStoreDb;
import com.zenvolia.mp3player.fragment.LibraryFragment;
import com.zenvolia.mp3player.layout.MoveToOtherPlaylistBatchActivity;
import com.zenvolia.mp3player.library.FolderListFragment;
import com.zenvolia.mp3player.library.MediaListFragment;
import com.zenvolia.mp3player.model.MediaSelection;
import com.zenvolia.mp3player.model.MediaType;
import com.zenvolia.mp3player.playlist.FavoriteFragment;
import com.zenvolia.mp3player.search.SearchFragment;
import com.zenvolia.mp3player.util.AppUtils;
import com.zenvolia.mp3player.util.DirectoryPicker;
import com.zenvolia.mp3player.views.MyEditText;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Map;

/**
 * Subclasses supply sortItems and may set layoutId before calling super.onCreateView. The host
 * activity must be a PlayerActivity, because getPlayerActivity casts to it.
 */
abstract public class BaseMenuFragment extends BaseFragment implements View.OnClickListener {
    private void openPage(BaseFragment fragment) {
        // Clearing first closes the submenu and the player bar before the new page replaces the
        // one in R.id.main.
        clearSubmenu();
        changeMainPage(fragment);
    }

    /**
     * Returns null when the fragment in R.id.conteiner is neither list type or has no adapter, and
     * every caller treats null as nothing to do. The selection is cleared right after it is read,
     * so each action uses it once. The submenu is also cleared, so the multi-select menu closes
     * even if the action goes on to open a dialog.
     */
    private MediaSelection getSelectedItems() {
        MediaSelection selection = null;
        clearSubmenu();
        // R.id.conteiner is the list area inside this page, while changeMainPage swaps the page
        // itself in R.id.main.
        Fragment fragment = getFragmentManager().findFragmentById(R.id.conteiner);
        if (fragment instanceof CursorFragment) {
            CursorFragment cursorFragment = (CursorFragment) fragment;
            MultiSelectCursorAdapter adapter = cursorFragment.getAdapter();
            if (adapter != null) {
                selection = adapter.getSelection();
                adapter.clearSelection();
                Log.i("menuDelete()", selection.toString());
            }
        } else if (fragment instanceof MediaListFragment) {
            MediaListFragment mediaListFragment = (MediaListFragment) fragment;
            FolderListAdapter adapter = mediaListFragment.getAdapter();
            if (adapter != null) {
                selection = adapter.getSelection();
                adapter.clearSelection();
                Log.i("menuDelete()", selection.toString());
            }
        }
        return selection;
    }

    private void likeSelectedItems() {
        MediaSelection selection = getSelectedItems();
        if (selection != null) {
            MediaStoreDb.showFavoriteActions(getActivity(), selection);
        }
    }

    private void deleteSelectedItems() {
        // The selection is captured before the dialog opens because the adapter's own selection is
        // already cleared by now. Media is removed only when the positive button is pressed.
        final MediaSelection selection = getSelectedItems();
        if (selection != null) {
            Activity activity = getActivity();
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            String title = activity.getString(R.string.remove_from_phone);
            builder.setTitle(title);
            // With 3 selected items the message is the title, then " 3 ", then the items string,
            // then " ?".
            String message = title + " " + selection.getItems().size() + " " + activity.getString(R.string.items) + " ?";
            builder.setMessage(message);
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    MediaStoreDb.removeMedia(getActivity().getApplicationContext(), selection);
                }
            });
            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            });
            builder.create().show();
        }
    }

    /**
     * Starts MoveToOtherPlaylistBatchActivity for a result. It passes the selected ids as one
     * comma-joined string, the media type's enum name, and the count as a string.
     */
    private void moveSelectedToPlaylist() {
        MediaSelection selection = getSelectedItems();
        if (selection != null) {
            Activity activity = getActivity();
            ArrayList<String> ids = new ArrayList<>(selection.getItems().keySet());
            StringBuilder builder = new StringBuilder();
            // i is incremented inside the condition so a comma goes only between ids. For example,
            // ids "5", "9" and "12" give "5,9,12", and an empty selection gives "".
            for (int i = 0; i < ids.size(); ) {
                builder.append(ids.get(i));
                if (++i < ids.size()) {
                    builder.append(",");
                }
            }
            MediaType type = selection.getType();
            startActivityForResult(new Intent(activity, MoveToOtherPlaylistBatchActivity.class)
                            .putExtra("ids", builder.toString())
                            .putExtra("type", type.name())
                            .putExtra("size", "" + ids.size())
                    , 40);
        }
    }

    private void moveSelectedToFolder() {
        MediaSelection selection = getSelectedItems();
        if (selection != null) {
            // The (id, path) pairs are copied out now because the listener runs later, after the
            // adapter selection has already been cleared. The move happens only when the
            // DirectoryPicker reports a chosen folder.
            final ArrayList<Pair<String, String>> idsAndPaths = new ArrayList<>();
            for (Map.Entry<String, String> item : selection.getItems().entrySet()) {
                idsAndPaths.add(Pair.create(item.getKey(), item.getValue()));
            }
            DirectoryPicker directoryPicker = new DirectoryPicker(getActivity(), new DirectoryPicker.DirectoryChosenListener() {
                @Override
                public void onChosenDir(String dataFolder) {
                    Log.i("onChosenDir()", dataFolder + "");
                    AppUtils.moveFiles(getActivity(), dataFolder, idsAndPaths);
                }
            });
            directoryPicker.show();
        }
    }

    private void copySelectedToFolder() {
        MediaSelection selection = getSelectedItems();
        if (selection != null) {
            // Copying needs only the file paths (the map values), so the ids are dropped.
            final ArrayList<String> paths = new ArrayList<>(selection.getItems().values());
            DirectoryPicker directoryPicker = new DirectoryPicker(getActivity(), new DirectoryPicker.DirectoryChosenListener() {
                @Override
                public void onChosenDir(String dataFolder) {
                    Log.i("onChosenDir()", dataFolder + "");
                    AppUtils.copyFiles(getActivity(), dataFolder, paths);
                }
            });
            directoryPicker.show();
        }
    }

    /**
     * Works in two steps: first pick a target folder, then confirm an archive name in a dialog.
     * The name field is prefilled with a timestamp in the form year-month-day-hour-minute-second.
     */
    private void createArchive() {
        MediaSelection selection = getSelectedItems();
        if (selection != null) {
            final Activity activity = getActivity();
            final ArrayList<String> paths = new ArrayList<>(selection.getItems().values());
            DirectoryPicker directoryPicker = new DirectoryPicker(getActivity(), new DirectoryPicker.DirectoryChosenListener() {
                @Override
                public void onChosenDir(final String dataFolder) {
                    Log.i("onChosenDir()", dataFolder + "");
                    final View namePanel = LayoutInflater.from(activity).inflate(R.layout.dialog_name, null);
                    final MyEditText nameEdit = (MyEditText) namePanel.findViewById(R.id.name);
                    String name = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss").format(new Date());
                    nameEdit.setText(name);
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setTitle(R.string.title_name);
                    builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            String name = nameEdit.getText().toString();
                            // If the field was emptied, a new timestamp taken at confirmation time
                            // is used instead, so an empty name never reaches createZipArchive.
                            if (TextUtils.isEmpty(name)) {
                                name = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss").format(new Date());
                            }
                            AppUtils.createZipArchive(getActivity(), dataFolder, paths, name);
                        }
                    });
                    builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    });
                    AlertDialog dialog = builder.create();
                    dialog.setView(namePanel);
                    dialog.show();
                }
            });
            directoryPicker.show();
        }
    }

    private void shareSelectedItems() {
        MediaSelection selection = getSelectedItems();
        if (selection != null) {
            ArrayList<Uri> uris = new ArrayList<>();
            Collection<String> filePathList = selection.getItems().values();

            Activity activity = getActivity();
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND_MULTIPLE);
            intent.putExtra(Intent.EXTRA_SUBJECT, "Share files.");
            intent.setType("audio/*");
            Log.i("menuShare", "" + filePathList.toString());
            for (String filePath : filePathList) {
                // Uri.fromFile turns each stored path straight into a file-scheme URI.
                uris.add(Uri.fromFile(new File(filePath)));
            }
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
            if (AppUtils.isIntentAvailable(activity, intent)) {
                startActivity(intent);
            } else {
                Toast.makeText(activity, R.string.cannot_share, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Empties and hides the submenu, and also hides the player bar through closePlayerBarIfOpen.
     */
    private void clearSubmenu() {
        submenuContainer.removeAllViews();
        AppUtils.hideView(submenuContainer);
        closePlayerBarIfOpen();
    }

    /**
     * Holds either the main menu or the multi-select menu. handleBack checks its visibility to
     * tell whether a submenu is open.
     */
    protected FrameLayout submenuContainer;
    /**
     * Replaces whatever submenuContainer holds with the main menu and wires each item to onClick.
     */
    private void showMenu() {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View menuView = inflater.inflate(R.layout.menu, null);
        View menuCheked = menuView.findViewById(R.id.menuCheked);
        View menuFolders = menuView.findViewById(R.id.menuFolders);
        View menuSetting = menuView.findViewById(R.id.menuSetting);
        View menuMusic = menuView.findViewById(R.id.menuMusic);
        View menuFavorite = menuView.findViewById(R.id.menuFavorite);
        View menuSearch = menuView.findViewById(R.id.menuSearch);
        View menuBookmark = menuView.findViewById(R.id.menuBookmark);

        menuCheked.setOnClickListener(this);
        menuFolders.setOnClickListener(this);
        menuBookmark.setOnClickListener(this);
        menuSetting.setOnClickListener(this);
        menuMusic.setOnClickListener(this);
        menuFavorite.setOnClickListener(this);
        menuSearch.setOnClickListener(this);
        submenuContainer.removeAllViews();
        submenuContainer.addView(menuView);
        // Only the main menu sets this background. After the main menu has been shown once, the
        // multi-select menu keeps the same color.
        submenuContainer.setBackgroundColor(getResources().getColor(R.color.myLightGray));
        AppUtils.showView(submenuContainer);
    }

    protected Spinner spinner;
    protected ImageButton filterButton;
    protected ImageButton menuButton;
    private void showFilter() {
        // Hiding the filter later does not clear its text, so the filter already applied to the
        // list stays in effect.
        closePlayerBarIfOpen();
        AppUtils.showView(filterSection);
    }

    private void hideFilter() {
        AppUtils.hideView(filterSection);
        AppUtils.hideKeyboard(getActivity(), filterEdit);
    }

    protected MyEditText filterEdit;
    protected Button filterCloseButton;
    protected ImageButton sortButton;
    protected ImageButton switchPlayerButton;
    protected RelativeLayout filterSection;

    @Override
    protected void replaceMainFragment(Fragment fragment) {
        Log.i("changePage", "changePage");
        if (fragment != null) {
            getActivity().getFragmentManager().beginTransaction().replace(R.id.conteiner, fragment).commit();
        }
    }

    /**
     * Called when the sort button is clicked; each subclass decides what sorting means for its
     * page.
     */
    protected abstract void sortItems();

    /**
     * Any host that is not a PlayerActivity makes this cast throw ClassCastException.
     */
    private PlayerActivity getPlayerActivity() {
        return (PlayerActivity) getActivity();
    }

    // Hides the player bar; returns true if it was visible.
    protected boolean closePlayerBarIfOpen() {
        boolean wasOpen = false;
        LinearLayout playerBar = getPlayerActivity().getPlayerBar();
        // A null player bar counts as closed, so the result is false.
        if (playerBar != null && playerBar.getVisibility() == View.VISIBLE) {
            wasOpen = true;
            AppUtils.hideView(playerBar);
            switchPlayerButton.setImageResource(R.drawable.ic_open_bar);
        }
        return wasOpen;
    }

    /**
     * Returns true if the back press was consumed. An open submenu is cleared, and any pending
     * selection in the list is discarded without acting on it. Because clearSubmenu already hides
     * the player bar, the later check matters only when no submenu was open. A false result means
     * neither overlay was open, so the caller can go on with normal back handling.
     */
    public boolean handleBack() {
        boolean handled = false;
        if (submenuContainer.getVisibility() == View.VISIBLE) {
            handled = true;
            clearSubmenu();
            android.app.Fragment fragment = getFragmentManager().findFragmentById(R.id.conteiner);
            if (fragment instanceof CursorFragment) {
                CursorFragment cursorFragment = (CursorFragment) fragment;
                MultiSelectCursorAdapter adapter = cursorFragment.getAdapter();
                if (adapter != null) {
                    adapter.clearSelection();
                }
            } else if (fragment instanceof MediaListFragment) {
                MediaListFragment mediaListFragment = (MediaListFragment) fragment;
                FolderListAdapter adapter = mediaListFragment.getAdapter();
                if (adapter != null) {
                    adapter.clearSelection();
                }
            }
        }
        if (closePlayerBarIfOpen()) {
            handled = true;
        }
        return handled;
    }

    /**
     * Gives haptic feedback, then replaces the submenu content with the selection actions.
     */
    public void showMultiSelectMenu() {
        AppUtils.vibrate(getActivity(), 100);
        submenuContainer.removeAllViews();
        Activity activity = getActivity();
        LayoutInflater inflater = activity.getLayoutInflater();
        View menuView = inflater.inflate(R.layout.menu_multiselect, null);
        View menuLike = menuView.findViewById(R.id.menuLike);
        View menuDelete = menuView.findViewById(R.id.menuDelete);
        View menuShare = menuView.findViewById(R.id.menuShare);
        View menuMoveToPlaylist = menuView.findViewById(R.id.menuMoveToPlaylist);
        View menuMoveToFolder = menuView.findViewById(R.id.menuMoveToFolder);
        View menuCopyToFolder = menuView.findViewById(R.id.menuCopyToFolder);
        View menuCreateArchive = menuView.findViewById(R.id.menuCreateArchive);

        menuCreateArchive.setOnClickListener(this);
        menuCopyToFolder.setOnClickListener(this);
        menuMoveToFolder.setOnClickListener(this);
        menuDelete.setOnClickListener(this);
        menuShare.setOnClickListener(this);
        menuLike.setOnClickListener(this);
        // The comparison is by exact class, so subclasses of FavoriteFragment do not match. Only
        // the favorites page gets the unlike icon and a visible, wired move-to-playlist item.
        if (getClass() == FavoriteFragment.class) {
            ((ImageButton) menuLike).setImageResource( R.drawable.ic_unlike);
            menuMoveToPlaylist.setVisibility(View.VISIBLE);
            menuMoveToPlaylist.setOnClickListener(this);
        }
        submenuContainer.addView(menuView);
        AppUtils.showView(submenuContainer);
    }

    protected TextView logoView;
    /**
     * Uses this fragment's manager to replace the whole page in R.id.main. A null fragment is
     * ignored.
     */
    protected void changeMainPage(Fragment fragment) {
        if (fragment != null) {
            Log.i("changeMainPage", fragment.getClass().getSimpleName());
            getFragmentManager().beginTransaction().replace(R.id.main, fragment).commit();
        }
    }

    /**
     * onCreateView inflates whatever layout this names. The layout must contain switchPlayerBar,
     * menuButton and conteinerSubmenu, which are used without null checks. The filter and sort
     * views are optional.
     */
    protected int layoutId = R.layout.fragment_main;

    /**
     * Keeps the switch button icon in step with the bar: ic_close_bar while the bar is shown and
     * ic_open_bar while it is hidden. A null bar changes nothing.
     */
    protected void toggleSwitchPlayerBar() {
        LinearLayout playerBar = getPlayerActivity().getPlayerBar();
        if (playerBar != null) {
            if (playerBar.getVisibility() == View.VISIBLE) {
                AppUtils.hideView(playerBar);
                switchPlayerButton.setImageResource(R.drawable.ic_open_bar);
            } else {
                AppUtils.showView(playerBar);
                switchPlayerButton.setImageResource(R.drawable.ic_close_bar);
            }
        }
    }

    protected ArrayAdapter<String> spinnerAdapter;

    /**
     * Filters on every keystroke by passing the full current text to the list fragment in
     * R.id.conteiner. That fragment is looked up at each change, so the filter follows whatever
     * list is there now. Other fragment types are ignored.
     */
    protected void addFilterWatcher() {
        filterEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                android.app.Fragment fragment = getActivity().getFragmentManager().findFragmentById(R.id.conteiner);
                if (fragment instanceof CursorFragment) {
                    CursorFragment cursorFragment = (CursorFragment) fragment;
                    cursorFragment.filter(s.toString());
                } else if (fragment instanceof MediaListFragment) {
                    MediaListFragment mediaListFragment = (MediaListFragment) fragment;
                    mediaListFragment.filter(s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Both menus and the header all use this fragment as their click listener, so clicks are
        // told apart by view id. Unknown ids, including the submenu container's own id, do
        // nothing.
        switch (v.getId()) {
            case R.id.switchPlayerBar: {
                toggleSwitchPlayerBar();
            }
            break;
            case R.id.menuButton: {
                showMenu();
            }
            break;
            case R.id.menuCheked: {
                // The checked item only closes the menu and keeps the current page.
                clearSubmenu();
            }
            break;
            case R.id.menuMusic: {
                openPage(new LibraryFragment());
            }
            break;
            case R.id.menuFavorite: {
                openPage(new FavoriteFragment());
            }
            break;
            case R.id.menuFolders: {
                openPage(new FolderListFragment());
            }
            break;
            case R.id.menuBookmark: {
                openPage(new BookmarksFragment());
            }
            break;
            case R.id.menuSearch: {
                openPage(new SearchFragment());
            }
            break;
            case R.id.menuSetting: {
                clearSubmenu();
                startActivity(new Intent(getActivity(), SettingsActivity.class));
            }
            break;
            case R.id.menuShare: {
                shareSelectedItems();
            }
            break;
            case R.id.menuLike: {
                likeSelectedItems();
            }
            break;
            case R.id.menuMoveToPlaylist: {
                moveSelectedToPlaylist();
            }
            break;
            case R.id.menuMoveToFolder: {
                // The toast appears before the folder picker opens and does not wait for the
                // operation to finish.
                Toast.makeText(getActivity(), R.string.move_to_folder, Toast.LENGTH_SHORT).show();
                moveSelectedToFolder();
            }
            break;
            case R.id.menuCopyToFolder: {
                Toast.makeText(getActivity(), R.string.copy_to_folder, Toast.LENGTH_SHORT).show();
                copySelectedToFolder();
            }
            break;
            case R.id.menuCreateArchive: {
                Toast.makeText(getActivity(), R.string.create_zip_files, Toast.LENGTH_SHORT).show();
                createArchive();
            }
            break;
            case R.id.menuDelete: {
                deleteSelectedItems();
            }
            break;
            case R.id.filterButton: {
                showFilter();
            }
            break;
            case R.id.sortButton: {
                sortItems();
            }
            break;
            case R.id.filterClose: {
                hideFilter();
            }
            break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(false);
        // Remember which page is currently shown.
        int pageId = 0;
        // Classes are compared exactly, so subclasses and every other page, including
        // TrackDetailFragment, store 0, the same value as LibraryFragment.
        Class c = getClass();
        if (c == LibraryFragment.class) {pageId = 0;}
        else if (c == FolderListFragment.class) {pageId = 1;}
        else if (c == FavoriteFragment.class) {pageId = 2;}
        else if (c == BookmarksFragment.class) {pageId = 3;}
        else if (c == SearchFragment.class) {pageId = 4;}
        // AppUtils.putInt saves the index under the key SELECTED_PAGE.
        AppUtils.putInt(getActivity(), "SELECTED_PAGE", pageId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // layoutId must already hold its final value here, because subclasses change it before
        // calling this method.
        View view = inflater.inflate(layoutId, container, false);
        logoView = (TextView) view.findViewById(R.id.logo);
        switchPlayerButton = (ImageButton) view.findViewById(R.id.switchPlayerBar);
        menuButton = (ImageButton) view.findViewById(R.id.menuButton);
        filterButton = (ImageButton) view.findViewById(R.id.filterButton);
        sortButton = (ImageButton) view.findViewById(R.id.sortButton);
        submenuContainer = (FrameLayout) view.findViewById(R.id.conteinerSubmenu);
        // The submenu and the filter section both start hidden.
        AppUtils.hideView(submenuContainer);
        filterEdit = (MyEditText) view.findViewById(R.id.filterEdit);
        filterCloseButton = (Button) view.findViewById(R.id.filterClose);
        filterSection = (RelativeLayout) view.findViewById(R.id.filterSec);
        AppUtils.hideView(filterSection);
        switchPlayerButton.setOnClickListener(this);
        menuButton.setOnClickListener(this);
        // Registering a listener makes the container clickable, so taps on it end here and fall
        // through the switch instead of reaching the views beneath it.
        submenuContainer.setOnClickListener(this);
        if (filterEdit != null) {
            addFilterWatcher();
        }
        if (filterCloseButton != null) {
            filterCloseButton.setOnClickListener(this);
        }
        if (filterButton != null) {
            filterButton.setOnClickListener(this);
        }
        if (sortButton != null) {
            sortButton.setOnClickListener(this);
        }
        Log.i("onCreateView", "");

        return view;
    }
}
