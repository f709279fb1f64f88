/*
 * Keeps one view per key: register it, remove it by view or by key, and fetch it by key.
 */
package com.dorrerel.gamecenter.adapter;

import android.view.View;

public interface IUpdateSingleView<K> {
	public void setViewForSingleUpdate(K key, View view);
	public void removeViewForSingleUpdate(View view);
	public void removeViewForSingleUpdate(K key);
	public View getViewByKey(K key);
}
