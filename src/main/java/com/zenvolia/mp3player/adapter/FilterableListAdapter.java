/*
 * Base list adapter that lets a widget narrow its items by typed text. The visible list is
 * `items`. The first filter run copies it into `snapshot`, and every later filter works on that
 * snapshot and replaces `items` with its result. Subclasses supply each item's searchable text
 * through getSearchText and build their own row views. `lock` guards the copies, because the
 * framework's Filter runs performFiltering on a worker thread and publishResults on the UI thread.
 */
package com.zenvolia.mp3player.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;

public abstract class FilterableListAdapter<T> extends BaseAdapter implements Filterable {
	
	private int layoutResId;
	protected LayoutInflater inflater;
	private ArrayList<T> snapshot;
	private final Object lock = new Object();
	private boolean notifyEnabled = true;
	private Filter filter;
	
	private ArrayList<T> items;
	
	public FilterableListAdapter(Context context, int layoutResId) {
		this(context, layoutResId, new ArrayList<T>());
	}
	
	public FilterableListAdapter(Context context, int layoutResId, ArrayList<T> items) {
		this.layoutResId = layoutResId;
		// The list is copied, so later changes to the caller's list and to the adapter's list do
		// not affect each other.
		this.items = new ArrayList<T>(items);
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	public void addAll(Collection<? extends T> collection) {
		synchronized (lock) {
			// Once a filter has run, new items go into the snapshot, not the visible list, so they
			// appear only when the next filter result is published.
			if (snapshot != null) {
				snapshot.addAll(collection);
			} else {
				items.addAll(collection);
			}
		}
		
		if (notifyEnabled)
			notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return items.size();
	}
	
	@Override
	public Filter getFilter() {
		
		if (filter == null)
			filter = new ResultFilter();
		
		return filter;
	}
	
	@Override
	public T getItem(int position) {
		return items.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		// Ids are positions, so an item's id changes whenever filtering changes the list.
		return position;
	}
	
	protected abstract String getSearchText(T item);
	
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		notifyEnabled = true;
	}
	
	private class ResultFilter extends Filter {
		
		@Override
		protected FilterResults performFiltering(CharSequence prefix) {
			
			FilterResults results = new FilterResults();
			
			// save snapshot
			if (snapshot == null) {
				synchronized (lock) {
					snapshot = new ArrayList<T>(items);
				}
			}
			
			if (prefix != null && prefix.length() != 0) {
				prefix = prefix.toString().toLowerCase();
				ArrayList<T> list = null;
				
				synchronized (lock) {
					list = new ArrayList<T>(snapshot);
				}
				
				int count = list.size();
				// Matching is case-insensitive on the whole text or on any space-separated word.
				// For prefix "ro", "Rock Hits" and "Classic Rock" match but "Europe" does not. The
				// LinkedHashSet keeps snapshot order and adds an item at most once.
				LinkedHashSet<T> set = new LinkedHashSet<T>();
				
				for (int i = 0; i < count; i++) {
					T item = list.get(i);
					String text = getSearchText(item).toLowerCase();
					
					if (text.startsWith(prefix.toString())) {
						// add if starts with string
						set.add(item);
					} else {
						// add if any of words starts with string
						String[] words = text.split(" ");
						
						for (String word : words) {
							if (word.startsWith(prefix.toString())) {
								set.add(item);
								break;
							}
						}
					}
				}
				
				results.values = new ArrayList<T>(set);
				results.count = set.size();
				
			} else {
				// A null or empty prefix restores a copy of the full snapshot.
				ArrayList<T> list = null;
				
				synchronized (lock) {
					list = new ArrayList<T>(snapshot);
				}
				
				results.values = list;
				results.count = list.size();
			}
			
			return results;
		}
		
		@SuppressWarnings("unchecked")
		@Override protected void publishResults(CharSequence constraint, FilterResults results) {
			items = (ArrayList<T>) results.values;
			
			// An empty result invalidates the data set instead of reporting a change.
			if (results.count > 0) {
				notifyDataSetChanged();
			} else {
				notifyDataSetInvalidated();
			}
		}
	}
}
