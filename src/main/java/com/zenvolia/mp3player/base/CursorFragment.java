package com.zenvolia.mp3player.base;

import android.app.LoaderManager;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.widget.AbsListView;

import com.zenvolia.mp3player.adapter.MultiSelectCursorAdapter;
import com.zenvolia.mp3player.app.MyApp;

/**
 * Subclasses supply the loader through createLoader. Finished cursors are swapped into adapter,
 * which a subclass must assign first.
 */
public abstract class CursorFragment extends BaseFragment implements
        LoaderManager.LoaderCallbacks<Cursor> {

    protected AbsListView listView;
    protected MultiSelectCursorAdapter adapter;
    protected int position;
    protected Class<?> fragmentClass = getClass();
    private MyApp app;

    protected abstract Loader<Cursor> createLoader(int id, Bundle args);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(false);
        app = MyApp.getInstance();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return createLoader(id, args);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onLoaderReset(Loader loader) {
        // Drops the adapter's cursor so it stops reading one the loader is about to release.
        if (adapter != null) {
            adapter.swapCursor(null);
        }
    }

    public void setCursor(Loader<Cursor> loader, Cursor cursor) {
        // A null cursor, or a call made before adapter is set, leaves the current contents
        // unchanged.
        if (adapter != null && cursor != null) {
            adapter.swapCursor(cursor);
            Log.i("onLoadFinished", "" + cursor.getCount());
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        setCursor(loader, data);
    }

    public void filter2(String text) {

        // Filtering goes through the adapter's Filter. Before adapter is set, this does nothing.
        if (adapter != null) {
            Log.i("filter", "" + text);
            adapter.getFilter().filter(text);
        }

    }

    public MultiSelectCursorAdapter getAdapter() {
        return adapter;
    }

}
