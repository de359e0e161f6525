package com.zenvolia.mp3player.base;

import android.app.LoaderManager;
import android.content.Loader;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.AbsListView;
import android.widget.CursorAdapter;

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
    protected String filterText;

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
            showLoaded(adapter, cursor);
            Log.i("onLoadFinished", "" + cursor.getCount());
        }
    }

    /**
     * The loader's cursor goes in a wrapper that the filter's cursor swap cannot close, since the
     * loader follows provider changes through it. Each new load is filtered again by the current
     * text, so the rows that remain after a change show, filtered or not.
     */
    protected void showLoaded(CursorAdapter target, Cursor cursor) {
        target.changeCursor(new CursorWrapper(cursor) {
            @Override
            public void close() {
                // The loader closes its own cursor.
            }
        });
        if (!TextUtils.isEmpty(filterText)) {
            target.getFilter().filter(filterText);
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        setCursor(loader, data);
    }

    public void filter(String text) {

        filterText = text;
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
