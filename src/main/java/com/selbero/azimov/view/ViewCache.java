/*
 * Keeps views in a SparseArray keyed by int, plus a separate position value that has no effect on
 * the stored keys.
 */
package com.selbero.azimov.view;

import android.util.SparseArray;
import android.view.View;

/**
 * Holds views by key together with a position
 */
public class ViewCache {
	private SparseArray<View> views;
	private int position;
	
	public ViewCache() {
		views = new SparseArray<View>();
	}
	
	public int getPosition() {
		return position;
	}
	
	public View getView(int position) {
		// Returns null for any key never put. putView on an existing key replaces the view.
		if(views != null && views.indexOfKey(position) >= 0) {
			return views.get(position);
		}
		
		return null;
	}
	
	public void putView(int position, View view) {
		views.put(position, view);
	}
	
	public void setPosition(int position) {
		this.position = position;
	}
}
