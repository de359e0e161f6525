/*
 * Builds the bookmarks screen from the base menu layout with its own title and icon, hides the
 * sort button and places a BookmarkListFragment as the main content.
 */
package com.zenvolia.mp3player.bookmarks;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenvolia.mp3player.R;
import com.zenvolia.mp3player.base.BaseMenuFragment;

public class BookmarksFragment extends BaseMenuFragment {

    @Override
    protected void sortItems() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        // Set before the super call, so that call sees this layout.
        layoutId = R.layout.fragment_main_folders;

        View view = super.onCreateView(inflater, container, savedInstanceState);
        TextView logo = (TextView) view.findViewById(R.id.logo);
        logo.setText(R.string.bookmarks);

        menuButton.setPadding(35,35,35,35);
        menuButton.setImageResource(R.drawable.ic_bookmark);

        sortButton.setVisibility(View.GONE);

        replaceMainFragment(new BookmarkListFragment());

        return view;
    }
}
